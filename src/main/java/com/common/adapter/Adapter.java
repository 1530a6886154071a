/*
 * Generic list adapter. The backing List gives the count and the items, a PlanDataPublisher turns
 * each item into a row view, and an AbstractDataLoader fetches more on loadMore. setDataPublisher
 * must be called before the list asks for views, because getView hands every row to the publisher.
 */
package com.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list whose rows the publisher binds and whose data the loader fetches.
 */
public class Adapter<T> extends BaseAdapter {

	private List<T> list;
	private int viewTypeCount;
	private AbstractDataLoader dataLoader;
	private PlanDataPublisher dataPublisher;

	public Adapter(Context context, List<T> list, int viewTypeCount, AbstractDataLoader dataLoader) {
		this.list = list;
		this.viewTypeCount = viewTypeCount;
		this.dataLoader = dataLoader;
	}

	public void setDataLoader(AbstractDataLoader dataLoader) {
		this.dataLoader = dataLoader;
	}

	public void setDataPublisher(PlanDataPublisher dataPublisher) {
		this.dataPublisher = dataPublisher;
	}

	public void loadMore() {
		// Runs the loader on a new thread; its results arrive through the loader's service.
		dataLoader.loader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items before it change.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed on so the publisher can reuse a recycled row.
		return dataPublisher.publish(list.get(position), convertView, parent);
	}
}
