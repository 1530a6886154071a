/*
 * Base of a screen made of pages. setActivity must come first, because activity and handler stay
 * null until it runs; MainActivity calls it before initUI. Subclasses fill fragmentList and
 * titleList, and onPageSelected keeps currentPageIndex matched to the pager. Subclasses supply the
 * setup, the message and key handling, and the token-timeout prompt; pause, resume and the two
 * scroll callbacks do nothing.
 */
package com.common.uiservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.android.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of pages hosted by an activity. The activity's handler delivers its messages to
 * handle(Message).
 */
public abstract class AbstractViewPagerUIService implements ViewPager.OnPageChangeListener {

	public Activity activity;
	public Handler handler;
	public List<Fragment> fragmentList = new ArrayList<Fragment>();
	public List<String> titleList = new ArrayList<String>();
	public int currentPageIndex = 0;

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
		// Shares the activity's main-thread handler, so messages posted to it reach the activity's
		// handle.
		this.handler = activity.handler;
	}

	public abstract void initUI();

	public abstract void handle(Message msg);

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract void showPromptForTokenTimeout();

	public void setTitle(String title) {
		activity.setTitle(title);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPageIndex = position;
	}
}
