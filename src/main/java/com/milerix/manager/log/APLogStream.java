/*
 * Holds a single, lazily opened WebSocket that carries streamed log lines. The first send with an
 * address opens the connection, and every send then queues its text on it. The listener greets the
 * server on open, logs incoming messages and failures, and answers a server close.
 */
package com.milerix.manager.log;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class APLogStream {
    private static String mAddress=null;
    private static APLogStream apLogStream;
    private static final String TAG = "AP Log";
    private WebSocket ws;
    private OkHttpClient client;


    /**
     * Later calls return the same instance and ignore their address; if the first address was
     * null, send never connects.
     */
    public static APLogStream getInstance(String address){
        if(apLogStream == null){
            apLogStream = new APLogStream();
            mAddress = address;
        }
        return apLogStream;
    }

    protected void send(String msg){
        // Once client is set, no further connection is tried; until then a null address skips
        // connecting.
        if(client == null && mAddress != null){
            try {
                client = new OkHttpClient();
                Request request = new Request.Builder().url(mAddress).build();
                EchoWebSocketListener listener = new EchoWebSocketListener();
                ws = client.newWebSocket(request, listener);
                client.dispatcher().executorService().shutdown();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(ws != null){
            // send only queues the text and returns false if the socket is closing or its queue is
            // full; text queued before the socket opens goes out once it opens.
            System.out.print(" WS enqeue ? : " + ws.send(msg));
        }
    }

    private final class EchoWebSocketListener extends WebSocketListener {
        /**
         * 1000 is the WebSocket code for a normal closure.
         */
        private static final int NORMAL_CLOSURE_STATUS = 1000;
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            webSocket.send("THIS IS SDK APPS PANEL");
            Log.i("DEV2","Response : "+response);
        }
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.i(TAG,"Receiving : " + text);
        }
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Log.i(TAG,"Receiving bytes : " + bytes.hex());
        }
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Replying to the server's close completes the closing handshake.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            Log.i(TAG,"Closing : " + code + " / " + reason);
        }
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.i(TAG,"Error : " + t.getMessage());
        }
    }
}
