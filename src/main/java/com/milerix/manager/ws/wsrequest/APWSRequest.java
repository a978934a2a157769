/*
 * Describes one web-service call and collects what comes back from it. Callers fill ordered maps
 * of headers, query, post and data parameters, a JSON body and file bytes through the add methods.
 * Typed overloads turn numbers into strings and booleans into "1" or "0" before storing them.
 * Cache and request flags, the final URL, body and headers, timings and transfer sizes are only
 * stored here, through setters, for other code to read and write. Response text, its decoded form,
 * the parsed object and the HTTP code are set later, and getCacheKey hashes the method, action and
 * sorted query and post parameters.
 */
package com.milerix.manager.ws.wsrequest;

import android.util.Log;

import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.util.APHashUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implement this class if you need a custom request. It will handle some of the encoding and decoding tasks for you.
 *
 * @param <T> Your custom object.
 */
public abstract class APWSRequest<T> {
    /**
     * Stays null until setResponseObject is called; nothing in this class parses the response into
     * it.
     */
    private T responseObject; // Response object
    /**
     * Filled by the constructor from the subclass's type argument; stays null when that lookup
     * fails, unless setResponseObjectClass sets it.
     */
    private Class<T> responseObjectClass; // Response object class

    private APWSManager.HttpMethod method; // Request method
    private boolean encodeRequest = true; // Auto encode request
    private boolean encodeResponse = true; // Auto decode response
    private LinkedHashMap<String, String> headers; // Headers
    private LinkedHashMap<String, String> getParams; // Get params
    private LinkedHashMap<String, String> postParams; // Post params
    /**
     * Extra key/value pairs kept apart from query and post parameters; filled by the addDataParam
     * overloads and not part of the cache key.
     */
    private LinkedHashMap<String, String> dataParams;
    /**
     * Field names keep insertion order, but the files under one field sit in a HashMap, so their
     * order is not kept.
     */
    private LinkedHashMap<String, HashMap<String, byte[]>> files; // field name -> (file name -> file bytes)
    private String jsonParam; // Json param
    private String action; // Action
    private String tag; // Tag

    private String responseContent; // Response content
    private String responseContentDecode; // Response content after decoding
    /**
     * Read by both getReponseHttpCode and getResponseHttpCode.
     */
    private int reponseHttpCode;
    /**
     * Null until set; getCharset fills in "utf-8" on first read.
     */
    private String charset;

    private boolean acceptParallelRequest; // Allow parallel request or not
    private boolean sendUserToken; // Allow send token automatically or not
    private boolean useLocalCache; // Use cache if available or not
    private boolean useLocalCacheOnError; // Use cache on error or not
    private boolean useLocalCacheIfNoChange; // Should return the cache is there is no new version?
    private long cacheMaxAge; // Cache's max age
    private boolean isRetrievedFromCache; // Is current result is retrieved from the cache?

    private String customDomain;
    private boolean generateCustomKey;
    private OnAPWSCallListener<T> onAPWSCallListener; // Custom listener

    private boolean cancelled;
    private boolean isSdkRequest; // SDK Request

    /**
     * Stored only through setters; this class never measures time itself.
     */
    private long dateStart;
    private long dateEnd;

    /**
     * The final URL, body and headers are set from outside; nothing here builds them from the
     * parameter maps.
     */
    private String finalUrl;
    private String finalBody;
    private LinkedHashMap<String, String> finalHeaders;

    private APWSManager.OutputFormat outputFormat;

    // Upload
    private long toUpload;
    /**
     * Upload and download sizes are plain counters set from outside; nothing here checks them
     * against the size to upload.
     */
    private long sizeUploaded;

    private long sizeDownloaded;

    @SuppressWarnings("unchecked")
    public APWSRequest(APWSManager.HttpMethod method, String action) {
        try {
            // Only the direct superclass's first type argument is read; if the superclass is not a
            // parameterized type, or that argument is not a plain class, the cast throws and the
            // catch below handles it.
            this.responseObjectClass = (Class<T>) ((ParameterizedType) getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[0];
        } catch (Exception e) {
            // The failure is only logged and responseObjectClass stays null, which is why
            // APWSStringRequest sets its class explicitly.
            Log.d("APWSRequest", "unkown type");
        }
        this.method = method;
        this.action = action;
        // Defaults allow parallel requests, leave local caching off with both cache fallbacks on,
        // and do not send the user token.
        acceptParallelRequest = true;
        useLocalCache = false;
        cacheMaxAge = 30;
        useLocalCacheIfNoChange = true;
        useLocalCacheOnError = true;
        isRetrievedFromCache = false;
        sendUserToken = false;
        headers = new LinkedHashMap<>();
        getParams = new LinkedHashMap<>();
        postParams = new LinkedHashMap<>();
        dataParams = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
        this.outputFormat = APWSManager.OutputFormat.JSON;
        // -1 marks that no response code has been recorded yet.
        reponseHttpCode = -1;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * A repeated key replaces the earlier value but keeps its original position, as LinkedHashMap
     * does.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addHeader(String key, int value) {
        addHeader(key, String.valueOf(value));
    }

    public void addHeader(String key, long value) {
        addHeader(key, String.valueOf(value));
    }

    public void addHeader(String key, float value) {
        addHeader(key, String.valueOf(value));
    }

    /**
     * Booleans are sent as "1" or "0"; the same rule holds for query, post and data parameters.
     */
    public void addHeader(String key, boolean value) {
        addHeader(key, value ? String.valueOf(1) : String.valueOf(0));
    }

    public void addGetParam(String key, String value) {
        getParams.put(key, value);
    }

    public void addGetParam(String key, int value) {
        addGetParam(key, String.valueOf(value));
    }

    public void addGetParam(String key, long value) {
        addGetParam(key, String.valueOf(value));
    }

    public void addGetParam(String key, float value) {
        addGetParam(key, String.valueOf(value));
    }

    public void addGetParam(String key, boolean value) {
        addGetParam(key, value ? String.valueOf(1) : String.valueOf(0));
    }

    /**
     * Only the first element's type picks the branch. Each element is stored under key[index], so
     * ids=[5,7] gives ids[0]=5 and ids[1]=7. An empty list, or one whose first element is of
     * another type such as Double, adds nothing.
     */
    public void addGetParam(String key, List<?> list) {
        if (list.size() > 0 && list.get(0) instanceof Boolean) {
            for (int i = 0; i < list.size(); i++) {
                getParams.put(key + "[" + i + "]", (Boolean) list.get(i) ? String.valueOf(1) : String.valueOf(0));
            }
        } else if (list.size() > 0 && (list.get(0) instanceof String || list.get(0) instanceof Integer || list.get(0) instanceof Long || list.get(0) instanceof Float)) {
            for (int i = 0; i < list.size(); i++) {
                getParams.put(key + "[" + i + "]", String.valueOf(list.get(i)));
            }
        }
    }

    public void addPostParam(String key, String value) {
        postParams.put(key, value);
    }

    public void addPostParam(String key, int value) {
        addPostParam(key, String.valueOf(value));
    }

    public void addPostParam(String key, long value) {
        addPostParam(key, String.valueOf(value));
    }

    public void addPostParam(String key, float value) {
        addPostParam(key, String.valueOf(value));
    }

    public void addPostParam(String key, boolean value) {
        addPostParam(key, value ? String.valueOf(1) : String.valueOf(0));
    }

    /**
     * Same expansion as the query-string list overload, but each entry goes through
     * addPostParam(String, String).
     */
    public void addPostParam(String key, List<?> list) {
        if (list.size() > 0 && list.get(0) instanceof Boolean) {
            for (int i = 0; i < list.size(); i++) {
                addPostParam(key + "[" + i + "]", (Boolean) list.get(i) ? String.valueOf(1) : String.valueOf(0));
            }
        } else if (list.size() > 0 && (list.get(0) instanceof String || list.get(0) instanceof Integer || list.get(0) instanceof Long || list.get(0) instanceof Float)) {
            for (int i = 0; i < list.size(); i++) {
                addPostParam(key + "[" + i + "]", String.valueOf(list.get(i)));
            }
        }
    }

    /**
     * Replaces any earlier JSON body rather than appending to it.
     */
    public void addJsonParam(String jsonParam) {
        this.jsonParam = jsonParam;
    }

    public String getJsonParam() {
        return jsonParam;
    }

    public void addFile(String fieldName, String fileName, String filePath) throws IOException {
        addFile(fieldName, fileName, new File(filePath));
    }

    /**
     * The whole file is loaded into memory before it is stored, and try-with-resources closes the
     * file stream even when reading throws.
     */
    public void addFile(String fieldName, String fileName, File file) throws IOException {
        // Create a new byte array the length of the file
        byte[] bytes = new byte[(int) file.length()];
        try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
            // Read data from file
            stream.read(bytes, 0, bytes.length);
        }

        addFile(fieldName, fileName, bytes);
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1. The stream is not closed here,
     * so the caller keeps ownership of it.
     */
    public void addFile(String fieldName, String fileName, InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[2048];
        int len;
        while ((len = inputStream.read(buffer, 0, 2048)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }

        byteArrayOutputStream.flush();
        addFile(fieldName, fileName, byteArrayOutputStream.toByteArray());
    }

    /**
     * Creates the inner map the first time a field name is used, so one field can carry several
     * files. Adding the same field and file name again replaces the earlier bytes.
     */
    public void addFile(String fieldName, String fileName, byte[] bytes) {
        if (!files.containsKey(fieldName))
            files.put(fieldName, new HashMap<String, byte[]>());
        HashMap<String, byte[]> file = files.get(fieldName);
        file.put(fileName, bytes);
    }

    /**
     * Data params use the same string conversion as the other parameter kinds, but they have no
     * list overload.
     */
    public void addDataParam(String key, String value) {
        dataParams.put(key, value);
    }

    public void addDataParam(String key, int value) {
        addDataParam(key, String.valueOf(value));
    }

    public void addDataParam(String key, long value) {
        addDataParam(key, String.valueOf(value));
    }

    public void addDataParam(String key, float value) {
        addDataParam(key, String.valueOf(value));
    }

    public void addDataParam(String key, boolean value) {
        addDataParam(key, value ? String.valueOf(1) : String.valueOf(0));
    }

    public void setAcceptParallelRequest(boolean acceptParallelRequest) {
        this.acceptParallelRequest = acceptParallelRequest;
    }

    public boolean isAcceptParallelRequest() {
        return acceptParallelRequest;
    }

    /**
     * Returns the live map, so changes made through it affect this request.
     */
    public LinkedHashMap<String, HashMap<String, byte[]>> getFiles() {
        return files;
    }

    public APWSManager.HttpMethod getMethod() {
        return method;
    }

    public String getAction() {
        return action;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Stores the given map itself rather than a copy.
     */
    public void setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
    }

    public LinkedHashMap<String, String> getGetParams() {
        return getParams;
    }

    /**
     * A null argument clears the current map instead of storing null, so the add methods keep
     * working. Any other map is stored by reference, not copied.
     */
    public void setGetParams(LinkedHashMap<String, String> getParams) {
        if (getParams == null) {
            this.getParams.clear();
        } else
            this.getParams = getParams;
    }

    /**
     * Same null rule as setGetParams.
     */
    public void setPostParams(LinkedHashMap<String, String> postParams) {
        if (postParams == null)
            this.postParams.clear();
        else
            this.postParams = postParams;
    }

    public LinkedHashMap<String, String> getPostParams() {
        return postParams;
    }

    public void setDataParams(LinkedHashMap<String, String> dataParams) {
        if (dataParams == null)
            this.dataParams.clear();
        else
            this.dataParams = dataParams;
    }

    public LinkedHashMap<String, String> getDataParams() {
        return dataParams;
    }

    public int getReponseHttpCode() {
        return reponseHttpCode;
    }

    public void setReponseHttpCode(int reponseHttpCode) {
        this.reponseHttpCode = reponseHttpCode;
    }

    public Class<T> getResponseObjectClass() {
        return responseObjectClass;
    }

    public void setResponseObjectClass(Class<T> responseObjectClass) {
        this.responseObjectClass = responseObjectClass;
    }

    /**
     * Reads the same field as getReponseHttpCode.
     */
    public int getResponseHttpCode() {
        return reponseHttpCode;
    }

    public String getResponseContent() {
        return responseContent;
    }

    /**
     * Also overwrites the cache flag. Whichever of this, setResponseContentDecode or
     * setIsRetrievedFromCache runs last decides isRetrievedFromCache.
     */
    public void setResponseContent(String responseContent, boolean isRetrievedFromCache) {
        this.responseContent = responseContent;
        this.isRetrievedFromCache = isRetrievedFromCache;
    }

    public String getResponseContentDecode() {
        return responseContentDecode;
    }

    public void setResponseContentDecode(String responseContentDecode, boolean isRetrievedFromCache) {
        this.responseContentDecode = responseContentDecode;
        this.isRetrievedFromCache = isRetrievedFromCache;
    }

    public void setResponseObject(T responseObject) {
        this.responseObject = responseObject;
    }

    public T getResponseObject() {
        return responseObject;
    }

    /**
     * Stores "utf-8" when no charset was set. The stored value keeps its case, but the returned
     * one is lower-cased, so "UTF-8" comes back as "utf-8".
     */
    public String getCharset() {
        if (charset == null)
            setCharset("utf-8");
        return charset.toLowerCase();
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setCustomDomain(String customDomain) {
        this.customDomain = customDomain;
    }

    public String getCustomDomain() {
        return customDomain;
    }

    public void setGenerateCustomKey(boolean generateCustomKey) {
        this.generateCustomKey = generateCustomKey;
    }

    public boolean isGenerateCustomKey() {
        return generateCustomKey;
    }

    public OnAPWSCallListener<T> getOnAPWSCallListener() {
        return onAPWSCallListener;
    }

    public void setOnAPWSCallListener(OnAPWSCallListener<T> onAPWSCallListener) {
        this.onAPWSCallListener = onAPWSCallListener;
    }

    public boolean isSdkRequest() {
        return isSdkRequest;
    }

    /**
     * Hashes the UTF-8 bytes of the raw response content, not the decoded content; null is
     * returned if the UTF-8 encoding is reported missing.
     */
    public String getResponseMD5Hash() {
        try {
            return APHashUtil.encryptToMd5(responseContent.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        return null;
    }

    public boolean isEncodeRequest() {
        return encodeRequest;
    }

    public void setEncodeRequest(boolean encodeRequest) {
        this.encodeRequest = encodeRequest;
    }

    public boolean isEncodeResponse() {
        return encodeResponse;
    }

    public void setEncodeResponse(boolean encodeResponse) {
        this.encodeResponse = encodeResponse;
    }

    public void setIsSdkRequest(boolean isSdkRequest) {
        this.isSdkRequest = isSdkRequest;
    }

    public boolean isUseLocalCache() {
        return useLocalCache;
    }

    public void setUseLocalCache(boolean useLocalCache) {
        this.useLocalCache = useLocalCache;
    }

    public boolean isUseLocalCacheOnError() {
        return useLocalCacheOnError;
    }

    public void setUseLocalOnError(boolean useLocalCacheOnError) {
        this.useLocalCacheOnError = useLocalCacheOnError;
    }

    public long getCacheMaxAge() {
        return cacheMaxAge;
    }

    public void setCacheMaxAge(long cacheMaxAge) {
        this.cacheMaxAge = cacheMaxAge;
    }

    public boolean isUseLocalCacheIfNoChange() {
        return useLocalCacheIfNoChange;
    }

    public void setUseLocalIfNoChange(boolean useLocalCacheIfNoChange) {
        this.useLocalCacheIfNoChange = useLocalCacheIfNoChange;
    }

    public boolean isRetrievedFromCache() {
        return isRetrievedFromCache;
    }

    public void setIsRetrievedFromCache(boolean isRetrievedFromCache) {
        this.isRetrievedFromCache = isRetrievedFromCache;
    }

    public boolean isSendUserToken() {
        return sendUserToken;
    }

    public void setSendUserToken(boolean sendUserToken) {
        this.sendUserToken = sendUserToken;
    }

    /**
     * Builds a text key and returns its MD5. For a method whose string form is GET, action users
     * and query params b=2 then a=1, the text is "/method:GETaction:users/get:a=1&b=2/post:".
     * Headers, data params, the JSON body and files are left out, so requests that differ only
     * there share a key.
     */
    public String getCacheKey() {
        String key = "";
        TreeMap<String, String> get;
        TreeMap<String, String> post;

        key += "/method:";
        key += getMethod();
        key += "action:";
        key += getAction();
        key += "/get:";
        // Copying into a TreeMap sorts parameters by key, so the order in which they were added
        // does not change the key.
        get = new TreeMap<>(getGetParams());
        key += buildQueryString(get);
        key += "/post:";
        post = new TreeMap<>(getPostParams());
        key += buildQueryString(post);

        return APHashUtil.encryptToMd5(key.getBytes());
    }

    /**
     * Joins entries with '&' as form-encoded key=value pairs via URLEncoder, so spaces become '+'.
     * An entry with a null value contributes only its encoded key, with no '='. If UTF-8 is
     * reported unsupported, raw text is appended instead.
     */
    private final String buildQueryString(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (encodedParams.length() > 0)
                encodedParams.append('&');
            final String key = e.getKey();
            final String value = e.getValue();
            if (key != null && value != null) {
                try {
                    encodedParams.append(URLEncoder.encode(e.getKey(), "UTF-8"));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException uee) {
                    encodedParams.append(e.getKey());
                    encodedParams.append('=');
                    encodedParams.append(e.getValue());
                }

            } else if (key != null) {
                try {
                    encodedParams.append(URLEncoder.encode(e.getKey(), "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    encodedParams.append(e.getKey());
                    encodedParams.append('=');
                    encodedParams.append(e.getValue());
                }
            }
        }
        return encodedParams.toString();
    }

    /**
     * Only records the flag for isCancelled to read back; this class takes no other action on it.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getFinalBody() {
        return finalBody;
    }

    public void setFinalBody(String finalBody) {
        this.finalBody = finalBody;
    }

    public LinkedHashMap<String, String> getFinalHeaders() {
        return finalHeaders;
    }

    public void setOutputFormat(APWSManager.OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public APWSManager.OutputFormat getOutputFormat() {
        return this.outputFormat;
    }

    public void setFinalHeaders(LinkedHashMap<String, String> finalHeaders) {
        this.finalHeaders = finalHeaders;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public String toString() {
        // Formats as the method constant's name, " - " and the action.
        return getMethod().name() + " - " + getAction();
    }

    public void setSizeToUpload(long size) {
        toUpload = size;
    }

    public long getSizeToUpload() {
        return toUpload;
    }

    public void setSizeUploaded(long sizeUploaded) {
        this.sizeUploaded = sizeUploaded;
    }

    public long getSizeUploaded() {
        return sizeUploaded;
    }

    public long getSizeDownloaded() {
        return sizeDownloaded;
    }

    public void setSizeDownloaded(long sizeDownloaded) {
        this.sizeDownloaded = sizeDownloaded;
    }

    /**
     * @deprecated Has no effect.
     */
    @Deprecated
    public void setUseCache(boolean useCache) {

    }

    /**
     * @deprecated Always returns false.
     */
    @Deprecated
    public boolean shouldUseCache() {
        return false;
    }
}
