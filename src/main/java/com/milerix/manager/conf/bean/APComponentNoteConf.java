/*
 * Holds note prompt settings. No @JsonProperty is used, so JSON keys follow the getter names, such
 * as isActive, urlNoteiOS7 or txtBtnNoterPlusTard, and unknown keys are ignored. Defaults set here
 * stay in place for any key the JSON leaves out.
 */
package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APComponentNoteConf {

	/**
	 * Starts at 0, while firstTime and frequency below start at 1; a JSON null overwrites any of
	 * them with null.
	 */
	private Integer isActive = 0;
	
	private Integer firstTime = 1;

	private Integer frequency = 1;

	/**
	 * All text and link fields start null and stay null when their keys are absent.
	 */
	private String urlNote = null;

	private String urlNoteiOS7 = null;

	private String txtNote = null;

	private String txtBtnNoter = null;

	private String txtBtnNoterJamais = null;

	private String txtBtnNoterPlusTard = null;

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}

	public Integer getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(Integer firstTime) {
		this.firstTime = firstTime;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public String getUrlNote() {
		return urlNote;
	}

	public void setUrlNote(String urlNote) {
		this.urlNote = urlNote;
	}

	public String getUrlNoteiOS7() {
		return urlNoteiOS7;
	}

	public void setUrlNoteiOS7(String urlNoteiOS7) {
		this.urlNoteiOS7 = urlNoteiOS7;
	}

	public String getTxtNote() {
		return txtNote;
	}

	public void setTxtNote(String txtNote) {
		this.txtNote = txtNote;
	}

	public String getTxtBtnNoter() {
		return txtBtnNoter;
	}

	public void setTxtBtnNoter(String txtBtnNoter) {
		this.txtBtnNoter = txtBtnNoter;
	}

	public String getTxtBtnNoterJamais() {
		return txtBtnNoterJamais;
	}

	public void setTxtBtnNoterJamais(String txtBtnNoterJamais) {
		this.txtBtnNoterJamais = txtBtnNoterJamais;
	}

	public String getTxtBtnNoterPlusTard() {
		return txtBtnNoterPlusTard;
	}

	public void setTxtBtnNoterPlusTard(String txtBtnNoterPlusTard) {
		this.txtBtnNoterPlusTard = txtBtnNoterPlusTard;
	}

}
