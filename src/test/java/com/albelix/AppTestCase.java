package com.albelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.albelix.myfitapplib.Preferences;
import com.albelix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

/**
 * Starts the stand-in server for each test and points the app's settings at it, on a device with
 * Bluetooth on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(Preferences.PREFERENCES_NAME, 0).edit()
                .putString(Preferences.ACTIVE_HOST_KEY, server.url()).commit();
        //the member answered the push consent on an earlier start (PushSettingsTest starts afresh)
        com.albelix.config.Config.getInstance().setNotificationUserConsentGiven();
    }

    @After
    public void stopServer() {
        server.stop();
        Realm.clearStandInStore();
    }

    /** The body of a GET to the stand-in server. */
    protected String get(String path) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the action that sends a request, then runs leave once the answer is on its way to the screen
     * and before the screen has it (the stand-in answers one request at a time, under its lock).
     */
    protected void leaveBeforeTheAnswer(Runnable action, Runnable leave) {
        synchronized (server) {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            Thread.yield();
        }
        leave.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts, then creates and shows it. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent next = nextStarted();
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("Started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits for the next intent the app starts an activity with. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }
}
