package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Unknown keys go to the any-setter below instead of being dropped. Cache, Tuto and Version are
 * not in the order list, so they are written after the listed ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"Ad", "Poll", "Location", "Push", "Device", "Crash", "Note", "Stat", "Dialog", "NetworkQuality", "Online", "Log", "Feedback"})
public class APComponents {

	// Kept out of normal mapping; its entries are written back flat by the any-getter.
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	// Every component is pre-created so getters return non-null for a configuration missing that
	// key; an explicit JSON null or a null setter argument still replaces it with null.
	@JsonProperty("Ad")
	private APComponent Ad = new APComponent();

	@JsonProperty("Poll")
	private APComponent Poll = new APComponent();

	@JsonProperty("Location")
	private APComponent Location = new APComponent();

	@JsonProperty("Push")
	private APComponent Push = new APComponent();

	// Device, Cache, Note, Log and Feedback use typed classes for their extra fields; the rest are
	// plain APComponent.
	@JsonProperty("Device")
	private APComponentDevice Device = new APComponentDevice();

	@JsonProperty("Crash")
	private APComponent Crash = new APComponent();

	@JsonProperty("Cache")
	private APComponentCache Cache = new APComponentCache();

	@JsonProperty("Note")
	private APComponentNote Note = new APComponentNote();

	@JsonProperty("Stat")
	private APComponent Stat = new APComponent();

	@JsonProperty("Tuto")
	private APComponent Tuto = new APComponent();

	@JsonProperty("Dialog")
	private APComponent Dialog = new APComponent();

	@JsonProperty("NetworkQuality")
	private APComponent NetworkQuality = new APComponent();

	@JsonProperty("Online")
	private APComponent Online = new APComponent();

	@JsonProperty("Version")
	private APComponent Version = new APComponent();

	// APComponentLog is not an APComponent subclass, so it carries no APComponent fields.
	@JsonProperty("Log")
	private APComponentLog Log = new APComponentLog();
	
	// Feedback starts active through its own constructor.
	@JsonProperty("Feedback")
	private APComponentFeedback Feedback = new APComponentFeedback();

	/**
	 * @return the ad
	 */
	public APComponent getAd() {
		return Ad;
	}

	/**
	 * @param ad
	 *            the ad to set
	 */
	public void setAd(APComponent ad) {
		this.Ad = ad;
	}

	/**
	 * @return the poll
	 */
	public APComponent getPoll() {
		return Poll;
	}

	/**
	 * @param poll
	 *            the poll to set
	 */
	public void setPoll(APComponent poll) {
		this.Poll = poll;
	}

	/**
	 * @return the location
	 */
	public APComponent getLocation() {
		return Location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(APComponent location) {
		this.Location = location;
	}

	/**
	 * @return the push
	 */
	public APComponent getPush() {
		return Push;
	}

	/**
	 * @param push
	 *            the push to set
	 */
	public void setPush(APComponent push) {
		this.Push = push;
	}

	public APComponentDevice getDevice() {
		return Device;
	}

	public void setDevice(APComponentDevice device) {
		this.Device = device;
	}

	/**
	 * @return the crash
	 */
	public APComponent getCrash() {
		return Crash;
	}

	/**
	 * @param crash
	 *            the crash to set
	 */
	public void setCrash(APComponent crash) {
		this.Crash = crash;
	}

	/**
	 * @return the note
	 */
	public APComponentNote getNote() {
		return Note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(APComponentNote note) {
		this.Note = note;
	}

	/**
	 * @return the stat
	 */
	public APComponent getStat() {
		return Stat;
	}

	/**
	 * @param stat
	 *            the stat to set
	 */
	public void setStat(APComponent stat) {
		this.Stat = stat;
	}

	/**
	 * @return the tuto
	 */
	public APComponent getTuto() {
		return Tuto;
	}

	/**
	 * @param tuto
	 *            the tuto to set
	 */
	public void setTuto(APComponent tuto) {
		this.Tuto = tuto;
	}

	/**
	 * @return the dialog
	 */
	public APComponent getDialog() {
		return Dialog;
	}

	/**
	 * @param dialog
	 *            the dialog to set
	 */
	public void setDialog(APComponent dialog) {
		this.Dialog = dialog;
	}

	public APComponent getNetworkQuality() {
		return NetworkQuality;
	}

	public void setNetworkQuality(APComponent networkQuality) {
		this.NetworkQuality = networkQuality;
	}

	/**
	 * @return the online
	 */
	public APComponent getOnline() {
		return Online;
	}

	/**
	 * @param online
	 *            the online to set
	 */
	public void setOnline(APComponent online) {
		this.Online = online;
	}

	/**
	 * @return the version
	 */
	public APComponent getVersion() {
		return Version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(APComponent version) {
		this.Version = version;
	}

	public APComponentCache getCache() {
		return Cache;
	}

	public void setCache(APComponentCache cache) {
		this.Cache = cache;
	}

	public APComponentFeedback getFeedback() {
		return Feedback;
	}

	public void setFeedback(APComponentFeedback feedback) {
		Feedback = feedback;
	}

	/**
	 * @return the log
	 */
	public APComponentLog getLog() {
		return Log;
	}

	/**
	 * @param log
	 *            the log to set
	 */
	public void setLog(APComponentLog log) {
		this.Log = log;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	// Also collects any key that matches none of the properties above, such as an unlisted
	// component name.
	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
