/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.android.base.utils;

import android.util.Log;

public class UtilsLog {

	private static final String TAG = "southgansu";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
