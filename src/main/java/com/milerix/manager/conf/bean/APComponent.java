package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One module of the online configuration: whether it runs, and after how many seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APComponent {

	@JsonProperty("active")
	private boolean active;

	@JsonProperty("delay")
	private int delay;

	@JsonProperty("active")
	public boolean getActive() {
		return active;
	}

	@JsonProperty("active")
	public void setActive(boolean active) {
		this.active = active;
	}

	@JsonProperty("delay")
	public int getDelay() {
		return delay;
	}
}
