package com.norvenix.southgansu;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StudyServer;

/**
 * The start example, not a test: starts the server in stubs/ with its data (-Ddata=FILE for
 * another), starts an activity (MainActivity, or -Dactivity=NAME with -Dextras=key=value,...) and
 * prints what it shows. -Dsteps=STEP,... then takes steps in turn, printing the screen after each:
 * a text taps what shows it, "pull-end" and "pull-start" pull the list, and a screen that a step
 * opens is started and printed. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StudyServer server = AppDriver.startServer(System.getProperty("data", "stubs/data.json"));
		try {
			Intent intent = new Intent();
			// Extras split on ',' and then at the first '=', so a value may contain '=' but not
			// ','.
			for (String extra : System.getProperty("extras", "").split(",")) {
				if (extra.contains("=")) {
					intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
				}
			}
			String name = System.getProperty("activity", "MainActivity");
			// NAME is looked up in the app's activity package.
			Activity activity = AppDriver.start(Class.forName("com.norvenix.southgansu.activity." + name).asSubclass(Activity.class), intent);
			System.out.print(AppDriver.screen(activity));
			for (String step : System.getProperty("steps", "").split(",")) {
				if (step.isEmpty()) {
					continue;
				} else if (step.startsWith("pull-")) {
					AppDriver.pull(activity, step.equals("pull-end"));
				} else if (!AppDriver.tap(activity, step)) {
					System.out.println("-- nothing shows " + step);
					// An unmatched step prints no screen.
					continue;
				}
				System.out.println("-- " + step);
				// Steps go on acting on the first activity; a screen they open is only printed.
				Activity next = AppDriver.next(activity);
				System.out.print(AppDriver.screen(next == null ? activity : next));
			}
		} finally {
			// Stops the server even when a step throws.
			server.stop();
		}
	}
}
