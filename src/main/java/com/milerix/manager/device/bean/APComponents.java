/*
 * Jackson bean that groups device hardware facts into free-form string-keyed maps, one per
 * component, so each serializes as a nested JSON object. Camera and gps are maps of maps. The
 * constructor seeds camera with empty "back" and "front" entries so callers can put values into
 * them without a null check. The listed property order puts screen through nfc first; "device" is
 * not listed, so Jackson writes it after them. Maps replaced by null through a setter are omitted,
 * while empty maps are still written as {}.
 */
package com.milerix.manager.device.bean;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "screen",
        "camera",
        "gps",
        "battery",
        "memory",
        "disk",
        "bluetooth",
        "nfc"
})
public class APComponents {

    public static final String CAMERA_BACK = "back";
    public static final String CAMERA_FRONT = "front";

    @JsonProperty("device")
    private Map<String, Object> device = new HashMap<>();
    @JsonProperty("screen")
    private Map<String, Object> screen = new HashMap<>();
    @JsonProperty("camera")
    private Map<String, Map<String, Object>> camera = new HashMap<>();
    @JsonProperty("gps")
    private Map<String, Map<String, Object>> gps = new HashMap<>();
    @JsonProperty("battery")
    private Map<String, Object> battery = new HashMap<>();
    @JsonProperty("memory")
    private Map<String, Object> memory = new HashMap<>();
    @JsonProperty("disk")
    private Map<String, Object> disk = new HashMap<>();
    @JsonProperty("bluetooth")
    private Map<String, Object> bluetooth = new HashMap<>();
    @JsonProperty("nfc")
    private Map<String, Object> nfc = new HashMap<>();

    public APComponents(){
        // Raw HashMap instances go into the typed camera map; each starts empty.
        camera.put(CAMERA_BACK, new HashMap());
        camera.put(CAMERA_FRONT, new HashMap());
    }

    public Map<String, Object> getDevice() {
        return device;
    }

    public void setDevice(Map<String, Object> device) {
        this.device = device;
    }

    public Map<String, Object> getScreen() {
        return screen;
    }

    public void setScreen(Map<String, Object> screen) {
        this.screen = screen;
    }

    public Map<String, Map<String, Object>> getCamera() {
        return camera;
    }

    // Setters replace the whole map, so setCamera discards the seeded back and front entries.
    public void setCamera(Map<String, Map<String, Object>> camera) {
        this.camera = camera;
    }

    // Unlike camera, gps starts with no inner maps, so callers must add an entry before writing
    // into it.
    public Map<String, Map<String, Object>> getGps() {
        return gps;
    }

    public void setGps(Map<String, Map<String, Object>> gps) {
        this.gps = gps;
    }

    public Map<String, Object> getBattery() {
        return battery;
    }

    public void setBattery(Map<String, Object> battery) {
        this.battery = battery;
    }

    public Map<String, Object> getMemory() {
        return memory;
    }

    public void setMemory(Map<String, Object> memory) {
        this.memory = memory;
    }

    public Map<String, Object>  getDisk() {
        return disk;
    }

    public void setDisk(Map<String, Object> disk) {
        this.disk = disk;
    }

    public Map<String, Object>  getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(Map<String, Object> bluetooth) {
        this.bluetooth = bluetooth;
    }

    public Map<String, Object>  getNfc() {
        return nfc;
    }

    public void setNfc(Map<String, Object> nfc) {
        this.nfc = nfc;
    }

    // Static accessors that return the camera key constants above.
    public static String getCameraBack() {
        return CAMERA_BACK;
    }

    public static String getCameraFront() {
        return CAMERA_FRONT;
    }
}
