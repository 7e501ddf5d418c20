/*
 * Shows the detail screen for one video stream, whose id arrives as an intent extra. loadData
 * fetches the stream through GetStreamInfoApi, and the success callback stores it in stream and
 * calls updateView. updateView fills the title, poster, tag chips, subtitle, description and
 * favourite button. When the client_preview extra is "true", updateView also plays a muted preview
 * in MFVideoView. A one-second Timer loops that preview between the stream's preview start and
 * end, and a Handler-posted runnable logs playback every 10 seconds and fades the poster out. The
 * play button opens VideoPlayerActivity, onResume restarts a stalled preview, and onDestroy stops
 * both loops.
 */
package com.albelix.shopFront;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.ChipGroup;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.gsActivity.views.MFProgressWheel;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.shopFront.api.MakeFavourite;
import com.albelix.shopFront.api.MakeUnFavourite;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.videoPlayer.MFVideoView;
import com.albelix.videoPlayer.Stream;
import com.albelix.videoPlayer.VideoPlayerActivity;
import com.albelix.videoPlayer.VideoStreamType;
import com.albelix.videoPlayer.api.GetStreamInfoApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.parceler.Parcels;

public class PlayListActivityDetail extends BaseActivity {

    /**
     * Null until a successful loadData response supplies a non-null Stream; updateView, toggleFav,
     * the preview listeners and the log runnable all read it.
     */
    public Stream stream;

    /**
     * Read from the "detail_view_article_id" extra; when it is null or empty, loadData returns
     * without sending any request.
     */
    public String streamId;

    ImageView posterImageView;

    MFVideoView videoView;

    private FlashMessage flashMessage;

    /**
     * Length of the poster fade-out in hidePosterImage.
     */
    private final int ANIMATION_DURATION = 500; //milliseconds


    private MFProgressWheel favProgressWheel;
    private ImageButton favBtn;

    /**
     * Polls the playback position once a second; timerCounter replaces it each time the preview is
     * prepared, and onDestroy cancels it.
     */
    private Timer timer;

    public boolean autoPlay = false;

    /**
     * Because this key starts with "client_", loadData also forwards it to the stream-info request
     * as a query parameter.
     */
    public static final String CLIENT_PREVIEW_IDENTIFIER= "client_preview";

    private Boolean isPreviewEnabled=false;

    /**
     * Request headers for the preview video, rebuilt from scratch by setVideoURL.
     */
    private Map<String, String> mHeaders = new HashMap<>();

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mf_playlist_activity_detail);

        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle("");

        Intent i = getIntent();
        this.streamId = i.getStringExtra("detail_view_article_id");


        // getStringExtra returns null when the extra is absent, so equals throws and the catch
        // turns that into false; only the exact, case-sensitive value "true" enables the preview.
        try {
            isPreviewEnabled=getIntent().getStringExtra(CLIENT_PREVIEW_IDENTIFIER).equals("true");
        }catch (NullPointerException ex){
            isPreviewEnabled=false;
        }

        String autoplay = i.getStringExtra("autoplay");
        // Only the value "1" sets the flag; a missing extra leaves it false.
        if(autoplay!=null && autoplay.equalsIgnoreCase("1")){
            autoPlay = true;
        }

        loadData();

        RelativeLayout cont = findViewById(R.id.mf_playbutton);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The full player gets the id, the wrapped module and autoplay "1"; this works
                // from streamId alone, even before stream has loaded.
                Intent intent = new Intent(PlayListActivityDetail.this, VideoPlayerActivity.class);
                intent.putExtra("MF_VIDEO_STREAM_ID", streamId);
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class,getModule()));
                intent.putExtra("autoplay", "1");

                startActivity(intent);

            }
        });

    }


    /**
     * Picks the request from the current favourite flag: an unfavourite request carries videoId as
     * a query parameter, while a favourite request carries it in the body. Needs stream and favBtn
     * to be set, which holds because updateView attaches the only click listener after both exist.
     */
    public void toggleFav(){
        SLApiClient.ResultListener listener = new SLApiClient.ResultListener() {

            @Override
            public void onSuccessResponse(SLApiClient client, Object response) {

                PlayListActivityDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favBtn.setActivated(true);
                        favProgressWheel.setVisibility(View.GONE);
                        // The Boolean response becomes the new favourite state; for example, a
                        // stream that was not a favourite sends MakeFavourite, gets true back, and
                        // shows the filled star.
                        boolean isSuccess = (Boolean) response;
                        stream.setFavorite(isSuccess);
                        favBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), stream.getFavorite() ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp, getTheme()));
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient client, MFResponseError error) {
                PlayListActivityDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favBtn.setActivated(true);
                        favProgressWheel.setVisibility(View.GONE);
                    }
                });
            }
        };

        SLApiClient request_favourite;
        if(stream.getFavorite()){
            request_favourite = new MakeUnFavourite(listener);
            request_favourite.addQueryParam("videoId", stream.getId());
        } else {
            request_favourite = new MakeFavourite(listener);
            request_favourite.addBodyParam("videoId", stream.getId());
        }
        // The button stays deactivated and the wheel stays visible until one of the two callbacks
        // runs on the UI thread.
        favBtn.setActivated(false);
        favProgressWheel.setVisibility(View.VISIBLE);
        request_favourite.fire();
    }

    public void loadData() {

        if(this.streamId == null || this.streamId.length() <= 0){
            return;
        }

        // The matching hideProgressWheel runs in both the success and the error callback.
        showProgressWheel();


        // A non-null response replaces stream, so a later retry that returns null keeps the
        // earlier stream. Both branches log MF_VIDEO_DETAIL_SUCCESS and differ only in the flag
        // passed to setSLApiDetails.
        SLApiClient request = new GetStreamInfoApi(this.streamId, new SLApiClient.ResultListener() {

            @Override
            public void onSuccessResponse(SLApiClient client, Object response) {
                try {
                    Stream loadedStream = (Stream) response;
                    if (loadedStream != null) {
                        stream = loadedStream;

                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_DETAIL_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId", streamId);
                        eventLog.addBodyParam("videoId", streamId);
                        eventLog.setSLApiDetails(client, true);
                        eventLog.save();
                        eventLog.submit();
                    }else{
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_DETAIL_SUCCESS.getValue());
                        eventLog.addBodyParam("videoId", streamId);
                        eventLog.addHeaderParam("sourceId", streamId);
                        eventLog.setSLApiDetails(client,false);
                        eventLog.save();
                        eventLog.submit();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // When the response was null, getTitle throws, and the catch lets
                                // the rest of the block still run.
                                getActiveActionBar().setTitle(loadedStream.getTitle());
                            } catch (NullPointerException ex) {}

                            hideProgressWheel(true);


                            // With a null stream, updateView hides the content and shows the
                            // generic error.
                            updateView();
                        }
                    });
                }

                catch (Exception e) {
                    // An exception here skips the UI update, so the progress wheel is not hidden
                    // on this path.
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(SLApiClient client, MFResponseError error) {
                // Logs the failure with the API error, then shows the error's title and
                // description with a retry button.
                KinesisEventLog eventLog = getEventLogger();
                eventLog.setApiError(error);
                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_DETAIL_FAILURE.getValue());
                eventLog.addHeaderParam("sourceId", streamId);
                eventLog.addBodyParam("videoId", streamId);
                eventLog.setSLApiDetails(client, false);
                eventLog.save();
                eventLog.submit();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorMessage(error.getTitle(), error.getDescription());
                        hideProgressWheel(true);
                    }
                });

            }
        });

        String modalAccountId = Config.getCurrentAccountId();
        if(modalAccountId != null){
            // The current account id is sent only when one is set.
            request.addQueryParam("accountId", modalAccountId);
        }
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Every extra whose key starts with "client_" and whose value is non-null is forwarded
            // as a query parameter; for example, client_preview=true reaches the server under the
            // same key.
            for (String key: bundle.keySet()
            ) {
                if(key.startsWith("client_") && bundle.get(key) != null){
                    request.addQueryParam(key,bundle.get(key));
                }
            }
        }
        request.fire();

    }


    private void showErrorMessage(String title, String message) {
        // The view is looked up again on each call, and each retry replaces the previous click
        // listener.
        flashMessage = findViewById(R.id.flash_message);
        flashMessage.setTitleText(title);


        // A null message leaves whatever subtitle the view already held.
        if(message != null){
            flashMessage.setSubTitleText(message);
        }

        flashMessage.setReTryButtonText(getString(R.string.re_try));

        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage view) {
                // Retry hides the message and repeats the whole fetch, including the progress
                // wheel and event logging.
                flashMessage.hide(true);
                loadData();

            }
        });
        flashMessage.present();
    }



    @SuppressLint("SetTextI18n")
    private void updateView() {
        NestedScrollView nestedScrollView = findViewById(R.id.nested_view);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // This path only occurs after a load whose response was null, since only a successful load
        // calls updateView.
        if (stream == null) {
            nestedScrollView.setVisibility(View.INVISIBLE);
            if (this.streamId != null)
                showErrorMessage(getString(R.string.default_unknown_error_title), getString(R.string.default_unknown_error_message));
            return;
        } else {
            nestedScrollView.setVisibility(View.VISIBLE);

        }


        // The favourite button is bound here, once stream exists; before the first successful
        // load, no click can reach toggleFav.
        favBtn = findViewById(R.id.fav_button);
        favProgressWheel = findViewById(R.id.fav_progress_wheel);
        favProgressWheel.setVisibility(View.GONE);
        favBtn.setVisibility(View.VISIBLE);
        favBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), stream.getFavorite() ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp, getTheme()));
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFav();
            }
        });


        posterImageView= findViewById(R.id.mf_palyitem_image);

        FrameLayout videoContainer = findViewById(R.id.mf_video_outer);
        // Gives the video area a height of about 0.56 of the screen width, close to 16:9; a 1080
        // px wide screen gives ceil(604.8) = 605 px.
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.ceil(screenWidth * 0.56));
        if (videoContainer != null) {
            videoContainer.setLayoutParams(frameLayoutParams);
        }

        // A poster URL of five characters or fewer counts as absent and hides the whole video
        // container, preview included.
        if(stream.getPosterImage() != null && stream.getPosterImage().length() > 5){

            videoContainer.setVisibility(View.VISIBLE);

            Uri imageURI = Uri.parse(stream.getPosterImage());
            // Skips the Glide load when the activity is finishing or destroyed, because Glide
            // rejects loads for a destroyed activity.
            if (!isFinishing() && !isDestroyed()){
                Glide.with(this).asBitmap().load(imageURI).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if(posterImageView != null)
                            posterImageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {}
                });
            }
        }
        else {
            videoContainer.setVisibility(View.GONE);
        }

       if( isPreviewEnabled){

           // Preview listeners are attached before setVideoURL and playVideo, so onPrepared is in
           // place when preparation finishes.
           videoView=  findViewById(R.id.video_view);

           // On prepare, starts the 10-second log loop, mutes the player and starts the one-second
           // position poll. When a preview window exists, playVideo only seeks, so the
           // seek-complete listener is what starts playback after every seek, including each loop
           // back.
           videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
               @Override
               public void onPrepared(MediaPlayer mediaPlayer) {
                   startRepeating();
                   mediaPlayer.setVolume(0,0);

                   timerCounter();

                   mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                       @Override
                       public void onSeekComplete(MediaPlayer mp) {
                           if(stream.havePreviewTime){
                               videoView.start();

                           }


                       }
                   });
               }
           });

           videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
               @Override
               public void onCompletion(MediaPlayer mp) {
                   // At the end of the media, a VOD stream is replayed through playVideo; other
                   // stream types stay stopped.
                   if (PlayListActivityDetail.this.stream.getType() == VideoStreamType.VOD) {
                       playVideo();
                   }

               }
           });

           videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
               @Override
               public boolean onInfo(MediaPlayer mp, int what, int extra) {
                   return false;
               }
           });


           videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
               @Override
               public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                   Log.d("video", "setOnErrorListener ");
                   Log.e(getPackageName(), String.format("Error(%s%s)", what, extra));

                   // Returning true marks the error as handled, so MediaPlayer does not also call
                   // the completion listener; the poster covers the paused video.
                   videoView.pause();
                   posterImageView.setVisibility(View.VISIBLE);
                   return true;
               }
           });

           videoView.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   // Consumes every touch, so taps on the preview have no effect.
                   return true;
               }
           });


           setVideoURL();

           playVideo();

       }




        TextView titleTextView = findViewById(R.id.mf_playitem_title);
        titleTextView.setText(stream.getTitle());

        ChipGroup chipGroup = findViewById(R.id.chipGroup);
        chipGroup.removeAllViews();

        // Each tag item becomes an inflated chip with its own fill, border and text colours. The
        // corner radius is 18 dp converted to pixels (36 px at density 2.0), while the 3 px stroke
        // is not scaled.
        for (TagGroupListItem item:this.stream.items ) {

            View chipView = LayoutInflater.from(chipGroup.getContext()).inflate(R.layout.tag_chip, null, false);
            LinearLayout container = chipView.findViewById(R.id.item_container);
            TextView title = chipView.findViewById(R.id.title);
            float scale = getResources().getDisplayMetrics().density;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(item.bgColor());
            gradientDrawable.setCornerRadius(18 * scale);
            gradientDrawable.setStroke(3, item.borderColor());
            // Below API 16 the older setBackgroundDrawable call is used, because setBackground is
            // not available there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                container.setBackgroundDrawable(gradientDrawable);
            } else {
                container.setBackground(gradientDrawable);
            }
            title.setText(item.titleText());
            title.setTextColor(item.textColor());
            chipGroup.addView(chipView);
        }




        TextView timeTextView = findViewById(R.id.sub_view);
        timeTextView.setText(stream.getSubTextWithDuration());
        // The subtitle is hidden when the duration text is empty.
        if(stream.getSubTextWithDuration().isEmpty()) timeTextView.setVisibility(View.GONE);

        TextView descriptionTextView = findViewById(R.id.description_view);

        if(stream != null){
            // The description is hidden when it is null or empty.
            if (stream.getDescription() != null && stream.getDescription().length() > 0) {
                descriptionTextView.setText(stream.getDescription());
            }else
                descriptionTextView.setVisibility(View.GONE);
        }

    }



 void hidePosterImage() {
        // Fades the poster from its current alpha to zero over ANIMATION_DURATION, then removes it
        // from layout when the animation ends.
        posterImageView.animate()
                .alpha(0.0f)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        posterImageView.setVisibility(View.GONE);
                    }
                });
    }




  /**
   * Created when the activity is constructed on the main thread, so mfLogRunnable's posted runs
   * execute on the UI thread.
   */
  private   Handler mfHandler  = new Handler();

    // Sends a playback log every 10 seconds while the preview is active
    private Runnable mfLogRunnable = new Runnable() {
        @Override
        public void run() {
            sendVideoLog();

            // The fade starts only while the poster is visible and the position has not passed
            // prevStartTime; with prevStartTime 30000, a position of 29500 ms triggers it.
            if(posterImageView.getVisibility()== View.VISIBLE ){
                if( videoView.getCurrentPosition()  <= stream.prevStartTime) {
                    hidePosterImage();
                }
            }

            // Reschedules itself, so the loop continues until stopRepeating removes the pending
            // callback.
            mfHandler.postDelayed(this, 10 * 1000);

        }
    };

    // Jumps back to the preview start once playback passes the preview end
    private  void timerCounter(){
        // Cancelling the old timer first keeps only one poll running when the video is prepared
        // again.
        if (timer != null) timer.cancel();
        timer =   new Timer();

        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread. With prevEndTime 60000, the first poll that
                // reads 60000 ms or more seeks back to prevStartTime, and the seek-complete
                // listener resumes playback; because polls are one second apart, playback can run
                // up to about a second past the end.
                if(stream.havePreviewTime){
                    if( videoView.getCurrentPosition() >= stream.prevEndTime)
                        videoView.seekTo( stream.prevStartTime);
                }


            }
        };
        // First poll at once, then every 1000 ms.
        timer.schedule(t,0, 1000);

    }





    void playVideo(){

       // With a preview window, playback starts at prevStartTime, or at 1 ms when that is zero or
       // negative; the actual start happens in the seek-complete listener. Without a window,
       // playback starts at the current position.
       if(stream.havePreviewTime){
           videoView.seekTo(stream.prevStartTime > 0 ? stream.prevStartTime: 1  );

       }
       else
       {
           videoView.start();
       }


    }




    public void sendVideoLog(){

        // Only billable previews are logged.
        if (!stream.getPreviewIsBillable())
        {
            return;
        }

        int currentOrientation = getResources().getConfiguration().orientation;

        KinesisEventLog eventLog = getEventLogger();
        // The event type reports playing or paused, and a missing videoView counts as paused.
        if(videoView != null && videoView.isPlaying())
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.VIDEO_PLAYING_STATUS.getValue());
        else
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.VIDEO_STREAM_PLAY_PAUSED.getValue());

        // VOD streams are reported as "VIDEO" and every other type as "LIVE".
        if(stream.getType() == VideoStreamType.VOD)
            eventLog.addBodyParam("streamType", "VIDEO");
        else
        eventLog.addBodyParam("streamType", "LIVE");
        eventLog.addBodyParam("streamId", stream.getId());
        eventLog.addBodyParam("videoUrl", stream.getVideoUrl());
        eventLog.addBodyParam("streamStatus", stream.getStatus().name());
        eventLog.addBodyParam("isPreview", true);
        if(videoView != null){
            // Whole seconds from integer division; for example, 12345 ms is reported as 12.
            eventLog.addBodyParam("playTimeSec", videoView.getCurrentPosition() / 1000);
        }



        if(videoView != null){
            String playerStatus;

            if(videoView.isPlaying()) {
                playerStatus = "playing";
            } else {
                playerStatus = "paused";
            }

            eventLog.addBodyParam("playerStatus", playerStatus);
        } else {
            // readyToPlay is sent only when no videoView exists.
            eventLog.addBodyParam("playerStatus", "readyToPlay");
        }
        eventLog.save();
        eventLog.submit();
    }

    public void startRepeating()
    {
        // Removing any pending run first keeps repeated onPrepared calls from stacking several
        // logging loops; the first log is sent immediately on the calling thread.
        stopRepeating();
        mfLogRunnable.run();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // videoView is only assigned in preview mode after a successful load, so the null check
        // covers resumes that happen earlier. A stopped preview gets the poster back and restarts
        // through playVideo.
        if (isPreviewEnabled) {
            if(videoView != null && !videoView.isPlaying()){
                posterImageView.setVisibility(View.VISIBLE);
                playVideo();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Both loops are stopped before the activity is torn down, because each would otherwise
        // keep touching stream and videoView.
        stopRepeating();
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    public void stopRepeating()
    {
        mfHandler.removeCallbacks(mfLogRunnable);
    }





    /**
     * Builds a fresh header map and adds each header only when its value is non-null. x-mfa-id
     * takes the member id of the current account's user.
     */
    private void setVideoURL(){

        mHeaders = new HashMap<String, String>();

        if(this.stream.getId() != null)
            mHeaders.put("x-stream-id", this.stream.getId());

        if(Config.getSLAppInstallationId() != null)
            mHeaders.put("x-mfa-aid", Config.getSLAppInstallationId());

        AppUser  appUser = AppUser.getMFUserForCurrentAccount();
        if(appUser != null)
            mHeaders.put("x-mfa-id", appUser.getMemberId());


        // Plays the stream's preview URL, not its main video URL.
        videoView.setVideoURI(Uri.parse(this.stream.getPreviewVideoUrl()), mHeaders);
    }


}
