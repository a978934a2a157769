/*
 * getCurrent builds a snapshot in one pass. Fixed build facts fill the fields, and each hardware
 * area is written as key/value entries into the maps of the APComponents object. Values that
 * change over time go into APCurrentState, where numbers are stored as text. The battery,
 * location, Bluetooth and NFC reads are null-checked or wrapped in catches, so that a missing
 * service leaves out only its own entries.
 */
package com.milerix.manager.device.bean;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.milerix.util.APNetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * What the device is (its components) and the state it is in, read from the Android API.
 */
public class APDevice {

    private String manufacturer;
    private String model;
    private String name;
    private String modelVersion;
    /**
     * Created with the object, because getCurrent writes straight into the maps its getters
     * return.
     */
    private APComponents components = new APComponents();
    private APCurrentState currentState = new APCurrentState();

    public static APDevice getCurrent(Context context) {
        APDevice device = new APDevice();
        device.manufacturer = Build.MANUFACTURER;
        device.model = Build.MODEL;
        device.name = Build.DEVICE;
        device.modelVersion = Build.VERSION.RELEASE;
        APComponents components = device.components;
        APCurrentState state = device.currentState;

        // The four build fields are repeated here so that the components map describes the device
        // on its own.
        components.getDevice().put("manufacturer", device.manufacturer);
        components.getDevice().put("model", device.model);
        components.getDevice().put("name", device.name);
        components.getDevice().put("version", device.modelVersion);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are in pixels as the display metrics give them, so width and height follow the
        // current orientation.
        components.getScreen().put("width", metrics.widthPixels);
        components.getScreen().put("height", metrics.heightPixels);
        components.getScreen().put("density", metrics.density);
        components.getScreen().put("dpi", metrics.densityDpi);

        PackageManager pm = context.getPackageManager();
        // These feature checks say whether the hardware exists, not whether the app may use it.
        components.getCamera().get(APComponents.CAMERA_BACK).put("available", pm.hasSystemFeature(PackageManager.FEATURE_CAMERA));
        components.getCamera().get(APComponents.CAMERA_FRONT).put("available", pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            // Every provider the manager knows is listed, enabled or not, each under its own name
            // with its own map.
            for (String provider : lm.getAllProviders()) {
                Map<String, Object> gps = new HashMap<>();
                gps.put("enabled", lm.isProviderEnabled(provider));
                components.getGps().put(provider, gps);
            }
        }

        // Registering a null receiver for this sticky broadcast returns the last battery intent
        // without registering anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            components.getBattery().put("technology", battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            components.getBattery().put("present", battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // The level is scaled to a percentage with integer division, for example level 45 on
            // scale 50 gives 45 * 100 / 50 = 90. A scale of 0 or less is replaced by 100 so the
            // division cannot be by zero.
            state.setBatteryLevel(String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100)));
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memory);
        // The total and available memory are both in bytes.
        components.getMemory().put("total", memory.totalMem);
        state.setMemoryLevel(String.valueOf(memory.availMem));

        // Space is measured on the data partition, in bytes.
        StatFs disk = new StatFs(Environment.getDataDirectory().getPath());
        components.getDisk().put("total", disk.getTotalBytes());
        state.setDiskLevel(String.valueOf(disk.getAvailableBytes()));

        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no Bluetooth hardware, the manager or its adapter can be null, and Bluetooth is
        // then reported as unavailable.
        BluetoothAdapter bluetooth = bm == null ? null : bm.getAdapter();
        components.getBluetooth().put("available", bluetooth != null);
        try {
            // isEnabled can throw SecurityException when the Bluetooth permission is missing; the
            // catch then leaves the active state unset.
            state.setBluetoothActive(bluetooth != null && bluetooth.isEnabled());
        } catch (SecurityException e) {
            // Not allowed to read the state; it stays out of the report.
        }

        NfcAdapter nfc = null;
        try {
            // Any exception from the lookup is treated the same as having no adapter.
            nfc = NfcAdapter.getDefaultAdapter(context);
        } catch (Exception e) {
            // No NFC service.
        }
        components.getNfc().put("available", nfc != null);
        state.setNfcActive(nfc != null && nfc.isEnabled());

        state.setTimezone(TimeZone.getDefault().getID());
        // Pairs the network type name from APNetworkUtils with whether the device is connected.
        state.setConnectivity(new APConnectivity(APNetworkUtils.getSpeedConnection(context), APNetworkUtils.isConnected(context)));
        return device;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public APComponents getComponents() {
        return components;
    }

    public APCurrentState getCurrentState() {
        return currentState;
    }
}
