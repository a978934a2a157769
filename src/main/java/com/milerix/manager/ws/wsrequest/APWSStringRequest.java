package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;

/**
 * Request whose response object is the raw response string.
 */
public class APWSStringRequest extends APWSRequest<String> {

    public APWSStringRequest(APWSManager.HttpMethod method, String action) {
        super(method, action);
        // Set explicitly, since superclass reflection fails for subclasses of this class.
        setResponseObjectClass(String.class);
    }
}
