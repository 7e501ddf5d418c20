/*
 * Shows a horizontal list of playlist banners, each with a title and a poster image loaded by
 * Glide; tapping a cell turns its url into an activity chain through UniversalLinkRouter. For the
 * video_slider_preview style the cell also plays a muted preview video, requested with app and
 * member headers. Once the video is prepared, a Handler loop sends a log every 10 seconds and a
 * Timer checks each second whether to seek back to the preview start. Attach and detach callbacks
 * from the RecyclerView restart playback or stop the log loop and Timer. The holder keeps the
 * bound row and style, which every later callback reads.
 */
package com.albelix.shopFront.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.shopFront.PlayListActivity;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListLayoutAdapterType;
import com.albelix.shopFront.modal.PlayListStyle;
import com.albelix.tdcleisure.R;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.UniversalLinkRouter;
import com.albelix.videoPlayer.MFVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.parceler.Parcels;

public class PlayListBannerCollectionCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Milliseconds for the poster fade-out in hidePosterImage.
     */
    private final int ANIMATION_DURATION = 500;

    /**
     * row and style are set in bindRow, and every other method reads them, so bindRow must run
     * before the listeners, timer or log loop fire.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView overlayTitle;
        ImageView imageView;
        MFVideoView videoView;
        /**
         * Recreated by timerCounter each time the video is prepared, and cancelled in hideCell.
         */
        private Timer timer;
        private PlayListItem row;
        private PlayListStyle style;
        private Map<String, String> mHeaders = new HashMap<String, String>();

        private Handler mfHandler = new Handler(); // Used for the periodic video log calls.
        /**
         * Reposts itself every 10000 ms on mfHandler until stopRepeating removes it, so one call
         * to run starts an endless loop.
         */
        private Runnable mfLogRunnable = new Runnable() {
            @Override
            public void run() {
                if (imageView.getVisibility() == View.VISIBLE) {
                    // The poster fades only while the position has not passed prevStartTime: with
                    // prevStartTime 5000, a position of 3000 fades it but 6000 leaves it shown.
                    if (videoView.getCurrentPosition() <= row.prevStartTime) {
                        hidePosterImage();
                    }
                }
                sendVideoLog();
                mfHandler.postDelayed(this, 10000);
            }
        };

        ViewHolder(View itemView) {
            super(itemView);
            overlayTitle = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.image);
            videoView = itemView.findViewById(R.id.video_view);
            itemView.setOnClickListener(this);
        }

        /**
         * Runs on attach; for preview cells that are not playing, it shows the poster again and
         * restarts playback through playVideo.
         */
        public void reuseCell() {
            if (style.type == PlayListLayoutAdapterType.video_slider_preview) {
                if (videoView != null && !videoView.isPlaying()) {
                    imageView.setVisibility(View.VISIBLE);
                    playVideo();
                }
            }
        }

        /**
         * Runs on detach; it stops the log loop and the seek-back Timer.
         */
        public void hideCell() {
            stopRepeating();
            if (this.timer != null) {
                this.timer.cancel();
            }

        }

        public void bindRow(PlayListItem row, PlayListStyle style) {
            this.row = row;
            this.style = style;

            try {

                overlayTitle.setText(row.title);
                overlayTitle.setVisibility(View.VISIBLE);

                Uri imageURI = Uri.parse(row.image);
                Glide.with(context).load(imageURI).into(imageView);
                // Hidden by default, so cells of other styles show only the poster.
                videoView.setVisibility(View.GONE);
                if (style.type == PlayListLayoutAdapterType.video_slider_preview) {
                    videoView.setVisibility((View.VISIBLE));
                    // When prepared, the video starts the log loop, is muted and starts the
                    // one-second Timer. The seek-complete listener starts playback when a preview
                    // window exists, because playVideo only seeks in that case.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            startRepeating();
                            mp.setVolume(0f, 0f);
                            timerCounter();
                            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    if (row.havePreviewTime) {
                                        videoView.start();
                                    }
                                }
                            });
                        }
                    });

                    // At the end of the video, playVideo runs again, so the preview loops.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playVideo();
                        }

                    });

                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            return false;
                        }
                    });


                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener; the poster is shown in place of the paused
                    // video.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.d("video", "setOnErrorListener ");
                            Log.e("video", String.format("Error(%s%s)", what, extra));
                            videoView.pause();

                            imageView.setVisibility(View.VISIBLE);
                            return true;
                        }
                    });


                    videoView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });


                    // The URI is set before playVideo so that the seek or start acts on this row's
                    // video.
                    setVideoURL();

                    playVideo();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Fades alpha to 0 over ANIMATION_DURATION and sets GONE only when the animation ends; a
         * cancelled fade leaves the view visible.
         */
        void hidePosterImage() {
            imageView.animate()
                    .alpha(0.0f)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageView.setVisibility(View.GONE);
                        }
                    });
        }

        public void stopRepeating() {
            mfHandler.removeCallbacks(mfLogRunnable);
        }

        private void setVideoURL() {

            // A new map per call keeps headers from a previously bound row from carrying over;
            // each header is added only when its value source exists.
            mHeaders = new HashMap<String, String>();
            if (Config.getSLAppInstallationId() != null) {
                mHeaders.put("x-mfa-aid", Config.getSLAppInstallationId());
            }

            AppUser user = AppUser.getMFUserForCurrentAccount();
            if (user != null) {
                mHeaders.put("x-mfa-id", user.getMemberId());
            }

            Uri videoUri = Uri.parse(row.getPreviewVideoUrl());
            videoView.setVideoURI(videoUri, mHeaders);
        }

        /**
         * With a preview window it seeks to prevStartTime, raised to at least 1 (0 or -5 become
         * 1), and onSeekComplete then starts playback; without one it starts at once.
         */
        void playVideo() {

            if (row.havePreviewTime) {
                videoView.seekTo(row.prevStartTime <= 0 ? 1 : row.prevStartTime);
            } else {
                videoView.start();
            }
        }


        public void sendVideoLog() {

            // Only billable previews are logged.
            if (!row.getPreviewIsBillable()) return;

            KinesisEventLog log = new KinesisEventLog();

            if (videoView != null && videoView.isPlaying()) {
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.VIDEO_PLAYING_STATUS.getValue());
            } else {
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.VIDEO_STREAM_PLAY_PAUSED.getValue());
            }
            log.addBodyParam("videoUrl", row.getPreviewVideoUrl());
            log.addBodyParam("isPreview", true);
            if (videoView != null) {
                // Integer division drops the fraction: 12750 ms becomes 12.
                log.addBodyParam("playTimeSec", videoView.getCurrentPosition() / 1000);  // Convert millisecond to second
                log.addBodyParam("playerStatus", videoView.isPlaying() ? "playing" : "paused");
            } else {
                log.addBodyParam("playerStatus", "readyToPlay");
            }
            // The event is saved before it is submitted.
            log.save();
            log.submit();
        }

        /**
         * Cancelling the old Timer stops repeated prepares from stacking tasks. The task runs on
         * the Timer's own thread, first at once and then every 1000 ms. When the position reaches
         * prevEndTime it seeks to prevStartTime, and onSeekComplete restarts playback. With a
         * window of 2000–17000, a check at 17200 jumps back to 2000, so playback can pass the end
         * by up to about a second.
         */
        private void timerCounter() {
            if (timer != null) timer.cancel();
            timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    if (row.havePreviewTime) {
                        if (videoView.getCurrentPosition() >= row.prevEndTime) {
                            videoView.seekTo(row.prevStartTime);
                        }
                    }
                }
            };
            timer.schedule(doAsynchronousTask, 0, 1000); //execute every 1000 ms
        }

        public void startRepeating() {
            // Removing pending runs first keeps only one loop alive; calling run directly sends
            // the first log immediately.
            stopRepeating();
            mfLogRunnable.run();
        }


        @Override
        public void onClick(View view) {
            onClickAction();
        }

        /**
         * Does nothing when the router returns no intents. Each intent carries the host's module
         * only when the context is a ShopFrontTabActivity or PlayListActivity, and startActivities
         * opens the whole chain as one back stack.
         */
        public void onClickAction() {
            ArrayList<Intent> activityIntents = UniversalLinkRouter.getActivities(context, row.url);
            if (activityIntents.size() == 0) {
                return;
            }

            Intent[] activityChain = new Intent[activityIntents.size()];
            int i = 0;
            for (Intent current : activityIntents) {
                if (context instanceof ShopFrontTabActivity) {
                    current.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, ((ShopFrontTabActivity) context).getshopFrontModule()));
                }else if (context instanceof PlayListActivity) {
                    current.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, ((PlayListActivity) context).getshopFrontModule()));
                }
                activityChain[i++] = current;
            }
            context.startActivities(activityChain);
        }

    }

    // member variables
    private Context context;
    /**
     * Holds the caller's list itself, so remove also changes that list.
     */
    private ArrayList<PlayListItem> rows = new ArrayList<>();
    private PlayListStyle style;
    /**
     * Starts true and becomes false when any row has a non-empty subTitle; it is worked out only
     * in the constructor, not in setData.
     */
    private boolean hidesubtitle=true;

    // constructor
    public PlayListBannerCollectionCellAdapter(Context context,
                                               ArrayList<PlayListItem> rows,
                                               PlayListStyle style) {
        this.context = context;
        this.rows = rows;
        this.style = style;

        for(int j=0;j<rows.size();j++) {
            if(rows.get(j).subTitle!=null && !rows.get(j).subTitle.isEmpty()){
                hidesubtitle=false;
            }
        }
    }

    /**
     * Returns null for an out-of-range index instead of throwing; bindRow's try block then catches
     * the failure from the null row.
     */
    public PlayListItem getItem(int i) {
        try {
            return rows.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<PlayListItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every position, matching getItemViewType, which always returns 0.
        int layoutId = R.layout.mf_playlist_banner_collection_cell;
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(layoutId, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlayListItem item = getItem(position);
        ViewHolder bannerHolder = (ViewHolder) holder;
        bannerHolder.bindRow(item, this.style);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewHolder bannerHolder = (ViewHolder) holder;
        bannerHolder.reuseCell();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ViewHolder bannerHolder = (ViewHolder) holder;
        bannerHolder.hideCell();
    }

    /**
     * Notifying only the removed position lets the other cells animate into place.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        try {
            return this.rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * The position serves as the id, so ids shift when a row is removed.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }
}
