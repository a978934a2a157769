package com.milerix.albuz.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the server's list of nozzle databases: where the current one is downloaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BDDVersion {

    private String url_bdd;

    public String getUrl_bdd() {
        return url_bdd;
    }

    public void setUrl_bdd(String url_bdd) {
        this.url_bdd = url_bdd;
    }
}
