/*
 * Tests the start-up screen and navigation. Launch shows the home fragment with four buttons,
 * installs the "nozzles" database with its hash stored in preferences, and starts the update
 * service. Each home button opens its form, with the right type argument or the orchard
 * background, and back returns home with the home background. The menu opens the informations
 * text. The static `shown` helper is also used by the form and settings tests.
 */
package com.milerix.albuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.milerix.AppTestBase;
import com.milerix.albuz.data.UpdateDBService;
import com.milerix.albuz.fragments.GeneralFormFragment;
import com.milerix.albuz.fragments.HomeFragment;
import com.milerix.albuz.fragments.InformationsFragment;
import com.milerix.albuz.fragments.OrchardVineyardFormFragment;
import com.milerix.albuz.util.DBUtil;
import com.milerix.albuz.util.PreferencesUtil;

import org.junit.Test;

public class StartTest extends AppTestBase {

    static android.app.Fragment shown(MainActivity activity) {
        // Uses the platform fragment manager, so only `android.app.Fragment` instances placed in
        // `fragment_container` are found.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static int background(MainActivity activity) {
        // The root background is expected to be a ColorDrawable; any other drawable makes this
        // cast fail.
        return ((ColorDrawable) activity.findViewById(R.id.main_root).getBackground()).getColor();
    }

    @Test
    public void startsOnTheHomeMenuWithTheDatabaseInPlace() {
        MainActivity activity = startApp().get();

        assertTrue(shown(activity) instanceof HomeFragment);
        for (int id : new int[]{R.id.home_btn1, R.id.home_btn2, R.id.home_btn3, R.id.home_btn4})
            assertNotNull(activity.findViewById(id));
        String db = app.getDatabasePath("nozzles").getAbsolutePath();
        assertTrue(app.getDatabasePath("nozzles").exists());
        // The stored hash must match the file copied in at launch.
        assertEquals(DBUtil.getDBHash(db), PreferencesUtil.getDBHash());
        // The first service the app started is taken and must be the database update service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateDBService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void eachHomeButtonOpensItsFormAndBackReturns() {
        MainActivity activity = startApp().get();
        // The home background is recorded so each return can be compared with it.
        int fields = background(activity);
        // Runs parallel to `buttons`: -1 marks the orchard button, and the others give the TYPE
        // argument expected in the general form, for example 2 for the fourth button.
        int[] types = {0, -1, 1, 2};
        int[] buttons = {R.id.home_btn1, R.id.home_btn2, R.id.home_btn3, R.id.home_btn4};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            if (types[i] < 0) {
                assertTrue(shown(activity) instanceof OrchardVineyardFormFragment);
                assertEquals(app.getColor(R.color.background_orchard), background(activity));
            } else {
                assertTrue(shown(activity) instanceof GeneralFormFragment);
                assertEquals(types[i], shown(activity).getArguments().getInt("TYPE"));
            }
            activity.onBackPressed();
            assertTrue(shown(activity) instanceof HomeFragment);
            assertEquals(fields, background(activity));
        }
        // Back on the home screen itself keeps the home fragment shown.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void theMenuOpensTheInformationsScreen() {
        MainActivity activity = startApp().get();
        shadowOf(activity).clickMenuItem(R.id.menu_informations);

        assertTrue(shown(activity) instanceof InformationsFragment);
        // The informations text is the first child of the fragment's root view.
        TextView text = (TextView) ((android.view.ViewGroup) shown(activity).getView()).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Albuz vous aide"));
    }
}
