/*
 * Shows one message image full screen and lets the user close it or share it. onCreate reads the
 * image URL, conversation id and message id from the intent extras, loads the image with Glide,
 * and wires close to finish and share to a send chooser followed by a share event. getEventLogger
 * adds the two ids to every event it builds.
 */
package com.albelix.personalComm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.PreviewImageView;

public class ImagePreviewActivity extends BaseActivity {

    /**
     * Extra keys for starting this activity. The URL must be present, because Uri.parse throws on
     * null; the conversation and message ids may be missing, and the logger then leaves them out.
     */
    public static final String PARCEL_IMAGE_URL = "mf_message_IMAGE_URL";
    public static final String PARCEL_IMAGE_CONVERSATION_ID = "mf_message_IMAGE_CONVERSATION_ID";
    public static final String PARCEL_IMAGE_MESSAGE_ID = "mf_message_IMAGE_MESSAGE_ID";
    PreviewImageView imgView;
    ImageButton closeBtn, shareBtn;
    String messageId, conversationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_image_preview_activity);
        imgView = findViewById(R.id.msg_img_view);
        closeBtn = findViewById(R.id.msg_img_view_close_button);
        shareBtn = findViewById(R.id.msg_img_view_share_button);

        Intent intent = getIntent();
        String url = intent.getExtras().getString(PARCEL_IMAGE_URL);
        conversationId = intent.getExtras().getString(PARCEL_IMAGE_CONVERSATION_ID);
        messageId = intent.getExtras().getString(PARCEL_IMAGE_MESSAGE_ID);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The share event is sent right after the chooser starts, whether or not the user picks a
        // target.
        shareBtn.setOnClickListener(v -> {
            shareImage(Uri.parse(url));
            sendShareImageEvent();
        });

        Uri uri = Uri.parse(url);

        // Glide rejects a finishing or destroyed activity, so the load is skipped in that case.
        if (!isFinishing() && !isDestroyed()) {
            Glide.with(this).load(uri).into(imgView);
        }
    }

    /**
     * Sends the parsed URL as the stream extra with a generic image type; the chooser lets the
     * user pick the receiving app.
     */
    private void shareImage(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    public void sendShareImageEvent() {
        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_MESSAGE_IMAGE_SHARE.getValue());
        // The channel is sent as null, since the chooser result is not read here.
        eventLog.addHeaderParam("sharedChannel", null);
        eventLog.save();
        eventLog.submit();
    }

    @Override
    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLog = super.getEventLogger();
        if (conversationId != null)
            eventLog.addBodyParam("conversationId", conversationId);
        if (messageId != null)
            eventLog.addBodyParam("messageId", messageId);
        return eventLog;
    }
}
