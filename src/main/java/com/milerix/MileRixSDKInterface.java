/*
 * Callbacks the host app implements. Each returns a boolean result to the SDK.
 */
package com.milerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface MileRixSDKInterface {
    boolean onPushReceived(Context context, Intent intent);

    boolean onCrash(Activity activity, Throwable tr);
}
