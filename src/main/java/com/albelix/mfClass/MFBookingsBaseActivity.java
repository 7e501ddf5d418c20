package com.albelix.mfClass;

import com.albelix.module.MFBookingModule;
import com.albelix.utils.BaseActivity;

/**
 * Base of the MF booking screens: the MF module they were opened with.
 */
public class MFBookingsBaseActivity extends BaseActivity {

    public MFBookingModule getMFModule() {
        return getModule() instanceof MFBookingModule ? (MFBookingModule) getModule() : null;
    }
}
