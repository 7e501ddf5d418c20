package com.albelix.gsActivity.extend;

import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

/**
 * A tab of a module screen: logs through its activity's logger.
 */
public class ActivityBaseFragment extends BaseFragment {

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
