package com.milerix.manager.device.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The network the device uses when the report is made.
 */
public class APConnectivity {

    /** "none", "wifi", "2g", "3g", "4g", "5g" or another network type name. */
    @JsonProperty("type")
    private String type;

    @JsonProperty("connected")
    private boolean connected;

    public APConnectivity(String type, boolean connected) {
        this.type = type;
        this.connected = connected;
    }
}
