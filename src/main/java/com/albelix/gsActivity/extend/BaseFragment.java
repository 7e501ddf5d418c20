/*
 * Base fragment with shared helpers. It creates a progress wheel on first use, moves it into a
 * given container, and removes it again. It reads the Module once from the fragment arguments,
 * sets the action bar title, and tints swipe-refresh and menu icons with theme colours. The wheel
 * and the module are cached in fields, so later calls reuse the same objects until
 * hideProgressWheel drops the wheel.
 */
package com.albelix.gsActivity.extend;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.gsActivity.views.MFProgressWheel;
import com.albelix.module.Module;
import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.MFStyle;

import org.parceler.Parcels;

public class BaseFragment extends Fragment
{
    /**
     * A view can have only one parent, so the wheel is detached from any earlier container before
     * it is added here; adding a view that already has a parent throws.
     */
    protected void showProgressWheel(ViewGroup container) {
        ViewGroup parent = (ViewGroup)getProgress().getParent();
        if (parent != null) {
            parent.removeView(getProgress());
        }
        container.addView(getProgress());
    }

    protected void showErrorToast(int heading, int detail) {

    }

    /**
     * The field is cleared only when the wheel was attached, so the next getProgress call builds a
     * fresh wheel; a wheel that was never shown is kept.
     */
    protected void hideProgressWheel(boolean isSuccess) {
        ViewGroup parent = (ViewGroup)getProgress().getParent();
        if (parent!= null) {
            parent.removeView(getProgress());
            progress = null;
        }

    }


    private MFProgressWheel progress;
    /**
     * Building the wheel uses getActivity(), which is non-null only while the fragment is attached
     * to its host.
     */
    public MFProgressWheel getProgress() {
        if(progress == null) {
            progress = new MFProgressWheel(getActivity());
        }
        return progress;
    }


    private Module module;
    /**
     * getArguments() must hold a Parceler-wrapped parcel under "Module_PARCEL_KEY"; the unwrapped
     * value is cached, so later argument changes are not seen.
     */
    public Module getModule() {
        if (module == null) {
            module = Parcels.unwrap(getArguments().getParcelable("Module_PARCEL_KEY"));
        }
        return module;
    }

    public void setTitle(String title)
    {
        // The host must be a BaseActivity with a support action bar, otherwise the cast or the
        // setIcon call fails.
        BaseActivity activity=(BaseActivity)getActivity();

        ActionBar actionBar = activity.getSupportActionBar();
        // A transparent colour drawable is set as the icon, so no visible icon is drawn beside the
        // title.
        ColorDrawable colorDrawable =  new ColorDrawable(
                ContextCompat.getColor(getContext(), android.R.color.transparent));
        actionBar.setIcon(colorDrawable);
        actionBar.setTitle(title);
    }
    public void updateRefreshColor(SwipeRefreshLayout layout)
    {
        layout.setColorSchemeResources(R.color.android_violet_dark,R.color.android_red,R.color.android_green_dark);
    }

    public void updateMenuColor(Menu menu)
    {
        for (int i =0;i < menu.size();i++)
        {
            // An exception for one item is swallowed, so the loop still tints the remaining items.
            try {

                // Wrapping lets DrawableCompat apply the tint across API levels, and the wrapped
                // drawable is set back on the item so the tint is shown.
                Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());

                DrawableCompat.setTint(drawable, MFStyle.getInstance().getThemeContrastColor());
                menu.getItem(i).setIcon(drawable);
            }
            catch (Exception e){
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only items already in the menu are tinted, so a subclass that inflates its items before
        // calling super gets tinted icons.
        updateMenuColor(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
