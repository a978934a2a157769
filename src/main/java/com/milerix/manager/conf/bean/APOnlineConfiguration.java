/*
 * Root of the online configuration JSON, mapping COMPONENTS, DEBUG and TIMEOUT and keeping any
 * other top-level key in additionalProperties. It is persisted as one JSON string in preferences
 * under APConst.PREFS_CONFIGURATION. save writes this object with a new ObjectMapper, and the
 * static load reads that string back into a new instance. Because NON_NULL drops null fields and
 * the any-getter writes captured keys back out, a save followed by a load keeps unknown keys and
 * leaves null fields null.
 */
package com.milerix.manager.conf.bean;

import android.util.Log;

import com.milerix.APConst;
import com.milerix.manager.log.APLog;
import com.milerix.util.APPrefUtils;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class APOnlineConfiguration {

	private static final String TAG = "APOnlineConfiguration";

	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonProperty("COMPONENTS")
	private APComponents components;

	@JsonProperty("DEBUG")
	private APDebug debug;

	@JsonProperty("TIMEOUT")
	private String timeout;

	/**
	 * Used for reflection
	 */
	public APOnlineConfiguration() {
		// Pre-fills components with defaults, so a document with no COMPONENTS key still yields a
		// non-null value; an explicit JSON null replaces it through the setter.
		this.components = new APComponents();
	}

	/**
	 * Leaves every field unset.
	 */
	public APOnlineConfiguration(String apiUrl, Class<?> t, int i) {
	}

	/**
	 * @return the components
	 */
	@JsonProperty("COMPONENTS")
	public APComponents getComponents() {
		return components;
	}

	/**
	 * @param components
	 *            the components to set
	 */
	@JsonProperty("COMPONENTS")
	public void setComponents(APComponents components) {
		this.components = components;
	}

	/**
	 * @return the debug
	 */
	@JsonProperty("DEBUG")
	public APDebug getDebug() {
		return debug;
	}

	/**
	 * @param debug
	 *            the debug to set
	 */
	@JsonProperty("DEBUG")
	public void setDebug(APDebug debug) {
		this.debug = debug;
	}

	/**
	 * @return the timeout
	 */
	@JsonProperty("TIMEOUT")
	public String getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout
	 *            the timeout to set
	 */
	@JsonProperty("TIMEOUT")
	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	/**
	 * Load online configuration from Shared preferences
	 * 
	 * @return The online configuration loaded, else null otherwise
	 */
	public static APOnlineConfiguration load() {
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Before anything has been saved, the empty default cannot be parsed, and the catch
			// below returns null.
			String configuration = APPrefUtils.readString(APConst.PREFS_CONFIGURATION, "");
            Log.i("TEST", configuration);
			return mapper.readValue(configuration, APOnlineConfiguration.class);
		} catch (Exception e) {
            // Any exception, from reading or from parsing, ends here and load reports it as null,
            // so callers must check the result for null.
            Log.e("ERROR", e.getMessage());
            return null;
		}
	}

	/**
	 * Save online configuration to shared preferences
	 */
	public void save() {
		try {
			ObjectMapper mapper = new ObjectMapper();
			// If serialization throws, writeString is never reached, so the previously stored
			// configuration stays as it was.
			APPrefUtils.writeString(APConst.PREFS_CONFIGURATION,  mapper.writeValueAsString(this));
		} catch (JsonProcessingException e) {
			APLog.printError(TAG, e);
		}
	}
}
