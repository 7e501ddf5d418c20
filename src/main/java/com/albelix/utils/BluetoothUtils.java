/*
 * Reports whether the default Bluetooth adapter is on and requests it on; with no adapter, it
 * reads as off and the request is skipped.
 */
package com.albelix.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * The Bluetooth radio, needed for beacon monitoring.
 */
public class BluetoothUtils {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.enable();
    }
}
