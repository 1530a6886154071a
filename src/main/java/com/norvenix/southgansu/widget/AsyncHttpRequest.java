package com.norvenix.southgansu.widget;

import android.content.Context;
import android.os.Handler;

import com.android.common.service.HttpService;

public class AsyncHttpRequest {

	/**
	 * GETs the address off the main thread and hands the body, or the failure, to the callback on
	 * the main thread.
	 */
	public static void get(Context context, final String url, final NetCallBack callBack) {
		// Main looper, so the callbacks run on the UI thread whichever thread calls get.
		final Handler handler = new Handler(context.getMainLooper());
		// Runs right away on the calling thread, before the request starts.
		callBack.onMyStart();
		new Thread() {
			@Override
			public void run() {
				try {
					final String body = HttpService.instance().loadNetWorkData(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onMySuccess(body);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onMyFailure(e);
						}
					});
				}
			}
		}.start();
	}
}
