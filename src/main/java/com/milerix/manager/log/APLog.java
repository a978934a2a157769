/*
 * Routes SDK log messages to logcat and, optionally, to a remote WebSocket stream. Every
 * printAPLog overload ends in the Level/tag/message form, which forwards to printLog only when
 * display is enabled or the app is debuggable. printLog writes to logcat only if display is on and
 * the message is non-null, and streams if streaming is on. streamLog drops messages below appLevel
 * and sends the rest as JSON through APLogStream.
 */
package com.milerix.manager.log;

import android.util.Log;

import com.milerix.APConst;
import com.milerix.MileRix;
import com.milerix.MileRixManager;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.util.APDeviceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class APLog {

    /**
     * The numbers order severity for the stream filter and map to logcat priorities by adding
     * Log.VERBOSE.
     */
    public enum Level {
        VERBOSE(0), DEBUG(1), INFO(2), WARN(3), ERROR(4);

        private final int level;

        public int getLevel(){
            return this.level;
        }
        Level(int level){
            this.level = level;
        }
    }

    private static boolean logStreamActived = false;
    private static boolean displayLogActived = false;
    // stream
    private static String address;
    private static Level appLevel;
    /**
     * Evaluated when APLog is first loaded, so the local configuration must be readable before any
     * logging.
     */
    private static String appName = MileRixManager.getInstance().getLocalConfiguration().getAppName();


    public static void setLogStreamActived(boolean streamActived){ logStreamActived = streamActived; }

    public static void setDisplayLogActived(boolean value){ displayLogActived = value; }

    public static void setAddress(String streamAddress){ address = streamAddress; }

    public static void setAppLevel(String level){
        // Case-insensitive: "warn" becomes WARN; a name outside the five constants throws
        // IllegalArgumentException and leaves appLevel unchanged.
        appLevel =Level.valueOf(level.toUpperCase());
        Log.i("DEV2",level);
    }

    public static void printError(Class<? extends MileRixModuleManagerBase> clazz, Exception exception) {
        printError(clazz.getSimpleName(),exception);
    }

    public static void printError(String tag, Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The whole stack trace becomes the message, logged at WARN.
        exception.printStackTrace(pw);
        String result = sw.toString();
        printAPLog(Level.WARN,tag, result);
    }

    public static void printAPLog(Class<? extends MileRixModuleManagerBase> clazz, String message) {
        printAPLog(Level.INFO,clazz,message);
    }

    public static void printAPLog(String tag, String message) {
        printAPLog(Level.INFO,tag,message);
    }

    public static void printAPLog(Level level, Class<? extends MileRixModuleManagerBase> clazz, String message){
        try {
            // The tag comes from a fresh instance of the class, so it needs a no-argument
            // constructor; if creation fails, the exception message is logged under the tag
            // "ERROR".
            MileRixModuleManagerBase manager = clazz.newInstance();
            printAPLog(level,manager.getTag(),message);
        } catch (Exception e) {
            printAPLog(level,"ERROR",e.getMessage());
        }
    }

    public static void printAPLog(Level level, String tag, String message){
        // Debuggable apps reach printLog even with display off, but then only the stream branch
        // there can run.
        if(displayLogActived){
            printLog(level,tag,message);
        }else if(MileRix.getInstance().isDebuggable()){
            printLog(level,tag,message);
        }
    }

    private static void printLog(Level level, String tag, String message){
        if(message != null && displayLogActived) {
            // Levels 0-4 are logcat's priorities VERBOSE (2) to ERROR (6).
            int logLevel = level.getLevel() + Log.VERBOSE;
            Log.println(logLevel,"[SDK APPS-PANEL] [" + tag + "] ",message);
        }
        if(logStreamActived){
            streamLog(level,tag,message,"");
        }
    }

    private static void streamLog(Level levelLog, String tag, String message, String deviceId){
        // Streaming needs appLevel set through setAppLevel; with appLevel WARN(3), an INFO(2)
        // message is dropped and ERROR(4) is sent.
        if(levelLog.getLevel() >= appLevel.getLevel()){
            Log.i("DEV2",String.valueOf(levelLog.getLevel()));
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0; the hour is on a 24-hour clock. The exact instant goes
            // in "time" as milliseconds.
            String date = (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            // Fields are not zero-padded: 9:05:07.042 gives "9:5:7:42".
            String time = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE)+ ":" + calendar.get(Calendar.SECOND)+ ":" + calendar.get(Calendar.MILLISECOND);
            String deviceUID = APDeviceUtils.getDeviceUID();
            String logContent = "["+ date + " " + time  + "][" + appName + "][SDK APPS-PANEL][" + tag + "], " + message;
            JSONObject jsonLog = new JSONObject();
            try {
                jsonLog.put("app",appName);
                jsonLog.put("deviceuid",deviceUID);
                jsonLog.put("os",APConst.SDK_PLATFORM);
                jsonLog.put("time",calendar.getTimeInMillis());
                jsonLog.put("level",levelLog.toString());
                jsonLog.put("log",logContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // APLogStream keeps only the address from its first call, so setAddress must come
            // before the first streamed message.
            APLogStream.getInstance(address).send(jsonLog.toString());
        }
    }
}
