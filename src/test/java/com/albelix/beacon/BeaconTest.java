/*
 * Checks that starting the app from the splash screen to the home screen makes the stub
 * `BeaconRadio` monitor the club's region. It then checks that `MFBeaconManager` holds the config
 * of a beacon only after the radio reports seeing it.
 */
package com.albelix.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.albelix.AppTestCase;
import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.splash.SplashActivity;
import com.albelix.stubdevice.BeaconRadio;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class BeaconTest extends AppTestCase {

    private static final String REGION = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    @Test
    public void launcherStartStartsMonitoringAndASeenBeaconGetsItsConfig() throws Exception {
        // Monitoring is first set to an empty region list, so the later check for `REGION` can
        // pass only when the app asks for it.
        BeaconRadio.getInstance().startMonitoring(Collections.emptyList(), null);
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre").put("accountId", "501")));
        Robolectric.buildActivity(SplashActivity.class).setup();
        startNext(MainActivity.class);
        waitUntil(() -> BeaconRadio.getInstance().isMonitoring(REGION));
        // Before the beacon with major 1 and minor 2 is seen there is no config for it, so the
        // later non-null value comes from the sighting.
        assertNull(MFBeaconManager.getInstance().getBeaconConfig(REGION, 1, 2));
        BeaconRadio.getInstance().see(REGION, 1, 2);
        waitUntil(() -> MFBeaconManager.getInstance().getBeaconConfig(REGION, 1, 2) != null);
        assertEquals("Pool hall", MFBeaconManager.getInstance().getBeaconConfig(REGION, 1, 2).getName());
    }
}
