/*
 * Holds the server's version check answer as Jackson reads it from JSON: each field maps to one
 * key, unknown keys are dropped, and the getters only return the stored values.
 */
package com.milerix.manager.version.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer to a version check: whether a newer version exists, and how to get it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APVersionBean {

    @JsonProperty("has_newer")
    private boolean hasNewer;

    @JsonProperty("new_version")
    private String newVersion;

    @JsonProperty("url")
    private String url;

    /**
     * Stays true when the JSON has no from_store key, because Jackson then leaves the initial
     * value untouched; an explicit null in the JSON gives null.
     */
    @JsonProperty("from_store")
    private Boolean fromStore = Boolean.TRUE;

    @JsonProperty("message")
    private String message;

    /**
     * False when forced is absent; hasNewer, being a primitive, is false when has_newer is absent.
     */
    @JsonProperty("forced")
    private Boolean forced = Boolean.FALSE;

    public boolean getHasNewer() {
        return hasNewer;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getFromStore() {
        return fromStore;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getForced() {
        return forced;
    }
}
