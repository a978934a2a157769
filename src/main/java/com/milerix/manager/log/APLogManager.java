/*
 * Applies the online configuration's log settings to APLog after a delay in seconds, so 2 becomes
 * 2000 ms; start must run on a Looper thread because new Handler() binds to it.
 */
package com.milerix.manager.log;

import android.os.Handler;

import com.milerix.MileRixManager;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.conf.bean.APComponentLog;

public class APLogManager extends MileRixModuleManagerBase {

    /**
     * Permet de lancer le manager de log
     * @param delay delai de lancement du manager en seconde.
     */
    public static void start(final int delay) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                APLog.printAPLog(APLog.Level.WARN, APLogManager.class, "STARTED AFTER DELAY (in seconds): " + delay);
                runManager();
            }

        }, delay * 1000);
    }

    private static void runManager() {
        APComponentLog log = MileRixManager.getInstance().getOnlineConfiguration().getComponents().getLog();
        // The address is set first because APLogStream keeps whichever address it receives on
        // first use.
        APLog.setAddress(log.getStreamUrl());
        APLog.setDisplayLogActived(log.isActive());
        APLog.setLogStreamActived(log.getApp().isStream());
        APLog.setAppLevel(log.getApp().getLevel());
    }
}
