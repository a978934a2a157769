/*
 * Tests the notification settings screen. It has three address slots, each in its own ListView,
 * and switches whose state is sent to the server. A typed address is checked by the server, then
 * stored as Gson JSON under "Address" plus the slot number, with the server's spelling. Each
 * address result also shows a toast. The marker button and the first launch take a GPS fix and
 * save the address the server finds nearest to it. Helpers bind a slot's row through its adapter,
 * fill its fields, read a slot back from preferences, and build and enable GPS fixes.
 */
package com.milerix.albuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.milerix.AppTestBase;
import com.milerix.albuz.Model.Address;
import com.milerix.albuz.util.PreferencesUtil;
import com.milerix.util.APDeviceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotificationSettingsTest extends AppTestBase {

    private MainActivity activity;

    private MainActivity openNotifications() {
        activity = startApp().get();
        shadowOf(activity).clickMenuItem(R.id.menu_notifications);
        return activity;
    }

    /** The row of an address slot (1 to 3), bound by its adapter as the list shows it. */
    private View row(int slot) {
        // Slots are numbered from 1, so the slot indexes this array after subtracting one.
        int[] lists = {R.id.listView, R.id.listView2, R.id.listView3};
        ListView list = activity.findViewById(lists[slot - 1]);
        // Only position 0 is bound, with no recycled view, so a fresh row is built; clicks on it
        // still run the listeners the adapter attaches.
        return list.getAdapter().getView(0, null, list);
    }

    private static void type(View row, String road, String zipcode, String city, String country) {
        ((EditText) row.findViewById(R.id.inputRoad)).setText(road);
        ((EditText) row.findViewById(R.id.inputZipcode)).setText(zipcode);
        ((EditText) row.findViewById(R.id.inputCity)).setText(city);
        ((EditText) row.findViewById(R.id.inputCountry)).setText(country);
    }

    private static Address saved(int slot) {
        // An absent slot reads as "", and Gson returns null for empty input; the waits on
        // `saved(slot) != null` depend on that.
        return new Gson().fromJson(PreferencesUtil.readString("Address" + slot, ""), Address.class);
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private LocationManager gps() {
        // The permission and the enabled provider must be in place before launch so the app can
        // listen for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    @Test
    public void aTypedKnownAddressIsSavedWithTheServersValues() {
        openNotifications();
        View row = row(2);
        type(row, "12 rue nationale", "37000", "tours", "france");
        row.findViewById(R.id.validButton).performClick();

        waitFor("saved address", () -> saved(2) != null);
        assertEquals("12 rue Nationale", saved(2).road);
        assertEquals("Tours", saved(2).city);
        assertEquals("Adresse enregistrée", ShadowToast.getTextOfLatestToast());
        // The server's address records are keyed by slot string, and the city is held under
        // "ville".
        assertEquals("Tours", server.addresses(APDeviceUtils.getDeviceUID()).get("2").get("ville"));
    }

    @Test
    public void anUnknownAddressShowsTheErrorAndKeepsTheSlot() {
        openNotifications();
        View row = row(1);
        // Zipcode 99999 is one the server does not know.
        type(row, "1 chemin des Vignes", "99999", "Nulle-part", "France");
        row.findViewById(R.id.validButton).performClick();

        waitFor("error", () -> "Adresse introuvable".equals(ShadowToast.getTextOfLatestToast()));
        // The slot stays empty after the failed lookup.
        assertEquals("", PreferencesUtil.readString("Address1", ""));
    }

    @Test
    public void anUnknownAddressWithNoScreenToTellKeepsTheSlot() {
        startApp();
        Address address = new Address();
        address.road = "1 chemin des Vignes";
        address.zipcode = "99999";
        address.city = "Nulle-part";
        address.country = "France";
        // A null last argument means no screen to show the error on; the call must still leave the
        // slot empty.
        Address.saveAddressFromAddress(address, "1", "Adresse 1", null);

        // The lookup is awaited on the web-service stack; `\/` is the escaped slash in its JSON.
        waitFor("lookup", () -> com.milerix.manager.ws.APWSManager.getStackJSON().contains("notifications\\/address"));
        assertEquals("", PreferencesUtil.readString("Address1", ""));
    }

    @Test
    public void aMissingFieldShowsItsErrorAndSendsNothing() {
        openNotifications();
        View row = row(1);
        // The zipcode is left empty on purpose.
        type(row, "12 rue Nationale", "", "Tours", "France");
        row.findViewById(R.id.validButton).performClick();

        // The check on missing fields happens at once on click, so no wait is needed and no
        // request is sent.
        assertEquals("Merci de remplir tous les champs de l'adresse", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("POST /notifications/address"));
    }

    @Test
    public void theMarkerSavesTheNearestAddressToTheFix() {
        PreferencesUtil.init(app);
        // Marks the first position as already saved; the last test shows a first launch otherwise
        // saving a fix into slot 1.
        PreferencesUtil.writeBoolean("PREF_FIRST_POSITION_SAVED", true);
        LocationManager lm = gps();
        openNotifications();
        row(2).findViewById(R.id.marker_image).performClick();
        // The fix is given after the marker click, so the click's request for a position receives
        // it.
        shadowOf(lm).simulateLocation(fix(44.80, -0.60));

        waitFor("located address", () -> saved(2) != null);
        assertEquals("5 cours de l'Intendance", saved(2).road);
        assertEquals("Bordeaux", saved(2).city);
        // The saved name comes from the slot: "Adresse" plus its number.
        assertEquals("Adresse 2", saved(2).name);
    }

    @Test
    public void deleteEmptiesTheSlot() {
        PreferencesUtil.init(app);
        Address address = new Address();
        address.road = "3 quai Saint-Antoine";
        // Slot 3 is filled before launch so the screen starts with an address to delete.
        PreferencesUtil.writeString("Address3", new Gson().toJson(address));
        openNotifications();
        row(3).findViewById(R.id.deleteButton).performClick();

        // Deleting leaves a stored address whose road is empty, not a missing key, so `saved(3)`
        // is not null here.
        waitFor("deleted", () -> saved(3).road.isEmpty());
        assertEquals("Adresse supprimée", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchesAreSentToTheServer() {
        openNotifications();
        activity.findViewById(R.id.conf_check_promo).performClick();
        // Both switches start on; one click each turns them off, and the alert switch is sent as
        // "auto".
        activity.findViewById(R.id.conf_check_alert).performClick();

        String uid = APDeviceUtils.getDeviceUID();
        waitFor("switches", () -> "0".equals(server.notifications(uid).get("promo")) && "0".equals(server.notifications(uid).get("auto")));
        // The local copy of the alert switch follows the server update.
        waitFor("stored", () -> !PreferencesUtil.readBoolean("check_auto", true));
        // With alerts off, the first slot's list is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void theFirstLaunchSavesThePositionAsSlotOneAndSwitchesNotificationsOn() {
        LocationManager lm = gps();
        startApp();
        // On a first launch, this fix becomes slot 1 and switches notifications on, with the
        // French language and promotions.
        shadowOf(lm).simulateLocation(fix(49.25, 4.03));

        String uid = APDeviceUtils.getDeviceUID();
        waitFor("notifications on", () -> "1".equals(server.notifications(uid).get("auto")));
        assertEquals("1 place de la Mairie", saved(1).road);
        assertEquals("Adresse 1", saved(1).name);
        assertEquals("fr", server.notifications(uid).get("lang"));
        assertEquals("1", server.notifications(uid).get("promo"));
        assertTrue(PreferencesUtil.readBoolean("check_promo", false));
    }
}
