package com.norvenix.southgansu.widget;

/**
 * Callbacks of AsyncHttpRequest, on the main thread.
 */
public abstract class NetCallBack {

	/**
	 * Empty by default, so a subclass needs to supply only the success and failure callbacks.
	 */
	public void onMyStart() {
	}

	public abstract void onMySuccess(String result);

	public abstract void onMyFailure(Throwable throwable);
}
