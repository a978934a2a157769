/*
 * Binds a cache component from JSON. The max_age key goes to maxAge, and every other key is kept
 * by the any-setter in additionalProperties and written back by the any-getter, so unknown keys
 * survive a read and write.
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
public class APComponentCache extends APComponent {

	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * Stays -1 when max_age is absent; an explicit JSON null replaces it with null through the
	 * setter.
	 */
	@JsonProperty("max_age")
	private Long maxAge = -1L;


	@JsonProperty("max_age")
	public void setMaxAge(Long maxAge) {
		this.maxAge = maxAge;
	}

	@JsonProperty("max_age")
	public Long getMaxAge() {
		return maxAge;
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
