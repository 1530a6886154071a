/*
 * Lists exam entries from the examiation endpoint in pages of 20: pulling down reloads from page 1
 * and pulling up appends the next page. initView installs one ExamAdapter over the shared list
 * before the listeners are set, and initData appends each parsed reply to that list and notifies
 * the adapter. pageNo advances when a request is sent and is rolled back on failure. A pull-up
 * after a reply whose nextpage is "0" sends no request; it shows a toast and closes the refresh
 * indicator 500 ms later. Tapping a row opens MyTokenWebPageActivity with that row's url and name.
 */
package com.norvenix.southgansu.activity;

import android.content.Intent;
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
import com.common.entity.Examination;
import com.common.entity.Examination.ExamsBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.southgansu.widget.AsyncHttpRequest;
import com.norvenix.southgansu.widget.MyTokenWebPageActivity;
import com.norvenix.southgansu.widget.NetCallBack;
import com.norvenix.southgansu.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LLArms extends MyBaseActivity {

	private ListView listView;
	/**
	 * Created once in showData; onMySuccess only notifies it, so showData must run before any
	 * reply arrives.
	 */
	ExamAdapter adapter;
	private PullToRefreshListView mListView;
	ArrayList<ExamsBean> list = new ArrayList<>();
	/**
	 * Starts empty and is replaced by each reply; its nextpage decides whether a pull-up sends a
	 * request.
	 */
	Examination examination = new Examination();
	int pageNo = 1;

	@Override
	public void initView() {
		setContentView(R.layout.activity_citynews);
		ImageView iv = (ImageView) findViewById(R.id.back);
		TextView tv = (TextView) findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// The adapter is installed here, before any refresh can call initData.
		showData();
		mListView.setMode(Mode.BOTH);
		listView = mListView.getRefreshableView();
		tv.setText("专题培训");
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
				// 列表头部占一个位置
				Intent intent = new Intent(LLArms.this, MyTokenWebPageActivity.class);
				// Passed under the extra keys "url" and "title".
				intent.putExtra("url", list.get(position-1).getUrl());
				intent.putExtra("title", list.get(position-1).getName());
				startActivity(intent);
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the nextpage of the last reply; on "0" the pull-up sends nothing.
				if (mListView.getCurrentMode() == Mode.PULL_FROM_END && examination.nextpage.equals("0")) {
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LLArms.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
							// onRefreshComplete runs inside the delayed runnable, 500 ms after the
							// pull, together with the toast.
							mListView.onRefreshComplete();
						}
					}, 500);
				} else {
					// Pull-down, and pull-up while more pages remain, both go to initData, which
					// checks the mode itself.
					initData();
				}
			}
		});
	}

	@Override
	public void initData() {
		// A pull-down empties the list and restarts paging at page 1.
		if (mListView.getCurrentMode() == Mode.PULL_FROM_START) {
			list.clear();
			pageNo = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "20");
		// The counter advances when the request is sent; a failed request sets it back, so the
		// next pull asks for that page again.
		params.put("pageNo", String.valueOf(pageNo++));
		String url = URLUtils.create(R.string.examiation, params);
		
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMyStart() {
			}

			@Override
			public void onMySuccess(String response) {
				examination = JSON.parseObject(response, Examination.class);
				// Appended to the same list the adapter reads, so notifying keeps the current
				// scroll position.
				list.addAll(examination.getExams());
				mListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onMyFailure(Throwable error) {
				pageNo--;
				mListView.onRefreshComplete();
				Toast.makeText(LLArms.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showData() {
		adapter = new ExamAdapter();
		mListView.setAdapter(adapter);
	}

	class ExamAdapter extends BaseAdapter {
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
			// The row id is its position in the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(LLArms.this, R.layout.item_examiation, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title); // title
				viewHolder.state = (TextView) convertView.findViewById(R.id.state); // 考试状态
				viewHolder.score = (TextView) convertView.findViewById(R.id.score); // 成绩
				viewHolder.qualified = (TextView) convertView.findViewById(R.id.qualified); // 是否合格

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row is bound from a fresh lookup of its entry by position.
			ExamsBean examsBean = list.get(position);
			viewHolder.title.setText(examsBean.getName());
			// Only estate values "2" and "3" have a text. Any other value clears the recycled row's.
			if (examsBean.getEstate().equals("2")) {
				viewHolder.state.setText("进行中");
			} else if(examsBean.getEstate().equals("3")){
				viewHolder.state.setText("已结束");
			} else {
				viewHolder.state.setText("");
			}
			
			// A score of -1 gets the no-score text; any other value is shown after the score
			// label.
			if (examsBean.getScore() == -1) {
				viewHolder.score.setText("暂时没有成绩,请参加考试");
			} else {
				viewHolder.score.setText("成绩:" + examsBean.getScore());
			}
			// State "0" and "1" each get a result text; any other value gets the no-result text,
			// so a recycled row never keeps an older row's result.
			if(examsBean.getState().equals("0")){
				viewHolder.qualified.setText("不合格");
			}else if(examsBean.getState().equals("1")){
				viewHolder.qualified.setText("合格");
			}else{
				viewHolder.qualified.setText("暂时没有结果,请参加考试");
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's child views so that findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		public ImageView photo;
		public TextView title;
		public TextView state;
		public TextView score;
		public TextView qualified;
	}

}
