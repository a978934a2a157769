/*
 * Holds network feedback settings read from the JSON keys duration, frequence, level_bad,
 * level_good, level_best and file. Every field is boxed, so an absent key leaves null instead of
 * zero, and callers must null-check before unboxing.
 */
package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class APComponentFeedbackNetwork {
	
	@JsonProperty("duration")
	private Integer duration;

	@JsonProperty("frequence")
	private Integer frequence;

	@JsonProperty("level_bad")
	private Integer levelBad;
	
	@JsonProperty("level_good")
	private Integer levelGood;
	
	@JsonProperty("level_best")
	private Integer levelBest;
	
	/**
	 * Bound from the key file through the annotated field; the accessors are named getFileURL and
	 * setFileURL but read and write this same field.
	 */
	@JsonProperty("file")
	private String file;

	public String getFileURL() {
		return file;
	}

	public void setFileURL(String file) {
		this.file = file;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Integer getFrequence() {
		return frequence;
	}

	public void setFrequence(Integer frequence) {
		this.frequence = frequence;
	}

	public Integer getLevelBad() {
		return levelBad;
	}

	public void setLevelBad(Integer levelBad) {
		this.levelBad = levelBad;
	}

	public Integer getLevelGood() {
		return levelGood;
	}

	public void setLevelGood(Integer levelGood) {
		this.levelGood = levelGood;
	}

	public Integer getLevelBest() {
		return levelBest;
	}

	public void setLevelBest(Integer levelBest) {
		this.levelBest = levelBest;
	}

	/**
	 * Example: with only duration 5 set, this gives APComponentFeedbackNetwork{duration=5,
	 * frequence=null, levelBad=null, levelGood=null, levelBest=null, file='null'}.
	 */
	@Override
	public String toString() {
		return "APComponentFeedbackNetwork{" +
				"duration=" + duration +
				", frequence=" + frequence +
				", levelBad=" + levelBad +
				", levelGood=" + levelGood +
				", levelBest=" + levelBest +
				", file='" + file + '\'' +
				'}';
	}
}
