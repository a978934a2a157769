/*
 * Base Application that installs the SDK in attachBaseContext, before onCreate runs, passing the
 * subclass's configuration and itself as listener. Both callbacks return false by default.
 */
package com.milerix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.milerix.manager.conf.APLocalConfiguration;

public abstract class MileRixApplication extends Application implements MileRixSDKInterface
{

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // init sdk
        MileRixSDK.install(this, getMileRixConfiguration(), this);
    }

    /**
     * Called from attachBaseContext, so the result must not depend on anything set up in onCreate.
     */
    public abstract APLocalConfiguration getMileRixConfiguration();

    @Override
    public boolean onPushReceived(Context context, Intent intent) {
        return false;
    }

    @Override
    public boolean onCrash(Activity activity, Throwable tr) {
        return false;
    }

}
