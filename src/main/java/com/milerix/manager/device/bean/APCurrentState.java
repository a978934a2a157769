/*
 * Jackson bean for a snapshot of the device's changing state: timezone, connectivity, battery,
 * memory and disk levels as strings, and bluetooth and NFC flags. Every modelled field starts null
 * and NON_NULL omits nulls, so only the values a caller set appear in the output. Any other JSON
 * keys go through the any-setter into additionalProperties and are written back at the top level
 * by the any-getter. The Boolean wrappers give three states: true, false, or absent when unknown.
 */
package com.milerix.manager.device.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "timezone",
        "connectivity",
        "battery_level",
        "memory_level",
        "disk_level",
        "bluetooth_active",
        "nfc_active"
})
public class APCurrentState {

    @JsonProperty("timezone")
    private String timezone;
    @JsonProperty("connectivity")
    private APConnectivity connectivity;
    // The levels are kept as strings exactly as set; this class applies no unit or range.
    @JsonProperty("battery_level")
    private String batteryLevel;
    @JsonProperty("memory_level")
    private String memoryLevel;
    @JsonProperty("disk_level")
    private String diskLevel;
    // A null flag is left out of the output, which is distinct from false.
    @JsonProperty("bluetooth_active")
    private Boolean bluetoothActive;
    @JsonProperty("nfc_active")
    private Boolean nfcActive;
    // Keeps keys that are not modelled; it is hidden from normal property mapping so it is not
    // written as a nested "additionalProperties" object.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Device timezone
     */
    @JsonProperty("timezone")
    public String getTimezone() {
        return timezone;
    }

    /**
     *
     * @param timezone
     * Device timezone
     */
    @JsonProperty("timezone")
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @JsonProperty("connectivity")
    public APConnectivity getConnectivity() {
        return connectivity;
    }

    @JsonProperty("connectivity")
    public void setConnectivity(APConnectivity connectivity) {
        this.connectivity = connectivity;
    }

    @JsonProperty("battery_level")
    public String getBatteryLevel() {
        return batteryLevel;
    }

    @JsonProperty("battery_level")
    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @JsonProperty("memory_level")
    public String getMemoryLevel() {
        return memoryLevel;
    }

    @JsonProperty("memory_level")
    public void setMemoryLevel(String memoryLevel) {
        this.memoryLevel = memoryLevel;
    }

    @JsonProperty("disk_level")
    public String getDiskLevel() {
        return diskLevel;
    }

    @JsonProperty("disk_level")
    public void setDiskLevel(String diskLevel) {
        this.diskLevel = diskLevel;
    }

    @JsonProperty("bluetooth_active")
    public Boolean getBluetoothActive() {
        return bluetoothActive;
    }

    @JsonProperty("bluetooth_active")
    public void setBluetoothActive(Boolean bluetoothActive) {
        this.bluetoothActive = bluetoothActive;
    }

    @JsonProperty("nfc_active")
    public Boolean getNfcActive() {
        return nfcActive;
    }

    @JsonProperty("nfc_active")
    public void setNfcActive(Boolean nfcActive) {
        this.nfcActive = nfcActive;
    }

    // Its entries are written as top-level keys next to the modelled ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated name replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
