/*
 * Drives the feedback part of the SDK end to end under Robolectric. A shake starts the bubble
 * service, a tap on the bubble grabs a screenshot and opens the popup, and the feedback form posts
 * to the test server. Other tests cover the remove zone, the screen dimming toggle, the bandwidth
 * download and the network screen. The setup runs before each test and puts an accelerometer and
 * overlay permission in place before the app starts. Several tests share state through static
 * fields such as APFeedbackManager.bitmap and the APAPIData singleton.
 */
package com.milerix.manager.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerix.AppTestBase;
import com.milerix.MileRixManager;
import com.milerix.R;
import com.milerix.manager.feedback.feedback.APFeedBackActivity;
import com.milerix.manager.feedback.feedback.APPictureViewAdapter;
import com.milerix.manager.feedback.feedback.APPictureViewHolder;
import com.milerix.manager.feedback.home.APAPIData;
import com.milerix.manager.feedback.home.APPopUpWindowActivity;
import com.milerix.manager.feedback.network.APNetworkData;
import com.milerix.manager.feedback.network.APNetworkQualityActivity;
import com.milerix.manager.feedback.service.APFeedbackBubbleService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

// The bandwidth test reads Robolectric's clock, which stands still until a test moves it: its
// downloads take no measurable time.
@Config(instrumentedPackages = "com.milerix.manager.feedback.network")
public class FeedbackTest extends AppTestBase {

    @Before
    public void startTheApp() {
        // The accelerometer is registered before startApp so that the sensor is there when the app
        // looks it up. The shake test later sends its event to this same default sensor.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Robolectric then reports the draw-over-other-apps permission as granted, which the
        // bubble and remove-zone overlays need.
        ShadowSettings.setCanDrawOverlays(true);
        startApp();
        waitForConfiguration();
        advance(0);
    }

    /**
     * Pops started intents from the shadow application's queue until one names the given class,
     * dropping every other intent on the way, and returns null once the queue is empty. Because it
     * consumes entries, a second call for the same class finds only intents started later.
     */
    private Intent nextStarted(Class<?> type, boolean service) {
        Intent intent;
        while ((intent = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        }
        return null;
    }

    @Test
    public void aShakeStartsTheBubbleAndATapOpensThePopupWithTheServersPseudo() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Values 30, 25 and 9 give a magnitude of about 40 m/s², roughly four times gravity. The
        // event goes to every listener of the default accelerometer.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30f, 25f, 9f}).build());
        assertNotNull(nextStarted(APFeedbackBubbleService.class, true));

        // The test builds its own service instance rather than using the one the shake asked for,
        // and reads its private bubble view by reflection.
        APFeedbackBubbleService bubble = Robolectric.buildService(APFeedbackBubbleService.class).create().get();
        View view = (View) field(bubble, "imgViewBubble");
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and the same time make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tap must leave a screenshot in the static bitmap before the popup intent is started.
        assertNotNull(APFeedbackManager.bitmap);
        Intent popupIntent = nextStarted(APPopUpWindowActivity.class, false);
        assertNotNull(popupIntent);

        // The popup is built from the very intent the bubble started, so any extras it carries
        // reach onCreate.
        APPopUpWindowActivity popup = Robolectric.buildActivity(APPopUpWindowActivity.class, popupIntent).setup().get();
        TextView pseudo = popup.findViewById(R.id.pseudoText);
        // The pseudo arrives asynchronously from the server, so the test polls until the text view
        // fills.
        waitFor("pseudo", () -> pseudo.getText().length() > 0);
        assertEquals("ALBUZ", ((TextView) popup.findViewById(R.id.appNameText)).getText().toString());
        assertEquals("PROD", ((TextView) popup.findViewById(R.id.envType)).getText().toString());
        // The same pseudo is kept in the PREFERENCE store in mixed case and shown uppercased. It
        // must be two words split by one space: a stored value "ab cd" shows as "AB CD".
        String held = popup.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("Pseudo", "");
        assertEquals(held.toUpperCase(), pseudo.getText().toString());
        assertTrue(held.matches("\\S+ \\S+"));
    }

    /**
     * Reads a private field declared on the object's own class. A field inherited from a
     * superclass is not found, and getDeclaredField throws.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theBubbleDroppedOnTheRemoveZoneTakesBothOverlaysAway() throws Exception {
        APFeedbackBubbleService bubble = Robolectric.buildService(APFeedbackBubbleService.class).create().get();
        View view = (View) field(bubble, "imgViewBubble");
        // removeView is the drop target; both it and the bubble should leave their windows after
        // the drop.
        View removeZone = (View) field(bubble, "removeView");
        Point screen = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        float dp = app.getResources().getDisplayMetrics().density;
        // The zone, 64 dp, shows at the bottom centre above a 25 dp status bar: the finger is on its middle.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.x / 2f, 100, 0));
        // A point 57 dp above the bottom is 25 dp of status bar plus half the 64 dp zone; at a
        // density of 2 that is 114 pixels above the bottom edge. No ACTION_UP is sent, so reaching
        // the zone during the move must be enough.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, screen.x / 2f, screen.y - 57 * dp, 0));
        advance(0);

        // The service must have called stopSelf, not merely hidden its views.
        assertTrue(shadowOf(bubble).isStoppedBySelf());
        assertFalse(view.isAttachedToWindow());
        assertFalse(removeZone.isAttachedToWindow());
    }

    @Test
    public void thePopupAndTheNetworkScreenRefreshOnlyWhileInFront() {
        // Waits for at least one bandwidth measurement so both screens have a speed to show.
        waitFor("bandwidth test", () -> !APAPIData.getInstance().listDebit.isEmpty());
        ActivityController<APPopUpWindowActivity> popup = Robolectric.buildActivity(APPopUpWindowActivity.class).setup();
        ActivityController<APNetworkQualityActivity> network = Robolectric.buildActivity(APNetworkQualityActivity.class).setup();
        TextView kbps = popup.get().findViewById(R.id.kbpsText);
        TextView debit = network.get().findViewById(R.id.debitMoyenText);
        // The shown values are read only after pausing, so anything refreshed up to the pause is
        // already in the baseline.
        popup.pause();
        network.pause();
        String popupShown = kbps.getText().toString();
        String networkShown = debit.getText().toString();
        // A new sample changes the average. After ten units of advanced time, the paused screens
        // must still show their old text.
        APAPIData.getInstance().addToDebit(123456);
        advance(10);
        assertEquals(popupShown, kbps.getText().toString());
        assertEquals(networkShown, debit.getText().toString());

        // On resume both screens must catch up with the current average, whatever it now is.
        popup.resume();
        network.resume();
        advance(0);
        // Both views format the same integer: the popup as "<n> kbps", the network screen
        // uppercased inside its label.
        int speed = APAPIData.getInstance().getAverageDownloadSpeed();
        assertEquals(speed + " kbps", kbps.getText().toString());
        assertEquals("DEBIT MOYEN : " + speed + " KBPS.", debit.getText().toString());
    }

    @Test
    public void theBandwidthTestReadsTheWholeBodyAndRecordsNothingFromAFailedRun() throws Exception {
        // A body sent in chunks, with no length given beforehand.
        byte[] body = new byte[30000];
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // A response length of 0 tells the JDK HTTP server to use chunked transfer encoding.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        chunked.start();
        try {
            APNetworkData.setmURL("http://127.0.0.1:" + chunked.getAddress().getPort() + "/bandwidth.bin");
            // testOfBandwidth returns the number of bytes it read, so 30000 means the whole
            // chunked body was consumed.
            assertEquals(body.length, new APNetworkData().testOfBandwidth());
        } finally {
            chunked.stop(0);
        }

        // The size of the download list before the failing run serves as the baseline.
        int downloads = APAPIData.getInstance().listTimeDownload.size();
        // An empty URL makes the next run fail. It must return -1 and add no entry to
        // listTimeDownload.
        APNetworkData.setmURL("");
        assertEquals(-1, new APNetworkData().testOfBandwidth());
        assertEquals(downloads, APAPIData.getInstance().listTimeDownload.size());
    }

    @Test
    public void theScreenDimsAndComesBackWithNoForegroundOfItsOwn() {
        View content = MileRixManager.getInstance().getCurrentActivity().findViewById(android.R.id.content);
        // Each call toggles the dimming: the first sets the content foreground's alpha to 220, the
        // second brings it back to 0.
        APFeedbackManager.darkerScreenBackground();
        assertEquals(220, content.getForeground().getAlpha());
        APFeedbackManager.darkerScreenBackground();
        assertEquals(0, content.getForeground().getAlpha());
    }

    @Test
    public void anExcludedScreenshotStaysDimmedWhenAPictureIsDeleted() {
        // The screenshot must be in place before the form is built, so that it becomes the
        // gallery's first item.
        APFeedbackManager.bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        APFeedBackActivity form = Robolectric.buildActivity(APFeedBackActivity.class).setup().get();
        RecyclerView gallery = form.findViewById(R.id.rclViewScreenImage);
        APPictureViewAdapter pictures = (APPictureViewAdapter) gallery.getAdapter();
        // Adds a picture to the adapter's own list, then passes that list back through setItemList
        // so the adapter takes the change.
        pictures.getItemList().add(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        pictures.setItemList(pictures.getItemList());
        // Position 0 holds the screenshot: tapping it excludes the screenshot from the feedback.
        // The item at position 2 is then deleted.
        advance(0);
        ((APPictureViewHolder) gallery.findViewHolderForAdapterPosition(0)).getImgCaptureFeedback().performClick();
        ((APPictureViewHolder) gallery.findViewHolderForAdapterPosition(2)).getImgButtonDelete().performClick();
        advance(0);

        // The deletion must not reset the exclusion. The flag stays false, and the screenshot
        // holder, looked up again after the change, keeps a hidden delete button and half alpha.
        assertFalse(APFeedBackActivity.sendScreenshotInFeedback);
        APPictureViewHolder screenshot = (APPictureViewHolder) gallery.findViewHolderForAdapterPosition(0);
        assertEquals(View.INVISIBLE, screenshot.getImgButtonDelete().getVisibility());
        assertEquals(0.5f, screenshot.getImgCaptureFeedback().getAlpha(), 0f);
    }

    private APFeedBackActivity feedbackForm(int type, String comment) {
        // Each form starts with a fresh 20 by 20 screenshot in the static bitmap, which the send
        // test expects back as the single uploaded file.
        APFeedbackManager.bitmap = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        APFeedBackActivity form = Robolectric.buildActivity(APFeedBackActivity.class).setup().get();
        Spinner spinner = form.findViewById(R.id.spinnerObject);
        // The four feedback types come from the server, so selection waits for the spinner to
        // fill. The index picks among them; index 1 shows up as "Bug" in the send test.
        waitFor("feedback types", () -> spinner.getCount() == 4);
        spinner.setSelection(type);
        ((EditText) form.findViewById(R.id.editCommentaire)).setText(comment);
        // The click sends only when a comment is filled in. Otherwise a toast is shown and the
        // form stays open.
        form.findViewById(R.id.btnSend).performClick();
        advance(0);
        return form;
    }

    @Test
    public void aFeedbackWithTypeAndCommentReachesTheServerWithItsScreenshot() {
        feedbackForm(1, "La buse AXI manque");

        // The upload is asynchronous; the test inspects the first feedback the server recorded.
        waitFor("feedback", () -> !server.received("feedback").isEmpty());
        Map<String, Object> feedback = server.received("feedback").get(0);
        assertEquals("Bug", feedback.get("type"));
        assertEquals("La buse AXI manque", feedback.get("comment"));
        // The data field carries the SDK's statistics, recognised here by their total_api_calls
        // key.
        assertTrue(feedback.get("data").toString().contains("total_api_calls"));
        @SuppressWarnings("unchecked")
        Map<String, byte[]> files = (Map<String, byte[]>) feedback.get("files");
        // Exactly one file is sent, keyed under "file/". Its first two bytes must be the JPEG
        // start-of-image marker, so the screenshot was compressed as JPEG.
        assertEquals(1, files.size());
        assertTrue(files.keySet().iterator().next().startsWith("file/"));
        byte[] jpeg = files.values().iterator().next();
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void anEmptyCommentShowsItsMessageAndSendsNothing() {
        APFeedBackActivity form = feedbackForm(2, "");

        assertEquals("Merci de renseigné un commentaire.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // No POST /feedback may appear in the server's call log.
        assertFalse(server.calls().contains("POST /feedback"));
    }

    @Test
    public void theNetworkScreenShowsTheCallCountsAndTheMeasuredSpeed() throws Exception {
        // The network screen needs a measured download and a sent feedback before it is built, so
        // the test waits for both.
        waitFor("bandwidth test", () -> !APAPIData.getInstance().listDebit.isEmpty());
        feedbackForm(1, "Pression trop basse");
        waitFor("feedback sent", () -> "Votre Feedback a été envoyé.".equals(ShadowToast.getTextOfLatestToast()));
        APNetworkQualityActivity screen = Robolectric.buildActivity(APNetworkQualityActivity.class).setup().get();

        // The SDK counts its bandwidth downloads and the feedback calls.
        long calls = server.calls().stream().filter(c -> c.startsWith("GET /files/bandwidth")
                || c.equals("GET /feedback/types") || c.equals("POST /feedback")).count();
        // Three calls pass the filter. The screen's API call counter must show the same number,
        // and its failure counter must show zero.
        assertEquals(3, calls);
        assertEquals(String.valueOf(calls), ((TextView) screen.findViewById(R.id.appelApiText)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.appelApiEchecText)).getText().toString());
        // A download of no measurable time counts as one millisecond: bytes per millisecond.
        long size = Files.size(data.resolve("files/bandwidth.bin"));
        assertEquals("DEBIT MOYEN : " + size + " KBPS.",
                ((TextView) screen.findViewById(R.id.debitMoyenText)).getText().toString());
    }
}
