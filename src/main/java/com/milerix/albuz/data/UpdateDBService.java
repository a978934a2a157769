package com.milerix.albuz.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.milerix.albuz.util.DBUtil;

/**
 * Started with the app: fetches the current nozzle database from the server and swaps it in.
 */
public class UpdateDBService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DBUtil.startUpdate(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
