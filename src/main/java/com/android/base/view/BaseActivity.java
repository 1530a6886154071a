package com.android.base.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.common.cache.AppCache;

/**
 * Base of the app's screens. Its handler delivers messages on the main thread to handle(Message).
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Bound to the main looper, so handle() runs on the UI thread even when a loader thread posts.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handle(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context, not the activity, so the static field does not keep a finished
		// screen.
		AppCache.context = getApplicationContext();
	}

	protected void handle(Message msg) {
	}

	/**
	 * Shows the extras of the intent that started this screen, one "key: value" line each.
	 */
	protected void showExtras(String... keys) {
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			// A key the intent lacks prints as "null".
			text.append(key).append(": ").append(getIntent().getExtras().get(key)).append('\n');
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
