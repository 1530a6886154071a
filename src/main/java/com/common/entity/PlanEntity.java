/*
 * One plan; each row shows its name and its two times.
 */
package com.common.entity;

public class PlanEntity {

	public String planId;
	public String planName;
	public String startTime;
	public String endTime;

	public String getStartTime() {
		return startTime;
	}
}
