/*
 * A screen-filling video view, titled from the resource extra, that plays one address chosen from
 * urlArray.
 */
package com.norvenix.southgansu.activity.reader;

import android.os.Bundle;
import android.widget.VideoView;

import com.android.base.view.BaseActivity;
import com.common.entity.ResourceEntity;

/**
 * Plays urlArray[level] of the resource handed in.
 */
public class VideoPlayerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setTitle(((ResourceEntity) extras.getSerializable("resource")).getTitle());
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		// level indexes urlArray: with three addresses, level 1 plays the second. level must be
		// below the array length.
		videoView.setVideoPath(extras.getStringArray("urlArray")[extras.getInt("level")]);
		videoView.start();
	}
}
