/*
 * Builds a three-page plan screen in a ViewPager: company plans, personal plans and an online
 * study check page. Each list page has its own adapter, loader and PlanData, kept in three maps
 * keyed by plan type value, and handlers, clicks and reloads reach them through
 * types[currentPageIndex]. Loaders report back by posting handler message 10000 with their type,
 * which updateData turns into an empty-list label and a list redraw. Status buttons clear the
 * current list, set the state string on the static publisher and on the loader, then reload; row
 * buttons start a plan or delete it through PlanDelete. The check page instead fetches study hours
 * and sizes two bars.
 */
package com.common.uiservice.studyplatform;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.base.entity.User;
import com.android.base.utils.UIUtils;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.common.adapter.AbstractDataLoader;
import com.common.adapter.Adapter;
import com.common.adapter.FragmentsAdapter;
import com.common.adapter.PlanDataLoader;
import com.common.adapter.PlanDataPublisher;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.Data;
import com.common.entity.PlanData;
import com.common.entity.PlanEntity;
import com.common.entity.PlanType;
import com.common.service.Service;
import com.common.service.TokenFailureService;
import com.common.uiservice.AbstractViewPagerUIService;
import com.common.uiservice.DataUpdateUIService;
import com.common.uiservice.PageIndicatorFinaSkipService;
import com.viewpagerindicator.TabPageIndicator;
import com.norvenix.southgansu.activity.ListFragment;
import com.norvenix.southgansu.activity.MainActivity;
import com.norvenix.southgansu.activity.PlanDetailActivity;
import com.norvenix.southgansu.activity.PlanEditActivity;
import com.norvenix.southgansu.activity.R;
import com.norvenix.southgansu.activity.SuperMarketActivity;
import com.norvenix.southgansu.widget.AsyncHttpRequest;
import com.norvenix.southgansu.widget.NetCallBack;
import com.norvenix.southgansu.widget.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class StudyPlatFormPlanService extends AbstractViewPagerUIService implements DataUpdateUIService<Integer>, View.OnClickListener {

	/**
	 * 用于标识日志所属的类，便于用户在日志中过滤掉它
	 */
	private final String tag = getClass().getSimpleName();

	
	/**
	 * Status button labels for the list pages, handed out by plan type in initUI:
	 * company_tabString for types[0], person_tabString for types[1].
	 */
	public static final String[] person_tabString = { "学习中", "已结束", "已删除" };
	public static final String[] company_tabString = { "待选课", "学习中", "已结束" };

	// 这个map是用来获取所需要的刷新页面数据的一个适配器
	Map<Integer, Adapter> adapterMap = new HashMap<Integer, Adapter>();
	
	/**
	 * Loaders keyed by plan type, so loadData can change a loader's state before asking its
	 * adapter to reload.
	 */
	Map<Integer, PlanDataLoader> planDataLoaderMap = new HashMap<Integer, PlanDataLoader>();
	// 键为计划类型值->PlanType：根据索引取出相应的PlanData
	Map<Integer, PlanData> planDataMap = new HashMap<Integer, PlanData>();
	
	/**
	 * The order ties plan types to page positions: index 0 is the company page, index 1 the
	 * personal page, so types[currentPageIndex] is meaningful only for pages 0 and 1.
	 */
	int[] types = { PlanType.Company.getValue(), PlanType.Persion.getValue() };

	/**
	 * Index of the last pressed status button (0, 1 or 2); sent to the detail page and checked in
	 * onResume.
	 */
	private int status = 0;
	private BaseActivity baseActivity;

	/**
	 * Sized for the three pages built in initUI.
	 */
	PageIndicatorFinaSkipService pageIndicatorFinaSkipService = new PageIndicatorFinaSkipService(3);

	/**
	 * Copy of the selected page position; on page 0 the row button starts a plan, on any other
	 * page it deletes one.
	 */
	private int deleteorstart = 0;
	ImageView addPlan;
	TextView chooseLesson;
	@Override
	public void initUI() {
		// Registers this service under key 2 in the main activity's service map.
		AppCache.mainActivity.uiServices.put(2, this);

		// The third layout is the check page, which takes none of the list setup below.
		int[] layoutIds = { R.layout.plan, R.layout.plan, R.layout.plan_check };
		
		// Only two content ids, one per list page; the check page never reads one.
		int[] contentViewIds = { R.id.list_content, R.id.list_content };
		// noData is passed with the status buttons so updateData can find the empty-list label
		// inside each page.
		int[] buttonIds = { R.id.waitting, R.id.ing, R.id.finish, R.id.noData };

		// 两种标签对应的两套字符数组
		Map<Integer, String[]> buttonTexts = new HashMap<Integer, String[]>();
		buttonTexts.put(types[0], company_tabString);
		buttonTexts.put(types[1], person_tabString);

		String[] titles = { "单位计划", "我的计划", "网上学习考核" };

		activity.setContentView(R.layout.activity_test_tab);
		addPlan = (ImageView) this.activity.findViewById(R.id.add_plan);
		addPlan.setOnClickListener(this);
		chooseLesson = (TextView) activity.findViewById(R.id.choose_lesson);
		chooseLesson.setOnClickListener(this);
		baseActivity = (BaseActivity) this.activity;
		
		ViewPager vp = (ViewPager) activity.findViewById(R.id.viewPager);

		for (int i = 0; i < layoutIds.length; i++) {
			
			ListFragment listFragment = new ListFragment();
			listFragment.setClickListener(this);
			Bundle bundle = new Bundle();
			bundle.putInt("layoutId", layoutIds[i]);

			// The check page gets only its layout and a check flag: no adapter, loader or map
			// entry exists for it, which is why later code skips index 2.
			if (i == 2) {
				bundle.putInt("check", 2);
				fragmentList.add(listFragment);
				titleList.add("网上学习考核");
				listFragment.setArguments(bundle);
				continue;
			}
			int type = types[i];

			bundle.putInt("contentViewId", contentViewIds[i]);
			bundle.putIntArray("buttonIds", buttonIds);
			bundle.putStringArray("buttonTexts", buttonTexts.get(type));

			listFragment.setArguments(bundle);

			PlanData planData = new PlanData();
			// The adapter is given planData.plans, the list of the same PlanData the loader below
			// receives, so loaded plans show up in this adapter.
			Adapter planAdapter = new Adapter<PlanEntity>(activity, planData.plans, 1, null);

			// 以计划类型为键存放，便于查找。
			adapterMap.put(type, planAdapter);

			// 以计划类型为键存放planData，仅仅用来存计划列表
			planDataMap.put(type, planData);
			
			// On completion the loader posts message 10000 with this page's type; handle then
			// routes it to updateData on the handler's thread.
			PlanDataLoader planDataLoader = new PlanDataLoader(types[i], UserCache.userEntity, planData, new Service() {

				@Override
				public Object service(Object t) throws Exception {
					Log.i(tag, "type = " + type);
					UIUtils.sendMessage2Handler(handler, 10000, type);
					return null;
				}
			}, baseActivity);
			
			planAdapter.setDataLoader(planDataLoader);
			planDataLoaderMap.put(type, planDataLoader);
			
			// The last flag is true only for the company page.
			PlanDataPublisher publisher = new PlanDataPublisher(R.layout.plan_list_row, activity, i == 0);

			publisher.setClickListener(this);
			planAdapter.setDataPublisher(publisher);

			listFragment.setAdapter(planAdapter);
			titleList.add(titles[i]);
			fragmentList.add(listFragment);
		}

		// 添加碎片容器，并将碎片容器和碎片关联在一起
		vp.setAdapter(new FragmentsAdapter(baseActivity.getSupportFragmentManager(), fragmentList, titleList));
		// With three pages a limit of 3 keeps every page alive, so getViewById on a page not on
		// screen can still find its views.
		vp.setOffscreenPageLimit(3);
		final TabPageIndicator indicator = (TabPageIndicator) baseActivity.findViewById(R.id.indicator);
		indicator.setViewPager(vp);
		indicator.setOnPageChangeListener(this);

		// The company page is shown first, so its list is loaded at start in state "1", matching
		// the first status button.
		Adapter adapter = adapterMap.get(types[0]);

		String title = "计划-" + titleList.get(0);
		MainActivity.setTitle(title);
		super.setTitle(title);
		PlanDataPublisher.setState("1");
		adapter.loadMore();
	}

	@Override
	public void handle(Message msg) {
		// 5000 shows the session timeout dialog; 10000 carries a plan type to refresh.
		switch (msg.what) {
		case 5000:
			showPromptForTokenTimeout();
			break;
		case 10000:
			Integer type = (Integer) msg.obj;
			updateData(type);
			break;
		default:
			break;
		}
	}
	@Override
	public void updateData(Integer type) {
		// 找到与选中选项对应的适配器
		Adapter adapter = adapterMap.get(type);
		PlanData planData = planDataMap.get(type);
		// The empty-list label is taken from the page of the type passed in: page 0 for company
		// plans, page 1 for personal plans.
		ListFragment listFragment = (ListFragment) fragmentList.get(type == types[0] ? 0 : 1);
		TextView v = (TextView) listFragment.getViewById(R.id.noData);
		// A null label means the page's view is not available yet; the list is still redrawn
		// below.
		if (planData.plans.isEmpty()) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				v.setText("目前没有计划!!");
			}
		} else if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}

		if (adapter != null) {
			// 重绘该适配器对应的listView
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The skip service gets the scroll state before the superclass handles it.
		pageIndicatorFinaSkipService.setStatus(state);
		super.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		pageIndicatorFinaSkipService.next(position);
		pageIndicatorFinaSkipService.previous(position, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// currentPageIndex is set first because the title, the delete/start choice and the loads
		// below all read it.
		currentPageIndex = position;
		deleteorstart = position;
		String title = "计划-" + titleList.get(currentPageIndex);
		MainActivity.setTitle(title);
		super.setTitle(title);
		// The add and choose-lesson buttons and the plan menu group appear only on the personal
		// plan page.
		if (currentPageIndex == titleList.size() - 2) {
			AppCache.mainActivity.menu.setGroupVisible(R.id.plan, true);
			chooseLesson.setVisibility(View.VISIBLE);
			addPlan.setVisibility(View.VISIBLE);
		} else {
			chooseLesson.setVisibility(View.GONE);
			addPlan.setVisibility(View.GONE);
			AppCache.mainActivity.menu.setGroupVisible(R.id.plan, false);
		}
		if (position == 2) {
			// The check figures are fetched each time page 2 is selected; a failure leaves the
			// page as it was.
			final String url = URLUtils.create(R.string.check, null);
			AsyncHttpRequest.get(activity, url, new NetCallBack() {

				@Override
				public void onMySuccess(String result) {
					JSONObject jo = JSONObject.parseObject(result);
					// A refused token brings no figures, so it gets the plan pages' timeout prompt.
					if (Data.TOKEN_REFUSED.equals(jo.getString("code"))) {
						showPromptForTokenTimeout();
						return;
					}
					int userstudy = (Integer) jo.get("userstudy");
					int planTime = (Integer) jo.get("curstudy");
					setStudyTime(userstudy, planTime);
				}

				@Override
				public void onMyFailure(Throwable throwable) {
				}
			});
		} else {
			int type = types[currentPageIndex];
			Adapter adapter = adapterMap.get(type);

			// A list page that already has rows is not fetched again, so swiping back keeps its
			// current state's data.
			if (adapter.getCount() > 0) {
				Log.i(tag, "adapter.getCount() > 0 = " + (adapter.getCount() > 0));
			} else {
				adapter.loadMore();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void showPromptForTokenTimeout() {
		// Retry action for the timeout dialog: reloads the current list page, or for the check
		// page reselects it to fetch its figures again.
		Service service = new Service() {

			@Override
			public Object service(Object t) throws Exception {
				// The check page has no plan type: it fetches its figures again.
				if (currentPageIndex == 2) {
					onPageSelected(2);
					return null;
				}
				int type = types[currentPageIndex];
				Adapter adapter = adapterMap.get(type);
				adapter.loadMore();
				return null;
			}
		};
		this.showTokenTimeoutDialog(service);
	}

	/**
	 * Shows the session timeout message and hands over the action to run if the user continues.
	 */
	public void showTokenTimeoutDialog(Service continueUse) {
		TokenFailureService tfs = new TokenFailureService(activity);
		tfs.notifyTokenFailure(com.android.base.R.string.sessionTimeout, continueUse);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_studyplan_list_row_delete:
			final PlanEntity p = (PlanEntity) v.getTag(R.id.planRow);
			// On the company page the row button asks to move the plan into studying; success only
			// shows a toast and does not refresh the list.
			if (deleteorstart == 0) {
				UIUtils.popDialog(activity, "把任务添加到学习中去,可以开始学习", "确定", "取消", new Service() {
					@Override
					public Object service(Object t) throws Exception {
						Map<String, String> params = new HashMap<String, String>();
						params.put("planId", p.planId);
						String url = URLUtils.create(R.string.startStudy, params);
						AsyncHttpRequest.get(activity, url, new NetCallBack() {

							@Override
							public void onMySuccess(String result) {
								Toast.makeText(activity, "请到(学习中)查看", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onMyFailure(Throwable throwable) {
							}
						});
						return null;
					}

				}, null);
			} else {
				UIUtils.popDialog(activity, "真的删除吗", "删除", "取消", new Service() {

					@Override
					public Object service(Object t) throws Exception {
						// The plan type is read when the user confirms, from the page then shown.
						final int t1 = types[currentPageIndex];
						PlanDelete planDelete = new PlanDelete(t1, UserCache.userEntity, p.planId, new Service() {

							@Override
							public Object service(Object t) throws Exception {
								// After the server deletes, the entity is removed from the local
								// list and a refresh is posted, so the row disappears without a
								// new fetch.
								PlanData planData = planDataMap.get(t1);
								planData.plans.remove(p);
								UIUtils.sendMessage2Handler(handler, 10000, t1);
								return null;
							}
						}, baseActivity);
						UIUtils.sendMessage2Handler(handler, 3000);
						planDelete.loader();
						return null;
					}

				}, null, Gravity.CENTER);

			}
			break;

		case R.id.waitting:
			// Each status button follows the same pattern: status 0, 1 or 2 maps to state "1", "2"
			// or "3", the pressed button dims and the other two return to full opacity.
			status = 0;
			// 选中状态变成半透明
			v.setAlpha(0.3f);
			ListFragment fragment = (ListFragment) fragmentList.get(currentPageIndex);
			TextView textView = (TextView) fragment.getViewById(R.id.ing);
			if (textView != null) {
				textView.setAlpha(1f);
			}
			TextView textView1 = (TextView) fragment.getViewById(R.id.finish);
			if (textView1 != null) {
				textView1.setAlpha(1f);
			}
			
			// The publisher state is static and set before loading, so rows drawn for the new data
			// use the new state.
			PlanDataPublisher.setState("1");
			loadData("1");
			break;
		case R.id.ing:
			status = 1;
			// 选中状态变成半透明
			v.setAlpha(0.3f);
			ListFragment fragment1 = (ListFragment) fragmentList.get(currentPageIndex);
			TextView textView2 = (TextView) fragment1.getViewById(R.id.waitting);
			if (textView2 != null) {
				textView2.setAlpha(1f);
			}
			TextView textView3 = (TextView) fragment1.getViewById(R.id.finish);
			if (textView3 != null) {
				textView3.setAlpha(1f);
			}
			PlanDataPublisher.setState("2");
			loadData("2");
			break;
		case R.id.finish:
			status = 2;
			// 选中状态变成半透明
			v.setAlpha(0.3f);
			ListFragment fragment2 = (ListFragment) fragmentList.get(currentPageIndex);
			TextView textView4 = (TextView) fragment2.getViewById(R.id.waitting);
			if (textView4 != null) {
				textView4.setAlpha(1f);
			}
			TextView textView5 = (TextView) fragment2.getViewById(R.id.ing);
			if (textView5 != null) {
				textView5.setAlpha(1f);
			}
			PlanDataPublisher.setState("3");
			loadData("3");
			break;
		case R.id.planListRow:

			// Row clicks open the detail page with the plan id, the page's plan type, the status
			// and the start time.
			int type = types[currentPageIndex];
			PlanEntity plan = (PlanEntity) v.getTag(R.id.planRow);

			Intent intent = new Intent();
			intent.putExtra("planId", plan.planId);
			intent.putExtra("source", type);
			intent.putExtra("status", status);
			intent.putExtra("starttime", plan.getStartTime());
			// This second put under "status" replaces the int extra, so the detail page receives
			// the status as a string, for example "1".
			intent.putExtra("status", status + "");
			intent.setClass(activity, PlanDetailActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.add_plan:
			UIUtils.nextPage(baseActivity, PlanEditActivity.class);
			break;
		case R.id.choose_lesson:
			UIUtils.nextPage(baseActivity, SuperMarketActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * @param state
	 *            状态值 "1"、"2"、"3"，分别对应三个状态按钮
	 */
	private void loadData(String state) {
		// Does nothing on the check page; the list is cleared first so the new state's rows
		// replace the old ones rather than being appended.
		if (currentPageIndex != 2) {
			int type = types[currentPageIndex];
			PlanData planData = planDataMap.get(type);
			planData.plans.clear();
			Adapter adapter = adapterMap.get(type);
			PlanDataLoader planDataLoader = planDataLoaderMap.get(type);
			planDataLoader.setState(state);
			adapter.loadMore();
		}
	}

	/**
	 * One-shot loader that deletes a plan on the server and then runs the given service.
	 */
	class PlanDelete extends AbstractDataLoader {

		private final String tag = getClass().getName();

		private int type;

		private String planId;

		public PlanDelete(int type, User user, String planId, Service service, BaseActivity activity) {
			super(activity, user, service);
			this.type = type;
			this.service = service;
			this.planId = planId;
		}

		@Override
		public void run() {
			String url = null;
			Map<String, String> para = new HashMap<String, String>();
			para.put("planId", planId);

			// The company type uses the company delete endpoint; any other type uses the personal
			// one.
			if (type == PlanType.Company.getValue()) {
				url = super.getUrl(R.string.deleteCompanyPlan);
			} else {
				url = super.getUrl(R.string.deletePersonPlan);
			}
			Parameters parameters = new Parameters(url, para);

			// The reply is loaded into a plain Data.
			super.load(parameters, new Data());
		}
	}

	/**
	 * 加载网上考核后的数据展示
	 * 
	 * @param userstudy
	 * @param planTime
	 */
	private void setStudyTime(int userstudy, int planTime) {
		// Check views by index: 0 gives the available height, 1 the title, 2 and 3 the bars, 4 and
		// 5 the labels under them.
		ListFragment listFragment = (ListFragment) fragmentList.get(currentPageIndex);
		int height = listFragment.getCheckView(0).getHeight();

		TextView title = (TextView) listFragment.getCheckView(1);
		int left_sign;
		int right_sign;
		
		// Whatever the branch, view 2 ends up showing the user's hours and view 3 the requirement.
		// For example, userstudy 5 and planTime 20 fail the check, are swapped to 20 and 5, so
		// view 3 gets the full bar with 20 and view 2 the smaller bar with 5.
		if (userstudy >= planTime) {// 判断是否达到考核标准
			title.setText("恭喜!您已达标!");

			left_sign = 2;
			right_sign = 3;
		} else {
			title.setText("未达标,请继续努力!");
			// 交换变量值,较大的计划时间用来确定柱状图高度
			int temp = userstudy;
			userstudy = planTime;
			planTime = temp;

			left_sign = 3;
			right_sign = 2;
		}
		
		// 重新定义左侧bar大小
		TextView v1 = (TextView) listFragment.getCheckView(left_sign);
		ViewGroup.LayoutParams la1 = v1.getLayoutParams();
		// After the swap userstudy holds the larger value, and its bar always takes nine tenths of
		// the height.
		la1.height = height * 9 / 10;
		v1.setLayoutParams(la1);
		
		v1.setText(userstudy + "小时");

		// 重新定义右侧bar大小
		TextView v2 = (TextView) listFragment.getCheckView(right_sign);
		ViewGroup.LayoutParams la2 = v2.getLayoutParams();
		// The smaller bar is scaled in integer math. For example, with height 200, a larger value of
		// 20 and a smaller value of 5, the height is 180 * 5 / 20 = 45. Two zeros give no bar.
		la2.height = userstudy == 0 ? 0 : height * 9 / 10 * planTime / userstudy;
		v2.setLayoutParams(la2);
		v2.setText(planTime + "小时");
		
		
		TextView lefttv = (TextView) listFragment.getCheckView(4);
		TextView righttv = (TextView) listFragment.getCheckView(5);
		// The hours studied are userstudy on the left and planTime on the right.
		lefttv.setText((left_sign == 2 ? userstudy : planTime) == 0 ? "还未学习" : "已学习");
		righttv.setText("本月要求");
	}

	@Override
	public void onPause() {
		
		// The plan menu group belongs to this screen only, so it is hidden whenever the screen is
		// paused.
		AppCache.mainActivity.menu.setGroupVisible(R.id.plan, false);
		super.onPause();
	}

	@Override
	public void onResume() {
		// With three titles, size() - 2 is the personal plan page, so the plan menu group is shown
		// only when resuming on that page, as in onPageSelected.
		if (currentPageIndex == titleList.size() - 2) {
			AppCache.mainActivity.menu.setGroupVisible(R.id.plan, true);
		} else {
			AppCache.mainActivity.menu.setGroupVisible(R.id.plan, false);
		}
		// Back on the personal plan page, for instance from adding a plan, it reloads state "1"
		// when status is still at its first button.
		if (currentPageIndex == titleList.size() - 2) {
			if (status == 0) {
				loadData("1");
			}
		}
		// The superclass resume runs after the menu and the list reload have been set up.
		super.onResume();
	}

}
