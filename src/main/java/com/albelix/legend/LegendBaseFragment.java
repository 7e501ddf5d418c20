package com.albelix.legend;

import androidx.fragment.app.Fragment;

import com.albelix.module.Module;

import org.parceler.Parcels;

/**
 * Base of the Legend fragments: the module from the arguments.
 */
public class LegendBaseFragment extends Fragment {

    public Module getModule() {
        return Parcels.unwrap(getArguments().getParcelable("Module_PARCEL_KEY"));
    }
}
