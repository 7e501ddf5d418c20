/*
 * Builds one equal-width tab per pager page from a layout the caller supplies. setCustomTabView
 * must run before setViewPager, because the layout id it stores is inflated there.
 */
package com.albelix.gsActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs, one a page of the view pager; a tap shows that page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private int tabViewLayoutId;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the strip to the scroll view's width, so the weighted tabs can
        // share that width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
    }

    public void setViewPager(final ViewPager viewPager) {
        // The strip is cleared first, so calling this again rebuilds the tabs instead of appending
        // to them.
        tabStrip.removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // The root of the tab layout must be a TextView, because it is cast and given the page
            // title.
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Zero width with weight 1 gives every tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
