/*
 * Tests the three paged list screens, LDpowerActivity, LLArms and WKCActivity, against the server
 * that AppDriver's @Before starts with stubs/data.json. Each test starts a screen, which returns
 * only after AppDriver.idle, so the first page has already loaded. It then pulls, taps and reads
 * rows and toasts. A list count is its data rows plus two positions that hold no item: the header
 * at 0 and one after the rows. So 20 + 2 means a first page of 20 rows, and row(activity, 1) is
 * the first item.
 */
package com.norvenix.southgansu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.common.cache.AppCache;
import com.norvenix.southgansu.activity.LDpowerActivity;
import com.norvenix.southgansu.activity.LLArms;
import com.norvenix.southgansu.activity.WKCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends AppDriver {

	@Test
	public void columnShowsFirstPageWithPictures() {
		LDpowerActivity activity = start(LDpowerActivity.class, new Intent());
		assertEquals(20 + 2, list(activity).getCount());
		assertEquals("领导力第1讲 | 2026-11-01 | 领导能力课程第1讲简介", row(activity, 1));
		assertEquals("领导力第20讲 | 2026-11-20 | 领导能力课程第20讲简介", row(activity, 20));
		// Child 1 is the row just under the header, because the list starts at the top.
		View first = list(activity).getChildAt(1);
		// The image no longer comes from R.drawable.photo, so a downloaded picture was set. The
		// tag holds the address it came from, which is the server's base plus
		// pic/<coursewareId>.png.
		assertNotEquals(R.drawable.photo, shadowOf(((ImageView) first.findViewById(R.id.iv_photo)).getDrawable()).getCreatedFromResId());
		assertEquals(AppCache.DOMAIN.server + "pic/601.png", first.findViewById(R.id.iv_photo).getTag());
	}

	@Test
	public void columnPagesFromTheEndAndWrapsAfterTheLast() {
		LDpowerActivity activity = start(LDpowerActivity.class, new Intent());
		// Pulling from the end asks for page 2. That page holds only item 21. The list keeps its
		// scroll, so the new row stays in view.
		pull(activity, true);
		assertEquals(21 + 2, list(activity).getCount());
		assertEquals("领导力第21讲 | 2026-11-21 | 领导能力课程第21讲简介", row(activity, 21));
		assertTrue(list(activity).getFirstVisiblePosition() <= 21 && 21 <= list(activity).getLastVisiblePosition());
		// There is no page 3, so the screen shows the "no more data" toast and goes back to page
		// 1. Rows 1 to 20 replace what was shown.
		pull(activity, true);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(20 + 2, list(activity).getCount());
		assertEquals("领导力第1讲 | 2026-11-01 | 领导能力课程第1讲简介", row(activity, 1));
	}

	@Test
	public void columnPullFromStartReloadsFirstPage() {
		LDpowerActivity activity = start(LDpowerActivity.class, new Intent());
		pull(activity, true);
		// Pulling from the start reloads page 1. The next pull from the end must then ask for page
		// 2 again, which shows the page counter was reset as well.
		pull(activity, false);
		assertEquals(20 + 2, list(activity).getCount());
		pull(activity, true);
		assertEquals("领导力第21讲 | 2026-11-21 | 领导能力课程第21讲简介", row(activity, 21));
	}

	@Test
	public void columnRowOpensItsResource() throws Exception {
		LDpowerActivity activity = start(LDpowerActivity.class, new Intent());
		// The title is a TextView inside a list row, so tap finds no click listener and falls back
		// to the list's item click for that row.
		tap(activity, "领导力第1讲");
		assertEquals("[ResourceDetailActivity] 资源详情\nResourceId: 601\n\n", screen(next(activity)));
	}

	@Test
	public void failedRequestsSayTheNetworkFailedAndPullsAskForTheSamePageAgain() throws IOException {
		// Each pass first stops the server, so the screen's first load fails with the
		// network-failure toast.
		for (Class<? extends Activity> screen : new Class[] { LDpowerActivity.class, LLArms.class, WKCActivity.class }) {
			server.stop();
			Activity activity = start(screen, new Intent().putExtra("columnId", "6"));
			assertEquals(screen.getName(), "网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
			// The new server goes back into the field so that @After stops it. startServer picks a
			// free port and points AppCache.DOMAIN at it, so the screen follows the new address.
			server = startServer("stubs/data.json");
			// This pull must fetch page 1, since the failed request did not move the page on. It
			// gives 20 + 2.
			pull(activity, true);
			assertEquals(screen.getName(), 20 + 2, list(activity).getCount());
			server.stop();
			// This pull fails while the server is down. The next pull still gets page 2 (21 + 2),
			// so the failed page is asked for again, not skipped.
			pull(activity, true);
			server = startServer("stubs/data.json");
			pull(activity, true);
			assertEquals(screen.getName(), 21 + 2, list(activity).getCount());
		}
	}

	@Test
	public void examRowsShowStateScoreAndResult() {
		LLArms activity = start(LLArms.class, new Intent());
		assertEquals(20 + 2, list(activity).getCount());
		// Each row shows title, state, score and result. Rows without a score, such as exam 6,
		// show the "no score yet" and "no result yet" prompts in both places.
		assertEquals("专题考试1 | 进行中 | 成绩:90 | 合格", row(activity, 1));
		assertEquals("专题考试2 | 进行中 | 成绩:40 | 不合格", row(activity, 2));
		assertEquals("专题考试3 | 已结束 | 成绩:75 | 合格", row(activity, 3));
		assertEquals("专题考试6 | 已结束 | 暂时没有成绩,请参加考试 | 暂时没有结果,请参加考试", row(activity, 6));
	}

	@Test
	public void examsPageAndStopAtTheLastWithoutRequest() {
		LLArms activity = start(LLArms.class, new Intent());
		pull(activity, true);
		assertEquals(21 + 2, list(activity).getCount());
		// Exam 21 has an empty state text, so the row keeps an empty slot between its separators.
		assertEquals("专题考试21 |  | 暂时没有成绩,请参加考试 | 暂时没有结果,请参加考试", row(activity, 21));
		// The server is stopped, yet the pull below still gives the "no more data" toast rather
		// than the failure toast. This shows the screen knew page 2 was the last and sent no
		// request.
		server.stop();
		pull(activity, true);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(21 + 2, list(activity).getCount());
	}

	@Test
	public void examRowOpensItsPageWithToken() throws Exception {
		LLArms activity = start(LLArms.class, new Intent());
		tap(activity, "专题考试2");
		Activity page = next(activity);
		assertEquals("专题考试2", page.getTitle());
		// The page's first content child is a WebView. It loads the exam's address as the server
		// sent it, with the signed-in user's token added as the query.
		assertEquals(AppCache.DOMAIN.server + "exam/2?token=demo-token", shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
	}
}
