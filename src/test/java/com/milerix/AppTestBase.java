package com.milerix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.milerix.albuz.MainActivity;
import com.milerix.albuz.widget.AlbuzApplication;
import com.milerix.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Runs the app as its host does: the app under Robolectric, its hosts pointed at a StubServer
 * started on a free port with a copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected Path data;
    protected AlbuzApplication app;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void startServer() throws Exception {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        data = Files.createTempDirectory("stubs-data");
        copy(Paths.get("stubs/data"), data);
        server = new StubServer(data).start(0);
        app = (AlbuzApplication) RuntimeEnvironment.getApplication();
        MileRixSDK.getConfiguration().setSpecificHostForSDKRequests(server.url());
        MileRixSDK.getConfiguration().setSpecificHostForRequests(server.url());
    }

    @After
    public void stopServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        server.stop();
        // One process holds one app; each test gets a new one, so the SDK's singletons start over.
        Object queue = get("com.milerix.manager.ws.APWSManager", "queue");
        if (queue != null) ((com.android.volley.RequestQueue) queue).stop();
        set("com.milerix.manager.ws.APWSManager", "queue", null);
        set("com.milerix.MileRixManager", "instance", null);
        set("com.milerix.MileRixManager", "mState", 0);
        set("com.milerix.MileRixSDK", "isResume", false);
        set("com.milerix.manager.log.APLogStream", "apLogStream", null);
        set("com.milerix.manager.log.APLog", "logStreamActived", false);
        set("com.milerix.manager.feedback.home.APAPIData", "instance", null);
        set("com.milerix.manager.stats.APStatsManager", "eventArray", new java.util.ArrayList<>());
        set("com.milerix.manager.location.APLocationManager", "existsLocation", false);
        set("com.milerix.manager.location.APLocationManager", "maLocation", null);
        set("com.milerix.manager.text.APTextManager", "mCurrentContent", null);
        set("com.milerix.manager.feedback.feedback.APFeedBackActivity", "sendScreenshotInFeedback", true);
        set("com.milerix.manager.feedback.home.APPopUpWindowActivity", "active", false);
    }

    private static Object get(String type, String name) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(String type, String name, Object value) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
    }

    /** Changes the configuration the server holds, e.g. edit(c -> c.with("Poll").put("active", true)). */
    protected void editComponents(java.util.function.Consumer<ObjectNode> change) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Path file = data.resolve("configuration.json");
        ObjectNode root = (ObjectNode) mapper.readTree(file.toFile());
        change.accept((ObjectNode) root.get("conf").get("COMPONENTS"));
        mapper.writeValue(file.toFile(), root);
    }

    /** Starts MainActivity; the SDK starts once the activity comes back from its permission request. */
    protected ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        return controller;
    }

    /** Waits until the SDK has its online configuration and has started its modules. */
    protected static void waitForConfiguration() {
        waitFor("configuration", () -> com.milerix.manager.ws.APWSManager.getStackJSON().contains("configuration"));
    }

    /** The next activity started to view something, past the other activities started before. */
    protected android.content.Intent nextViewIntent() {
        android.content.Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (android.content.Intent.ACTION_VIEW.equals(intent.getAction()))
                return intent;
        }
        return null;
    }

    /** Runs the main looper, with the network threads working, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the clock move on, so that delayed module starts run. */
    protected static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
