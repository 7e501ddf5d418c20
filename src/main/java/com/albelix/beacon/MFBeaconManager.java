/*
 * Starts radio monitoring for the UUIDs listed in the configuration's beacon regions. As beacons
 * are reported, it requests each one's configuration and caches it by UUID, major and minor.
 * getBeaconConfig reads that cache and returns null until a response has arrived.
 */
package com.albelix.beacon;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.stubdevice.BeaconRadio;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Monitors the beacon regions of the configuration and loads the configuration of each beacon seen.
 */
public class MFBeaconManager implements BeaconRadio.Listener {

    private static MFBeaconManager instance;
    /**
     * A ConcurrentHashMap, so puts and gets from different threads need no extra locking.
     */
    private final Map<String, BeaconConfig> beaconConfigs = new ConcurrentHashMap<>();

    public static MFBeaconManager getInstance() {
        if (instance == null) instance = new MFBeaconManager();
        return instance;
    }

    public int getRegionCount() {
        return Config.getInstance().getBeaconRegions().length();
    }

    public void startMonitoring() {
        JSONArray regions = Config.getInstance().getBeaconRegions();
        List<String> uuids = new ArrayList<>();
        for (int i = 0; i < regions.length(); i++) uuids.add(regions.optString(i));
        BeaconRadio.getInstance().startMonitoring(uuids, this);
    }

    private static String key(String uuid, int major, int minor) {
        // The UUID is lowercased, so "ABCD" with major 1 and minor 2 and "abcd" with the same
        // numbers both map to "abcd/1/2".
        return uuid.toLowerCase() + "/" + major + "/" + minor;
    }

    /** The configuration of a beacon seen, or null while it is not known. */
    public BeaconConfig getBeaconConfig(String uuid, int major, int minor) {
        return beaconConfigs.get(key(uuid, major, minor));
    }

    @Override
    public void didSeeBeacon(final String uuid, final int major, final int minor) {
        // Only an already stored config stops a request, so until the first answer arrives each
        // sighting sends another one. Failures store nothing, so a later sighting tries again.
        if (getBeaconConfig(uuid, major, minor) != null) return;
        new BeaconConfigRequest(new BaseApiClient.Listener<BeaconConfig>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, BeaconConfig response) {
                beaconConfigs.put(key(uuid, major, minor), response);
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
            }
        }, uuid, major, minor).fire();
    }
}
