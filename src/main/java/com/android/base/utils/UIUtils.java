/*
 * Screen helpers for posting messages to a Handler, showing a two-button dialog and starting
 * another activity. Both dialog buttons pass their Service callback through run. A missing
 * callback is skipped, and an exception it throws is logged through UtilsLog instead of escaping
 * the click handler. The nextPage overloads differ only in what they attach to the Intent:
 * nothing, one string extra taken from an Entry, or a whole Bundle.
 */
package com.android.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;

import com.common.service.Service;

import java.util.Map.Entry;

public class UIUtils {

	public static void sendMessage2Handler(Handler handler, int what) {
		// Only the code is sent, so the receiving handle(Message) sees a null obj.
		handler.sendEmptyMessage(what);
	}

	public static void sendMessage2Handler(Handler handler, int what, Object obj) {
		// obtainMessage takes a pooled Message already aimed at this handler.
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	public static void popDialog(Context context, String message, String ok, String cancel, Service onOk, Service onCancel) {
		popDialog(context, message, ok, cancel, onOk, onCancel, Gravity.CENTER);
	}

	/**
	 * Shows a dialog with the message and two buttons. A button runs its service, if any, and closes
	 * the dialog.
	 */
	public static void popDialog(Context context, String message, String ok, String cancel, final Service onOk, final Service onCancel, int gravity) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						run(onOk);
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						run(onCancel);
					}
				}).create();
		// The window exists once create() has built the dialog, so gravity is set there, before
		// show.
		dialog.getWindow().setGravity(gravity);
		dialog.show();
	}

	private static void run(Service service) {
		if (service != null) {
			try {
				// A button click carries no data, so the callback receives null.
				service.service(null);
			} catch (Exception e) {
				UtilsLog.e(e.toString());
			}
		}
	}

	public static void nextPage(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static void nextPage(Activity activity, Class<?> cls, Entry<String, String> extra) {
		// Only the entry's key and value go into the Intent, so any Map.Entry works.
		activity.startActivity(new Intent(activity, cls).putExtra(extra.getKey(), extra.getValue()));
	}

	public static void nextPage(Activity activity, Class<?> cls, Bundle extras) {
		activity.startActivity(new Intent(activity, cls).putExtras(extras));
	}
}
