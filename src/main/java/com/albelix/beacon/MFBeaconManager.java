package com.albelix.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitors the club's beacon regions.
 */
public class MFBeaconManager {

    private static MFBeaconManager instance;
    private final List<String> regions = new ArrayList<>();
    private boolean monitoring;

    public static MFBeaconManager getInstance() {
        if (instance == null) instance = new MFBeaconManager();
        return instance;
    }

    public int getRegionCount() {
        return regions.size();
    }

    public void startMonitoring() {
        monitoring = true;
    }
}
