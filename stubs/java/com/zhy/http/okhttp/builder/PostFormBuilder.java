/*
 * Builds only a URL-encoded form POST; okhttputils' own builder also accepts files, which it then
 * sends as a multipart body.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * Stand-in for okhttputils' PostFormBuilder: a form-encoded POST (url, form fields, headers).
 */
public class PostFormBuilder {

	private String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private Map<String, String> headers;

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	public PostFormBuilder headers(Map<String, String> headers) {
		this.headers = headers;
		return this;
	}

	public RequestCall build() {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		Request.Builder request = new Request.Builder().url(url).post(form.build());
		if (headers != null) {
			request.headers(Headers.of(headers));
		}
		return new RequestCall(request.build());
	}
}
