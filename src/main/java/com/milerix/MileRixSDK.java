/*
 * Static entry point for the SDK. install records the configuration, application and listener,
 * resets the stored last requests a single time, and registers a non-exported receiver that
 * forwards push broadcasts to APPushManager. It then initializes MileRixManager, which prefers the
 * configuration stored here over its own argument. isResume turns true 10 seconds after install.
 */
package com.milerix;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.push.APPushManager;
import com.milerix.manager.push.fcm.APFirebaseMessagingService;
import com.milerix.util.APPrefUtils;

public abstract class MileRixSDK {

	private static MileRixManager mMileRix;
	private static APLocalConfiguration mConfiguration;
	private static MileRixSDKInterface mListener;
	private static boolean isResume;
	private static Application mApplication;

	private static BroadcastReceiver pushReceiver;

	public static void install(Application mApplication, APLocalConfiguration mConfiguration) {
		install(mApplication, mConfiguration, null);
	}

	public static void install(Application mApplication, APLocalConfiguration mConfiguration, MileRixSDKInterface listener) {
		mMileRix = MileRixManager.getInstance();
		MileRixSDK.mConfiguration = mConfiguration;
		// Must be set before initReceiver, which registers the receiver on this application.
		MileRixSDK.mApplication = mApplication;
		mListener = listener;

		APPrefUtils.init(mApplication);
		// The boolean flag makes the "[]" reset of the last requests happen a single time per data
		// store.
		if (!APPrefUtils.readBoolean("eraseLastRequestsOnce",false)) {
			APPrefUtils.writeBoolean("eraseLastRequestsOnce",true);
			APPrefUtils.writeString(APConst.PREFS_LAST_REQUEST, "[]");
		}

		initReceiver();

		mMileRix.initApplication(mApplication, MileRixSDK.mConfiguration);
		// The Handler binds to the calling thread's Looper. isResume stays false for the first
		// 10000 ms after install.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isResume = true;
			}
		}, 10000);
	}

	public static void initReceiver() {
		// Replaced on every call, so calling initReceiver again registers a further receiver.
		pushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				APPushManager.processPush(context, intent);
			}
		};
		// Not exported: only the app's own broadcasts reach it.
		ContextCompat.registerReceiver(mApplication, pushReceiver, new IntentFilter(APFirebaseMessagingService.INTENT_FILTER),
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	public static boolean isResume() {
		return isResume;
	}

	/**
	 * Read by MileRixManager.initApplication, where a non-null value overrides the configuration
	 * passed in.
	 */
	public static APLocalConfiguration getConfiguration() {
		return mConfiguration;
	}

	public static Application getmApplication() {
		return mApplication;
	}

	public static MileRixSDKInterface getListener() {
		return mListener;
	}
}
