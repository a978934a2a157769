/*
 * Holds logging settings: a top-level active flag and stream_url, plus three blocks under sdk, app
 * and ws. Each block type has the same four keys, active, display, level and stream, and its own
 * toString label. The outer class exposes getters only, so JSON fills its fields through the
 * @JsonProperty annotations on the private fields.
 */
package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class APComponentLog {

	/**
	 * Block read from the sdk key; its primitive flags read false when their keys are missing.
	 */
	public class StreamSDKLog {

		@JsonProperty("active")
		private boolean active;
		
		@JsonProperty("display") 
		private boolean display;
		
		/**
		 * Free text with no checked values; null when the level key is absent.
		 */
		@JsonProperty("level")
		private String level;
		
		@JsonProperty("stream")
		private boolean stream;

		public void setStream(boolean stream) {
			this.stream = stream;
		}

		public boolean isStream() {
			return stream;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getLevel() {
			return level;
		}

		public void setDisplay(boolean display) {
			this.display = display;
		}

		public boolean isDisplay() {
			return display;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public boolean isActive() {
			return active;
		}

		/**
		 * Example: stream true, level null, display false, active true gives Sdk{stream =
		 * 'true',level = 'null',display = 'false',active = 'true'}.
		 */
		@Override
		public String toString() {
			return "Sdk{" + 
					"stream = '" + stream + '\'' + 
					",level = '" + level + '\'' + 
					",display = '" + display + '\'' + 
					",active = '" + active + '\'' + 
					"}";
		}
	}

	/**
	 * Block read from the ws key, with the same shape and defaults as the sdk block.
	 */
	public class StreamWSLog {

		@JsonProperty("active")
		private boolean active;
		
		@JsonProperty("display")
		private boolean display;
		
		@JsonProperty("level")
		private String level;
		
		@JsonProperty("stream")
		private boolean stream;

		public void setStream(boolean stream) {
			this.stream = stream;
		}

		public boolean isStream() {
			return stream;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getLevel() {
			return level;
		}

		public void setDisplay(boolean display) {
			this.display = display;
		}

		public boolean isDisplay() {
			return display;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public boolean isActive() {
			return active;
		}

		@Override
		public String toString() {
			return "Ws{" + 
					"stream = '" + stream + '\'' + ",level = '" + level + '\'' + 
					",display = '" + display + '\'' + ",active = '" + active + '\'' + 
					"}";
		}
	}
	
	/**
	 * Each block is null when its key is missing, and getSdk, getApp and getWs return that null as
	 * is.
	 */
	@JsonProperty("sdk")
	private StreamSDKLog sdk;
	
	@JsonProperty("app")
	private StreamAppLog app;
	
	@JsonProperty("ws")
	private StreamWSLog ws;
	
	/**
	 * False when the key is absent, as for any primitive boolean.
	 */
	@JsonProperty("active")
	private boolean active;
	
	@JsonProperty("stream_url")
	private String streamUrl;
	
	public StreamAppLog getApp() {
		return app;
	}

	public boolean isActive() {
		return active;
	}

	public StreamSDKLog getSdk() {
		return sdk;
	}

	public StreamWSLog getWs() {
		return ws;
	}

	public String getStreamUrl() {
		return streamUrl;
	}
	
	/**
	 * Nested blocks are embedded through their own toString, so a missing block shows as 'null',
	 * for example ,sdk = 'null'.
	 */
	@Override
	public String toString() {
		return "APComponentLog{" + 
				"app = '" + app + '\'' +
				",active = '" + active + '\'' +
				",sdk = '" + sdk + '\'' +
				",ws = '" + ws + '\'' +
				",stream_url = '" + streamUrl + '\'' + 
				"}";
	}

	/**
	 * Block read from the app key, with the same four keys and the same false and null defaults.
	 */
	public class StreamAppLog {

		@JsonProperty("active")
		private boolean active;
		
		@JsonProperty("display")
		private boolean display;
		
		@JsonProperty("level")
		private String level;
		
		@JsonProperty("stream")
		private boolean stream;

		public void setStream(boolean stream) {
			this.stream = stream;
		}

		public boolean isStream() {
			return stream;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getLevel() {
			return level;
		}

		public void setDisplay(boolean display) {
			this.display = display;
		}

		public boolean isDisplay() {
			return display;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public boolean isActive() {
			return active;
		}

		@Override
		public String toString() {
			return "App{" + 
					"stream = '" + stream + '\'' + 
					",level = '" + level + '\'' + 
					",display = '" + display + '\'' + 
					",active = '" + active + '\'' + 
					"}";
		}
	}
}
