package com.common.service;

import android.app.Activity;

import com.android.base.utils.UIUtils;

public class TokenFailureService {

	private Activity activity;

	public TokenFailureService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Tells the user that the session timed out; the confirm button runs continueUse.
	 */
	public void notifyTokenFailure(int messageId, Service continueUse) {
		// Cancel has no service, so it only closes the dialog. activity must still be showing.
		UIUtils.popDialog(activity, activity.getString(messageId), "确定", "取消", continueUse, null);
	}
}
