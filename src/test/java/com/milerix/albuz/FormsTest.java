/*
 * Drives the calculation forms as a user would. Each test starts the app, opens a form from a home
 * button, sets fields through the shared number-picker dialog, then presses compute. It then reads
 * the results fragment: the per-nozzle flow, the volume and speed lines, and one row per fitting
 * nozzle with its pressure. Other cases cover rebuilding the activity, a saved angle setting that
 * filters rows, and the message shown for an empty result.
 */
package com.milerix.albuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.milerix.AppTestBase;
import com.milerix.albuz.fragments.BusesListeFragment;
import com.milerix.albuz.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormsTest extends AppTestBase {

    /**
     * Kept by `lowCrops` so a test can recreate the activity later.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set by each test, or by `lowCrops`, before any helper that looks up views.
     */
    private MainActivity activity;

    /** Opens the field's picker and picks the value, as a user does. */
    private void pick(int field, String value) {
        // Clicking the field opens the picker; its NumberPicker and OK button share the fixed ids
        // `picker` and `picker_ok`, whichever field opened it.
        activity.findViewById(field).performClick();
        NumberPicker picker = activity.findViewById(R.id.picker);
        // The value must be one of the picker's displayed strings; its index in that array becomes
        // the picker value.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        activity.findViewById(R.id.picker_ok).performClick();
    }

    private View compute(int button) {
        activity.findViewById(button).performClick();
        // Results are ready once the container shows the results fragment, as found by
        // `StartTest.shown`.
        waitFor("results", () -> StartTest.shown(activity) instanceof BusesListeFragment);
        return StartTest.shown(activity).getView();
    }

    private static List<String> rows(View results) {
        // Reads every item from the adapter rather than from child views, so rows not laid out are
        // counted as well.
        ListView list = results.findViewById(R.id.buses_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View lowCrops() {
        controller = startApp();
        activity = controller.get();
        // The first home button opens the low-crop form; speed 8, volume 150 and width 50 feed the
        // flow worked out in the test below.
        activity.findViewById(R.id.home_btn1).performClick();
        pick(R.id.general_form_btn1, "8");
        pick(R.id.general_form_btn2, "150");
        pick(R.id.general_form_btn3, "50");
        // Checking the label confirms the picked value reached the form, not just the picker.
        assertEquals("150", text(activity.getWindow().getDecorView(), R.id.general_form_btn2_value));
        return compute(R.id.general_form_btn4);
    }

    @Test
    public void lowCropFormListsTheNozzlesThatFitWithTheirPressure() {
        View results = lowCrops();
        // flow = 50 cm x 150 l/ha x 8 km/h / 60000 = 1 l/min; pressure = 3 bar x (1 / reference flow)^2
        assertEquals("Débit par buse : 1,00 l/min", text(results, R.id.buses_debit));
        assertEquals("Volume : 150 l/ha", text(results, R.id.buses_volume));
        assertEquals("Vitesse : 8 km/h", text(results, R.id.buses_speed));
        // Rows read "name : pressure bar" with a comma decimal, in adapter order.
        assertEquals(Arrays.asList("AXI 110-02 : 4,7 bar", "TVI 80-03 : 2,1 bar"), rows(results));
        // The empty-result message stays hidden while rows exist.
        assertEquals(View.GONE, results.findViewById(R.id.buses_empty).getVisibility());

        // Turning the phone recreates the activity; the system puts the same results back.
        activity = controller.recreate().get();
        // After recreation the results fragment comes back from saved state, without computing
        // again.
        assertTrue(StartTest.shown(activity) instanceof BusesListeFragment);
        View recreated = StartTest.shown(activity).getView();
        assertEquals("Débit par buse : 1,00 l/min", text(recreated, R.id.buses_debit));
        assertEquals(Arrays.asList("AXI 110-02 : 4,7 bar", "TVI 80-03 : 2,1 bar"), rows(recreated));
    }

    @Test
    public void orchardFormListsTheNozzlesThatFitWithTheirPressure() {
        activity = startApp().get();
        activity.findViewById(R.id.home_btn2).performClick();
        pick(R.id.orchard_form_btn1, "6");
        pick(R.id.orchard_form_btn2, "200");
        pick(R.id.orchard_form_btn3, "3.0");
        // The four picks are speed 6, volume 200, 3.0 m, then 10; they feed the formula below.
        pick(R.id.orchard_form_btn4, "10");
        View results = compute(R.id.orchard_form_btn5);
        // flow = 3 m x 200 l/ha x 6 km/h / (10 x 600) = 0.6 l/min
        assertEquals("Débit par buse : 0,60 l/min", text(results, R.id.buses_debit));
        assertEquals(Arrays.asList("ATR 80-lilas : 12,0 bar", "ATR 80-marron : 5,3 bar"), rows(results));
    }

    @Test
    public void aSavedSettingRemovesTheNozzlesItExcludes() {
        // Preferences are initialised and written before launch, so the form reads angle setting 1
        // when it computes.
        PreferencesUtil.init(app);
        PreferencesUtil.writeInteger("PREF_CONF_ANGLE", 1);
        // With angle setting 1, the AXI 110-02 row from the plain low-crop run is gone and only
        // TVI 80-03 is left.
        assertEquals(Arrays.asList("TVI 80-03 : 2,1 bar"), rows(lowCrops()));
    }

    @Test
    public void anEmptyResultSaysSo() {
        activity = startApp().get();
        // The fourth home button opens the general form; pressing compute without picking anything
        // yields no nozzle.
        activity.findViewById(R.id.home_btn4).performClick();
        View results = compute(R.id.general_form_btn4);
        assertTrue(rows(results).isEmpty());
        // With no rows, the empty-result message is shown.
        assertEquals(View.VISIBLE, results.findViewById(R.id.buses_empty).getVisibility());
    }
}
