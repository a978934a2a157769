package com.milerix;

import android.app.Activity;
import android.content.Context;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.conf.bean.APOnlineConfiguration;

public abstract class MileRixModuleManagerBase
{

    /**
     * @return tag for the manager
     */
    public String getTag()
    {
        return getClass().getSimpleName().toUpperCase();
    }

    /**
     * @return context of the application
     */
    final protected static Context getContext()
    {
        return MileRixManager.getInstance().getApplication();
    }

    /**
     * @return current activity
     */
    final protected static Activity getActivity()
    {
        return MileRixManager.getInstance().getCurrentActivity();
    }

    /**
     * Runs on UI thread
     *
     * @param runnable actions to perform on the UI thread
     */
    final protected static void runOnUiThread(Runnable runnable)
    {
        MileRixManager.getInstance().runOnUiThread(runnable);
    }

    final protected static APOnlineConfiguration getOnlineConfiguration()
    {
        return MileRixManager.getInstance().getOnlineConfiguration();
    }

    final public static APLocalConfiguration getLocalConfiguration()
    {
        return MileRixManager.getInstance().getLocalConfiguration();
    }

}
