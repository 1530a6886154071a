package com.common.adapter;

import com.alibaba.fastjson.JSON;
import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.entity.Data;
import com.common.service.Service;
import com.norvenix.southgansu.widget.URLUtils;

/**
 * A request of the user's, run off the main thread by loader(). Each loader's run() makes its
 * request through load.
 */
public abstract class AbstractDataLoader implements Runnable {

	protected BaseActivity activity;
	protected User user;
	/**
	 * Read only when the reply is handed over, so assigning it also affects requests already
	 * running.
	 */
	public Service service;

	public AbstractDataLoader(BaseActivity activity, User user, Service service) {
		this.activity = activity;
		this.user = user;
		this.service = service;
	}

	/**
	 * The string resource is a path appended to the server, so the server must end with "/".
	 */
	public String getUrl(int stringId) {
		return AppCache.DOMAIN.server + activity.getString(stringId);
	}

	/**
	 * GETs the address with the user's token and parses the reply as the class of data. A refused
	 * token posts message 5000 to the activity's handler; any other reply goes to service on the
	 * main thread.
	 */
	public void load(Parameters parameters, Data data) {
		try {
			// Blocks on the network; call only off the main thread, as run() is.
			String body = HttpService.instance().loadNetWorkData(URLUtils.create(parameters.url, parameters.params, user));
			// data serves only as a type sample; its own contents are ignored.
			final Data reply = JSON.parseObject(body, data.getClass());
			if (Data.TOKEN_REFUSED.equals(reply.code)) {
				// A refused token never reaches the service.
				UIUtils.sendMessage2Handler(activity.handler, 5000);
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						service.service(reply);
					} catch (Exception e) {
						UtilsLog.e(e.toString());
					}
				}
			});
		} catch (Exception e) {
			// Network and parse failures are only logged; the service is not called for them.
			UtilsLog.e(parameters.url + ": " + e);
		}
	}

	/**
	 * Each call starts a new thread, so two calls make two requests whose replies may come in
	 * either order.
	 */
	public void loader() {
		new Thread(this).start();
	}
}
