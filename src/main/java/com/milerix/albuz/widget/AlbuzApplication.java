package com.milerix.albuz.widget;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class AlbuzApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must follow super so the base context exists, and runs before secondary dex classes
        // load.
        MultiDex.install(this);
    }
}
