/*
 * Installs a process-wide uncaught-exception handler. On a crash it logs the error, ends the
 * session stats and posts a crash report to the crash-report action: exception type, message,
 * stack trace, session duration, connection speed, offline stats and recent requests. It then
 * decides how the process ends. With an activity, the SDK listener or the MileRixApplication gets
 * the crash, and unless it reports it handled, a toast is shown and the process exits with status
 * 1. With no activity, the handler that was the default before start() gets the crash after a 3 s
 * pause. start() must run before a crash for any of this to apply.
 */
package com.milerix.manager.crash;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.milerix.APConst;
import com.milerix.MileRixApplication;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.MileRixSDK;
import com.milerix.manager.log.APLog;
import com.milerix.manager.stats.APStatsManager;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APLangUtils;
import com.milerix.util.APNetworkUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class APCrashReportManager extends MileRixModuleManagerBase {

    private static String TAG = "[SDK APPS-PANEL][CRASH]";

    /**
     * Default handler in place before start(); it can be null if none was set, and it is used only
     * in the no-activity branch.
     */
    private static Thread.UncaughtExceptionHandler replacedHandler;

    /**
     * Replaces the current default handler, which is kept for crashes that happen with no activity.
     */
    public static void start() {
        // When the current default is already the custom handler, the saved handler is left alone.
        // This keeps a second start() from saving the custom handler as its own fallback, which
        // would loop.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler))
            replacedHandler = Thread.getDefaultUncaughtExceptionHandler();
        CustomExceptionHandler customExceptionHandler = new CustomExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(customExceptionHandler);
    }

    private static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            APLog.printAPLog(APLog.Level.ERROR, TAG, "Error. Message : " + ex.getMessage());

            // The full stack trace, with its causes, is printed into an in-memory writer so it can
            // go out as the "stack" string parameter.
            final Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            String crashReport = result.toString();
            printWriter.close();
            // Stats are ended before the session duration and offline stats are read for the
            // report below.
            APStatsManager.processEndStats();

            StackTraceElement[] stackTrace = ex.getStackTrace();
            StackTraceElement   main = stackTrace[0];

            APWSStringRequest apwsStringRequest = new APWSStringRequest(APWSManager.HttpMethod.POST, APConst.ACTION_CRASHREPORT);
            apwsStringRequest.addPostParam("name", ex.getClass().getName());
            apwsStringRequest.addPostParam("reason", ex.getMessage());
            apwsStringRequest.addPostParam("stack", crashReport);
            apwsStringRequest.addPostParam("timeb", APStatsManager.getSessionDuration());
            apwsStringRequest.addPostParam("environnement", APNetworkUtils.getSpeedConnection(getContext()));
            apwsStringRequest.addPostParam("stats_offline", APStatsManager.makeSessionJSONArray());
            apwsStringRequest.addPostParam("last_requests", APWSManager.getStackJSON());
            // All local-cache options are turned off so the report is sent as a fresh SDK request
            // and not answered from stored data.
            apwsStringRequest.setUseLocalOnError(false);
            apwsStringRequest.setUseLocalIfNoChange(false);
            apwsStringRequest.setUseLocalCache(false);
            apwsStringRequest.setIsSdkRequest(true);
            try {
                // Pending requests are cancelled before the report is queued, so the report is
                // issued after the cancel.
                APWSManager.cancelAll();
                APWSManager.doRequest(apwsStringRequest);
            } catch (Exception e) {
                APLog.printAPLog(APLog.Level.ERROR, TAG, "Error APWSManager doRequest. Message : " + e.getMessage());
            }
            // Send to function custom from Application.
            try {
                // With no activity, no callback runs: the replaced handler ends the process.
                if (getActivity() != null) {
                    boolean handled = false;
                    // The SDK listener takes precedence over an MileRixApplication override. A
                    // false return from either one, or a throw, shows the crash text and exits.
                    if (MileRixSDK.getListener() != null) {
                        handled = MileRixSDK.getListener().onCrash(getActivity(), ex);
                    } else if(getContext() != null && getContext() instanceof MileRixApplication) {
                        handled = ((MileRixApplication) getContext()).onCrash(getActivity(), ex);
                    }
                    // Past here if not be overriding onCrash
                    if (!handled) {
                        displayMessageAndExit();
                    }
                } else if (replacedHandler != null) {
                    // The report gets the same 3 s as the crash message to go out first.
                    SystemClock.sleep(3000);
                    replacedHandler.uncaughtException(thread, ex);
                }
            } catch (Exception e) {
                displayMessageAndExit();
            }
        }

        /**
         * A Toast needs a Looper, so it is shown from a new thread that prepares its own. The
         * crashing thread waits 3 s so the message can appear, then exits with status 1. If the
         * wait is interrupted, the exit only comes sooner.
         */
        private void displayMessageAndExit() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Context context = getContext();
                    Toast.makeText(context, APLangUtils.getInstance().getString(context, APLangUtils.TextKey.CRASH), Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }).start();

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex1) { }

            System.exit(1);
        }
    }
}
