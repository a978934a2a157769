package com.milerix.albuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milerix.AppTestBase;
import com.milerix.albuz.data.UpdateDBService;
import com.milerix.albuz.util.DBUtil;
import com.milerix.albuz.util.PreferencesUtil;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startsOnTheHomeMenuWithTheDatabaseInPlace() {
        MainActivity activity = startApp().get();

        for (int id : new int[]{R.id.home_btn1, R.id.home_btn2, R.id.home_btn3, R.id.home_btn4})
            assertNotNull(activity.findViewById(id));
        String db = app.getDatabasePath("nozzles").getAbsolutePath();
        assertTrue(app.getDatabasePath("nozzles").exists());
        assertEquals(DBUtil.getDBHash(db), PreferencesUtil.getDBHash());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateDBService.class.getName(), started.getComponent().getClassName());
    }
}
