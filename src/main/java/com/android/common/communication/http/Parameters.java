package com.android.common.communication.http;

import java.util.Map;

/**
 * An address and the query values that go with it.
 */
public class Parameters {

	public String url;
	public Map<String, String> params;

	/**
	 * Keeps the map itself, not a copy, so later changes to it show in the request.
	 */
	public Parameters(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}
}
