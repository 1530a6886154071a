/*
 * Shows a paged list of resources for one column, with a side drawer or a two-tab bar for picking
 * sub-columns, and opens a tapped resource in a viewer chosen by its type. initView wires the
 * views and listeners, and initData requests pages of 20 through AsyncHttpRequest, appending each
 * parsed batch to list, which the main adapter reads. The first successful response also feeds
 * initLeftData, which fills leftlist and leftMap for the drawer adapter, or sets up two tabs when
 * txml has exactly three entries. The drawer and tab handlers reset list, pageNo and
 * loadedColumnId before loading a new column, while pulling from the end loads the next page of
 * loadedColumnId.
 */
package com.norvenix.southgansu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.entity.LeftEntity;
import com.common.entity.ResourceEntity;
import com.common.parser.XMLParser;
import com.common.utils.GeneralEntry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvenix.southgansu.R;
import com.norvenix.southgansu.activity.reader.BookReaderActivity_f;
import com.norvenix.southgansu.activity.reader.S_BookHtmlActivity_f;
import com.norvenix.southgansu.activity.reader.VideoPlayerActivity;
import com.norvenix.southgansu.web.ResourceData;
import com.norvenix.southgansu.widget.AsyncHttpRequest;
import com.norvenix.southgansu.widget.ImageUtils;
import com.norvenix.southgansu.widget.MyWebPageActivity;
import com.norvenix.southgansu.widget.NetCallBack;
import com.norvenix.southgansu.widget.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WKCActivity extends MyBaseActivity implements OnClickListener {
	private PullToRefreshListView mListView;
	private CityNewsAdapter adapter;
	private ListView listView;
	private String columnId;
	/**
	 * Resource types whose rows open ResourceDetailActivity. It is filled with 3, 5 and 6 at the
	 * end of initView, and any other type falls through to the switch in the row click handler.
	 */
	private Map<String, Class<? extends Activity>> resourceTypeToActivity = new HashMap<String, Class<? extends Activity>>();
	private ArrayList<ResourceEntity> list = new ArrayList<ResourceEntity>();
	private String name;
	private TextView tv;
	/**
	 * Latest parsed server response, replaced on every successful load; nextpage and txml are read
	 * from it.
	 */
	private ResourceData resourceData=new ResourceData();
	/** 左边的ListView */
	private ListView mLeftListView;
	private CityNewsAdapter leftAdapter;
	/** 左边的ListView 数据源 */
	private List<LeftEntity> leftlist = new ArrayList<LeftEntity>();
	/** 按父栏目id分组的子栏目 */
	private Map<String, List<LeftEntity>> leftMap = new HashMap<String, List<LeftEntity>>();
	/** DrawerLayout */
	private DrawerLayout mDrawerLayout;
	/**
	 * Next page number to request; initData sends it and then increments it, so after the first
	 * request it is 2.
	 */
	int pageNo = 1;
	private int item = 0;
	/**
	 * Drawer position last tapped, used only to colour that row.
	 */
	private int selectedLeftPosition;

	@Override
	public void initView() {
		// columnId stays fixed and marks the root of the drawer tree, while loadedColumnId follows
		// whichever column is currently shown as drawer entries or tabs are picked.
		columnId = (String) getIntent().getExtra("columnId");
		loadedColumnId = columnId;
		name = (String) getIntent().getExtra("name");
		setContentView(R.layout.activity_left);
		mLeftListView = (ListView) findViewById(R.id.fl_left);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		mBottomIndicator=(LinearLayout)findViewById(R.id.mTableLayout);
		findViewById(R.id.slide_drawer).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDrawerLayout.openDrawer(Gravity.START);
						
					}
				});
		ViewGroup.LayoutParams layoutParams = mLeftListView.getLayoutParams();
		// The drawer list takes three fifths of the screen width, e.g. 648 px on a 1080 px wide
		// display.
		layoutParams.width= getDisplayWidth(this)*3/5;
		ImageView iv = (ImageView) findViewById(R.id.back);
		tv = (TextView) findViewById(R.id.titlev);
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// Only pulling up from the bottom is enabled, so a pull means loading the next page.
		mListView.setMode(Mode.PULL_FROM_END);

		listView = mListView.getRefreshableView();
		showData();
		tv.setText(name);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 资源列表点击事件 .封面，作者，来源，栏目,简介，下载地址...
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first item's type decides how any row opens. Clicked positions are one past
				// list indexes, hence position - 1.
				if (resourceTypeToActivity
						.get(list.get(0).getType()) != null) {
					// 跳到其他子Activity，
				    Entry<String, String> entry = new GeneralEntry<String, String>(
								"ResourceId", list.get(position - 1).getCoursewareId());
					UtilsLog.e(entry.toString());
					UIUtils.nextPage(WKCActivity.this,
							ResourceDetailActivity.class, entry);

				} else {
					// Types outside resourceTypeToActivity: 9 goes through the video address
					// lookup, 7 opens a page or a reader, and any other opens as a web page.
					switch (Integer.parseInt(list.get(0).getType())) {
					case 9:
						// The video lookup runs on another thread, so the chosen index is stored
						// in item for openPlayer, which opens the player.
						item = position - 1;
						getVideoPath(list.get(position - 1));
						break;
					case 7:
					// Type 7 URLs ending in html open in the web page activity; other URLs open in
					// BookReaderActivity_f when the device model name contains the given marker in
					// any case, and in S_BookHtmlActivity_f otherwise.
					if(list.get(position-1).getResourceUrl().endsWith("html")){
							Intent intent =new Intent(WKCActivity.this,MyWebPageActivity.class);
							intent.putExtra("url", list.get(position - 1).getResourceUrl());
							intent.putExtra("title", list.get(position - 1).getTitle());
							intent.putExtra("id", list.get(position - 1).getCoursewareId());
							startActivity(intent);
							
						}else{
					    Bundle bundle = new Bundle();
						bundle.putSerializable("resource",list.get(position-1));
						String model = Build.MODEL;
						if (model.toLowerCase().contains("eben")) {
						UIUtils.nextPage(WKCActivity.this,
								BookReaderActivity_f.class, bundle);	
						}else{
						UIUtils.nextPage(WKCActivity.this,
								S_BookHtmlActivity_f.class, bundle);	
						
						}

						}
						break;
					default:
						Intent intent =new Intent(WKCActivity.this,MyWebPageActivity.class);
						intent.putExtra("url", list.get(position - 1).getResourceUrl());
						intent.putExtra("title", list.get(position - 1).getTitle());
						intent.putExtra("id", list.get(position - 1).getCoursewareId());
						startActivity(intent);

						break;

					}
				}
			}
		});

		// 侧边栏点击事件
		mLeftListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedLeftPosition = position;
				// Entries with children in leftMap expand or collapse, except the starting column
				// itself, which, like childless entries, loads its resources.
				if (leftMap.containsKey(leftlist.get(position).id)) {
					if (!leftlist.get(position).id
							.equals(columnId)) {
						if (!leftlist.get(position).isOpen) {
							leftlist.get(position).isOpen = true;
							// Children get a level one deeper than their parent, which getView
							// turns into indentation.
							for (LeftEntity lf : leftMap.get(leftlist.get(position).id)) {
								lf.level = leftlist.get(position).level + 1;
							}
							// Inserted directly after the parent so the tree reads top-down in the
							// flat list.
							leftlist.addAll(position + 1, leftMap.get(leftlist.get(
									position).id));

						} else {
							leftlist.get(position).isOpen = false;
							// Collapsing removes the direct children and then, through loop and
							// hasChild, every deeper descendant that was opened, closing each, so
							// no orphaned rows stay in the list.
							remove(position);
						}
						leftAdapter.notifyDataSetChanged();
					}else{
						refreshResource(position);
					}
				} else {
					refreshResource(position);
				}
			
			}
			// Position 0 is the root entry, so its title suffix is 全部 instead of a name. Clearing
			// list and resetting pageNo first makes the new column start at page 1 with no rows
			// left from the previous one.
			private void refreshResource(int position) {
				tv.setText(name+"-"+ ((position==0)?"全部":leftlist.get(position).name));
				list.clear();
				pageNo = 1;
				loadedColumnId = leftlist.get(position).id;
				initData(loadedColumnId);
				mDrawerLayout.closeDrawers();
			}
			// removeAll drops every element equal to a child, then loop walks those same children
			// to take out their own descendants.
			private void remove(int position) {
				List<LeftEntity> ll = leftMap.get(leftlist.get(position).id);
				leftlist.removeAll(ll);
				loop(ll);
			}
			private void loop(List<LeftEntity> ll) {
				for (LeftEntity leftEntity : ll) {
					leftEntity.isOpen = false;
					hasChild(leftEntity.id);
				}
			}
			// Recursion stops at entries with no key in leftMap, the leaves.
			private void hasChild(String  id) {
				if(leftMap.containsKey(id))
				{
					leftlist.removeAll(leftMap.get(id));
					loop( leftMap.get(id));
				}
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When the server reported nextpage as 0, no request is made; the toast and
				// onRefreshComplete are posted to run after 500 ms.
				if (mListView.getCurrentMode() == Mode.PULL_FROM_END
						&& resourceData.nextpage.equals("0")) {
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WKCActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
						}

					}, 500);
				} else {
					initData(loadedColumnId);
				}
			}

		});
		// The row click handler reads this map only when a row is tapped, so filling it after the
		// listeners are set is enough.
		resourceTypeToActivity.put("3", ResourceDetailActivity.class);
		resourceTypeToActivity.put("5", ResourceDetailActivity.class);
		resourceTypeToActivity.put("6", ResourceDetailActivity.class);

	}

	/**
	 * Both lists share CityNewsAdapter: 1 selects the resource list and 0 the drawer list.
	 */
	protected void showData() {
		adapter = new CityNewsAdapter(1);
		mListView.setAdapter(adapter);
		leftAdapter = new CityNewsAdapter(0);
		mLeftListView.setAdapter(leftAdapter);


	}

	@Override
	public void initData() {
		initData(columnId);
	}

	private String loadedColumnId;
	private LinearLayout mBottomIndicator;
	private boolean isFirst = true;


	/**
	 * The parameter shadows the field columnId, so the request goes to whatever column the caller
	 * passes. The clearing branch runs only in PULL_FROM_START mode, while initView sets
	 * PULL_FROM_END.
	 */
	private void initData(final String columnId) {
		if (mListView.getCurrentMode()==Mode.PULL_FROM_START) {
			list.clear();
			pageNo=1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", columnId);
		params.put("pageSize", "20");
		// Post-increment sends the current page and advances pageNo: with pageNo 3 the URL asks
		// for page 3 and pageNo becomes 4.
		params.put("pageNo", String.valueOf(pageNo++));
		String url = URLUtils
				.create(
						R.string.CityNews,
						params);
		AsyncHttpRequest.get(this, url, new NetCallBack() {

			@Override
			public void onMyStart() {
			}

			@Override
			public void onMySuccess(String json) {
				// Each page's rows are appended, so callers that switch column clear list first.
				resourceData = JSON.parseObject(
						json, ResourceData.class);
				list.addAll(resourceData.resource);
				// The drawer is built from the txml of the first successful response only; later
				// pages do not rebuild it.
				if (isFirst) {
					isFirst = false;
					initLeftData();
				}
				mListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				leftAdapter.notifyDataSetChanged();
			}

			@Override
			public void onMyFailure(Throwable e) {
				// The next pull asks for the failed page again.
				pageNo--;
				mListView.onRefreshComplete();
				Toast.makeText(WKCActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	protected void initLeftData() {
		// An empty txml leaves leftlist empty and locks the drawer closed.
		if (resourceData.txml.size() < 1) {
			// txml没数据的时候，禁止打开
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			// With three entries, entries 1 and 2 become the bottom tabs, and the first tab's
			// column replaces the rows already fetched, starting again at page 1. leftlist keeps
			// all three so onClick can read index 1 or 2.
			if (resourceData.txml.size()==3) {//说明有两级
				mBottomIndicator.setVisibility(View.VISIBLE);
				mFirst=(TextView) findViewById(R.id.first);
				mSecond=(TextView) findViewById(R.id.second);
				mFirst.setText(resourceData.txml.get(1).name);
				mSecond.setText(resourceData.txml.get(2).name);
				mFirst.setOnClickListener(this);
				mSecond.setOnClickListener(this);
				leftlist.addAll(resourceData.txml);
				tv.setText(name+"-"+ leftlist.get(1).name);
				loadedColumnId=leftlist.get(1).id;
				list.clear();
				pageNo=1;
				initData(loadedColumnId);
				
				return;
			}else{//说明只有一级
			// Otherwise entry 0 is the root at the top of the drawer, and every later entry is
			// filed under its pid in leftMap, building the parent-to-children table that the
			// drawer expands.
			findViewById(R.id.slide_drawer).setVisibility(View.VISIBLE);
			findViewById(R.id.slide_drawer).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDrawerLayout.openDrawer(Gravity.START);
					
				}
			});
			leftlist.add(resourceData.txml.get(0));
		
			for (int i = 1; i < resourceData.txml.size(); i++) {
				List<LeftEntity> listleft = new ArrayList<LeftEntity>();
				// A child list is created only when a pid is first seen; later siblings are
				// appended, keeping server order.
				if (leftMap.get(resourceData.txml.get(i).pid) == null) {
					listleft.add(resourceData.txml.get(i));
					leftMap.put(resourceData.txml.get(i).pid, listleft);
				} else {
					leftMap.get(resourceData.txml.get(i).pid)
							.add(resourceData.txml.get(i));
				}
			}
			// At first only the starting column's direct children are shown; deeper levels appear
			// as their parents are expanded.
			if (leftMap.containsKey(columnId)) {
				leftlist.addAll(leftMap.get(columnId));
			}
			}
		}
		return;
	}

	public int getDisplayWidth(Activity activity) { 
        return activity.getWindowManager().getDefaultDisplay().getWidth();  
    } 

	Hashtable<String, String> ht=null; 
	String url0=null;
	String url1=null;
	String url2=null;
	/**
	 * 获取视频的地址
	 */
	private void getVideoPath(final ResourceEntity book) {
		// Fetching and parsing run off the UI thread; results reach the UI through the url fields
		// and openPlayer.
		new Thread() {
			public void run() {
				try {
					String xmlContent = HttpService.instance().loadNetWorkData(book.getResourceUrl());
					UtilsLog.e("xmlContent==" + xmlContent);
					// 解析xml文件中的地址
					ht = XMLParser.newInstance().parserXML2Map(xmlContent,
							"mp4",new String[]{"dq","pq","gq"});
					// Addresses of a video opened before must not carry over to this one.
					url0 = url1 = url2 = null;
					
					// dq, pq and gq fill url0, url1 and url2; a missing or empty value leaves its
					// slot null, and present ones are prefixed with the m3u8 domain from AppCache.
					String mp40 = ht.get("dq");
					if (mp40!=null && !"".equals(mp40)) {
						url0= AppCache.DOMAIN.getM3u8()+mp40;
					} 
					String mp41 = ht.get("pq");
					if (mp41!=null && !"".equals(mp41)) {
						url1= AppCache.DOMAIN.getM3u8()+mp41;
					}
					String mp42 = ht.get("gq");
					if (mp42!=null && !"".equals(mp42)) {
						url2= AppCache.DOMAIN.getM3u8()+mp42;
					} 
					// Any exception above is caught here and the player is not opened.
					runOnUiThread(openPlayer);
				} catch (Exception e) {
				}
			};
		}.start();
	}
	
	Runnable  openPlayer=new Runnable() {
		@Override
		public void run() {
			// Starts at level 1 when the pq address exists, otherwise at level 0.
			if (url1 != null) {
				startPlayVideo(1, list.get(item));
			}else {
				startPlayVideo(0, list.get(item));
			}
		}
	};
	
	/**
	 * The player gets the resource, the start level, all three addresses in dq, pq, gq order with
	 * null for missing ones, and url0 again as resourceUrl.
	 */
	protected void startPlayVideo(int i, ResourceEntity resourceEntity) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("resource",resourceEntity);
		bundle.putInt("level", i);
		bundle.putBoolean("isStar", true);
		bundle.putString("resourceUrl", url0);
		String[] urlArray={url0,url1,url2};
		bundle.putStringArray("urlArray", urlArray);
		UIUtils.nextPage(this, VideoPlayerActivity.class,
				bundle);
	}

	/**
	 * One adapter class serves both lists; isMain picks the data source and the row layout.
	 */
	class CityNewsAdapter extends BaseAdapter {
		private int isMain;

		public CityNewsAdapter(int i) {
			isMain = i;
		}

		@Override
		public int getCount() {
			return isMain == 1 ? list.size() : leftlist.size();
		}

		@Override
		public Object getItem(int position) {
			return isMain == 1 ? list.get(position) : leftlist.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (isMain == 1) {
				// 主列表
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = View.inflate(WKCActivity.this,
							R.layout.item_city_news, null);

					viewHolder = new ViewHolder();
					viewHolder.photo = (ImageView) convertView
							.findViewById(R.id.iv_photo);

					viewHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					viewHolder.time = (TextView) convertView
							.findViewById(R.id.dateTime);
					viewHolder.content = (TextView) convertView
							.findViewById(R.id.simple);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.title.setText(list.get(position).getTitle());
				viewHolder.time.setText(list.get(position).getCreated());
				String author = list.get(position).getAuthor();
				// An empty author is shown as is; otherwise it gets the 作者 label.
				viewHolder.content.setText(TextUtils.isEmpty(author)?author:"作者: "+author);
				ImageUtils.setUrlImage(list.get(position)
						.getImgUrl(), viewHolder.photo);
			} else {
				// 抽屉列表
			   LeftEntity data = leftlist.get(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = View.inflate(WKCActivity.this,
							R.layout.item_left, null);
					viewHolder = new ViewHolder();
					viewHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					viewHolder.leftArrow = (ImageView) convertView
							.findViewById(R.id.iv_right);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Indentation grows 50 px per level, e.g. level 2 gives 100 px of left padding.
				viewHolder.title.setPadding(data.level * 50, 0, 0, 0);
				// The arrow appears only on expandable rows, red when open and gray when closed,
				// and not on the starting column, because tapping that row loads resources
				// instead.
				if (leftMap.containsKey(data.id)) {
					if (data.id.equals(columnId)) {
						viewHolder.leftArrow.setImageDrawable(null);
					}else{
					if (data.isOpen) {
						viewHolder.leftArrow.setImageResource(R.drawable.icon_red_jiantou);
					} else {
						viewHolder.leftArrow.setImageResource(R.drawable.left_gray_jiantou);
		
					}}
				}else{
					viewHolder.leftArrow.setImageDrawable(null);
				}

				// The last tapped drawer row is drawn in red. selectedLeftPosition is a list position,
				// so it can point at a different entry after rows are inserted or removed.
				viewHolder.title.setTextColor(position==selectedLeftPosition?Color.RED:Color.WHITE);
				viewHolder.title.setText(leftlist.get(position).name);
			}

			return convertView;
		}

	}

	static class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView time;
		public ImageView photo;
		public ImageView leftArrow;
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1,
	 * truncated to 21.
	 */
	public int dp2px(float dp) 
	{ 
	float scale = getResources().getDisplayMetrics().density; 
	return (int) (dp * scale + 0.5f); 
	}


	private TextView mFirst;
	private TextView mSecond;
	@Override
	public void onClick(View v) {
		int position=0;
		mFirst.setTextColor(Color.WHITE);
		mSecond.setTextColor(Color.WHITE);
		switch (v.getId()) {
		case R.id.first:
			position=0;
			mFirst.setTextColor(Color.RED);
			break;
		case R.id.second:
			position=1;
			mSecond.setTextColor(Color.RED);
			break;
		}
		// As in refreshResource, rows are cleared and pageNo reset so the tab's column loads from
		// page 1.
		tv.setText(name+"-"+leftlist.get(position+1).name);
		loadedColumnId=leftlist.get(position+1).id;
		list.clear();
		pageNo=1;
		initData(loadedColumnId);
	}
}
