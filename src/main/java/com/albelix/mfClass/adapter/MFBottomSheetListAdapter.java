package com.albelix.mfClass.adapter;

import android.content.Context;

import com.albelix.module.MFBookingModule;

/**
 * The event whose attendance was recorded, as a schedule row.
 */
public class MFBottomSheetListAdapter extends MFScheduleListAdapter {

    public MFBottomSheetListAdapter(Context context, MFBookingModule module) {
        super(context, module);
    }
}
