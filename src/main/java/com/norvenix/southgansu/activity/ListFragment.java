package com.norvenix.southgansu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.adapter.Adapter;

/**
 * One page of the plan screen. Arguments: layoutId; a plan page also has contentViewId (the list
 * that gets the adapter), buttonIds and buttonTexts (the status buttons, then the empty label).
 */
public class ListFragment extends Fragment {

	/** Views of the check page, by getCheckView's index. */
	private static final int[] CHECK_VIEW_IDS = { R.id.chart, R.id.checkTitle, R.id.studyBar, R.id.planBar, R.id.studyLabel, R.id.planLabel };

	private OnClickListener clickListener;
	private Adapter adapter;
	private View view;

	/**
	 * Set before the view is created; buttons take the listener only in onCreateView.
	 */
	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Set before the view is created; the list takes the adapter only in onCreateView.
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set, with layoutId among them.
		Bundle args = getArguments();
		view = inflater.inflate(args.getInt("layoutId"), container, false);
		// Without contentViewId the layout is only inflated; adapter, listener and buttons are
		// left out.
		if (args.containsKey("contentViewId")) {
			((ListView) view.findViewById(args.getInt("contentViewId"))).setAdapter(adapter);
			// buttonIds needs at least as many entries as buttonTexts, since the loop follows
			// buttonTexts.
			int[] buttonIds = args.getIntArray("buttonIds");
			String[] buttonTexts = args.getStringArray("buttonTexts");
			for (int i = 0; i < buttonTexts.length; i++) {
				TextView button = (TextView) view.findViewById(buttonIds[i]);
				button.setText(buttonTexts[i]);
				button.setOnClickListener(clickListener);
			}
		}
		return view;
	}

	/** A view of this page, or null before the page exists. */
	public View getViewById(int id) {
		return view == null ? null : view.findViewById(id);
	}

	/** On the check page: 0 the chart, 1 the title, 2 and 3 the bars, 4 and 5 their labels. */
	public View getCheckView(int index) {
		// index must be 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
		return getViewById(CHECK_VIEW_IDS[index]);
	}
}
