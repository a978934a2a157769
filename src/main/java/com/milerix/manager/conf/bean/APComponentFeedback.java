/*
 * A feedback component that starts active with a default network settings object, so getNetwork
 * returns non-null unless a setter or JSON replaces it.
 */
package com.milerix.manager.conf.bean;

public class APComponentFeedback extends APComponent {

	public APComponentFeedback() {
		super();
		super.setActive(true);
		this.network = new APComponentFeedbackNetwork();
	}

	private APComponentFeedbackNetwork network;

	public APComponentFeedbackNetwork getNetwork() {
		return network;
	}

	public void setNetwork(APComponentFeedbackNetwork network) {
		this.network = network;
	}

}
