/*
 * Shows the four plan extras it was started with as text lines; a missing key shows as null.
 */
package com.norvenix.southgansu.activity;

import android.os.Bundle;

import com.android.base.view.BaseActivity;

public class PlanDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showExtras("planId", "source", "status", "starttime");
	}
}
