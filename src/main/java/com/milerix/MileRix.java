/*
 * Thin facade whose calls all go to the MileRixManager singleton. The lifecycle forwarders act
 * only below API 14 (ICE_CREAM_SANDWICH), because from that level MileRixManager.initApplication
 * registers its own ActivityLifecycleCallbacks. Forwarding there as well would add each activity
 * to the started list twice, and onActivityStopped removes one occurrence per stop, so the list
 * would never empty.
 */
package com.milerix;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.conf.bean.APOnlineConfiguration;

public class MileRix {


	private static MileRix instance;

	/**
	 * Created lazily on first call. The facade itself holds no state.
	 */
	public static MileRix getInstance() {
		if (instance == null) {
			instance = new MileRix();
		}
		return instance;
	}

	/**
	 * MileRix SDK initialization method.
	 *
	 * @param application Asking application.
	 * @param configuration local configuration
	 */
	public void reinitIfNeeded(Application application, APLocalConfiguration configuration) {
		// Despite the name, this overload always reinitializes through initApplication. The
		// single-argument overload acts only when no local configuration is loaded.
		MileRixManager.getInstance().initApplication(application, configuration);
	}

	/**
	 * Reinitializes from the configuration saved in preferences, and only when MileRixManager has
	 * no local configuration in memory.
	 */
	public void reinitIfNeeded(Application application) {
		MileRixManager.getInstance().reinitIfNeeded(application);
	}

	public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
		// On API 14 and above this is a no-op, because the registered lifecycle callbacks already
		// deliver the event.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			MileRixManager.getInstance().onActivityCreated(activity, savedInstanceState);
	}

	public void onActivityStarted(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			MileRixManager.getInstance().onActivityStarted(activity);
	}

	public void onActivityResumed(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			MileRixManager.getInstance().onActivityResumed(activity);
	}

	public void onActivityStopped(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			MileRixManager.getInstance().onActivityStopped(activity);
	}

	/**
	 * Starts the ad module with zero delay, whether or not the ad component is active in the
	 * online configuration.
	 */
	public void showAd() {
		MileRixManager.getInstance().showAd();
	}

	@Deprecated
	public APLocalConfiguration getLocalConfiguration() {
		return MileRixManager.getInstance().getLocalConfiguration();
	}

	/**
	 * Throws RuntimeException while the manager has no online configuration, that is, before
	 * initApplication has run.
	 */
	@Deprecated
	public APOnlineConfiguration getOnlineConfiguration() {
		return MileRixManager.getInstance().getOnlineConfiguration();
	}

	public boolean isDebuggable() {
		return MileRixManager.getInstance().isDebuggable();
	}

}
