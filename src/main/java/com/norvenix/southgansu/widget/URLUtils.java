package com.norvenix.southgansu.widget;

import android.net.Uri;

import com.android.base.entity.User;
import com.common.cache.AppCache;
import com.common.cache.UserCache;

import java.util.Map;
import java.util.Map.Entry;

public class URLUtils {

	/**
	 * The server's address of the string resource, with the signed-in user's token and the params
	 * (which may be null) as its query.
	 */
	public static String create(int stringId, Map<String, String> params) {
		// Needs UserCache.userEntity set, since the token is read from it below.
		return create(AppCache.DOMAIN.server + AppCache.context.getString(stringId), params, UserCache.userEntity);
	}

	public static String create(String url, Map<String, String> params, User user) {
		// Joins with '&' when the address already has a query, so "a?x=1" becomes "a?x=1&token=…".
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
		sb.append("token=").append(Uri.encode(user.token));
		if (params != null) {
			for (Entry<String, String> e : params.entrySet()) {
				sb.append('&').append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
			}
		}
		return sb.toString();
	}
}
