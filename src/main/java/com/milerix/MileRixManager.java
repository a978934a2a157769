/*
 * Central singleton that tracks started activities and runs one SDK session at a time.
 * initApplication stores the application, saves the local configuration, loads or creates the
 * online configuration and, on API 14+, registers lifecycle callbacks. When the first activity
 * starts while stopped, runtime permissions are requested: if none are needed startMileRixManager
 * runs at once, otherwise a later onActivityResumed starts it. startMileRixManager records start
 * stats, then on a worker thread bumps the launch counter, shows the push dialog and loads the
 * online configuration, starting each enabled module if the network is up. When the last started
 * activity stops, stopMileRixManager records end stats and sends them on another thread.
 */
package com.milerix;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.milerix.manager.ad.APAdManager;
import com.milerix.manager.conf.APConfManager;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.conf.bean.APOnlineConfiguration;
import com.milerix.manager.crash.APCrashReportManager;
import com.milerix.manager.device.APDeviceManager;
import com.milerix.manager.dialog.APDialogManager;
import com.milerix.manager.feedback.APFeedbackManager;
import com.milerix.manager.location.APLocationManager;
import com.milerix.manager.log.APLog;
import com.milerix.manager.log.APLogManager;
import com.milerix.manager.note.APNoteManager;
import com.milerix.manager.push.APPushManager;
import com.milerix.manager.sondage.APPollManager;
import com.milerix.manager.stats.APStatsManager;
import com.milerix.manager.version.APVersionManager;
import com.milerix.manager.ws.APBaseUrl;
import com.milerix.util.APNetworkUtils;
import com.milerix.util.APPermissionUtils;
import com.milerix.util.APPrefUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MileRixManager is the main class of the SDK.
 * This is where all life cycle methods are manager and where all activities are registered.
 * <p>
 * This class is implemented as a singleton pattern.
 *
 */
public class MileRixManager
{
    private static final String TAG = "APPS PANEL MANAGER";

    private static final int STATE_STOP = 0;
    private static final int STATE_STARTED = STATE_STOP + 1;
    /**
     * Session state, STATE_STOP until startMileRixManager sets STATE_STARTED; stopMileRixManager
     * resets it. onActivityStarted compares it to decide whether an activity start begins a new
     * session.
     */
    private static Integer mState = STATE_STOP;

    /**
     * Set by initApplication (loaded, or a saved default) and replaced on the startup thread once
     * configuration loading succeeds. getOnlineConfiguration throws while it is null.
     */
    private APOnlineConfiguration mConfiguration;
    /**
     * Null means not yet initialized. reinitIfNeeded keys off that null, and getLocalConfiguration
     * lazily refills it from preferences.
     */
    private APLocalConfiguration mLocalConfiguration;
    /**
     * True while a permission request from onActivityStarted is pending. The requesting activity's
     * own resume only clears it, together with mNeedToAskPermissions. The following resume, such
     * as the one after the permission dialog closes, starts the manager.
     */
    private boolean mIsAskingPermissions;

    /**
     * Singleton variable.
     */
    private static MileRixManager instance = null;

    /**
     * List of started activities.
     */
    protected List<Activity> mActivities = new ArrayList<>();

    /**
     * Flag to know the application permission status
     */
    private boolean mNeedToAskPermissions;

    /**
     * Singleton getter.
     *
     * @return Initialized singleton.
     */
    public static MileRixManager getInstance()
    {
        // Checked again inside the lock so that two threads racing on first access create a single
        // instance.
        if (instance == null)
        {
            synchronized (MileRixManager.class)
            {
                if (instance == null)
                {
                    instance = new MileRixManager();
                }
            }
        }
        return instance;
    }

    /**
     * Singleton constructor.
     */
    protected MileRixManager()
    {
        // Nothing to do in protected constructor.
    }

    /**
     * Null until initApplication runs. isInitialized reports this, and getApplication throws while
     * it is null.
     */
    private Application application;
    /**
     * Cache for isDebuggable, where null means not computed yet. Once set, it is never recomputed.
     */
    private Boolean isDebugBuild;

    public boolean isInitialized()
    {
        return application != null;
    }

    /**
     * Keeps a second initApplication call, from install and a later reinit for example, from
     * registering the lifecycle callbacks twice.
     */
    private boolean isLifeCycleInitialized = false;

    public void startMileRixManager()
    {
        // Set before the worker thread starts, so an activity start arriving meanwhile is appended
        // to the list and does not begin another session.
        mState = STATE_STARTED;
        APLog.printAPLog(TAG, "LAUNCHING SDK APPS PANEL");
        APLog.printAPLog(TAG, "SDK VERSION : 4.5.8");

        // Stats routine.
        APStatsManager.processStartStats();

        (new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Gives this worker thread a Looper, so that code run here which needs one, such
                // as creating a Handler, does not throw.
                Looper.prepare();

                // Start life cycle initialization thread.
                {
                    // Increase the launch counter.
                    int lCount = APPrefUtils.readInteger(APConst.PREFS_COMPTEUR_LANCEMENT, 0);
                    // Read, increment and write, so the stored value counts sessions started on
                    // this install.
                    lCount++;
                    APPrefUtils.writeInteger(APConst.PREFS_COMPTEUR_LANCEMENT, lCount);
                    APLog.printAPLog(TAG, "Count of launches :" + lCount);

                    // First, execute synchronous to ensure push dialog will be displayed.
                    // Execute push dialog launch.
                    APPushManager.showDialogOnStart();

                    // Init module.
                    APConfManager.start(new APConfManager.OnConfigurationLoaded()
                    {
                        @Override
                        public void onConfigurationLoaded()
                        {
                            // Re-reads the stored online configuration now that loading has
                            // succeeded, replacing the copy set in initApplication, so the module
                            // flags below reflect the loaded values.
                            mConfiguration = APOnlineConfiguration.load();
                            APLog.printAPLog(TAG, "Configuration load");
                            // Modules start only if the network is connected at this moment.
                            // Otherwise nothing starts until the next session, since this routine
                            // runs again only after a stop and a new first activity start.
                            if (APNetworkUtils.isConnected(application))
                            {
                                APLog.printAPLog(TAG, "Network ok. Init modules");
                                // If configuration is loaded, execute other modules
                                // CRASH
                                if (mConfiguration.getComponents().getCrash().getActive())
                                {
                                    APCrashReportManager.start();
                                }

                                // DEVICE
                                if (mConfiguration.getComponents().getDevice().getActive())
                                {
                                    APDeviceManager.sendDeviceInformations(application);
                                }

                                // VERSION
                                if (mConfiguration.getComponents().getVersion().getActive())
                                {
                                    // Every delayed module receives the delay from its own
                                    // component entry in the online configuration.
                                    APVersionManager.start(mConfiguration.getComponents().getVersion().getDelay());
                                }

                                // LOCATION
                                if (mConfiguration.getComponents().getLocation().getActive())
                                {
                                    APLog.printAPLog(APLocationManager.class, "Lauching localization module");
                                    APLocationManager.start(mConfiguration.getComponents().getLocation().getDelay());
                                }

                                // DIALOG
                                if (mConfiguration.getComponents().getDialog().getActive())
                                {
                                    APLog.printAPLog(APDialogManager.class, "Launching dialog module");
                                    APDialogManager.start(mConfiguration.getComponents().getDialog().getDelay());
                                }

                                // AD
                                if (mConfiguration.getComponents().getAd().getActive())
                                {
                                    APLog.printAPLog(APAdManager.class, "Launching ad module");
                                    APAdManager.start(mConfiguration.getComponents().getAd().getDelay());
                                }

                                // POLL
                                if (mConfiguration.getComponents().getPoll().getActive())
                                {
                                    APLog.printAPLog(APPollManager.class, "Lauching poll module");
                                    APPollManager.start(mConfiguration.getComponents().getPoll().getDelay());
                                }

                                // LOG
                                if (mConfiguration.getComponents().getLog().isActive())
                                {
                                    // The log module always starts at VERBOSE when active,
                                    // independent of any other setting.
                                    APLogManager.start(Log.VERBOSE);
                                }

                                // NOTATION
                                if (!APPrefUtils.readBoolean(APConst.PREFS_A_NOTE, false)
                                        && mConfiguration.getComponents().getNote().getActive())
                                {
                                    // Skipped once PREFS_A_NOTE has been stored as true, even if
                                    // the component is active.
                                    APNoteManager.start(mConfiguration.getComponents().getNote().getDelay());
                                }

                                // FEEDBACK
                                if (mConfiguration.getComponents().getFeedback().getActive())
                                {
                                    APFeedbackManager.start(mConfiguration.getComponents().getFeedback().getDelay());
                                }

                                // GAID
                                if (mConfiguration.getComponents().getDevice().getGaid() != null
                                        && mConfiguration.getComponents().getDevice().getGaid())
                                {
                                    // Reached only when the Boolean Gaid flag is non-null and
                                    // true. The null check keeps its unboxing from throwing.
                                    APDeviceManager.sendGaidInformations(application);
                                }
                            }
                        }

                        @Override
                        public void onConfigurationFailed()
                        {
                            // On failure no module starts, yet the state stays STARTED until the
                            // last activity stops.
                            APLog.printAPLog(APLog.Level.ERROR, TAG, "MileRixConfiguration init failed");
                        }
                    });
                }
            }
        })).start();
    }

    public void stopMileRixManager()
    {
        synchronized (mState)
        {
            // Reset under the lock before the worker thread runs, so an activity start right
            // afterwards begins a new session. Stats work happens off the calling thread.
            mState = STATE_STOP;
            (new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    APLog.printAPLog(TAG, "Ending MileRixManager");

                    // End stats are recorded before sending, so the sent batch includes the
                    // session just ending.
                    APStatsManager.processEndStats();

                    APStatsManager.sendStats();
                }
            })).start();
        }
    }

    public void onActivityStarted(Activity activity)
    {
        synchronized (mState)
        {
            APLog.printAPLog(TAG, "onActivityStarted");
            // In the stopped state, this start begins a session: the list is rebuilt with this
            // activity as its only entry.
            if (mState == STATE_STOP)
            {
                mActivities = new ArrayList<>();
                mActivities.add(activity);
                // If a permission request is already pending, no second request is made, and the
                // session is left to onActivityResumed.
                if (!mNeedToAskPermissions)
                {
                    // Request permission.
                    mNeedToAskPermissions = APPermissionUtils.requestSdkPermissions(activity);

                    // If we are not asking MileRix runtime permissions, start manager.
                    if (!mNeedToAskPermissions)
                    {
                        // No runtime permissions are needed, so the session starts immediately.
                        MileRixManager.getInstance().startMileRixManager();
                    } else
                    {
                        // The next resume belongs to this activity and must not start the session.
                        mIsAskingPermissions = true;
                    }
                }
                // Else, wait for activity resume and permission result callback.
            } else
            {
                // Appended at the end, so getCurrentActivity returns the most recently started
                // activity still running.
                mActivities.add(activity);
            }
        }
    }

    public void onActivityResumed(Activity activity)
    {
        APLog.printAPLog(TAG, "onActivityResumed");
        // The first resume after a request only clears the flag. For example, start A requests
        // permissions, the resume of A clears it, and the resume after the dialog starts the
        // session.
        if (mIsAskingPermissions)
        {
            mIsAskingPermissions = false;
        } else
        {
            if (mNeedToAskPermissions)
            {
                // Cleared before starting, so later resumes do not start the session again.
                mNeedToAskPermissions = false;
                MileRixManager.getInstance().startMileRixManager();
            }
            // Else, MileRix not needing runtime permissions.
        }
    }

    public void onActivityStopped(Activity activity)
    {
        APLog.printAPLog(TAG, "onActivityStoped");
        mActivities.remove(activity);

        // The session ends when no started activity remains. For example, [A, B] becomes [B] when
        // A stops and [] when B stops, which triggers stopMileRixManager.
        if (mActivities.size() == 0)
        {
            if (mActivities == null || mActivities.size() == 0)
            {
                MileRixManager.getInstance().stopMileRixManager();
            }
        }
    }

    /**
     * No-op targets for the lifecycle callbacks and the MileRix forwarders.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    public void onActivityPaused(Activity activity)
    {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    public void onActivityDestroyed(Activity activity)
    {

    }

    public void reinitIfNeeded(Application application)
    {
        if (mLocalConfiguration == null)
        {
            APLog.printAPLog(APLog.Level.INFO, TAG, "Reinit");
            // Preferences must be ready before getSavedLocalConfiguration reads the saved JSON. If
            // none was saved, initApplication receives null.
            APPrefUtils.init(application);
            this.initApplication(application, getSavedLocalConfiguration());
        }
    }

    public void initApplication(Application application, APLocalConfiguration configuration)
    {
        this.application = application;
        APPrefUtils.init(application);

        // The configuration given to MileRixSDK.install takes precedence over the argument. If
        // both are null, the previous mLocalConfiguration is kept.
        if (MileRixSDK.getConfiguration() != null)
            mLocalConfiguration = MileRixSDK.getConfiguration();
        else if (configuration != null)
            mLocalConfiguration = configuration;

        // Save configuration for later usage.
        try
        {
            // Serialization errors are swallowed, leaving the previously saved value in place.
            APPrefUtils.writeString(APConst.PREFS_LOCAL_CONF, new ObjectMapper().writeValueAsString(mLocalConfiguration));
        } catch (Exception e)
        {
        }

        // Load configuration or default.
        mConfiguration = APOnlineConfiguration.load();
        // On a first run with nothing stored, a default is created and saved, so later loads find
        // it.
        if (mConfiguration == null)
        {
            mConfiguration = new APOnlineConfiguration();
            mConfiguration.save();
        }
        // Lifecycle callbacks exist only from API 14. Below it, the MileRix forwarders deliver
        // these events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            if (!isLifeCycleInitialized)
            {
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
                {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                    {
                        MileRixManager.this.onActivityCreated(activity, savedInstanceState);
                    }

                    @Override
                    public void onActivityStarted(Activity activity)
                    {
                        APLog.printAPLog(TAG, "start");
                        MileRixManager.this.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity)
                    {
                        APLog.printAPLog(TAG, "resume");
                        MileRixManager.this.onActivityResumed(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity)
                    {
                        MileRixManager.this.onActivityPaused(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity)
                    {
                        MileRixManager.this.onActivityStopped(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
                    {
                        MileRixManager.this.onActivitySaveInstanceState(activity, outState);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity)
                    {
                        MileRixManager.this.onActivityDestroyed(activity);
                    }
                });
                isLifeCycleInitialized = true;
            }
        }
    }

    /**
     * Get current focused activity.
     *
     * @return Current focused activity.
     */
    public Activity getCurrentActivity()
    {
        // With no started activity, the result is null rather than an exception. For example, with
        // [A, B] the result is B.
        if (mActivities == null || mActivities.size() == 0)
        {
            return null;
        }
        return mActivities.get(mActivities.size() - 1);
    }

    /**
     * Application getter.
     *
     * @return Initialized application.
     */
    public Application getApplication()
    {
        if (application == null)
        {
            throw new RuntimeException("MileRix SDK must be initialized.");
        }
        return application;
    }

    /**
     * Online Configuration getter.
     *
     * @return Online Configuration.
     */
    public APOnlineConfiguration getOnlineConfiguration()
    {
        if (mConfiguration == null)
        {
            throw new RuntimeException("MileRix SDK must be initialized.");
        }
        return mConfiguration;
    }

    /**
     * Local Configuration getter.
     *
     * @return Local Configuration.
     */
    public APLocalConfiguration getLocalConfiguration()
    {
        // Falls back to the JSON saved by initApplication. The result stays null if nothing
        // readable was saved.
        if (mLocalConfiguration == null)
        {
            mLocalConfiguration = getSavedLocalConfiguration();
        }
        return mLocalConfiguration;
    }

    private APLocalConfiguration getSavedLocalConfiguration()
    {
        APLog.printAPLog(TAG, "Get saved local configuration");
        try
        {
            String localConf = APPrefUtils.readString(APConst.PREFS_LOCAL_CONF, null);

            if (localConf == null)
            {
                // Sends the missing-value case into the same catch as a parse failure, so both
                // return null.
                throw new Exception();
            }

            return new ObjectMapper().readValue(localConf, APLocalConfiguration.class);
        } catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Use this method to show MileRix fullscreen ad.
     */
    public void showAd()
    {
        // Zero delay, and the ad component flag is not consulted.
        APAdManager.start(0);
    }

    public static String getBaseUrl(String key, Map<String, String> additionnalParameters, String action)
    {
        return APBaseUrl.getBaseUrl(key, additionnalParameters, action);
    }

    /**
     * When no activity is started the runnable is dropped without running. Exceptions from posting
     * are logged, not thrown.
     */
    public void runOnUiThread(final Runnable runnable)
    {
        final Activity activity = getCurrentActivity();
        if (activity != null)
            try
            {
                activity.runOnUiThread(runnable);
            } catch (Exception e)
            {
                APLog.printError("RUN ON UI THREAD", e);
            }
    }

    public boolean isDebuggable()
    {
        if (isDebugBuild == null)
        {
            try
            {
                // A stored PREF_DEBUGGABLE value takes precedence over the manifest flag. The true
                // default is never used, since the key is known to exist.
                if (APPrefUtils.getPreferences().contains(APConst.PREF_DEBUGGABLE))
                {
                    isDebugBuild = APPrefUtils.readBoolean(APConst.PREF_DEBUGGABLE, true);
                } else
                {
                    PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                    // Tests the FLAG_DEBUGGABLE bit of the installed package's application flags.
                    isDebugBuild = ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
            } catch (Exception e)
            {
                // Any failure yields false. For example, calling this before initApplication makes
                // application null, and the resulting exception is caught here.
                isDebugBuild = false;
            }
        }
        return isDebugBuild;
    }
}
