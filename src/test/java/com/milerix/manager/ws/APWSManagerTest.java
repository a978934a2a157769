/*
 * Sends real requests through APWSManager to the test server and records what reaches the
 * listener. One test covers each answer type (text, JSON object, JSON array and the SDK
 * configuration bean) together with encryption of SDK requests. The others cover decryption with a
 * per-request key, error codes and the call stack, the offline fallback to a cached answer, the
 * local cache and cancelAll. Every test but the decryption one relies on a listener's doAfter
 * being called to know a request has finished.
 */
package com.milerix.manager.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.milerix.AppTestBase;
import com.milerix.MileRixSDK;
import com.milerix.manager.conf.bean.APSDKConfiguration;
import com.milerix.manager.ws.wsrequest.APWSJSONArrayRequest;
import com.milerix.manager.ws.wsrequest.APWSObjectRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.security.AESCrypt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class APWSManagerTest extends AppTestBase {

    /** What the listener heard. */
    static class Heard<T> extends OnAPWSCallListener<T> {
        T response;
        int errorCode;
        String errorMessage;
        String offlineContent;
        long offlineDate;
        boolean done;
        boolean cancelled;

        @Override
        public void onResponse(APWSRequest request, T response) {
            this.response = response;
        }

        @Override
        public void onError(APWSRequest request, int code, String message) {
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void onNoConnection(APWSRequest request, String content, long date) {
            offlineContent = content;
            offlineDate = date;
        }

        @Override
        public void doAfter(APWSRequest request) {
            done = true;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }

    /**
     * Attaches a fresh listener, starts the request and waits until doAfter has run, so the result
     * fields are settled when it returns.
     */
    private static <T> Heard<T> send(APWSRequest<T> request) {
        Heard<T> heard = new Heard<>();
        request.setOnAPWSCallListener(heard);
        APWSManager.doRequest(request);
        waitFor(request.toString(), () -> heard.done);
        return heard;
    }

    @Test
    public void eachAnswerKindRoundTripsEncrypted() throws Exception {
        APWSStringRequest text = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/location/");
        // An SDK request is encrypted. The server must still see latitude 49.25, yet the final
        // body must not contain that text, a secret header must be added, and the raw response
        // must differ from the decoded "true".
        text.setIsSdkRequest(true);
        text.addPostParam("latitude", "49.25");
        assertEquals("true", send(text).response);
        assertEquals("49.25", server.received("location").get(0).get("latitude"));
        assertTrue(text.getFinalHeaders().containsKey("X-AP-Secret"));
        assertFalse(text.getFinalBody().contains("49.25"));
        assertNotEquals("true", text.getResponseContent());

        // A plain request to /pseudo is decoded into a JSONObject whose pseudo contains a space.
        JSONObject pseudo = send(new APWSObjectRequest<>(APWSManager.HttpMethod.GET, "/pseudo", JSONObject.class)).response;
        assertTrue(pseudo.getString("pseudo").contains(" "));

        APWSJSONArrayRequest polls = new APWSJSONArrayRequest(APWSManager.HttpMethod.GET, "/v4/sdk/poll/");
        polls.setIsSdkRequest(true);
        JSONArray array = send(polls).response;
        assertEquals("7", array.getJSONObject(0).getString("id_sondage"));

        APWSObjectRequest<APSDKConfiguration> conf = new APWSObjectRequest<>(APWSManager.HttpMethod.GET,
                "/v4/sdk/configuration/", APSDKConfiguration.class);
        conf.setIsSdkRequest(true);
        // The configuration bean must be deserialized all the way down to the log component's
        // stream URL, which must equal the test server's wsUrl.
        assertEquals(server.wsUrl(), send(conf).response.getConf().getComponents().getLog().getStreamUrl());
    }

    @Test
    public void anAnswerToACustomKeyRequestDecryptsWithTheRandomKeysIv() throws Exception {
        // Builds an answer the way a custom-key reply is expected to arrive. It uses AES in CBC
        // mode with PKCS7 padding, the key from getKeyDecrypt for the current configuration, and
        // the IV from the random key's characters after the sixteenth, then encodes the result in
        // Base64.
        AESCrypt crypt = new AESCrypt();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(crypt.getKeyDecrypt(MileRixSDK.getConfiguration()).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(crypt.getRandomKey().substring(16).getBytes(StandardCharsets.UTF_8)));
        String answer = Base64.getEncoder().encodeToString(cipher.doFinal("{\"ok\":true}".getBytes(StandardCharsets.UTF_8)));
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, "/v4/sdk/dialog/");
        // With a custom key, decrypt must take its IV from the random key and return the plaintext
        // JSON.
        request.setGenerateCustomKey(true);

        assertEquals("{\"ok\":true}", crypt.decrypt(new NetworkResponse(answer.getBytes(StandardCharsets.UTF_8)), request));
    }

    @Test
    public void anErrorStatusReachesOnErrorAndTheStackKeepsTheCalls() throws Exception {
        // A 404 goes to onError with the server's message and leaves the response null.
        Heard<String> heard = send(new APWSStringRequest(APWSManager.HttpMethod.GET, "/nothing/here"));
        assertNull(heard.response);
        assertEquals(404, heard.errorCode);
        assertEquals("not found", heard.errorMessage);

        send(new APWSStringRequest(APWSManager.HttpMethod.GET, "/feedback/types"));
        // getStackJSON lists the calls in order, each with its action path and HTTP code: the
        // failed call first, then the successful one.
        JSONArray stack = new JSONArray(APWSManager.getStackJSON());
        assertEquals(2, stack.length());
        assertEquals("/nothing/here", stack.getJSONObject(0).getString("action"));
        assertEquals(404, stack.getJSONObject(0).getInt("code"));
        assertEquals(200, stack.getJSONObject(1).getInt("code"));
    }

    @Test
    public void withoutNetworkTheCachedAnswerArrivesThroughOnNoConnection() {
        // The first call, made online, fills the cache for this path.
        String answer = send(new APWSStringRequest(APWSManager.HttpMethod.GET, "/feedback/types")).response;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second request must not reach the server. The cached text
        // arrives through onNoConnection with a positive date, and the server still counts a
        // single call.
        shadowOf(cm).setActiveNetworkInfo(null);

        Heard<String> offline = send(new APWSStringRequest(APWSManager.HttpMethod.GET, "/feedback/types"));
        assertNull(offline.response);
        assertEquals(answer, offline.offlineContent);
        assertTrue(offline.offlineDate > 0);
        assertEquals(1, server.calls().size());
    }

    @Test
    public void aYoungCacheAnswersWithoutCallingTheServer() {
        APWSStringRequest first = new APWSStringRequest(APWSManager.HttpMethod.GET, "/feedback/types");
        // Both requests opt into the local cache. The second one, sent right after the first, is
        // answered from that cache, so only one call reaches the server.
        first.setUseLocalCache(true);
        String answer = send(first).response;
        APWSStringRequest second = new APWSStringRequest(APWSManager.HttpMethod.GET, "/feedback/types");
        second.setUseLocalCache(true);
        assertEquals(answer, send(second).response);
        assertTrue(second.isRetrievedFromCache());
        assertEquals(1, server.calls().size());
    }

    @Test
    public void cancelAllStopsWhatIsPending() {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, "/feedback/types");
        Heard<String> heard = new Heard<>();
        request.setOnAPWSCallListener(heard);
        APWSManager.doRequest(request);
        // cancelAll runs before any time is advanced, and onCancel must already have fired when it
        // returns. Fifty advances then give a late response every chance to arrive, and none may.
        APWSManager.cancelAll();
        assertTrue(heard.cancelled);
        assertTrue(request.isCancelled());
        for (int i = 0; i < 50; i++) advance(0);
        assertNull(heard.response);
    }
}
