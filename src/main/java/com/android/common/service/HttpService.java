/*
 * A single shared client for blocking HTTP GETs. Android refuses network calls on the main thread,
 * so callers run it on their own thread.
 */
package com.android.common.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpService {

	private static final HttpService INSTANCE = new HttpService();

	public static HttpService instance() {
		return INSTANCE;
	}

	/**
	 * A blocking GET. Returns the body as UTF-8 text; a status of 400 or above throws.
	 */
	public String loadNetWorkData(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds each for connecting and for every read; a stall past either throws.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies up to 4096 bytes per read until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs even when reading throws, so the connection is released either way.
			connection.disconnect();
		}
	}
}
