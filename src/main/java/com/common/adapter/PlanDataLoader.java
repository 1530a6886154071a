/*
 * The Service built in the constructor adds each reply's plans to the shared planData and then
 * calls the caller's service, so repeated loads keep adding plans. run chooses the company or
 * personal list address by type and sends the current state as the state query value.
 */
package com.common.adapter;

import com.android.base.entity.User;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.entity.PlanData;
import com.common.entity.PlanType;
import com.common.service.Service;
import com.norvenix.southgansu.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the user's plans of one type in the current state into planData.plans, then calls the
 * service.
 */
public class PlanDataLoader extends AbstractDataLoader {

	private int type;
	/**
	 * Starts at "1"; setState changes the value the next run sends.
	 */
	private String state = "1";

	public PlanDataLoader(int type, User user, final PlanData planData, final Service service, BaseActivity activity) {
		super(activity, user, new Service() {
			@Override
			public Object service(Object reply) throws Exception {
				planData.plans.addAll(((PlanData) reply).plans);
				return service.service(reply);
			}
		});
		this.type = type;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("state", state);
		// Any type other than Company's value 1 gets the personal list; for example, 2 (Persion)
		// does.
		int urlId = type == PlanType.Company.getValue() ? R.string.companyPlanList : R.string.personPlanList;
		// The new PlanData only tells load which class to parse the reply into.
		load(new Parameters(getUrl(urlId), params), new PlanData());
	}
}
