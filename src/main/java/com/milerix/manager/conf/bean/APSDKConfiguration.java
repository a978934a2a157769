/*
 * Holds the SDK configuration document as Jackson maps it. The "conf" key binds to an
 * APOnlineConfiguration, and every other top-level key is kept in a map by the any-setter and
 * written back at the top level by the any-getter, so a read-then-write round trip keeps keys this
 * class does not model. Null properties are left out when writing.
 */
package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(value = {
        "conf"
})
public class APSDKConfiguration {

    // Filled through setAdditionalProperty with every key except "conf"; a repeated key replaces
    // the earlier value.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Starts as an empty instance so getConf works before any JSON is read; after setConf(null)
    // the key is omitted on output.
    @JsonProperty("conf")
    private APOnlineConfiguration conf = new APOnlineConfiguration();

    /**
     * Online Configuration (Components / Lang / ...)
     */
    @JsonProperty("conf")
    public APOnlineConfiguration getConf() {
        return conf;
    }

    /**
     * @param conf
     * Online Configuration (Components / Lang / ...)
     */
    @JsonProperty("conf")
    public void setConf(APOnlineConfiguration conf) {
        this.conf = conf;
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
