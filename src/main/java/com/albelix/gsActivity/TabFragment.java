/*
 * Shows the module's activity tabs as pages in a view pager with a sliding tab strip above it.
 * Each string in the module's activity tab list maps to a page fragment and to a title with an
 * icon: DISCOVERY, FAVS or MYBOOKINGS. The club id set by the host activity is passed on to every
 * page. Swiping is turned off, so pages change only through the tab strip. The first page shown is
 * the tab that matches the module's default, and the strip is hidden when there is only one tab.
 */
package com.albelix.gsActivity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.devspark.robototextview.style.RobotoTypefaceSpan;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.gsActivity.views.GSViewPager;
import com.albelix.module.GSActivityModule;
import com.albelix.tdcleisure.R;

/**
 * Shows the module's activity tabs in a view pager with a {@link SlidingTabLayout} tab strip.
 */
public class TabFragment extends BaseFragment {

    static final String LOG_TAG = "SlidingTabsBasicFragment";

    /**
     * Tab strip bound to the view pager below.
     */
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * A {@link GSViewPager} which will be used in conjunction with the {@link SlidingTabLayout} above.
     */
    private GSViewPager mViewPager;

    private int clubId;

    private TabPagerAdapter adapter;

    @Override
    public GSActivityModule getModule() {
        return (GSActivityModule) super.getModule();
    }

    /**
     * Inflates the {@link View} which will be displayed by this {@link Fragment}, from the app's
     * resources.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        mViewPager = view.findViewById(R.id.viewpager);
        // The adapter is built on the host activity's fragment manager rather than on this
        // fragment's child manager.
        adapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(1);
        // The default tab is looked up only when there are at least two tabs. For example, with
        // tabs [DISCOVERY, FAVS, MYBOOKINGS] and the default FAVS, pos reaches 1. If no name
        // matches, the pager stays on page 0.
        if (getModule() != null && getModule().getTabDefault() != null && getModule().getActivityTabs().size() > 1) {
            int pos = 0;
            for (String item : getModule().getActivityTabs()) {
                if (item.equals(getModule().getTabDefault().toString())) {
                    mViewPager.setCurrentItem(pos);
                    break;
                }
                pos++;
            }
        }
        // Give the SlidingTabLayout the ViewPager once its PagerAdapter is set.
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);

        mSlidingTabLayout.setCustomTabView(R.layout.activity_tab_layout, 0);

        mSlidingTabLayout.setViewPager(mViewPager);
        try {
            // With exactly one tab the strip is hidden. A missing module or tab list is caught,
            // and the strip then stays visible.
            if (getModule().getActivityTabs().size() == 1) {
                mSlidingTabLayout.setVisibility(View.GONE);
            }
        } catch (NullPointerException ne) {
        }
    }

    public int getClubId() {
        return clubId;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    /**
     * Builds the tab titles and pages from the module's activity tabs.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns 0 pages when the module or its tab list is missing, so the pager shows nothing
         * instead of failing.
         */
        @Override
        public int getCount() {
            int count = 0;
            try {
                count = getModule().getActivityTabs().size();
            } catch (Exception e) {
            }
            return count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(LOG_TAG, "destroyItem() [position: " + position + "]");
        }

        /**
         * For a known tab, builds a two-line title whose first character is a space covered by the
         * tinted icon, with the text on the next line. A title of n characters therefore gives a
         * string of n + 2 characters. Unknown tab names, or a failed resource lookup, return the
         * plain title, which may be empty.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = getModule().getActivityTabs().get(position);

            String title = "";
            Drawable drawable = null;

            if (tabTitle.equals("DISCOVERY")) {
                try {
                    title = getActivity().getResources().getString(R.string.gs_tab_discover);
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_white_36dp);
                } catch (NullPointerException nleAssetNotFound) {
                }
            } else if (tabTitle.equals("FAVS")) {
                try {
                    title = getActivity().getResources().getString(R.string.gs_tab_favourites);
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_border_white_36dp);
                } catch (NullPointerException nleAssetNotFound) {
                }
            } else if (tabTitle.equals("MYBOOKINGS")) {
                try {
                    title = getActivity().getResources().getString(R.string.gs_tab_my_bookings);
                    drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_style_white_36dp);
                } catch (NullPointerException nleAssetNotFound) {
                }
            }
            if (drawable == null) return title;
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gs_activity_details_clock_bg), PorterDuff.Mode.SRC_IN);
            // An ImageSpan draws nothing unless the drawable has bounds, so the icon's own
            // intrinsic size is used.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            SpannableString sb = new SpannableString(" " + "\n" + title);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new RobotoTypefaceSpan(getActivity(), 2), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        @Override
        public Fragment getItem(int position) {
            // Any tab name other than FAVS or MYBOOKINGS, DISCOVERY included, gets the activity
            // list fragment.
            String tabTitle = getModule().getActivityTabs().get(position);
            if (tabTitle.equals("DISCOVERY")) {
                return ActivityListViewFragment.newInstance(getModule(), clubId);
            } else if (tabTitle.equals("FAVS")) {
                return FavouritesListFragment.newInstance(getModule(), clubId);
            } else if (tabTitle.equals("MYBOOKINGS")) {
                return MyBookingsListFragment.newInstance(getModule(), clubId);
            }

            return ActivityListViewFragment.newInstance(getModule(), clubId);
        }
    }

}
