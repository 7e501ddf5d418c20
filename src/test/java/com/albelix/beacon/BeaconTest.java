package com.albelix.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.albelix.qrcodescanner.ScanTestCase;
import com.albelix.stubdevice.BeaconRadio;

import org.junit.Test;

public class BeaconTest extends ScanTestCase {

    private static final String REGION = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    @Test
    public void configSyncStartsMonitoringAndASeenBeaconGetsItsConfig() throws Exception {
        home();
        waitUntil(() -> BeaconRadio.getInstance().isMonitoring(REGION));
        assertNull(MFBeaconManager.getInstance().getBeaconConfig(REGION, 1, 2));
        BeaconRadio.getInstance().see(REGION, 1, 2);
        waitUntil(() -> MFBeaconManager.getInstance().getBeaconConfig(REGION, 1, 2) != null);
        assertEquals("Pool hall", MFBeaconManager.getInstance().getBeaconConfig(REGION, 1, 2).getName());
    }
}
