/*
 * Entry activity. BaseActivity's setup runs first and stores the application context. The activity
 * then records itself in AppCache.mainActivity, which the static setTitle relies on. Next it
 * builds the plan screen service and gives it this activity before calling initUI. Messages, keys,
 * pauses and resumes go to each service in uiServices.
 */
package com.norvenix.southgansu.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;

import com.android.base.view.BaseActivity;
import com.common.cache.AppCache;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.uiservice.studyplatform.StudyPlatFormPlanService;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: hosts the plan screen and passes it its messages, keys, pauses and resumes.
 */
public class MainActivity extends BaseActivity {

	public Map<Integer, AbstractViewPagerUIService> uiServices = new HashMap<Integer, AbstractViewPagerUIService>();
	public Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the screen service starts, so the static setTitle and other code using
		// AppCache can reach this activity.
		AppCache.mainActivity = this;
		StudyPlatFormPlanService planService = new StudyPlatFormPlanService();
		planService.setActivity(this);
		// Runs only after setActivity, once the service holds the activity and its handler.
		planService.initUI();
	}

	public static void setTitle(String title) {
		// The cast calls Activity's setTitle(CharSequence); passing a String would make this
		// static method call itself.
		AppCache.mainActivity.setTitle((CharSequence) title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so onPause and onResume can tell whether the menu has been created.
		this.menu = menu;
		return true;
	}

	@Override
	protected void handle(Message msg) {
		for (AbstractViewPagerUIService service : uiServices.values()) {
			service.handle(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		for (AbstractViewPagerUIService service : uiServices.values()) {
			// The first service that takes the key ends the loop; if none does, the activity's
			// default handling runs.
			if (service.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Same check as in onResume: no service hears a pause before the menu exists.
		if (menu != null) {
			for (AbstractViewPagerUIService service : uiServices.values()) {
				service.onPause();
			}
		}
	}

	/** The services hear a resume only once the menu exists, after the first one. */
	@Override
	protected void onResume() {
		super.onResume();
		if (menu != null) {
			for (AbstractViewPagerUIService service : uiServices.values()) {
				service.onResume();
			}
		}
	}
}
