/*
 * Tests the SDK's optional modules against the stub server, each usually switched on in the served
 * components before launch. The modules covered are the version check with APK download and
 * install intent, location reports reused by the ad request, and the information dialog and its
 * link. It also covers the full-screen image ad and its timeout, poll answers and cancels
 * (including the host they go to), the rating prompt, the remote log, and text loading from the
 * asset then from the server. Alerts are awaited through Robolectric's latest-dialog shadows.
 */
package com.milerix.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.milerix.AppTestBase;
import com.milerix.MileRix;
import com.milerix.MileRixSDK;
import com.milerix.manager.log.APLog;
import com.milerix.manager.text.APTextManager;
import com.milerix.stubs.StubServer;
import com.milerix.util.APPrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class ModulesTest extends AppTestBase {

    private void turnOn(String component) throws Exception {
        // Sets `active` on the named entry of the served components.
        editComponents(c -> ((ObjectNode) c.get(component)).put("active", true));
    }

    private static AlertDialog waitForAlert() {
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Returns the newest alert, so a test sees the dialog from its own launch.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void versionCheckDownloadsTheApkAndOffersItsInstall() throws Exception {
        turnOn("Version");
        byte[] apk = "PK albuz 2.0".getBytes(StandardCharsets.UTF_8);
        // These bytes are served as the APK so the downloaded copy can be compared byte for byte.
        Files.write(data.resolve("files/albuz.apk"), apk);
        ObjectNode version = (ObjectNode) new ObjectMapper().readTree(data.resolve("version.json").toFile());
        // `from_store` false with a URL on the stub server makes the app download the file itself.
        version.put("from_store", false).put("url", server.url() + "/files/albuz.apk");
        new ObjectMapper().writeValue(data.resolve("version.json").toFile(), version);
        startApp();
        AlertDialog dialog = waitForAlert();
        assertEquals("Une nouvelle version d'Albuz est disponible.", shadowOf(dialog).getMessage().toString());
        // The positive button starts the download; the install intent follows asynchronously.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait.
        waitFor("install", () -> (install[0] = nextViewIntent()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer may read the APK, which lies in the app's cache, through the app's provider.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI uses the app's provider authority and its "updates" path.
        assertEquals("content://com.milerix.albuz.apfileprovider/updates/albuz.apk", install[0].getDataString());
        // The cached file must hold exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), "albuz.apk").toPath()));
    }

    @Test
    public void locationIsReportedAndFeedsTheAdRequest() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startApp();
        waitForConfiguration();
        // Running pending tasks before the fix lets the app register its location listener first.
        advance(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.39);
        fix.setLongitude(0.69);
        shadowOf(lm).simulateLocation(fix);

        waitFor("location report", () -> !server.received("location").isEmpty());
        Map<String, Object> report = server.received("location").get(0);
        // Coordinates are sent as strings.
        assertEquals("47.39", report.get("latitude"));
        assertEquals("0.69", report.get("longitude"));

        // The ad request is made after the fix, so it carries the reported latitude.
        MileRix.getInstance().showAd();
        waitFor("ad request", () -> !server.received("ad").isEmpty());
        assertEquals("47.39", server.received("ad").get(0).get("lat"));
    }

    @Test
    public void informationDialogShowsTitleContentAndLink() throws Exception {
        turnOn("Dialog");
        startApp();
        AlertDialog dialog = waitForAlert();
        assertEquals("Albuz", shadowOf(dialog).getTitle().toString());
        assertEquals("Les nouvelles buses anti-dérive sont dans la base.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Pending tasks run so that the link's view intent is started before it is read.
        advance(0);
        assertEquals(server.url() + "/files/info.html", nextViewIntent().getDataString());
    }

    @Test
    public void imageAdShowsFullScreenAndClosesAfterItsTimeout() throws Exception {
        startApp();
        waitForConfiguration();
        MileRix.getInstance().showAd();
        waitFor("ad", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The ad image is the first child of the first child of the dialog's content view.
        ImageView ad = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertNotNull(ad);
        // A width of 64 matches the bitmap the stub server serves.
        assertEquals(64, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        // Advancing past the ad's timeout closes the dialog without any user action.
        advance(6);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pollAnswerIsSent() throws Exception {
        turnOn("Poll");
        startApp();
        AlertDialog dialog = waitForAlert();
        assertEquals("Quelle culture traitez-vous le plus ?", shadowOf(dialog).getTitle().toString());
        // Position 1 picks the second answer, which carries answer id 72 in poll 7.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("poll answer", () -> !server.received("poll").isEmpty());
        assertEquals("7", server.received("poll").get(0).get("id_sondage"));
        assertEquals("72", server.received("poll").get(0).get("id_sondage_answer"));
    }

    @Test
    public void pollCancelGoesToTheSdkHostWhenTheAppsHostIsApart() throws Exception {
        turnOn("Poll");
        // A second stub server stands in for a separate app host.
        StubServer appHost = new StubServer(data).start(0);
        try {
            // App requests go to `appHost`; the assertions expect the poll cancel at the SDK's
            // `server` and none at `appHost`.
            MileRixSDK.getConfiguration().setSpecificHostForRequests(appHost.url());
            startApp();
            waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor("poll cancel", () -> !server.received("poll").isEmpty());
            assertEquals("7", server.received("poll").get(0).get("id_sondage"));
            assertEquals("1", server.received("poll").get(0).get("cancel"));
            assertTrue(appHost.received("poll").isEmpty());
        } finally {
            // The extra server is stopped even when an assertion fails.
            appHost.stop();
        }
    }

    @Test
    public void aPollWithNoAnswerToChooseIsNotShown() throws Exception {
        turnOn("Poll");
        Files.write(data.resolve("polls.json"),
                "[{\"id_sondage\": \"8\", \"data\": \"Quel pulvérisateur ?\", \"response\": \"[]\"}]".getBytes(StandardCharsets.UTF_8));
        startApp();
        waitFor("poll", () -> com.milerix.manager.ws.APWSManager.getStackJSON().contains("sdk\\/poll"));
        // After the poll request, pending tasks run so that any dialog it would open has been
        // created.
        advance(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingPromptNeverAsksAgainAfterNever() throws Exception {
        turnOn("Note");
        startApp();
        AlertDialog dialog = waitForAlert();
        assertEquals("Vous aimez Albuz ?", shadowOf(dialog).getTitle().toString());
        assertEquals("Jamais", shadowOf(dialog).getItems()[2].toString());
        // "Jamais" is the third item; choosing it sets `aVoter`.
        shadowOf(dialog).clickOnItem(2);
        assertTrue(APPrefUtils.readBoolean("aVoter", false));
    }

    @Test
    public void remoteLogStreamsLinesToTheServer() {
        startApp();
        waitForConfiguration();
        // The clock moves on before logging, so the remote log is running when the line is
        // written.
        advance(3);
        APLog.printAPLog(APLog.Level.WARN, "TEST", "sprayer ready");
        waitFor("log line", () -> server.logs().stream().anyMatch(l -> l.contains("sprayer ready")));
    }

    @Test
    public void textsComeFromTheAssetThenFromTheServer() {
        // Before any fetch, texts come from the bundled asset.
        assertEquals("Bienvenue", APTextManager.stringForKey("welcome"));

        APTextManager.setTextHashMap("en", null);
        // The "en" texts come from the server and are then cached in preferences.
        waitFor("texts", () -> "Welcome to Albuz".equals(APTextManager.stringForKey("welcome")));
        assertTrue(APPrefUtils.readString("PREFS_TEXTMANAGER_CONTENT", "").contains("Welcome to Albuz"));

        // Offline, a language never fetched takes the asset's texts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        APTextManager.setTextHashMap("fr", null);
        advance(0);
        // Offline, "fr" falls back to the asset text, not to the English just fetched.
        assertEquals("Bienvenue", APTextManager.stringForKey("welcome"));
    }
}
