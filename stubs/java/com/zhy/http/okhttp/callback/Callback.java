package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' (2.x) Callback: parseNetworkResponse runs on the network thread for
 * a 2xx/3xx reply; onResponse (its value) and onError run on the main looper. A 4xx/5xx reply
 * comes to onError as a RuntimeException whose message is the reply body.
 */
public abstract class Callback<T> {

	public abstract T parseNetworkResponse(Response response) throws Exception;

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(T response);
}
