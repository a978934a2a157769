package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;

/**
 * Request whose response is turned into an object of the given class: a String, a JSONObject, a
 * JSONArray, or any other class read with Jackson.
 */
public class APWSObjectRequest<T> extends APWSRequest<T> {

    public APWSObjectRequest(APWSManager.HttpMethod method, String action, Class<T> responseClass) {
        super(method, action);
        setResponseObjectClass(responseClass);
    }
}
