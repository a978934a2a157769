/*
 * Fetches the SDK configuration with a GET request to APConst.ACTION_CONFIGURATION, stores the
 * conf part of the reply, then tells the caller. start only delegates to runManager, which builds
 * a typed request, attaches a listener and passes it to APWSManager.doRequest. Results arrive only
 * through that listener, and on success save() always runs before the success callback.
 */
package com.milerix.manager.conf;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.conf.bean.APSDKConfiguration;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSObjectRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;

public class APConfManager extends MileRixModuleManagerBase {
	/**
	 * Interface used to notify other Manager after configuration has been loaded
	 */
	public static interface OnConfigurationLoaded {
		public void onConfigurationLoaded();

		public void onConfigurationFailed();
	}

	/**
	 * @param onConfigurationLoaded
	 *            Call the webservice to fetch Online configuration It saves it
	 *            to shared pref and call OnConfigLoaded.
	 */
	public static final void start(OnConfigurationLoaded onConfigurationLoaded) {
		runManager(onConfigurationLoaded);
	}

	/** Perform the configuration loading. */
	protected static void runManager(final OnConfigurationLoaded onConfigurationLoaded) {
		APWSObjectRequest<APSDKConfiguration> request = new APWSObjectRequest<APSDKConfiguration>(APWSManager.HttpMethod.GET,
				APConst.ACTION_CONFIGURATION, APSDKConfiguration.class);
		request.setIsSdkRequest(true);
		request.setOnAPWSCallListener(new OnAPWSCallListener<APSDKConfiguration>() {

			@Override
			public void onResponse(APWSRequest request, APSDKConfiguration response) {
				// A null response or a null conf skips the save but still falls through to the
				// success callback, so a "loaded" notice does not guarantee that new data was
				// stored.
				if (response != null && response.getConf() != null) {
					response.getConf().save();
				}
				// A null callback is allowed; both the success and error paths check it before
				// calling.
				if (onConfigurationLoaded != null) {
					onConfigurationLoaded.onConfigurationLoaded();
				}
			}

			@Override
			public void onError(APWSRequest request, int statusCode, String message) {
				super.onError(request, statusCode, message);
				if (onConfigurationLoaded != null) {
					onConfigurationLoaded.onConfigurationFailed();
				}
			}
		});
		APWSManager.doRequest(request);
	}
}
