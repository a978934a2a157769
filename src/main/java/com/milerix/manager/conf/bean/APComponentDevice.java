/*
 * Binds a device component from JSON using the timeout_patch and gaid keys. Other keys are kept in
 * additionalProperties by the any-setter and emitted again by the any-getter, so they are not lost
 * on a round trip.
 */
package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class APComponentDevice extends APComponent {

	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * -1 when the key is absent.
	 */
	@JsonProperty("timeout_patch")
	private Long timeoutPatch = -1L;

	/**
	 * Left null when gaid is absent, and NON_NULL then omits it on output, so callers must handle
	 * null apart from true and false.
	 */
	@JsonProperty("gaid")
	private Boolean gaid;

	@JsonProperty("timeout_patch")
	public void setTimeoutPatch(Long timeoutPatch) {
		this.timeoutPatch = timeoutPatch;
	}

	@JsonProperty("timeout_patch")
	public Long getTimeoutPatch() {
		return timeoutPatch;
	}

	@JsonProperty("gaid")
	public void setGaid(Boolean activeGAID) {
		this.gaid = activeGAID;
	}

	@JsonProperty("gaid")
	public Boolean getGaid() {
		return gaid;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}
}
