/*
 * Drives MainActivity's plan screen through AppDriver. It covers the three tabs, the state buttons
 * that reload the list, starting and deleting plans through confirm dialogs, the bars of the check
 * tab, the reload dialog for a refused token, and which button a plan row shows. Most tests tap
 * texts and compare AppDriver.screen's dump, which lists shown texts top to bottom with each list
 * row on one "  row: " line joined by " | ". The user comes from UserCache.userEntity, which
 * AppDriver's @After resets to user "1" with "demo-token". Tests that need another user or token
 * set it before starting the screen.
 */
package com.norvenix.southgansu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.base.entity.User;
import com.android.common.service.HttpService;
import com.common.adapter.PlanDataPublisher;
import com.common.cache.UserCache;
import com.common.entity.PlanEntity;
import com.norvenix.southgansu.activity.MainActivity;
import com.norvenix.southgansu.activity.PlanDetailActivity;
import com.norvenix.southgansu.activity.PlanEditActivity;
import com.norvenix.southgansu.activity.SuperMarketActivity;
import com.norvenix.southgansu.widget.URLUtils;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanScreenTest extends AppDriver {

	private MainActivity start() {
		return start(MainActivity.class, new Intent());
	}

	@Test
	public void launcherShowsThreeTabsAndWaitingCompanyPlans() {
		// The dump starts with the title, then the tab and state texts. It ends with user 1's two
		// waiting company plans, each showing the start button.
		String screen = screen(start());
		assertTrue(screen, screen.startsWith("[MainActivity] 计划-单位计划\n单位计划\n我的计划\n网上学习考核\n待选课\n学习中\n已结束\n"));
		assertTrue(screen, screen.endsWith("  row: 安全生产培训1 | 2026-02-01 - 2026-12-31 | 开始学习\n  row: 安全生产培训2 | 2026-03-01 - 2026-12-31 | 开始学习\n"));
	}

	@Test
	public void emptyListShowsNoPlans() {
		// User 2's list in the default state is empty, so the screen shows its no-plans text
		// instead of rows.
		UserCache.userEntity = new User("2", "done-token");
		assertTrue(screen(start()).endsWith("已结束\n目前没有计划!!\n"));
	}

	@Test
	public void onlyMyPlansShowsAddAndChooseAndReloadsOnResume() throws Exception {
		MainActivity activity = start();
		tap(activity, "我的计划");
		String screen = screen(activity);
		// On the personal tab the title changes, the choose button appears and an extra state
		// button for deleted plans shows.
		assertTrue(screen, screen.startsWith("[MainActivity] 计划-我的计划\n选课\n"));
		assertTrue(screen, screen.contains("学习中\n已结束\n已删除\n  row: 信息化基础1 | 2026-06-01 - 2026-12-31 | 删除\n  row: 信息化基础2"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.add_plan).getVisibility());
		assertTrue(activity.menu.findItem(R.id.menu_plan).isVisible());
		// The delete below goes to the server outside the screen. Only a reload on resume can drop
		// the first row, which is plan p5.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		HttpService.instance().loadNetWorkData(URLUtils.create(R.string.deletePersonPlan, Collections.singletonMap("planId", "p5")));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		idle();
		assertTrue(screen(activity).contains("已删除\n  row: 信息化基础2"));
		assertTrue(activity.menu.findItem(R.id.menu_plan).isVisible());
		// Leaving for the check tab hides both the add and choose buttons and the plan menu item.
		tap(activity, "网上学习考核");
		assertEquals("计划-网上学习考核", activity.getTitle().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.add_plan).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.choose_lesson).getVisibility());
		assertFalse(activity.menu.findItem(R.id.menu_plan).isVisible());
	}

	@Test
	public void statusButtonReloadsListInItsState() {
		MainActivity activity = start();
		tap(activity, "已结束");
		assertTrue(screen(activity).endsWith("已结束\n  row: 法律法规学习 | 2026-05-01 - 2026-12-31\n"));
		// The finish button is dimmed to 0.3 while its state is the chosen one. It goes back to
		// full alpha once another state is chosen.
		assertEquals(0.3f, activity.findViewById(R.id.finish).getAlpha(), 0.01);
		tap(activity, "学习中");
		assertTrue(screen(activity).endsWith("已结束\n  row: 廉政教育 | 2026-04-01 - 2026-12-31\n"));
		assertEquals(1f, activity.findViewById(R.id.finish).getAlpha(), 0.01);
	}

	@Test
	public void startingCompanyPlanMovesItToStudying() {
		MainActivity activity = start();
		// tap picks the last view that shows the text, so this starts the second company plan, not
		// the first.
		tap(activity, "开始学习");
		assertTrue(screen(activity).endsWith("dialog: 把任务添加到学习中去,可以开始学习 [确定] [取消]\n"));
		// The dialog's positive button is checked before the screen, so this confirms the dialog.
		tap(activity, "确定");
		assertEquals("请到(学习中)查看", ShadowToast.getTextOfLatestToast());
		// The started plan is now listed among those being studied, with no button.
		tap(activity, "学习中");
		assertTrue(screen(activity).contains("  row: 安全生产培训2 | 2026-03-01 - 2026-12-31\n"));
	}

	@Test
	public void deletingPersonalPlanRemovesRow() {
		MainActivity activity = start();
		tap(activity, "我的计划");
		// This hits the last row's delete button, the one on 信息化基础2.
		tap(activity, "删除");
		assertTrue(screen(activity).endsWith("dialog: 真的删除吗 [删除] [取消]\n"));
		// The dialog's positive button also reads "删除". Because tap checks dialog buttons first,
		// this confirms rather than tapping another row.
		tap(activity, "删除");
		assertTrue(screen(activity).endsWith("已删除\n  row: 信息化基础1 | 2026-06-01 - 2026-12-31 | 删除\n"));
		tap(activity, "已删除");
		assertTrue(screen(activity).contains("  row: 信息化基础2 | 2026-07-01 - 2026-12-31\n"));
	}

	@Test
	public void rowAndButtonsOpenTheirScreens() throws Exception {
		MainActivity activity = start();
		tap(activity, "安全生产培训1");
		// next consumes the detail intent via getNextStartedActivity, so the two checks below see
		// only the intents started after it.
		Activity detail = next(activity);
		assertTrue(detail instanceof PlanDetailActivity);
		// substring drops the title line, leaving the extras the detail screen shows for plan c1.
		assertEquals("planId: c1\nsource: 1\nstatus: 0\nstarttime: 2026-02-01\n\n", screen(detail).substring("[PlanDetailActivity] 计划详情\n".length()));
		tap(activity, "我的计划");
		activity.findViewById(R.id.add_plan).performClick();
		assertEquals(PlanEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap(activity, "选课");
		assertEquals(SuperMarketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkTabDrawsBothBars() {
		MainActivity activity = start();
		tap(activity, "网上学习考核");
		// User 1 studied 12 of 20 required hours.
		assertTrue(screen(activity).endsWith("未达标,请继续努力!\n12小时\n20小时\n已学习\n本月要求\n"));
		int chart = activity.findViewById(R.id.chart).getHeight();
		assertTrue(chart > 0);
		// The plan bar takes 9/10 of the chart height, and the study bar that much scaled by
		// 12/20. With a chart of 500 pixels that is 450 and 270.
		assertEquals(chart * 9 / 10, activity.findViewById(R.id.planBar).getLayoutParams().height);
		assertEquals(chart * 9 / 10 * 12 / 20, activity.findViewById(R.id.studyBar).getLayoutParams().height);

		// User 2 has reached the goal. Its study bar gets the full 9/10 and its plan bar 0. The
		// height measured on the first screen is reused, since both screens use the same layout.
		UserCache.userEntity = new User("2", "done-token");
		activity = start();
		tap(activity, "网上学习考核");
		assertTrue(screen(activity).endsWith("恭喜!您已达标!\n0小时\n还未学习\n本月要求\n"));
		assertEquals(chart * 9 / 10, activity.findViewById(R.id.studyBar).getLayoutParams().height);
		assertEquals(0, activity.findViewById(R.id.planBar).getLayoutParams().height);
	}

	@Test
	public void refusedTokenAsksToReloadAndConfirmLoads() {
		UserCache.userEntity = new User("1", "expired");
		MainActivity activity = start();
		String screen = screen(activity);
		// The server refuses the token, and the screen asks to reload instead of showing rows.
		assertTrue(screen, screen.endsWith("已结束\ndialog: 登录已超时，确定后重新加载 [确定] [取消]\n"));
		// The token is fixed before confirming, so the reload that the confirm button starts
		// succeeds. The same is then checked on the check tab, where confirming reloads the check
		// figures.
		UserCache.userEntity.token = "demo-token";
		tap(activity, "确定");
		assertTrue(screen(activity).contains("  row: 安全生产培训1"));
		UserCache.userEntity.token = "expired";
		tap(activity, "网上学习考核");
		assertTrue(screen(activity).endsWith("dialog: 登录已超时，确定后重新加载 [确定] [取消]\n"));
		UserCache.userEntity.token = "demo-token";
		tap(activity, "确定");
		assertTrue(screen(activity).endsWith("未达标,请继续努力!\n12小时\n20小时\n已学习\n本月要求\n"));
	}

	@Test
	public void rowButtonShowsOnlyWhereItsActionApplies() {
		Activity activity = start();
		PlanEntity plan = new PlanEntity();
		// Each case gives the flag passed to the publisher, a plan state and the button text
		// expected, or null for a hidden button. The flag true gives the company rows' start
		// button, and false the personal rows' delete.
		String[][] cases = { { "true", "1", "开始学习" }, { "true", "2", null }, { "true", "3", null }, { "false", "1", "删除" }, { "false", "2", "删除" }, { "false", "3", null } };
		for (String[] c : cases) {
			// setState is static, so every case must set it before publishing.
			PlanDataPublisher.setState(c[1]);
			View row = new PlanDataPublisher(R.layout.plan_list_row, activity, Boolean.parseBoolean(c[0])).publish(plan, null, new FrameLayout(activity));
			TextView button = (TextView) row.findViewById(R.id.person_studyplan_list_row_delete);
			assertEquals(c[0] + c[1], c[2] == null ? View.GONE : View.VISIBLE, button.getVisibility());
			// For a hidden button the text is compared with itself, so only its visibility is
			// checked.
			assertEquals(c[0] + c[1], c[2] == null ? button.getText().toString() : c[2], button.getText().toString());
			// Both the row and its button carry the plan under R.id.planRow, and the test requires
			// the very same object.
			assertTrue(row.findViewById(R.id.planListRow).getTag(R.id.planRow) == plan && button.getTag(R.id.planRow) == plan);
		}
	}
}
