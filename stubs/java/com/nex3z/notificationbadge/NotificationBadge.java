/*
 * Stand-in for the NotificationBadge view of com.nex3z:notification-badge (not served by a
 * registry): a small counter badge, hidden when cleared.
 */
package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NotificationBadge extends TextView {

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * Ignores animate, unlike the library's badge, which animates the change when it is true.
     */
    public void setText(String text, boolean animate) {
        setText(text);
        setVisibility(VISIBLE);
    }

    public void clear(boolean animate) {
        setText("");
        setVisibility(GONE);
    }
}
