/*
 * A Volley request that builds a multipart/form-data body in memory. Each params entry becomes a
 * text part and each existing file becomes a binary part named by the matching key; a closing
 * boundary ends the body. Volley calls getBodyContentType and getBody when it sends the request,
 * then parseNetworkResponse, then deliverResponse with the decoded string. Caching is off, and the
 * boundary stays fixed for each request instance.
 */
package com.lorrevo.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renrelin.frame.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件上传请求：POST multipart/form-data，表单字段来自 params，文件按 fileKey 逐个附上，返回字符串。
 */
public class UploadFileRequest extends Request<String> {

	private static final String TAG = "UploadFileRequest";
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	private final Listener<String> mListener;
	private final List<String> mFileKeys;
	private final List<File> mFiles;
	private final Map<String, String> mParams;
	/**
	 * Built from the current time in milliseconds, so each request usually gets a different
	 * boundary; the boundary must not appear inside any part's content.
	 */
	private final String mBoundary = "----LorrevoUpload" + System.currentTimeMillis();

	/**
	 * 单文件上传
	 */
	public UploadFileRequest(String url, ErrorListener errorListener, Listener<String> listener,
			String fileKey, File file, Map<String, String> params) {
		// A null key or null file becomes an empty list, so no file part is sent.
		this(url, errorListener, listener, singleton(fileKey), singleton(file), params);
	}

	/**
	 * 多文件上传，fileKeys 与 files 一一对应
	 */
	public UploadFileRequest(String url, ErrorListener errorListener, Listener<String> listener,
			List<String> fileKeys, List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		// Null lists become empty lists so getBody can always read their sizes.
		mFileKeys = fileKeys == null ? new ArrayList<String>() : fileKeys;
		mFiles = files == null ? new ArrayList<File>() : files;
		mParams = params;
		setShouldCache(false);
	}

	private static <E> List<E> singleton(E e) {
		List<E> list = new ArrayList<E>();
		if (e != null) {
			list.add(e);
		}
		return list;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (mParams != null) {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					// Each part starts with two hyphens and the boundary, followed by headers, a
					// blank line, and the content ending in CRLF.
					writeString(bos, TWO_HYPHENS + mBoundary + LINE_END);
					writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					writeString(bos, "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END);
					writeString(bos, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
				}
			}
			// Pairs stop at the shorter list: three keys with two files send two parts.
			int count = Math.min(mFileKeys.size(), mFiles.size());
			for (int i = 0; i < count; i++) {
				File file = mFiles.get(i);
				// Missing files and directories are skipped, but their index is still used up, so
				// later keys stay paired with their own files.
				if (file == null || !file.isFile()) {
					continue;
				}
				writeString(bos, TWO_HYPHENS + mBoundary + LINE_END);
				// Only the last path segment of the file is sent as the filename.
				writeString(bos, "Content-Disposition: form-data; name=\"" + mFileKeys.get(i)
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END);
				writeString(bos, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
				// The whole file is copied into memory, so the body grows with the total file
				// size.
				copyFile(file, bos);
				writeString(bos, LINE_END);
			}
			// The final boundary has two hyphens after it to mark the end of the body.
			writeString(bos, TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			// Wrapped as AuthFailureError because that is the only checked exception getBody may
			// throw.
			throw new AuthFailureError(e.getMessage(), e);
		}
		return bos.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream bos, String s) throws UnsupportedEncodingException {
		// Headers and text values are sent as UTF-8 bytes.
		byte[] b = s.getBytes(CHARSET);
		bos.write(b, 0, b.length);
	}

	private static void copyFile(File file, ByteArrayOutputStream bos) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
		} finally {
			// Closed in finally, so the file is released even when a read fails.
			in.close();
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Uses the charset from the response headers and falls back to UTF-8 when none is
			// given.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// With a null listener the parsed response is dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
