package com.norvenix.southgansu.activity;

import com.android.base.view.BaseActivity;

/**
 * Shows its title; it is handed nothing.
 */
public class PlanEditActivity extends BaseActivity {
}
