/*
 * Tests WKCActivity, which is opened with columnId and name extras. It covers paging a column, its
 * drawer of sub-columns shown as a tree that opens and closes, two sub-columns shown as tabs,
 * which screen each resource type opens, and XMLParser reading a video XML. The server sends a
 * column's resources together with its column tree (txml). The tests read the screen through
 * AppDriver and through the helpers tree and text.
 */
package com.norvenix.southgansu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.cache.AppCache;
import com.common.parser.XMLParser;
import com.norvenix.southgansu.activity.WKCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WKCActivityTest extends AppDriver {

	private WKCActivity start(String columnId, String name) {
		return start(WKCActivity.class, new Intent().putExtra("columnId", columnId).putExtra("name", name));
	}

	private static String text(WKCActivity activity, int id) {
		return text((TextView) activity.findViewById(id));
	}

	/** The drawer's rows: name, indent and arrow (+ open, - closed). */
	private static String tree(WKCActivity activity) {
		// The drawer is a ListView. Each row is built fresh from its adapter, so the result
		// follows the adapter's data even for rows not laid out.
		ListView drawer = (ListView) activity.findViewById(R.id.fl_left);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < drawer.getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			ImageView arrow = (ImageView) row.findViewById(R.id.iv_right);
			int arrowId = arrow.getDrawable() == null ? 0 : shadowOf(arrow.getDrawable()).getCreatedFromResId();
			// Depth is the title's left padding divided by 50, so a title padded 100 prints 2. A
			// row with no arrow drawable prints no sign.
			out.append(i > 0 ? " " : "").append(row.findViewById(R.id.title).getPaddingLeft() / 50).append(text((TextView) row.findViewById(R.id.title)))
					.append(arrowId == R.drawable.icon_red_jiantou ? "+" : arrowId == R.drawable.left_gray_jiantou ? "-" : "");
		}
		return out.toString();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void columnWithoutSubColumnsPagesAndUnknownColumnLocksDrawer() {
		WKCActivity activity = start("6", "领导能力");
		// Column 6 has no sub-columns, so the tree is just the column itself, with no arrow.
		assertEquals("领导力第1讲 | 2026-11-01 | 作者: 王明", row(activity, 1));
		assertEquals("0领导能力", tree(activity));
		pull(activity, true);
		assertEquals(21 + 2, list(activity).getCount());
		pull(activity, true);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// The server sends an empty tree for column 9, and the screen locks the drawer closed.
		DrawerLayout drawer = (DrawerLayout) start("9", "其他").findViewById(R.id.drawerlayout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
	}

	@Test
	public void drawerTreeOpensAndClosesWithDescendants() {
		WKCActivity activity = start("3", "专题学习");
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerlayout);
		tap(activity, "栏目");
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertEquals("0专题学习 0经济- 0文化", tree(activity));
		tap(activity, "经济");
		// Opening 经济 lists its children one level deeper, right under it.
		assertEquals("0专题学习 0经济+ 1金融- 1财税 0文化", tree(activity));
		tap(activity, "金融");
		assertEquals("0专题学习 0经济+ 1金融+ 2银行 1财税 0文化", tree(activity));
		// Closing 经济 hides every descendant, including the grandchild under the opened 金融.
		tap(activity, "经济");
		assertEquals("0专题学习 0经济- 0文化", tree(activity));
		tap(activity, "文化");
		// Tapping a column with no children closes the drawer, names it in the title and loads
		// only its resources.
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertEquals("专题学习-文化", text(activity, R.id.titlev));
		assertEquals(1 + 2, list(activity).getCount());
		assertEquals("文化课件 | 2026-08-03 | 作者: 周文", row(activity, 1));
		tap(activity, "栏目");
		// Tapping the root shows "全部" and lists the resources of the column and of every column
		// under it, 4 in all.
		tap(activity, "专题学习");
		assertEquals("专题学习-全部", text(activity, R.id.titlev));
		assertEquals(4 + 2, list(activity).getCount());
	}

	@Test
	public void twoSubColumnsShowAsTabs() {
		WKCActivity activity = start("2", "微课程");
		// With exactly two sub-columns, the tab bar shows them and the first one is loaded.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mTableLayout).getVisibility());
		assertEquals("党建视频|法治读本", text(activity, R.id.first) + "|" + text(activity, R.id.second));
		assertEquals("微课程-党建视频", text(activity, R.id.titlev));
		assertEquals(2 + 2, list(activity).getCount());
		// 党建视频二 has no author, so its third text is empty.
		assertEquals("党建视频二 | 2026-10-02 | ", row(activity, 2));
		tap(activity, "法治读本");
		assertEquals("微课程-法治读本", text(activity, R.id.titlev));
		// The chosen tab turns red and the other white.
		assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.second)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.first)).getCurrentTextColor());
		assertEquals("法治读本网页版 | 2026-09-01 | 作者: 赵强", row(activity, 1));
	}

	@Test
	public void resourcesOpenByTheirType() throws Exception {
		WKCActivity activity = start("6", "领导能力");
		tap(activity, "领导力第2讲");
		assertEquals("[ResourceDetailActivity] 资源详情\nResourceId: 602\n\n", screen(next(activity)));
		activity = start("21", "党建视频");
		tap(activity, "党建视频一");
		// A video resource opens VideoPlayerActivity. Its path is AppCache.DOMAIN.getM3u8() plus
		// the courseware id and a quality file read from the video XML.
		assertEquals("[VideoPlayerActivity] 党建视频一\nvideo: " + AppCache.DOMAIN.getM3u8() + "901/pq.m3u8\n", screen(next(activity)));
		tap(activity, "党建视频二");
		assertEquals("[VideoPlayerActivity] 党建视频二\nvideo: " + AppCache.DOMAIN.getM3u8() + "902/dq.m3u8\n", screen(next(activity)));
		activity = start("22", "法治读本");
		tap(activity, "法治读本网页版");
		assertEquals("[MyWebPageActivity] 法治读本网页版\nweb page: " + server.getAddress() + "book/701.html\n", screen(next(activity)));
		tap(activity, "法治读本电子书");
		assertEquals("[S_BookHtmlActivity_f] 法治读本电子书\nweb page: " + server.getAddress() + "book/702.epub\n", screen(next(activity)));
		// With this device model, the same e-book opens in BookReaderActivity_f instead of
		// S_BookHtmlActivity_f.
		ShadowBuild.setModel("EBEN T8");
		tap(activity, "法治读本电子书");
		assertEquals("[BookReaderActivity_f] 法治读本电子书\nweb page: " + server.getAddress() + "book/702.epub\n", screen(next(activity)));
		activity = start("311", "金融");
		tap(activity, "金融常识");
		assertEquals("[MyWebPageActivity] 金融常识\nweb page: " + server.getAddress() + "page/801\n", screen(next(activity)));
	}

	@Test
	public void xmlParserReadsNamedValuesUnderTheTagOnly() throws Exception {
		String xml = "<video><dq>outside</dq><mp4><dq> a.m3u8 </dq><gq>c.m3u8</gq><other>x</other></mp4><pq>after</pq></video>";
		// Only names inside the mp4 element count, so dq outside and pq after it are left out.
		// Values are trimmed, unnamed tags are ignored, and a name with no element there gets no
		// key. TreeMap sorts the keys, so the text has a fixed order.
		assertEquals("{dq=a.m3u8, gq=c.m3u8}", new TreeMap<String, String>(XMLParser.newInstance().parserXML2Map(xml, "mp4", new String[] { "dq", "pq", "gq" })).toString());
	}
}
