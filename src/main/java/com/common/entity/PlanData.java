/*
 * A plan-list reply: Data's code and message, plus the plans.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.List;

public class PlanData extends Data {

	public List<PlanEntity> plans = new ArrayList<PlanEntity>();
}
