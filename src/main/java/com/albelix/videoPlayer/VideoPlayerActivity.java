/*
 * Plays one stream, chosen by the MF_VIDEO_STREAM_ID extra: it fetches the stream's details, sets
 * the title and video source, and starts playback only when the autoplay extra is "1". When a user
 * is signed in it also lists the item's stored comments and subscribes to new ones, appending both
 * to one list on the UI thread. Stream errors appear in the flash message, comment errors are
 * ignored, and the subscription is cancelled when the screen is destroyed.
 */
package com.albelix.videoPlayer;

import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.AppSyncClientFactory;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.videoPlayer.api.GetStreamInfoApi;
import com.amazonaws.amplify.generated.graphql.DidAddItemCommentSubscription;
import com.amazonaws.amplify.generated.graphql.ListAllItemCommentsQuery;
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import java.util.ArrayList;

/**
 * Plays a stream with the media controller (ten seconds back and forward) and shows its comments as they come.
 */
public class VideoPlayerActivity extends BaseActivity {

    /**
     * Ten seconds in milliseconds, the unit seekTo and getCurrentPosition use.
     */
    private static final int SKIP_MS = 10000;
    private MFVideoView videoView;
    private FlashMessage flashMessage;
    private String streamId;
    /**
     * The adapter shows this same list, so it is changed only on the UI thread and each change is
     * followed by a notify call.
     */
    private final ArrayList<Comment> comments = new ArrayList<>();
    private CommentsAdapter commentsAdapter;
    private AppSyncSubscriptionCall<DidAddItemCommentSubscription.Data> subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // Read before loadStream and loadComments, which both send it; a missing extra leaves it
        // null.
        streamId = getIntent().getStringExtra("MF_VIDEO_STREAM_ID");
        flashMessage = findViewById(R.id.flash_message);
        videoView = findViewById(R.id.video_view);
        CustomMediaPlayerController controller = new CustomMediaPlayerController(this, true);
        videoView.setMediaController(controller);
        controller.setAnchorView(videoView);

        RecyclerView commentsList = findViewById(R.id.recycler_view);
        commentsList.setLayoutManager(new LinearLayoutManager(this));
        commentsAdapter = new CommentsAdapter(this, comments, false);
        commentsList.setAdapter(commentsAdapter);

        // The stream loads for everyone, comments only for a signed-in user, so subscription stays
        // null otherwise.
        loadStream();
        if (Config.getInstance().getCurrentUser() != null) {
            loadComments();
        }
    }

    private void loadStream() {
        GetStreamInfoApi api = new GetStreamInfoApi(streamId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                // The result may arrive off the main thread, so view changes are posted to the UI
                // thread.
                runOnUiThread(() -> {
                    Stream stream = (Stream) response;
                    getActiveActionBar().setTitle(stream.getTitle());
                    videoView.setVideoURI(Uri.parse(stream.getVideoUrl()));
                    // Only the exact string "1" autoplays; otherwise the member starts playback
                    // from the controller.
                    if ("1".equals(getIntent().getStringExtra("autoplay"))) {
                        videoView.start();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(() -> {
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    flashMessage.hideButton();
                    flashMessage.present();
                });
            }
        });
        // accountId is sent only when an account is selected, while autoplay is passed whatever
        // its value.
        if (Config.getCurrentAccountId() != null) {
            api.addQueryParam("accountId", Config.getCurrentAccountId());
        }
        api.addQueryParam("autoplay", getIntent().getStringExtra("autoplay"));
        api.fire();
    }

    private void loadComments() {
        AppSyncClientFactory.getInstance(this)
                .query(ListAllItemCommentsQuery.builder().itemId(streamId).build())
                .enqueue(new GraphQLCall.Callback<ListAllItemCommentsQuery.Data>() {
                    @Override
                    public void onResponse(Response<ListAllItemCommentsQuery.Data> response) {
                        // A response with GraphQL errors adds nothing to the list.
                        if (response.hasErrors()) return;
                        runOnUiThread(() -> {
                            // Stored comments are appended in the order the query returns them.
                            for (ListAllItemCommentsQuery.ListAllItemComment item : response.data().listAllItemComments()) {
                                comments.add(new Comment(item));
                            }
                            commentsAdapter.notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void onFailure(ApolloException e) {
                    }
                });
        // Kept in a field so onDestroy can cancel it.
        subscription = AppSyncClientFactory.getInstance(this)
                .subscribe(DidAddItemCommentSubscription.builder().itemId(streamId).build());
        subscription.execute(new AppSyncSubscriptionCall.Callback<DidAddItemCommentSubscription.Data>() {
            @Override
            public void onResponse(Response<DidAddItemCommentSubscription.Data> response) {
                runOnUiThread(() -> {
                    // Each pushed comment goes to the end of the list.
                    comments.add(new Comment(response.data().didAddItemComment()));
                    commentsAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(ApolloException e) {
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    public void reverse() {
        // Clamped at zero: at 4000 ms, reverse seeks to 0 rather than -6000.
        videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - SKIP_MS));
    }

    public void forward() {
        // No upper clamp; a seek past the end is left to VideoView.
        videoView.seekTo(videoView.getCurrentPosition() + SKIP_MS);
    }

    @Override
    protected void onDestroy() {
        // Null when no user was signed in at creation, since loadComments never ran.
        if (subscription != null) subscription.cancel();
        super.onDestroy();
    }
}
