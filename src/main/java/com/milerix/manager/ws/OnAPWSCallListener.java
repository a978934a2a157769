/*
 * Base for web service request callbacks, typed by the parsed response type T. Only onResponse
 * must be implemented; the other hooks are empty, so subclasses override just what they need, as
 * APTextManager does with doBefore, doAfter and onNoConnection.
 */
package com.milerix.manager.ws;

import com.milerix.manager.ws.wsrequest.APWSRequest;

public abstract class OnAPWSCallListener<T> {


    public void onDownloadProgressChanged(APWSRequest request, long downloadedBytes, long totalToDownloadedBytes) {

    }

    public void onUploadProgressChanged(APWSRequest request, String fileName, long transferedBytes, long totalToTransferedBytes, long fileSize, long filePosition) {

    }

    public void doBefore(APWSRequest request) {

    }

    public void doAfter(APWSRequest request) {

    }

    public abstract void onResponse(APWSRequest request, T response);

    public void onError(APWSRequest request, int errorCode, String errorMessage) {

    }

    public void onCancel() {

    }

    /**
     * APTextManager takes a null localContent or a date of zero or less to mean no cached copy
     * exists.
     */
    public void onNoConnection(APWSRequest request, String localContent, long date) {

    }
}
