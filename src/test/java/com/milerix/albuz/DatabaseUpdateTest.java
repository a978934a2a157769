/*
 * Tests the background service that refreshes the local "nozzles" database. Online, it replaces
 * the local file with the server's `files/nozzles.sqlite3` and records the new hash in
 * preferences. Offline, both the file and the stored hash stay as they were and no request is
 * made. Every comparison goes through `DBUtil.getDBHash`.
 */
package com.milerix.albuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.milerix.AppTestBase;
import com.milerix.albuz.data.UpdateDBService;
import com.milerix.albuz.data.buse.BuseBean;
import com.milerix.albuz.data.buse.BuseRepository;
import com.milerix.albuz.util.DBUtil;
import com.milerix.albuz.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DatabaseUpdateTest extends AppTestBase {

    private String localHash() {
        // Hashes the database file at the app's database path, so the result follows whatever file
        // is currently in place.
        return DBUtil.getDBHash(app.getDatabasePath("nozzles").getAbsolutePath());
    }

    @Test
    public void theServiceSwapsInTheServersDatabase() {
        String serverHash = DBUtil.getDBHash(data.resolve("files/nozzles.sqlite3").toString());
        // This is a precondition: if the server's file already matched the local one, the swap
        // could not be observed.
        assertFalse(serverHash.equals(localHash()));

        // The service is created and started directly, with flags 0 and start id 1, without
        // launching the activity.
        Robolectric.buildService(UpdateDBService.class).create().startCommand(0, 1);
        waitFor("new database", () -> serverHash.equals(localHash()));
        // The stored hash must follow the new file, not only the file itself.
        assertEquals(serverHash, PreferencesUtil.getDBHash());
        boolean found = false;
        // The new data is read back through the repository; at least one low-crop row must have
        // `getGamme()` equal to "MDF".
        for (BuseBean buse : new BuseRepository(app).getLowCrops())
            found |= buse.getGamme().equals("MDF");
        assertTrue(found);
    }

    @Test
    public void offlineTheLocalDatabaseStays() throws Exception {
        String before = localHash();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the service is expected to do nothing.
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildService(UpdateDBService.class).create().startCommand(0, 1);
        // With no condition to wait on, the service gets 100 rounds of running pending tasks plus
        // 5 ms sleeps (about half a second) to act before the checks.
        for (int i = 0; i < 100; i++) {
            advance(0);
            Thread.sleep(5);
        }
        assertEquals(before, localHash());
        assertEquals(before, PreferencesUtil.getDBHash());
        // An empty call list shows that not even a request was attempted.
        assertTrue(server.calls().isEmpty());
    }
}
