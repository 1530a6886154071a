package com.norvenix.southgansu.activity;

import android.os.Bundle;

import com.android.base.view.BaseActivity;

/**
 * A screen that builds its views in initView and then loads its data in initData.
 */
public abstract class MyBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs first so initData finds its views already built.
		initView();
		initData();
	}

	public void initView() {
	}

	public abstract void initData();
}
