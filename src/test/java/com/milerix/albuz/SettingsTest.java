/*
 * Tests the settings screen opened from the menu. Saving stores the language, angle, treatment and
 * type choices and returns to the home screen. It also applies the chosen language to resources at
 * once and sends it to the server with the switches. Cancelling returns home, stores nothing,
 * changes no string and sends nothing.
 */
package com.milerix.albuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.milerix.AppTestBase;
import com.milerix.albuz.data.buse.BuseBean;
import com.milerix.albuz.fragments.ConfigurationFragment;
import com.milerix.albuz.fragments.HomeFragment;
import com.milerix.albuz.util.ConfigurationUtil;
import com.milerix.albuz.util.PreferencesUtil;
import com.milerix.util.APDeviceUtils;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    private MainActivity openSettings() {
        MainActivity activity = startApp().get();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // The menu item must show the settings fragment before any click on its controls.
        assertTrue(StartTest.shown(activity) instanceof ConfigurationFragment);
        return activity;
    }

    private static BuseBean nozzle(int angle) {
        BuseBean buse = new BuseBean();
        // A nozzle with equal minimum and maximum angle gives a single-angle case to check the
        // filter against.
        buse.setAnlgeMin(angle);
        buse.setAngleMax(angle);
        return buse;
    }

    @Test
    public void savingStoresTheChoicesAppliesTheLanguageAndSendsIt() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.lang_conf_check2).performClick();
        activity.findViewById(R.id.conf_check6).performClick();
        activity.findViewById(R.id.conf_check5).performClick();
        // Together these clicks store language "en", angle 2, treatment 1 and type 3, as checked
        // below.
        activity.findViewById(R.id.conf_action_save).performClick();

        assertTrue(StartTest.shown(activity) instanceof HomeFragment);
        assertEquals("en", PreferencesUtil.readString("PREF_CONF_LANGAGE", null));
        assertEquals(2, PreferencesUtil.readInteger("PREF_CONF_ANGLE", 0));
        assertEquals(1, PreferencesUtil.readInteger("PREF_CONF_TREATMENT", 0));
        assertEquals(3, PreferencesUtil.readInteger("PREF_CONF_TYPE", 0));
        // With angle 2 saved, the 80° nozzle is rejected and the 110° nozzle is accepted.
        assertFalse(ConfigurationUtil.checkWithConfiguration(activity, nozzle(80), true, true));
        assertTrue(ConfigurationUtil.checkWithConfiguration(activity, nozzle(110), true, true));
        // The English string proves the language was applied at once, without a restart.
        assertEquals("Low crops", activity.getString(R.string.home_low_crops));

        String uid = APDeviceUtils.getDeviceUID();
        // The server record is awaited on "auto", then its language and promo fields are read from
        // the same record.
        waitFor("language and switches", () -> "1".equals(server.notifications(uid).get("auto")));
        assertEquals("en", server.notifications(uid).get("lang"));
        assertEquals("1", server.notifications(uid).get("promo"));
    }

    @Test
    public void cancelKeepsTheStoredValues() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.lang_conf_check2).performClick();
        activity.findViewById(R.id.conf_check6).performClick();
        activity.findViewById(R.id.conf_action_cancel).performClick();

        assertTrue(StartTest.shown(activity) instanceof HomeFragment);
        // The null and -1 defaults show that no key was written.
        assertNull(PreferencesUtil.readString("PREF_CONF_LANGAGE", null));
        assertEquals(-1, PreferencesUtil.readInteger("PREF_CONF_ANGLE", -1));
        // The French string shows the language was not applied.
        assertEquals("Grandes cultures", activity.getString(R.string.home_low_crops));
        assertFalse(server.calls().contains("POST /notifications/lang"));
    }
}
