/*
 * A MediaController subclass that, once anchored, finds the platform's button row. It replaces the
 * rewind and fast-forward icons with replay and forward drawables and sends their clicks to
 * VideoPlayerActivity.reverse() and forward(). It depends on the platform layout: the first child
 * of a LinearLayout child holds the buttons, rewind is at index 1 and fast-forward is second from
 * the end. Only the (Context, boolean) constructor sets playerActivity.
 */
package com.albelix.videoPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;

import androidx.core.content.ContextCompat;

import com.albelix.tdcleisure.R;

public class CustomMediaPlayerController extends MediaController {
    VideoPlayerActivity playerActivity;

    public CustomMediaPlayerController(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public CustomMediaPlayerController(Context c, boolean useFastForward) {
        super(c, useFastForward);
        // Throws ClassCastException if the context is not a VideoPlayerActivity. The other
        // constructors leave playerActivity null, so the button clicks below need this one.
        playerActivity = (VideoPlayerActivity) c;
    }

    public CustomMediaPlayerController(Context c) {
        super(c);
    }

    @Override
    public void setAnchorView(View view) {
        // The super call builds and attaches the controller's views, so the children searched
        // below exist only after it.
        super.setAnchorView(view);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout mediaLayout = (LinearLayout) child;
                for (int ii = 0; ii < mediaLayout.getChildCount(); ii++) {
                    if (ii == 0 && mediaLayout.getChildAt(ii) instanceof LinearLayout) {
                        LinearLayout buttonsLayout = (LinearLayout) (mediaLayout.getChildAt(ii));
                        int childCount = buttonsLayout.getChildCount();
                        // Needs at least two buttons, since rewind is taken from index 1.
                        if (childCount > 1) {
                            //REPLAY BUTTON
                            View replay = buttonsLayout.getChildAt(1);
                            if (replay instanceof ImageButton) {
                                ((ImageButton) replay).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_replay_10_white_24dp));
                                // Returning false lets the touch go on to normal click handling,
                                // so onClick below still fires.
                                replay.setOnTouchListener(new View.OnTouchListener() {
                                    @SuppressLint("ClickableViewAccessibility")
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        return false;
                                    }
                                });
                                // Replaces the platform's rewind listener, so seeking is done by
                                // the activity.
                                replay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        playerActivity.reverse();
                                    }
                                });

                            }

                            //FORWARD BUTTON
                            View forward = buttonsLayout.getChildAt(childCount - 2);
                            // With five buttons (for example previous, rewind, pause,
                            // fast-forward, next) this picks index 3. With exactly two it picks
                            // index 0.
                            if (forward instanceof ImageButton) {
                                ((ImageButton) forward).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_forward_10_white_24dp));
                                forward.setOnTouchListener(new View.OnTouchListener() {
                                    @SuppressLint("ClickableViewAccessibility")
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        return false;
                                    }
                                });
                                // Replaces the platform's fast-forward listener, so seeking is
                                // done by the activity.
                                forward.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        playerActivity.forward();
                                    }
                                });

                            }

                        }

                    }
                }
            }
        }
    }
}
