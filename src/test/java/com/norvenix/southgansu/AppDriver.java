package com.norvenix.southgansu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.base.entity.User;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import server.StudyServer;

/**
 * Drives the app under Robolectric for the tests and the start example: the server, waiting for
 * loads, taps, pulls, and what the screen shows. Tests extend it to get the server with its data.
 */
public class AppDriver {

	/**
	 * Replaced for every test by startServer and stopped after it.
	 */
	protected StudyServer server;

	@Before
	public void startServer() throws IOException {
		server = startServer("stubs/data.json");
	}

	@After
	public void stopServer() {
		server.stop();
		// Puts back the default user, so a test that switches user or token leaves the next test
		// unaffected.
		UserCache.userEntity = new User("1", "demo-token");
	}

	/** Starts the server in stubs/ on a free port with the data file and points the app at it. */
	public static StudyServer startServer(String dataFile) throws IOException {
		// Port 0 takes any free port; DOMAIN is re-pointed, so every address the app builds after
		// this reaches this server.
		StudyServer server = new StudyServer(0, dataFile);
		AppCache.DOMAIN = new AppCache.Domain(server.getAddress());
		return server;
	}

	/** The screen in front, whose frames idle draws. */
	private static Activity shown;

	/**
	 * Lets the loads off the main thread finish and their replies, any delayed work and the
	 * screen's animations (which move on as frames are drawn) run.
	 */
	public static void idle() {
		// Twelve rounds of 100 ms of looper time plus a 40 ms real sleep: 1.2 s of virtual time
		// and about 0.5 s of wall time for background loads to answer.
		for (int i = 0; i < 12; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (shown != null) {
				// Only the screen in front is advanced this way; other activities' scrollers do
				// not move.
				scroll(shown.getWindow().getDecorView());
			}
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Moves the views' scroll animations on, as drawing a frame would. */
	private static void scroll(View view) {
		view.computeScroll();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			scroll(((ViewGroup) view).getChildAt(i));
		}
	}

	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views have sizes before idle runs.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		// Set before idle so the new screen's scrolls move on while it loads.
		shown = activity;
		idle();
		return activity;
	}

	/** The activity the given one started last, started in turn, or null. The given one stays in front. */
	public static Activity next(Activity activity) throws ClassNotFoundException {
		// Each call takes the intent off the queue, so a second call gives the next started one or
		// null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Activity started = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// start made the new activity the shown one; the caller goes back in front for later
		// idles.
		shown = activity;
		return started;
	}

	/** The list of the screen, with the pull-to-refresh header at position 0. */
	public static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.mListView)).getRefreshableView();
	}

	/** The texts of the row at the list position, joined by " | ". */
	public static String row(Activity activity, int position) {
		// A null convertView builds a fresh row; every child of the text group is cast to
		// TextView.
		ViewGroup row = (ViewGroup) list(activity).getAdapter().getView(position, null, list(activity));
		ViewGroup texts = row.getChildAt(0) instanceof ImageView ? (ViewGroup) row.getChildAt(1) : row;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < texts.getChildCount(); i++) {
			out.append(i > 0 ? " | " : "").append(((TextView) texts.getChildAt(i)).getText());
		}
		return out.toString();
	}

	/** Scrolls the list of the screen to its start or its end and pulls it from there, as a finger would. */
	public static void pull(Activity activity, boolean fromEnd) {
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.mListView);
		ListView list = view.getRefreshableView();
		int step = fromEnd ? -1 : 1;
		// At most 100 half-height scrolls, so a list longer than that is pulled from wherever it
		// stopped.
		for (int i = 0; i < 100 && (fromEnd ? list.getLastVisiblePosition() < list.getCount() - 1 : list.getFirstVisiblePosition() > 0); i++) {
			list.scrollListBy(-step * list.getHeight() / 2);
		}
		// From mid-height, two short moves and then one of 1500 px, up when pulling from the end
		// and down from the start, all within 40 ms of event time.
		int y = view.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + step * 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + step * 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 10, y + step * 1500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, y + step * 1500, 0));
		// Lets the refresh request and its reply run before the caller checks the list.
		idle();
	}

	/**
	 * Taps what shows the text: a button of the open dialog, else the last view of the screen that
	 * shows it (a list's row gets the list's item click). Returns false when nothing shows it.
	 */
	public static boolean tap(Activity activity, String text) {
		// Only the latest dialog and only its positive and negative buttons are matched.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (text.equals(button.getText().toString())) {
					button.performClick();
					idle();
					return true;
				}
			}
		}
		View view = find(activity.findViewById(android.R.id.content), text);
		// At each level a click listener wins over the item click of an enclosing AdapterView.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		idle();
		// True whenever a view matched, even if no view up the chain took the click.
		return view != null;
	}

	private static View find(View view, String text) {
		// A hidden or fully clipped view hides its whole subtree, such as rows scrolled out of the
		// list.
		if (!shown(view)) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		View found = null;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View last = find(((ViewGroup) view).getChildAt(i), text);
			// The last match in tree order wins.
			found = last == null ? found : last;
		}
		return found;
	}

	private static boolean shown(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/**
	 * The toast count already printed, so each toast is reported by one screen call only.
	 */
	private static int toasts;

	/** What the screen shows: its title, texts (a list's row on one line), pages, videos, toast and dialog. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "] " + activity.getTitle() + "\n");
		texts(activity.findViewById(android.R.id.content), out, "");
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog: ").append(shadowOf(dialog).getMessage()).append(" [").append(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText())
					.append("] [").append(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText()).append("]\n");
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out, String separator) {
		// Checked before visibility, so a hidden page or video is still listed.
		if (view instanceof WebView) {
			out.append("web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof VideoView) {
			out.append("video: ").append(shadowOf((VideoView) view).getVideoPath()).append('\n');
		}
		if (!shown(view)) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(separator.isEmpty() ? "\n" : separator);
		}
		if (view instanceof ViewGroup) {
			// Inside a row each text ends with " | " and the trailing one is cut: "  row: A | B |
			// " becomes "  row: A | B\n".
			boolean row = view.getParent() instanceof AdapterView;
			if (row) {
				out.append("  row: ");
			}
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out, row ? " | " : separator);
			}
			if (row) {
				out.setLength(out.length() - 3);
				out.append('\n');
			}
		}
	}
}
