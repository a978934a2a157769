package com.milerix.manager.conf;

import android.content.Context;

import com.milerix.manager.log.APLog;
import com.milerix.util.APPrefUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * <p>
 * Configuration which holds data local to application. Stores the user token in SharedPreferences and gets the
 * current installed application version.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APLocalConfiguration {

	/**
	 * TAG only labels log output; TAG_TOKEN is the preference key of the stored token, and
	 * renaming it orphans tokens already saved.
	 */
	private static final String TAG = "LOCALCONFIGURATION";
	private static final String TAG_TOKEN = "APPSPANELTOKEN";


	/** The id of your GCM application */
	private String googleProjectID;

	/** the key to access the application online config */
	private String appKey;
	/** the private key */
	private String privateKey;

	/** the version of installed application. */
	private String appVersion;

	/** display name of the application */
	private String appName;

	/** define the pushes icon */
	private int pushIcon;

	private boolean isBadgeShowed;

	private boolean displayPushBackgroundColor;

	private int pushBackgroundColor;

	private String specificHostForSDKRequests;

	private String specificHostForRequests;

	/**
	 * No-argument form used when the object is built by deserialization; unlike the other
	 * constructors it leaves isBadgeShowed false and appVersion null.
	 */
	public APLocalConfiguration() {
		// do nothing
	}

	/**
	 * Constructor of APLocalConfiguration. It holds all local configuration for sdk
	 * 
	 * @param context
	 *            Required for retrieving the installed application version
	 * @param appName
	 *            Display name of the application
	 * @param appKey
	 *            The app key to be used to access remote online configuration
	 * @param privateKey
	 *            the private key
	 */
	public APLocalConfiguration(Context context, String appName, String appKey, String privateKey) {
		// Shorthand with no push setup: an empty project ID and push icon 0.
		this(context, appName, appKey, privateKey, "", 0);
	}

	/**
	 * Constructor of APLocalConfiguration. It holds all local configuration for sdk
	 * 
	 * @param context
	 *            Required for retrieving the installed application version
	 * @param appName
	 *            Display name of the application
	 * @param appKey
	 *            The app key to be used to access remote online configuration
	 * @param privateKey
	 *            the private key
	 * @param googleProjectID
	 *            The id of the application registered on Google GCM
	 * @param pushIconID
	 *            the push icon ID
	 */
	public APLocalConfiguration(Context context, String appName, String appKey, String privateKey, String googleProjectID, int pushIconID) {
		this.appName = appName;
		this.appKey = appKey;
		this.googleProjectID = googleProjectID;
		this.pushIcon = pushIconID;
		// Badges default to shown. displayPushBackgroundColor is left false, so
		// pushBackgroundColor 0 has no effect until it is enabled.
		this.isBadgeShowed = true;
		this.privateKey = privateKey;
		this.pushBackgroundColor = 0;

		// Any failure here, including a null context or an unknown package, is logged and leaves
		// appVersion null; construction still succeeds.
		try {
			this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			APLog.printError(TAG, e);
		}
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the appKey
	 */
	public String getAppKey() {
		return appKey;
	}

	/**
	 * @return the private key
	 */
	public String getPrivateKey() {
		return privateKey;
	}

	/**
	 * @param appKey
	 *            the appKey to set
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * @return the googleProjectID
	 */
	public String getGoogleProjectID() {
		return googleProjectID;
	}

	/**
	 * @param googleProjectID
	 *            the googleProjectID to set
	 */
	public void setGoogleProjectID(String googleProjectID) {
		this.googleProjectID = googleProjectID;
	}

	/**
	 * @return the id of the pushIcon
	 */
	public int getPushIcon() {
		return this.pushIcon;
	}

	/**
	 * @param pushIcon
	 *            the push icon ID to set
	 */
	public void setPushIcon(int pushIcon) {
		this.pushIcon = pushIcon;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * @param appVersion
	 *            the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public boolean isBadgeShowed() {
		return isBadgeShowed;
	}

	public void setIsBadgeShowed(boolean showed) {
		isBadgeShowed = showed;
	}

	/**
	 * @return true if a specific color was set for the push notification background
	 */
	public boolean isDisplayPushBackgroundColor() {
		return displayPushBackgroundColor;
	}

	/**
	 * @param displayPushBackgroundColor
	 *            set to true if it must display the specific Background color for notification push
	 */
	public void setDisplayPushBackgroundColor(boolean displayPushBackgroundColor) {
		this.displayPushBackgroundColor = displayPushBackgroundColor;
	}


	/**
	 * Set the push notification to display a specific background color
	 * 
	 * @param displayPushBackgroundColor
	 *            set to true if it must display the specific Background color for notification push
	 * @param color
	 *            the background color to set
	 */
	public void setDisplayPushBackgroundColor(boolean displayPushBackgroundColor, int color) {
		// Sets the flag and the color together; each remains changeable on its own.
		setDisplayPushBackgroundColor(displayPushBackgroundColor);
		setPushBackgroundColor(color);
	}

	/**
	 * @return the pushBackgroundColor
	 */
	public int getPushBackgroundColor() {
		return pushBackgroundColor;
	}

	/**
	 * @param pushBackgroundColor
	 *            the pushBackgroundColor to set
	 */
	public void setPushBackgroundColor(int pushBackgroundColor) {
		this.pushBackgroundColor = pushBackgroundColor;
	}

	/**
	 * @return the user token stored in SharedPreference
	 */
	public String getUserToken() {
		// The token is not held in a field: every instance reads and writes the same preference
		// key. A missing key and a stored empty string both come back as null.
		if (APPrefUtils.readString(TAG_TOKEN, "").equals("")) {
			return null;
		} else {
			return APPrefUtils.readString(TAG_TOKEN, "");
		}
	}

	/**
	 * @param userToken
	 *            the userToken to save in SharedPreferences
	 */
	public void setUserToken(String userToken) {
		// Writing an empty string makes getUserToken return null afterwards.
		APPrefUtils.writeString(TAG_TOKEN, userToken);
	}

	/**
	 * @return the specificHostForSDKRequests
	 */
	public String getSpecificHostForSDKRequests() {
		return specificHostForSDKRequests;
	}

	/**
	 * @param specificHostForSDKRequests the specificHostForSDKRequests to set
	 */
	public void setSpecificHostForSDKRequests(String specificHostForSDKRequests) {
		this.specificHostForSDKRequests = specificHostForSDKRequests;
	}

	/**
	 * @return the specificHostForRequests
	 */
	public String getSpecificHostForRequests() {
		return specificHostForRequests;
	}

	/**
	 * @param specificHostForRequests the specificHostForRequests to set
	 */
	public void setSpecificHostForRequests(String specificHostForRequests) {
		this.specificHostForRequests = specificHostForRequests;
	}

}
