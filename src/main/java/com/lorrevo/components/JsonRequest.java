/*
 * Volley request that decodes the response body as UTF-8 and converts it with JsonManager into a
 * JsonResult of the given class. On the way, it records the first Set-Cookie header as the
 * application's session id. Volley runs parsing on a worker thread, and deliverResponse then
 * passes the result to the success listener.
 */
package com.lorrevo.components;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorrevo.utils.JsonManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

public class JsonRequest<T> extends Request<JsonResult<T>> {

    private final Listener<JsonResult<T>> successListener;
    private Class<T> targetClass;

    public JsonRequest(int method, String url, Map<String, String> params,
	    Class<T> clazz, Listener<JsonResult<T>> listener, ErrorListener errorlistener) {
	super(method, url, errorlistener);
	successListener = listener;
	targetClass = clazz;

    }

    /**
     * The session id is stored before JSON conversion, so it is saved even if conversion fails.
     * Only an unsupported charset becomes a ParseError.
     */
    @Override
    protected Response<JsonResult<T>> parseNetworkResponse(NetworkResponse response) {

	try {
	    String jsonString = new String(response.data, "UTF-8");
	    for (final String key : response.headers.keySet()) {
		if (key.toLowerCase(Locale.ROOT).contains("set-cookie")) {
		    CustomApplication.getInstance().setSessionId(response.headers.get(key));
		    break;
		}
	    }
	    return Response.success(
		    JsonManager.fromJson(jsonString, targetClass),
		    HttpHeaderParser.parseCacheHeaders(response));

	} catch (UnsupportedEncodingException e) {
	    return Response.error(new ParseError(e));
	}
    }

    @Override
    protected void deliverResponse(JsonResult<T> response) {
	successListener.onResponse(response);
    }

}
