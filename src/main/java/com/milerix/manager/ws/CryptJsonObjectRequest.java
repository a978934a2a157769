/*
 * A Volley JSON request whose response body may be AES-encrypted. The constructors pass the JSON
 * body to JsonRequest as a string and keep the AESCrypt and the originating APWSRequest.
 * parseNetworkResponse first tries to decrypt with them; if no crypt is set, or decryption or JSON
 * parsing of the result fails, it parses the raw body instead. Cache headers from the response are
 * kept in both cases.
 */
package com.milerix.manager.ws;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.security.AESCrypt;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptJsonObjectRequest extends JsonRequest<JSONObject> {
	private AESCrypt mCrypt;
	private APWSRequest request;
	
    public CryptJsonObjectRequest(String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, AESCrypt crypt, APWSRequest req) {
        // The method follows the body: a null body means GET, otherwise POST.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener, crypt, req);
        mCrypt = crypt;
        request = req;
    }

    public CryptJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, AESCrypt crypt, APWSRequest req) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),
                listener, errorListener);
        mCrypt = crypt;
        request = req;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        	
            try {
                // The charset comes from the response headers, with Volley's protocol charset as
                // the default.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                if(mCrypt != null){
                	try {
						// Any exception here, including invalid JSON in the decrypted text, is
						// only printed and falls through to the plain parse below.
						String decrypted = mCrypt.decrypt(response,request);
						return Response.success(new JSONObject(decrypted),
			                    HttpHeaderParser.parseCacheHeaders(response));
					} catch (Exception e) {
						e.printStackTrace();
					}
                }

                // The raw body must itself be JSON; otherwise a ParseError goes to the error
                // listener.
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        
    }
}
