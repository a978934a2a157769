/*
 * Android application entry point: it installs MultiDex as soon as the base context is attached,
 * then sets up preferences and the database during creation, and supplies the configuration that
 * the parent application class asks for.
 */
package com.milerix.albuz.widget;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.milerix.MileRixApplication;
import com.milerix.albuz.R;
import com.milerix.albuz.util.DBUtil;
import com.milerix.albuz.util.PreferencesUtil;
import com.milerix.manager.conf.APLocalConfiguration;

public class AlbuzApplication extends MileRixApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached and before onCreate, so
        // classes in secondary dex files can be loaded by the code that runs next.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are set up before the database, and both after the parent class has finished
        // its own onCreate.
        PreferencesUtil.init(this);
        DBUtil.initDatabase(this);
    }

    @Override
    public APLocalConfiguration getMileRixConfiguration() {
        // A new configuration object is built on each call from three string resources: the app
        // name, the app key and the private key.
        return new APLocalConfiguration(this, getString(R.string.milerix_app_name),
                getString(R.string.milerix_app_key), getString(R.string.milerix_private_key));
    }
}
