/*
 * The kinds of plan with their number values; PlanDataLoader compares against Company's value.
 */
package com.common.entity;

public enum PlanType {
	Company(1), Persion(2);

	private final int value;

	PlanType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
