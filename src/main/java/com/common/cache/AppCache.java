package com.common.cache;

import android.content.Context;

import com.norvenix.southgansu.activity.MainActivity;

public class AppCache {

	/**
	 * Set by MainActivity.onCreate; null until then.
	 */
	public static MainActivity mainActivity;

	/** The application context, which holds the server's addresses. */
	public static Context context;

	/** The server. Tests and the start example point it at the server in stubs/. */
	public static Domain DOMAIN = new Domain("http://localhost:8080/");

	public static class Domain {

		public String server;

		public Domain(String server) {
			this.server = server;
		}

		/** Base address of the video files. */
		public String getM3u8() {
			return server + "m3u8/";
		}
	}
}
