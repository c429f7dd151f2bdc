/*
 * Sends a form-encoded POST and parses the reply body as a JSON object. ConnectionHttp and
 * ConnectionHttps both go through the same post, so the URL's scheme alone decides the protocol.
 * Any failure yields null rather than an exception.
 */
package com.cydetra.snsemo.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpConnection {

	public static JSONObject ConnectionHttp(String url, String param) {
		return post(url, param);
	}

	public static JSONObject ConnectionHttps(String url, String param) {
		return post(url, param);
	}

	/**
	 * param("jsonparams=...")을 폼 본문으로 POST 하고 응답을 JSON으로 돌려준다. 실패하면 null.
	 */
	private static JSONObject post(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Waiting longer than 10 s to connect or 30 s for data throws, and the catch turns
			// that into null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			// The body is encoded in UTF-8 to match the charset in the Content-Type header.
			os.write(param.getBytes("UTF-8"));
			os.close();

			// For an error status, getInputStream throws IOException, which also leads to null.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks until end of stream.
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			// A body that is not a JSON object throws JSONException, which is caught and returned
			// as null.
			return new JSONObject(bos.toString("UTF-8"));
		} catch (Exception e) {
			Log.d("TEST", "HttpConnection error : " + e);
			return null;
		} finally {
			// Runs on both success and failure, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
