/*
 * Runs each web service call along one path: doRequest drops cancelled or duplicate requests and
 * answers from the connectivity check or a fresh local cache, otherwise send builds headers,
 * payload, URL and body and queues a Volley request. Volley's callbacks pass through received,
 * then succeeded or failed, which call ended to unregister and log the call and answer to convert
 * the content for the listener. The queue, the pending list and the per-cache-key content, hash
 * and timestamp in preferences are shared by every call, and listener callbacks reach the main
 * thread through mainHandler or Volley's default delivery.
 */
package com.milerix.manager.ws;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.milerix.APConst;
import com.milerix.MileRixManager;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.feedback.home.APAPIData;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.APDeviceUtils;
import com.milerix.util.APHashUtil;
import com.milerix.util.APNetworkUtils;
import com.milerix.util.APPrefUtils;
import com.milerix.util.security.AESCrypt;
import com.milerix.util.security.APJWTUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends every APWSRequest through Volley and hands the answer to its listener on the main thread.
 * <p>
 * Protocol: the URL is the host, the action and the GET parameters. The caller is named by the
 * X-AP-Key, X-AP-DeviceUID and X-AP-Platform headers (X-AP-Token with the user token). The
 * payload (JSON of the POST and data parameters, or the JSON parameter) is the body, or the
 * "payload" query parameter for GET and DELETE; files go as multipart parts beside a "payload"
 * part. An encoded request sends its payload as a signed JWT encrypted with AESCrypt and the IV in
 * X-AP-Secret; the answer comes back encrypted with its own IV in X-AP-Secret.
 */
public class APWSManager {

    private static final String TAG = "APWSManager";
    /**
     * Number of entries kept in the last-requests stack written by ended.
     */
    private static final int STACK_SIZE = 10;
    /**
     * Socket timeout per attempt; send sets zero retries, so a call fails after one timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Maps each SDK method to the Volley method code used when the request is built.
     */
    public enum HttpMethod {
        GET(Request.Method.GET), POST(Request.Method.POST), PUT(Request.Method.PUT),
        // PATCH goes as a POST that names it in X-HTTP-Method-Override: not every HttpURLConnection
        // knows PATCH.
        PATCH(Request.Method.POST), DELETE(Request.Method.DELETE);

        private final int volleyMethod;

        HttpMethod(int volleyMethod) {
            this.volleyMethod = volleyMethod;
        }
    }

    public enum OutputFormat {
        JSON
    }

    /**
     * Built on first use by getQueue and shared by every request, so cancelAll reaches all of
     * them.
     */
    private static RequestQueue queue;
    /**
     * Requests between doRequest and finish, guarded by synchronizing on the list itself; used to
     * drop duplicates and by cancelAll.
     */
    private static final List<APWSRequest> pending = new ArrayList<>();
    /**
     * Used to hand offline, cached and exception outcomes to the listener on the main thread,
     * where Volley also delivers network answers.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so concurrent first calls cannot build and start two queues. Volley's own cache
     * is replaced by NoCache because caching is done in preferences by cache key.
     */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    @SuppressWarnings("unchecked")
    public static void doRequest(final APWSRequest request) {
        final OnAPWSCallListener listener = request.getOnAPWSCallListener();
        // A request already cancelled gets only onCancel, with neither doBefore nor doAfter.
        if (request.isCancelled()) {
            if (listener != null) listener.onCancel();
            return;
        }
        final String cacheKey = request.getCacheKey();
        synchronized (pending) {
            // The new request's own flag decides: when it does not accept parallel calls and any
            // pending request has the same cache key, it is dropped with no listener callback at
            // all.
            if (!request.isAcceptParallelRequest()) {
                for (APWSRequest running : pending) {
                    if (running.getCacheKey().equals(cacheKey)) return;
                }
            }
            // Added before any outcome; each later path, including the posted ones, calls finish
            // to take it out again.
            pending.add(request);
        }
        if (listener != null) listener.doBefore(request);

        Context context = MileRixManager.getInstance().getApplication();
        // Read before the connectivity check so the offline path can pass them on; a key never
        // stored gives null content and a timestamp of 0.
        final String cached = APPrefUtils.readString(APConst.PREFS_WS_LOCAL_CACHE_CONTENT + cacheKey, null);
        final long cachedAt = APPrefUtils.readLong(APConst.PREFS_WS_LOCAL_CACHE_TIMESTAMP + cacheKey, 0);
        // Offline: the listener receives whatever is cached, possibly null, and its timestamp, and
        // no ended call is made, so no duration or stack entry is recorded.
        if (!APNetworkUtils.isConnected(context)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(request);
                    if (listener != null) {
                        listener.onNoConnection(request, cached, cachedAt);
                        listener.doAfter(request);
                    }
                }
            });
            return;
        }
        // Age is in milliseconds and the max age in seconds. Example: stored 30 s ago with max age
        // 60 gives 30000 < 60000, so the content is answered with fromCache true and no network
        // call or stack entry.
        if (request.isUseLocalCache() && cached != null
                && System.currentTimeMillis() - cachedAt < request.getCacheMaxAge() * 1000) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(request);
                    answer(request, cached, true);
                }
            });
            return;
        }

        // Anything thrown while building the call, such as during encryption or encoding, is
        // reported as a failure with code -1, which failed does not store as the HTTP code.
        try {
            send(request, cacheKey);
        } catch (Exception e) {
            APLog.printError(TAG, e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    failed(request, cacheKey, -1, e.getMessage());
                }
            });
        }
    }

    private static void send(final APWSRequest request, final String cacheKey) throws Exception {
        APLocalConfiguration conf = MileRixManager.getInstance().getLocalConfiguration();
        // One AESCrypt per encoded request: its IV goes out in X-AP-Secret and the same instance
        // decrypts the answer in readContent.
        final AESCrypt crypt = request.isEncodeRequest() ? new AESCrypt(conf) : null;

        // The caller's headers are copied first, so the SDK headers put after them replace any
        // caller value with the same name.
        final LinkedHashMap<String, String> headers = new LinkedHashMap<>(request.getHeaders());
        headers.put("X-AP-Key", conf.getAppKey());
        headers.put("X-AP-DeviceUID", APDeviceUtils.getDeviceUID());
        headers.put("X-AP-Platform", APConst.SDK_PLATFORM);
        if (request.getMethod() == HttpMethod.PATCH)
            headers.put("X-HTTP-Method-Override", "PATCH");
        if (request.isSendUserToken() && conf.getUserToken() != null)
            headers.put("X-AP-Token", conf.getUserToken());

        // A JSON parameter wins over the maps; otherwise POST and data parameters merge into one
        // object, data parameters last, so a key in both takes the data value.
        String payload = request.getJsonParam();
        if (payload == null && (request.getPostParams().size() > 0 || request.getDataParams().size() > 0)) {
            JSONObject json = new JSONObject();
            for (Object e : request.getPostParams().entrySet())
                json.put((String) ((Map.Entry) e).getKey(), ((Map.Entry) e).getValue());
            for (Object e : request.getDataParams().entrySet())
                json.put((String) ((Map.Entry) e).getKey(), ((Map.Entry) e).getValue());
            payload = json.toString();
        }
        if (payload != null && crypt != null) {
            payload = new APJWTUtils(crypt).encodeJWT(payload);
        }
        // Sent even when there is no payload, since the answer of an encoded request is encrypted
        // either way.
        if (crypt != null)
            headers.put("X-AP-Secret", crypt.getIV());

        LinkedHashMap<String, String> query = new LinkedHashMap<>(request.getGetParams());
        // GET and DELETE carry no body, so their payload, already JWT-encoded when encryption is
        // on, becomes the "payload" query parameter.
        boolean bodyless = request.getMethod() == HttpMethod.GET || request.getMethod() == HttpMethod.DELETE;
        if (bodyless && payload != null)
            query.put("payload", payload);
        final String url = buildUrl(request, query);

        byte[] body = null;
        String contentType = "text/plain; charset=utf-8";
        // Files switch the body to multipart with the payload as its own part; otherwise a payload
        // is sent as raw UTF-8 text, and a bodyless method sends no body.
        if (request.getFiles().size() > 0) {
            // The boundary comes from the clock, so it changes with each call.
            String boundary = "APWS" + System.currentTimeMillis();
            contentType = "multipart/form-data; boundary=" + boundary;
            body = multipart(boundary, payload, request.getFiles());
        } else if (!bodyless && payload != null) {
            body = payload.getBytes(StandardCharsets.UTF_8);
        }
        final byte[] finalBody = body;
        final String finalContentType = contentType;

        // Recorded on the request so the exact call and its upload size in bytes can be inspected
        // later.
        request.setFinalUrl(url);
        request.setFinalHeaders(headers);
        request.setFinalBody(body == null ? null : new String(body, StandardCharsets.UTF_8));
        request.setSizeToUpload(body == null ? 0 : body.length);
        request.setDateStart(System.currentTimeMillis());

        // Starts from the code already stored on the request; when Volley has a response, its
        // status and its body, decrypted if possible, replace the code and the error's text.
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = request.getReponseHttpCode();
                String message = error.toString();
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                    message = readContent(error.networkResponse, crypt, request);
                }
                failed(request, cacheKey, code, message);
            }
        };

        Request<?> volleyRequest;
        // For a JSONObject response the parsed object is turned back into text for succeeded, and
        // answer parses that text again.
        if (request.getResponseObjectClass() == JSONObject.class) {
            volleyRequest = new CryptJsonObjectRequest(request.getMethod().volleyMethod, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            succeeded(request, cacheKey, response.toString());
                        }
                    }, onError, crypt, request) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    return finalBody;
                }

                @Override
                public String getBodyContentType() {
                    return finalContentType;
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Records the raw answer before the parent class parses it, so size and status
                    // are kept even if parsing fails.
                    received(request, response);
                    return super.parseNetworkResponse(response);
                }
            };
        } else {
            volleyRequest = new Request<String>(request.getMethod().volleyMethod, url, onError) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    return finalBody;
                }

                @Override
                public String getBodyContentType() {
                    return finalContentType;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    received(request, response);
                    // Runs on a network thread: the text is read, and decrypted when possible,
                    // there, and only deliverResponse hands it on.
                    return Response.success(readContent(response, crypt, request), HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                protected void deliverResponse(String response) {
                    succeeded(request, cacheKey, response);
                }
            };
        }
        // No Volley caching, the 15 s timeout with no retry and a backoff multiplier of 1; the tag
        // links the Volley request to the SDK request.
        volleyRequest.setShouldCache(false);
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        volleyRequest.setTag(request);
        getQueue().add(volleyRequest);
    }

    private static String buildUrl(APWSRequest request, Map<String, String> query) throws UnsupportedEncodingException {
        APLocalConfiguration conf = MileRixManager.getInstance().getLocalConfiguration();
        String host = request.getCustomDomain();
        if (host == null)
            host = request.isSdkRequest() ? conf.getSpecificHostForSDKRequests() : conf.getSpecificHostForRequests();
        if (host == null) {
            return APBaseUrl.getBaseUrlWithCustomDomain(request.isSdkRequest() ? APBaseUrl.getSDKDomaine() : APBaseUrl.getDefaultDomain(),
                    request.getAction(), query, null);
        }
        StringBuilder url = new StringBuilder(host).append(request.getAction());
        char separator = '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            separator = '&';
        }
        return url.toString();
    }

    /**
     * Writes the payload part first, then one part per file under its field name with the file's
     * key as filename; a field with two files yields two parts with the same name, and the closing
     * boundary ends the body.
     */
    private static byte[] multipart(String boundary, String payload, LinkedHashMap<String, HashMap<String, byte[]>> files) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (payload != null) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"payload\"\r\n\r\n" + payload + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, HashMap<String, byte[]>> field : files.entrySet()) {
            for (Map.Entry<String, byte[]> file : field.getValue().entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"; filename=\"" + file.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(file.getValue());
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** Called on a Volley thread with the raw answer. */
    private static void received(APWSRequest request, NetworkResponse response) {
        // Stores the raw, possibly encrypted text with a false flag; the decoded text is stored
        // later by answer.
        request.setReponseHttpCode(response.statusCode);
        request.setSizeDownloaded(response.data == null ? 0 : response.data.length);
        request.setResponseContent(response.data == null ? null : new String(response.data, StandardCharsets.UTF_8), false);
    }

    /** The answer's text, decrypted when the request was encoded and the server sent an IV. */
    private static String readContent(NetworkResponse response, AESCrypt crypt, APWSRequest request) {
        String raw = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
        // Decryption is tried only for an encoded request whose answer carries an IV; a decryption
        // error is logged and the raw text is returned instead.
        if (crypt == null || response.headers == null || response.headers.get("X-AP-Secret") == null)
            return raw;
        try {
            return crypt.decrypt(response, request);
        } catch (Exception e) {
            APLog.printError(TAG, e);
            return raw;
        }
    }

    private static void succeeded(APWSRequest request, String cacheKey, String content) {
        // Unregisters the request and logs its timing before any cache or listener work.
        ended(request);
        // Compared with the hash stored by the previous success, before it is overwritten: the
        // same content as last time gives true, passed to answer as the fromCache flag.
        boolean unchanged = request.isUseLocalCacheIfNoChange() && APHashUtil.encryptToMd5(content.getBytes(StandardCharsets.UTF_8))
                .equals(APPrefUtils.readString(APConst.PREFS_WS_LOCAL_CACHE_CONTENT_MD5 + cacheKey, null));
        // Any of the three cache options stores content, hash and time, which the cache checks in
        // doRequest and failed read back.
        if (request.isUseLocalCache() || request.isUseLocalCacheOnError() || request.isUseLocalCacheIfNoChange()) {
            APPrefUtils.writeString(APConst.PREFS_WS_LOCAL_CACHE_CONTENT + cacheKey, content);
            APPrefUtils.writeString(APConst.PREFS_WS_LOCAL_CACHE_CONTENT_MD5 + cacheKey,
                    APHashUtil.encryptToMd5(content.getBytes(StandardCharsets.UTF_8)));
            APPrefUtils.writeLong(APConst.PREFS_WS_LOCAL_CACHE_TIMESTAMP + cacheKey, System.currentTimeMillis());
        }
        answer(request, content, unchanged);
    }

    @SuppressWarnings("unchecked")
    private static void failed(APWSRequest request, String cacheKey, int code, String message) {
        // Only positive codes are stored, so -1 from an exception keeps the code already on the
        // request.
        if (code > 0)
            request.setReponseHttpCode(code);
        ended(request);
        String cached = APPrefUtils.readString(APConst.PREFS_WS_LOCAL_CACHE_CONTENT + cacheKey, null);
        // With the on-error option and any stored content, whatever its age, the failure is
        // answered as a success with fromCache true and onError is not called.
        if (request.isUseLocalCacheOnError() && cached != null) {
            answer(request, cached, true);
            return;
        }
        OnAPWSCallListener listener = request.getOnAPWSCallListener();
        if (listener != null) {
            listener.onError(request, code, message);
            listener.doAfter(request);
        }
    }

    /** Gives the content to the listener as the request's response type. */
    @SuppressWarnings("unchecked")
    private static void answer(APWSRequest request, String content, boolean fromCache) {
        OnAPWSCallListener listener = request.getOnAPWSCallListener();
        request.setResponseContentDecode(content, fromCache);
        Object value;
        try {
            Class<?> type = request.getResponseObjectClass();
            if (type == null || type == String.class)
                value = content;
            else if (type == JSONObject.class)
                value = new JSONObject(content);
            else if (type == JSONArray.class)
                value = new JSONArray(content);
            else
                value = new ObjectMapper().readValue(content, type);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(request, request.getReponseHttpCode(), e.getMessage());
                listener.doAfter(request);
            }
            return;
        }
        // Each path that reaches the listener ends with doAfter, after onResponse or onError.
        request.setResponseObject(value);
        if (listener != null) {
            listener.onResponse(request, value);
            listener.doAfter(request);
        }
    }

    /** Records the end of a network call: its time, and its line in the last-requests stack. */
    private static void ended(APWSRequest request) {
        finish(request);
        request.setDateEnd(System.currentTimeMillis());
        long duration = request.getDateEnd() - request.getDateStart();
        // Duration in milliseconds from setDateStart in send to now.
        APAPIData.getInstance().setTimeResponseWS(duration);
        try {
            JSONArray stack = new JSONArray(getStackJSON());
            JSONObject line = new JSONObject();
            line.put("method", request.getMethod().name());
            line.put("action", request.getAction());
            line.put("code", request.getReponseHttpCode());
            line.put("duration", duration);
            stack.put(line);
            JSONArray last = new JSONArray();
            // Keeps only the newest STACK_SIZE entries: with 10 stored, the 11th makes a length of
            // 11 and copying starts at index 1. A JSON error is logged and leaves the stored stack
            // unchanged.
            for (int i = Math.max(0, stack.length() - STACK_SIZE); i < stack.length(); i++)
                last.put(stack.get(i));
            APPrefUtils.writeString(APConst.PREFS_LAST_REQUEST, last.toString());
        } catch (Exception e) {
            APLog.printError(TAG, e);
        }
    }

    private static void finish(APWSRequest request) {
        synchronized (pending) {
            pending.remove(request);
        }
    }

    /**
     * Cancels every request not answered yet; their listeners hear onCancel.
     */
    public static void cancelAll() {
        List<APWSRequest> cancelled;
        synchronized (pending) {
            cancelled = new ArrayList<>(pending);
            pending.clear();
        }
        getQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        for (APWSRequest request : cancelled) {
            request.setCancelled(true);
            if (request.getOnAPWSCallListener() != null)
                request.getOnAPWSCallListener().onCancel();
        }
    }

    /**
     * @return the last requests (method, action, code, duration in ms) as a JSON array.
     */
    public static String getStackJSON() {
        // Gives "[]" when nothing has been stored yet.
        return APPrefUtils.readString(APConst.PREFS_LAST_REQUEST, "[]");
    }
}
