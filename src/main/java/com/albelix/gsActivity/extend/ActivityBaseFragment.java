package com.albelix.gsActivity.extend;

import android.app.Activity;
import android.view.ViewGroup;

import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;

/**
 * A tab of a module screen: logs through its activity's logger and shows one message at a time.
 */
public class ActivityBaseFragment extends BaseFragment {

    private FlashMessage flashMessage;

    protected void post(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    protected void removeMessage() {
        if (flashMessage != null) {
            ((ViewGroup) flashMessage.getParent()).removeView(flashMessage);
            flashMessage = null;
        }
    }

    /** Shows the message in place of the one the tab showed before. */
    protected void showMessage(String title, String description) {
        removeMessage();
        flashMessage = new FlashMessage(getActivity(), null);
        flashMessage.setTitleText(title);
        flashMessage.setSubTitleText(description);
        ((ViewGroup) getView().findViewById(R.id.container)).addView(flashMessage);
        flashMessage.present();
    }

    protected void userDidClickOnLoginButton() {
    }

    public void pageDidLoad() {
    }

    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLog = ((BaseActivity) getActivity()).getEventLogger();
        eventLog.setModule(getModule());
        return eventLog;
    }
}
