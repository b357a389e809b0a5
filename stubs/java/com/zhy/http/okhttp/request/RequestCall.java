/*
 * Enqueues the request without calling the callback's onBefore and onAfter, which okhttputils' own
 * RequestCall runs before sending and after each result.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' RequestCall: sends a built request through the shared OkHttpClient and
 * reports to a Callback (see Callback for which thread runs what).
 */
public class RequestCall {

	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	public void execute(final Callback<?> callback) {
		Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				OkHttpUtils.getInstance().sendFailResult(call, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (response.code() >= 400 && response.code() <= 599) {
						OkHttpUtils.getInstance().sendFailResult(call,
								new RuntimeException(response.body().string()), callback);
						return;
					}
					Object value = callback.parseNetworkResponse(response);
					OkHttpUtils.getInstance().sendSuccessResult(value, callback);
				} catch (Exception e) {
					OkHttpUtils.getInstance().sendFailResult(call, e, callback);
				} finally {
					response.close();
				}
			}
		});
	}
}
