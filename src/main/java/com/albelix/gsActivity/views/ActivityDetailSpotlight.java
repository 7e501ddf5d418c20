/*
 * A RelativeLayout that fills itself from the gs_activity_spotlight layout whichever of its three
 * constructors is used, so it can be created in code or from XML.
 */
package com.albelix.gsActivity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.albelix.tdcleisure.R;

public class ActivityDetailSpotlight extends RelativeLayout {
    public ActivityDetailSpotlight(Context context) {
        super(context);
        init();
    }

    public ActivityDetailSpotlight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivityDetailSpotlight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated views as children.
        inflate(getContext(), R.layout.gs_activity_spotlight, this);
    }
}
