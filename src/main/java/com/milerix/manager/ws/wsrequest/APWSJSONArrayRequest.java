package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;

import org.json.JSONArray;

/**
 * Request whose response object is a JSONArray.
 */
public class APWSJSONArrayRequest extends APWSRequest<JSONArray> {

    public APWSJSONArrayRequest(APWSManager.HttpMethod method, String action) {
        super(method, action);
    }
}
