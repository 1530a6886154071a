/*
 * Shows a paged list of items from the CityNews endpoint for column 6, 20 per page: pulling down
 * reloads from page 1 and pulling up appends the next page. initView wires the views and
 * listeners, and initData sends a request built from pageNo and the list's current refresh mode.
 * On success the reply is appended to the shared list field, showData installs a fresh adapter
 * over it, and lastListSize is recorded for scrolling. pageNo advances when a request is sent and
 * is rolled back on failure. A pull-up after a reply whose nextpage is "0" clears the list and
 * starts again from page 1.
 */
package com.norvenix.southgansu.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.common.entity.CityNewsBean;
import com.common.entity.CityNewsBean.ResourceEntity;
import com.common.utils.GeneralEntry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.norvenix.southgansu.widget.AsyncHttpRequest;
import com.norvenix.southgansu.widget.ImageUtils;
import com.norvenix.southgansu.widget.NetCallBack;
import com.norvenix.southgansu.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class LDpowerActivity extends MyBaseActivity {

	private ListView listView;
	/**
	 * Replaced by a new instance in showData after every successful reply.
	 */
	CityNewsAdapter adapter = new CityNewsAdapter();
	private PullToRefreshListView mListView;
	/**
	 * Starts empty and is replaced by each parsed reply; onRefresh reads its nextpage to decide
	 * whether a pull-up restarts from page 1.
	 */
	private CityNewsBean cityNewsBean = new CityNewsBean();
	List<ResourceEntity> list = new ArrayList<>();
	/**
	 * Number of the next page to request.
	 */
	int pageNo = 1;
	/**
	 * List size after the latest append, used to place the list after a pull-up.
	 */
	private int lastListSize = 1;

	@Override
	public void initView() {
		setContentView(R.layout.activity_citynews);
		ImageView iv = (ImageView) findViewById(R.id.back);
		TextView tv = (TextView) findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);

		// BOTH enables pull-down and pull-up, so onRefresh and initData branch on getCurrentMode.
		mListView.setMode(Mode.BOTH);
		listView = mListView.getRefreshableView();
		tv.setText("领导能力");
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position-1 skips the header row the pull-to-refresh list adds, as on the exam
				// screen.
				Entry<String, String> e = new GeneralEntry<String, String>("ResourceId", list.get(position - 1).getCoursewareId());
				UtilsLog.e(e.toString());
				// The entry carries the row's courseware id under the key "ResourceId" to
				// ResourceDetailActivity.
				UIUtils.nextPage(LDpowerActivity.this, ResourceDetailActivity.class, e);
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mListView.getCurrentMode() == Mode.PULL_FROM_END) {
					System.out.println("上拉加载");
					// A nextpage of "0" in the last reply ends paging: the list is emptied and
					// pageNo reset so the initData below fetches page 1 again.
					if (cityNewsBean != null && cityNewsBean.nextpage.equals("0")) {
						list.clear();
						pageNo = 1;//数据已经到底,恢复第一页
						Toast.makeText(LDpowerActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
					// initData only sends the request; the list changes later in onMySuccess, so
					// the notify and selection below use the list and lastListSize as they stand
					// now.
					initData();
					
					adapter.notifyDataSetChanged();
					
					System.out.println("y="+lastListSize+"条目数量"+list.size());
					
					listView.setSelectionFromTop(lastListSize, 40);
					listView.setSelection(lastListSize);
				} else if (mListView.getCurrentMode() == Mode.PULL_FROM_START) {
					System.out.println("下拉刷新");
					// initData itself clears the list and resets pageNo, because the mode is
					// PULL_FROM_START.
					initData();
				}
			}
		});
		super.initView();
	}

	@Override
	public void initData() {
		// The mode decides here whether this call starts over or continues paging.
		if (mListView.getCurrentMode() == Mode.PULL_FROM_START) {//下拉刷新,初始化数据
			list.clear();
			pageNo = 1;//回退到第一页
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", "6");
		params.put("pageSize", "20");
		// The post-increment sends the current page and advances the counter before the reply
		// comes. With pageNo 1 the request asks for page 1 and pageNo becomes 2; a failed request
		// sets it back.
		params.put("pageNo", String.valueOf(pageNo++));
		String url = URLUtils.create(R.string.CityNews, params);
		System.out.println("市情要闻"+url);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMyStart() {
			}

			@Override
			public void onMySuccess(String response) {
				// Replacing the bean makes the next pull-up read this reply's nextpage.
				cityNewsBean = JSON.parseObject(response, CityNewsBean.class);
				list.addAll(cityNewsBean.resource);
				// A new adapter is installed over the grown list rather than notifying the old
				// one.
				showData();
				// lastListSize is taken after the append, so with 20 old and 20 new items it is 40.
				lastListSize = list.size();
				mListView.onRefreshComplete();
				
				// 上拉加载时定位到新加载的第一条
				if(mListView.getCurrentMode() == Mode.PULL_FROM_END){
					// lastListSize minus the new page size is the index of the first newly loaded
					// row, for example 40 - 20 = 20.
					listView.setSelection(lastListSize-cityNewsBean.resource.size());
					
				}
			}
			
			@Override
			public void onMyFailure(Throwable error) {
				// Undoes the advance made when the request was sent, so the next pull asks for the
				// same page.
				pageNo--;
				mListView.onRefreshComplete();
				Toast.makeText(LDpowerActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sleeps 200 ms on the calling thread, then sets a new adapter; onMySuccess calls it after
	 * each append.
	 */
	protected void showData() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		adapter = new CityNewsAdapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * Reads the activity's list field directly, so its rows follow whatever initData has appended.
	 */
	class CityNewsAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(LDpowerActivity.this, R.layout.item_city_news, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo); // image
				viewHolder.title = (TextView) convertView.findViewById(R.id.title); // title
				viewHolder.time = (TextView) convertView.findViewById(R.id.dateTime); // 发布时间
				viewHolder.content = (TextView) convertView.findViewById(R.id.simple); // 简介

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(list.get(position).getTitle());
			viewHolder.time.setText(list.get(position).getCreated());
			viewHolder.content.setText(list.get(position).getInfo());
			ImageUtils.setUrlImage(list.get(position).getImageUrl(), viewHolder.photo);
			
			// Every bound row, new or recycled, is reset to half size and 0.2 alpha and then grows
			// and fades in over 250 ms, so rows animate each time they scroll into view.
			ViewHelper.setScaleX(convertView, 0.5f);
			ViewHelper.setScaleY(convertView, 0.5f);
			ViewHelper.setAlpha(convertView, 0.2f);

			ViewPropertyAnimator vpa = ViewPropertyAnimator.animate(convertView);
			vpa.scaleX(1f).setDuration(250).start();
			vpa.scaleY(1f).setDuration(250).start();
			vpa.alpha(1f).setDuration(250).start();
			return convertView;
		}

	}

	/**
	 * Holds the four child views of a row so that findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView time;
		public TextView content;
	}

}
