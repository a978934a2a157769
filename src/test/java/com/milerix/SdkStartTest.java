/*
 * Robolectric tests of the tracking SDK's start-up, driven through the base class's helpers:
 * `startApp` launches the main activity, `waitFor` polls a condition, `server` records the stub
 * server's calls and bodies, and `editComponents` changes the served component switches before
 * launch. The first test checks what one launch does: the permission request, the launch counter,
 * the saved configuration, the device report, and which module endpoints stay unused. The other
 * tests follow data that leaves at the stop of the last activity. Stats go out and are cleared
 * when the server accepts them and are kept when it refuses them. A crash is reported, then passed
 * to the handler that was installed before start.
 */
package com.milerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.milerix.albuz.MainActivity;
import com.milerix.manager.conf.bean.APOnlineConfiguration;
import com.milerix.manager.conf.bean.APSDKConfiguration;
import com.milerix.manager.stats.APStatsManager;
import com.milerix.util.APPrefUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

public class SdkStartTest extends AppTestBase {

    /**
     * One Jackson mapper serves every read and write in a test; it keeps no state between calls.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void savesTheServersConfigurationAndStartsOnlyTheModulesItTurnsOn() throws Exception {
        // Only the Version component is switched on, before launch; the last three assertions
        // expect the dialog, poll and ad endpoints to stay unused by the time the device report
        // arrives.
        editComponents(c -> ((com.fasterxml.jackson.databind.node.ObjectNode) c.get("Version")).put("active", true));
        MainActivity activity = startApp().get();

        // The recorded call string must match exactly, trailing slash included.
        waitFor("version check", () -> server.calls().contains("GET /v4/sdk/version/"));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.INTERNET));
        // A fresh test launches once, so the counter reads 1; the default 0 would mean nothing was
        // stored.
        assertEquals(1, APPrefUtils.readInteger(APConst.PREFS_COMPTEUR_LANCEMENT, 0));
        // The served file wraps the configuration, and `getConf()` takes the part the SDK saves
        // locally.
        APOnlineConfiguration served = mapper.readValue(server.dataText("configuration.json"), APSDKConfiguration.class).getConf();
        // Both sides are serialized and parsed back to trees, so the comparison ignores field
        // order and checks that the stored configuration equals the served one field for field.
        assertEquals(mapper.readTree(mapper.writeValueAsString(served)),
                mapper.readTree(mapper.writeValueAsString(APOnlineConfiguration.load())));
        // The device report arrives asynchronously and is looked up by this device's UID.
        waitFor("device report", () -> server.device(com.milerix.util.APDeviceUtils.getDeviceUID()) != null);
        assertFalse(server.calls().contains("GET /v4/sdk/dialog/"));
        assertFalse(server.calls().contains("GET /v4/sdk/poll/"));
        assertFalse(server.calls().contains("GET /v4/sdk/ad/"));
    }

    @Test
    public void sendsEventsAndPathsWhenTheLastActivityStops() {
        // The controller is kept so the test can later pause and stop the only activity.
        ActivityController<MainActivity> controller = startApp();
        waitForConfiguration();
        APStatsManager.registerEventInMileRix("compute");
        APStatsManager.registerPathInMileRix("form", "home");
        // Stopping the last activity is what triggers the stats upload awaited below.
        controller.pause().stop();

        waitFor("stats", () -> !server.received("stat").isEmpty());
        Map<String, Object> stat = server.received("stat").get(0);
        assertTrue(stat.get("data").toString().contains("compute"));
        assertTrue(stat.get("data").toString().contains("form"));
        // `last_requests` carries the earlier calls, and the configuration fetch made during start
        // is one of them.
        assertTrue(stat.get("last_requests").toString().contains("configuration"));
        // After an accepted upload the stored event array is reset to an empty JSON array.
        waitFor("stats cleared", () -> APPrefUtils.readString("PREFS_STATS_ARRAY_event", "").equals("[]"));
    }

    @Test
    public void statsThatTheServerRefusesAreKeptForTheNextLaunch() throws Exception {
        ActivityController<MainActivity> controller = startApp();
        waitForConfiguration();
        APStatsManager.registerEventInMileRix("compute");
        ObjectNode app = (ObjectNode) mapper.readTree(data.resolve("app.json").toFile());
        // Replacing `app_key` in the served app data makes the server refuse the upload that the
        // stop triggers.
        mapper.writeValue(data.resolve("app.json").toFile(), app.put("app_key", "revoked"));
        controller.pause().stop();

        // A refused request lands on the web-service stack, whose JSON escapes `/` as `\/`; the
        // Java literal therefore holds a backslash before the slash.
        waitFor("stats refused", () -> com.milerix.manager.ws.APWSManager.getStackJSON().contains("sdk\\/stat"));
        assertTrue(APPrefUtils.readString("PREFS_STATS_ARRAY_event", "").contains("compute"));
        // The open-stats preference is a JSON array whose first element is a string starting with
        // `[`, so an array is kept as text inside it.
        assertTrue(APPrefUtils.readString("PREFS_STATS_ARRAY_open", "").startsWith("[\"["));
    }

    @Test
    public void sendsTheCrashReportThenHandsTheCrashOnWithNoActivity() {
        // A one-element array lets the lambda below record the throwable it receives.
        Throwable[] handedOn = new Throwable[1];
        // This handler is installed before start so that the crash manager sees it as the handler
        // it replaces.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        ActivityController<MainActivity> controller = startApp();
        // The test waits until the default handler's class name contains `APCrashReportManager`.
        waitFor("crash handler", () -> Thread.getDefaultUncaughtExceptionHandler() != null
                && Thread.getDefaultUncaughtExceptionHandler().getClass().getName().contains("APCrashReportManager"));
        // With no activity left, the handler reports, then gives the crash to the handler it replaced.
        controller.pause().stop();
        IllegalStateException boom = new IllegalStateException("boom");
        // The handler is called directly instead of throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        waitFor("crash report", () -> !server.received("crash").isEmpty());
        Map<String, Object> crash = server.received("crash").get(0);
        // The report's name is the exception's class name and its reason is the message.
        assertEquals("java.lang.IllegalStateException", crash.get("name"));
        assertEquals("boom", crash.get("reason"));
        // `assertSame` checks that the very same throwable reached the earlier handler.
        assertSame(boom, handedOn[0]);
    }
}
