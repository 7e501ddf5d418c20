/*
 * Forwards title, action-bar, refresh-colour and progress-wheel calls to the hosting BaseActivity,
 * and does nothing while detached. It looks for the module in its own arguments first, then in the
 * activity.
 */
package com.albelix.utils;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.module.Module;
import com.google.android.material.snackbar.Snackbar;

import org.parceler.Parcels;

/**
 * Base of the app's fragments: hands the screen chrome calls to the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

    protected ViewGroup rootView;
    private Module module;

    private BaseActivity baseActivity() {
        // Cast assumes the host is a BaseActivity; getActivity is null before attach and after
        // detach, which each caller checks.
        return (BaseActivity) getActivity();
    }

    public Module getModule() {
        // Arguments take precedence over the activity's module, and the first module found is
        // cached.
        if (module == null && getArguments() != null) {
            module = Parcels.unwrap(getArguments().getParcelable(Module.PARCEL_KEY));
        }
        if (module == null && baseActivity() != null) {
            module = baseActivity().getModule();
        }
        return module;
    }

    public void setTitle(String title) {
        if (baseActivity() != null) baseActivity().setTitle(title);
    }

    public void updateActionBar() {
        if (baseActivity() != null) baseActivity().updateActionBar();
    }

    public void updateRefreshColor(SwipeRefreshLayout layout) {
        if (baseActivity() != null) baseActivity().updateRefreshColor(layout);
    }

    public void showProgressWheel() {
        if (baseActivity() != null) baseActivity().showProgressWheel();
    }

    public void showProgressWheel(ViewGroup container) {
        // The wheel is placed over the activity's content view, as in showProgressWheel().
        showProgressWheel();
    }

    public void hideProgressWheel(boolean success) {
        if (baseActivity() != null) baseActivity().hideProgressWheel(success);
    }

    public void showSnackBar(String message) {
        // No snackbar is shown while the fragment has no view.
        if (getView() != null) Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }
}
