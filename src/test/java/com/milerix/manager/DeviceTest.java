/*
 * Checks the device report the SDK sends at start: its OS, screen and camera components, time zone
 * and connectivity. It also checks that no advertising-id patch follows when no advertising id can
 * be found.
 */
package com.milerix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.milerix.AppTestBase;
import com.milerix.util.APDeviceUtils;

import org.junit.Test;

import java.util.Map;
import java.util.TimeZone;

public class DeviceTest extends AppTestBase {

    @Test
    public void theServerHoldsTheDeviceReportAndNoGaidWithoutOne() throws Exception {
        startApp();
        String uid = APDeviceUtils.getDeviceUID();
        // The report is awaited until it carries `current_state`, since the checks below read that
        // field.
        waitFor("device report", () -> server.device(uid) != null && server.device(uid).containsKey("current_state"));
        // Play Services is absent here: the lookup finds no advertising id, so no GAID patch goes out.
        long lookedUp = System.currentTimeMillis() + 1000;
        // There is no event to wait for, so the test waits one second of wall time for the lookup
        // before checking the calls.
        waitFor("GAID lookup", () -> System.currentTimeMillis() > lookedUp);
        assertFalse(server.calls().contains("PATCH /v4/sdk/devices/"));

        Map<String, Object> device = server.device(uid);
        assertEquals("android", device.get("os"));
        // The components arrive as a JSON string and are parsed again to be inspected.
        JsonNode components = new ObjectMapper().readTree((String) device.get("components"));
        assertTrue(components.get("screen").get("width").asInt() > 0);
        assertTrue(components.get("camera").has("back"));
        JsonNode state = new ObjectMapper().readTree((String) device.get("current_state"));
        // The reported time zone is the JVM default's id.
        assertEquals(TimeZone.getDefault().getID(), state.get("timezone").asText());
        assertTrue(state.get("connectivity").get("connected").asBoolean());
    }
}
