package com.norvenix.southgansu.widget;

import com.common.cache.UserCache;

/**
 * A web page that needs the signed-in user: the user's token goes with its address.
 */
public class MyTokenWebPageActivity extends MyWebPageActivity {

	@Override
	protected String getUrl(String url) {
		// Reads the user when the page opens, not when it was asked for.
		return URLUtils.create(url, null, UserCache.userEntity);
	}
}
