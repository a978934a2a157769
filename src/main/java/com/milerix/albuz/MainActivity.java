/*
 * Runs the app's screens as a stack kept in mFragments: showFragment pushes a screen and displays
 * it. Back asks the top screen first and otherwise pops to the screen below, finishing the
 * activity when only one is left. One picker panel in the layout is shared by every screen:
 * openPicker stores the values and callback that the OK button, the cancel button and back use
 * later, and display hides the panel for screens that don't need it. onCreate sets the language
 * before inflating the layout, rebuilds the stack and then tries to save the phone's position,
 * requesting location permission first when needed.
 */
package com.milerix.albuz;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.milerix.albuz.Model.Address;
import com.milerix.albuz.fragments.BaseFragment;
import com.milerix.albuz.fragments.ConfigurationFragment;
import com.milerix.albuz.fragments.HomeFragment;
import com.milerix.albuz.fragments.InformationsFragment;
import com.milerix.albuz.fragments.NotifConfigFragment;
import com.milerix.albuz.util.MyLocation;
import com.milerix.albuz.util.PreferencesUtil;
import com.milerix.albuz.widget.PickerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's only activity: a stack of screens over a background, the value picker, the language,
 * and the menu to the settings, notifications and informations screens.
 */
public class MainActivity extends Activity {

    /**
     * Preference key set to true once a first position has been saved; while it is false, each
     * creation of the activity tries again.
     */
    private static final String PREF_FIRST_POSITION_SAVED = "PREF_FIRST_POSITION_SAVED";
    /**
     * Request code that onRequestPermissionsResult matches to know the answer is for the location
     * request.
     */
    private static final int REQUEST_LOCATION = 10;

    /**
     * Screens in the order they were shown; the last one is on display. Only that one is attached,
     * because display replaces the container's content.
     */
    private final List<BaseFragment> mFragments = new ArrayList<>();
    private View mRoot;
    private View mPickerLayout;
    private NumberPicker mPicker;
    private TextView mPickerTitle;
    private PickerCallback mPickerCallback;
    /**
     * Values given to openPicker; the OK button turns the picker's index back into its string
     * through this list.
     */
    private List<String> mPickerValues;
    /**
     * Index into the backgrounds array. It may go below zero or past the array's length, because
     * showBackground wraps it.
     */
    private int mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so that the layout's texts are loaded in the chosen
        // language; "fr" is used when no language is stored.
        initLanguage(PreferencesUtil.readString("PREF_CONF_LANGAGE", "fr"));
        setContentView(R.layout.activity_main);
        mRoot = findViewById(R.id.main_root);
        mPickerLayout = findViewById(R.id.picker_layout);
        mPicker = (NumberPicker) findViewById(R.id.picker);
        mPickerTitle = (TextView) findViewById(R.id.picker_title);
        findViewById(R.id.picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is hidden before the callback runs, so a callback that opens the
                // picker again leaves it shown.
                closePicker();
                mPickerCallback.onValueSelected(mPicker.getValue(), mPickerValues.get(mPicker.getValue()));
            }
        });
        findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePicker();
                mPickerCallback.onCanceled();
            }
        });
        showBackground();
        // When the system recreates the activity, it puts back the screen shown, above the home.
        BaseFragment shown = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        // A fresh home is pushed only when nothing is restored or the home itself is. A restored
        // screen is already attached, so only the stack list is rebuilt with home below it, and
        // back still leads home.
        if (shown == null || shown instanceof HomeFragment) {
            showFragment(new HomeFragment());
        } else {
            mFragments.add(new HomeFragment());
            mFragments.add(shown);
        }
        // Runs on every creation; once a position has been saved, the stored flag makes it return
        // at once.
        savePositionOnFirstLaunch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each entry pushes a new instance, so choosing the same entry twice stacks two copies of
        // that screen.
        if (item.getItemId() == R.id.menu_settings) {
            showFragment(new ConfigurationFragment());
        } else if (item.getItemId() == R.id.menu_notifications) {
            showFragment(new NotifConfigFragment());
        } else if (item.getItemId() == R.id.menu_informations) {
            showFragment(new InformationsFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open picker takes back first: the picker is closed and its callback is told of the
        // cancel, while the screen stays in place.
        if (mPickerLayout.getVisibility() == View.VISIBLE) {
            closePicker();
            mPickerCallback.onCanceled();
        } else if (!currentFragment().onBackPressed()) {
            showPreviousFragment();
        }
    }

    public void showFragment(BaseFragment fragment) {
        mFragments.add(fragment);
        display(fragment);
    }

    /**
     * Goes back to the screen below the current one; with none left, the activity ends.
     */
    public void showPreviousFragment() {
        // With home alone (size 1) there is nothing to go back to. The activity is finished rather
        // than left with an empty stack, which currentFragment could not read.
        if (mFragments.size() <= 1) {
            finish();
            return;
        }
        mFragments.remove(mFragments.size() - 1);
        display(currentFragment());
    }

    private BaseFragment currentFragment() {
        return mFragments.get(mFragments.size() - 1);
    }

    private void display(BaseFragment fragment) {
        if (!fragment.needPicker())
            closePicker();
        // replace detaches the screen that was in the container. executePendingTransactions
        // applies the change at once, so later lookups such as findFragmentById already see the
        // new screen.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        getFragmentManager().executePendingTransactions();
    }

    public void showNextBackground() {
        mBackground++;
        showBackground();
    }

    public void showPreviousBackground() {
        mBackground--;
        showBackground();
    }

    private void showBackground() {
        TypedArray backgrounds = getResources().obtainTypedArray(R.array.backgrounds);
        int count = backgrounds.length();
        // The double modulo keeps the index in range for negative values too. For example, with 4
        // colours and mBackground -1: -1 % 4 = -1, then -1 + 4 = 3, and 3 % 4 = 3, the last
        // colour.
        mRoot.setBackgroundColor(backgrounds.getColor(((mBackground % count) + count) % count, 0));
        // A TypedArray must be recycled after reading, so the colour is taken before this call.
        backgrounds.recycle();
    }

    /**
     * Shows the values with the selected one, under the title; the callback gets the choice.
     */
    public void openPicker(List<String> values, int selected, String title, PickerCallback callback) {
        mPickerValues = values;
        mPickerCallback = callback;
        mPickerTitle.setText(title);
        // NumberPicker refuses a displayed array shorter than its current range, which would
        // happen going from 10 values to 3. Clearing the displayed values first, then setting the
        // range, lets the new array match the range when it is set.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(values.size() - 1);
        mPicker.setDisplayedValues(values.toArray(new String[0]));
        mPicker.setValue(selected);
        mPickerLayout.setVisibility(View.VISIBLE);
    }

    private void closePicker() {
        if (mPickerLayout != null)
            mPickerLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the app in the given language ("fr", "en", ...) from now on.
     */
    public void initLanguage(String language) {
        // The code becomes the default Locale and is written into both the activity's and the
        // application's resources, so strings read through either context follow it.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // The title and menu are reloaded so they change language without recreating the activity;
        // views already on screen keep their current text.
        setTitle(R.string.app_name);
        invalidateOptionsMenu();
    }

    /**
     * On the first launch, the phone's position is saved as the first notification address.
     */
    private void savePositionOnFirstLaunch() {
        if (PreferencesUtil.readBoolean(PREF_FIRST_POSITION_SAVED, false))
            return;
        // Without permission, the request is sent and this method returns.
        // onRequestPermissionsResult calls it again once the permission is granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        new MyLocation().getLocation(this, new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // A null position leaves the flag false, so the next launch tries again. A
                // finishing activity is skipped because the position is handed to its current
                // screen.
                if (location != null && !isFinishing()) {
                    PreferencesUtil.writeBoolean(PREF_FIRST_POSITION_SAVED, true);
                    // Coordinates are passed as decimal text, together with the screen on top at
                    // the moment the position arrives.
                    Address.savePositionOnFirstLaunch(String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()), currentFragment());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for this request retries. A refusal leaves the flag false, so the next
        // creation asks again.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            savePositionOnFirstLaunch();
    }
}
