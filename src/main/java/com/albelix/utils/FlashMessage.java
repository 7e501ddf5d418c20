/*
 * Builds a vertical, centred banner in code from a title, subtitle and button, and starts gone so
 * nothing shows until present is called. A null or empty title or subtitle hides that line, and
 * setting button text shows the button. Button clicks go to the one registered
 * OnClickRefreshListener. present cancels a running fade and restores full opacity, so a banner
 * being hidden with animation can be shown again at once.
 */
package com.albelix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An inline message banner with a title, a text and an optional (retry) button. Hidden until
 * presented.
 */
public class FlashMessage extends LinearLayout {

    public interface OnClickRefreshListener {
        void onClicked(FlashMessage message);
    }

    private final TextView titleView;
    private final TextView subTitleView;
    private final Button button;
    private OnClickRefreshListener listener;

    public FlashMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 16dp converted to pixels: on a screen of density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        subTitleView = new TextView(context);
        subTitleView.setGravity(Gravity.CENTER);
        button = new Button(context);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClicked(FlashMessage.this);
            }
        });
        addView(titleView);
        addView(subTitleView);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // An empty line is hidden rather than left as a blank gap in the banner.
        view.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setTitleText(String title) {
        setText(titleView, title);
    }

    public void setSubTitleText(String subTitle) {
        setText(subTitleView, subTitle);
    }

    public void setReTryButtonText(String text) {
        setButtonText(text);
    }

    public void setButtonText(String text) {
        button.setText(text);
        button.setVisibility(VISIBLE);
    }

    public void setOnButtonClickListener(OnClickRefreshListener listener) {
        this.listener = listener;
    }

    public void hideButton() {
        button.setVisibility(GONE);
    }

    public void hideButtonIcon() {
        // Zero resource ids clear every compound icon on the button.
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void showButtonIcon() {
        button.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_popup_sync, 0, 0, 0);
    }

    public void present() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hide(boolean animated) {
        if (animated) {
            // After the fade, the view is gone and its alpha is reset to 1 for the next showing; a
            // cancel from present keeps this end action from running.
            animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            });
        } else {
            setVisibility(GONE);
        }
    }
}
