package com.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.entity.PlanEntity;
import com.norvenix.southgansu.activity.R;

/**
 * Binds one plan to a row. The row and its button carry the plan as tag R.id.planRow.
 */
public class PlanDataPublisher {

	/** The status shown: "1", "2" or "3". */
	private static String state = "1";

	private int rowLayoutId;
	private Activity activity;
	private boolean companyPage;
	private OnClickListener clickListener;

	public PlanDataPublisher(int rowLayoutId, Activity activity, boolean companyPage) {
		this.rowLayoutId = rowLayoutId;
		this.activity = activity;
		this.companyPage = companyPage;
	}

	/**
	 * Static, so the state applies to every publisher, company and personal pages alike, for rows
	 * bound afterwards.
	 */
	public static void setState(String state) {
		PlanDataPublisher.state = state;
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * item must be a PlanEntity; anything else throws ClassCastException.
	 */
	public View publish(Object item, View convertView, ViewGroup parent) {
		PlanEntity plan = (PlanEntity) item;
		// A recycled row keeps its old views, so every field below is set each time, so nothing
		// from a previous plan stays.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(rowLayoutId, parent, false);
		}
		((TextView) convertView.findViewById(R.id.planName)).setText(plan.planName);
		((TextView) convertView.findViewById(R.id.planTime)).setText(plan.startTime + " - " + plan.endTime);
		TextView button = (TextView) convertView.findViewById(R.id.person_studyplan_list_row_delete);
		// A company plan can be started only while it waits (state "1"); a personal plan can be
		// deleted unless it is deleted already (state "3").
		button.setText(companyPage ? "开始学习" : "删除");
		boolean shown = companyPage ? "1".equals(state) : !"3".equals(state);
		button.setVisibility(shown ? View.VISIBLE : View.GONE);
		// Row and button share one listener; the plan in the tag tells it which plan was tapped.
		View row = convertView.findViewById(R.id.planListRow);
		row.setTag(R.id.planRow, plan);
		button.setTag(R.id.planRow, plan);
		// With no listener set, tapping the row or the button does nothing.
		row.setOnClickListener(clickListener);
		button.setOnClickListener(clickListener);
		return convertView;
	}
}
