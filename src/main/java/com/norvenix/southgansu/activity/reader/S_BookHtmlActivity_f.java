package com.norvenix.southgansu.activity.reader;

import android.os.Bundle;

import com.common.entity.ResourceEntity;
import com.norvenix.southgansu.widget.MyWebPageActivity;

/**
 * Shows the book at the resourceUrl of the resource handed in.
 */
public class S_BookHtmlActivity_f extends MyWebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The resource extra is required here.
		ResourceEntity resource = (ResourceEntity) getIntent().getSerializableExtra("resource");
		// Must come before super.onCreate, which reads url and title from the intent.
		getIntent().putExtra("url", resource.getResourceUrl()).putExtra("title", resource.getTitle());
		super.onCreate(savedInstanceState);
	}
}
