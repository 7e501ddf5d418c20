// Stand-in for the Bluetooth beacon radio (a device, no library here): it keeps the region UUIDs
// being monitored and reports a beacon announced with see() when it lies in one of them.
package com.albelix.stubdevice;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class BeaconRadio {

    public interface Listener {
        void didSeeBeacon(String uuid, int major, int minor);
    }

    private static final BeaconRadio instance = new BeaconRadio();
    private final Set<String> regions = new HashSet<>();
    private Listener listener;

    public static BeaconRadio getInstance() {
        return instance;
    }

    public synchronized void startMonitoring(Collection<String> uuids, Listener listener) {
        regions.clear();
        for (String uuid : uuids) regions.add(uuid.toLowerCase(Locale.ROOT));
        this.listener = listener;
    }

    public synchronized boolean isMonitoring(String uuid) {
        return listener != null && regions.contains(uuid.toLowerCase(Locale.ROOT));
    }

    public void see(String uuid, int major, int minor) {
        if (isMonitoring(uuid)) listener.didSeeBeacon(uuid, major, minor);
    }
}
