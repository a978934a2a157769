package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The rating module, with the texts and launch counts of its prompt.
 */
public class APComponentNote extends APComponent {

	@JsonProperty("conf")
	private APComponentNoteConf conf;

	@JsonProperty("conf")
	public APComponentNoteConf getConf() {
		return conf;
	}
}
