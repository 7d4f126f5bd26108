/*
 * Drives the 活动 and TOP tabs of MainActivity end to end under Robolectric against the running
 * backend. Each test first reads the expected data straight from the backend with Backend.post,
 * then follows the app screen by screen and compares the views with that data. Robolectric only
 * records a started activity, so each step takes the next started intent with next and builds it.
 * Backend.start before each test points the app at the backend. Backend.settle after each test
 * lets outstanding replies arrive, so none of them reaches the next test.
 */
package com.gardara.blackeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardara.blackeye.activity.huodong.HdDetailActivity;
import com.gardara.blackeye.activity.huodong.XuxieActivity;
import com.gardara.blackeye.activity.myinfo.HdListActivity;
import com.gardara.blackeye.activity.myinfo.LoginActivity;
import com.gardara.blackeye.activity.top.TopDetailActivity;
import com.gardara.blackeye.activity.top.TopListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HdTopTest {

	@Before
	public void setUp() throws Exception {
		// Only the first call launches the server process; every call sets api.host again and
		// re-enables background data for this test's application.
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		// Loops the main looper until no thread named http-request is alive, then clears Picasso's
		// singleton so its dispatcher is not reused under the next test's clock.
		Backend.settle();
	}

	/**
	 * The login preferences for user 4 are written before the activity is built, so they are
	 * already stored when MainActivity is created.
	 */
	private static MainActivity main(boolean loggedIn) {
		if (loggedIn) {
			Backend.logIn("4", "13800000004");
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Waits for the adapter view to be filled and laid out, then taps the row at position. */
	private static void tap(AdapterView<?> list, int position) throws Exception {
		// The wait is on laid-out child views, not on the adapter's count, because the child at
		// position is passed to performItemClick as the clicked view.
		Backend.await(() -> list.getChildCount() > position);
		// position is passed a second time as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		// Runs what the click posted to the main looper, such as an activity start, before the
		// caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity activity, Class<?> cls) {
		// Takes the earliest started intent not yet consumed. If the tap started nothing, the
		// intent is null and getComponent throws, so a missing start fails here too.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int image(View root, int id) {
		// Compares by the resource id the drawable was created from, so R.drawable.zuo and
		// R.drawable.zuoh can be told apart.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int color(View view) {
		// Throws ClassCastException if the background is not a plain ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Opens the story relay from the 活动 tab: returns HdDetailActivity once its cycles are shown. */
	private static HdDetailActivity storyRelay(MainActivity main) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.hd_gridview);
		Backend.await(() -> grid.getAdapter() != null);
		// Finds the cell by its label rather than by a fixed index, so the order the backend
		// returns does not matter. If no cell carries the label, next below fails.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (text(grid.getAdapter().getView(i, null, grid), R.id.text_item).equals("故事接龙")) {
				tap(grid, i);
			}
		}
		HdDetailActivity detail = Robolectric.buildActivity(HdDetailActivity.class, next(main, HdDetailActivity.class))
				.setup().get();
		// Callers can count cycle tabs and pages as soon as this returns, because the wait ends
		// only once the tab grid has an adapter.
		Backend.await(() -> ((AdapterView<?>) detail.findViewById(R.id.gv_cycle)).getAdapter() != null);
		return detail;
	}

	@Test
	public void activityTabOpensBannersAndOnlyTheOpenStoryRelay() throws Exception {
		// The expected banners and activities come from the backend directly, so the assertions
		// hold for whatever data it serves.
		JSONObject reply = Backend.post("api/activity_list.php", "");
		JSONArray ads = reply.getJSONArray("adlist");
		JSONArray activities = reply.getJSONArray("acticitylist");
		MainActivity main = main(false);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.hd_gridview);
		// The banner pager is the first child of rollPager. It gets children only once the reply
		// has arrived, hence the wait before clicking.
		ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.rollPager)).getChildAt(0);
		Backend.await(() -> banners.getChildCount() > 0);
		banners.getChildAt(0).performClick();
		Intent web = next(main, WebviewActivity.class);
		assertEquals(ads.getJSONObject(0).getString("name"), web.getStringExtra("title"));
		assertEquals(ads.getJSONObject(0).getString("linkurl"), web.getStringExtra("url"));

		// Every cell is tapped in turn. Only the activity with activityid 2 and status 1 may open
		// HdDetailActivity, and every other tap must start nothing.
		for (int i = 0; i < activities.length(); i++) {
			JSONObject a = activities.getJSONObject(i);
			tap(grid, i);
			if (a.getString("activityid").equals("2") && a.getString("status").equals("1")) {
				assertEquals("故事接龙", next(main, HdDetailActivity.class).getStringExtra("title"));
			} else {
				assertNull(shadowOf(main).getNextStartedActivity());
			}
		}
	}

	@Test
	public void storyRelayShowsCyclesAndStepsThroughStories() throws Exception {
		JSONArray cycles = Backend.post("api/cycle_list.php", "").getJSONArray("list");
		HdDetailActivity detail = storyRelay(main(false));
		AdapterView<?> tabs = (AdapterView<?>) detail.findViewById(R.id.gv_cycle);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager_hdinfo);
		// There must be one tab cell and one pager page for each cycle.
		assertEquals(cycles.length(), tabs.getAdapter().getCount());
		assertEquals(cycles.length(), pager.getAdapter().getCount());
		for (int i = 0; i < cycles.length(); i++) {
			JSONObject c = cycles.getJSONObject(i);
			View cell = tabs.getAdapter().getView(i, null, tabs);
			assertEquals(c.getString("title"), text(cell, R.id.text_item));
			// The time label joins start and end with a tilde: starttime a and endtime b show as
			// a~b.
			assertEquals(c.getString("starttime") + "~" + c.getString("endtime"), text(cell, R.id.tv_time));
		}

		int last = cycles.length() - 1;
		// Tapping the last tab moves the cycle pager there. The tapped cell's background becomes
		// 0xff7b7b7b, while the untapped first cell shows 0xffd2d2d2.
		tap(tabs, last);
		assertEquals(last, pager.getCurrentItem());
		assertEquals(0xff7b7b7b, color(tabs.getChildAt(last)));
		assertEquals(0xffd2d2d2, color(tabs.getChildAt(0)));

		JSONArray stories = cycles.getJSONObject(last).getJSONArray("list");
		View cycle = Backend.page(pager, last);
		ViewPager storyPager = (ViewPager) cycle.findViewById(R.id.pager_storyinfo);
		int n = stories.length();
		assertEquals(n, storyPager.getAdapter().getCount());
		// On the first story the arrows show zuo and you. On the last story they switch to zuoh
		// and youh.
		assertEquals(R.drawable.zuo, image(cycle, R.id.iv_zuo));
		assertEquals(R.drawable.you, image(cycle, R.id.iv_you));
		// n clicks on the right arrow overshoot by one, which checks that the arrow stops at the
		// end. With n = 3 the pager goes 0→1→2, and the third click leaves it at 2.
		for (int i = 1; i <= n; i++) {
			cycle.findViewById(R.id.iv_you).performClick();
		}
		assertEquals(n - 1, storyPager.getCurrentItem());
		assertEquals(R.drawable.zuoh, image(cycle, R.id.iv_zuo));
		assertEquals(R.drawable.youh, image(cycle, R.id.iv_you));
		assertEquals(stories.getJSONObject(n - 1).getString("storyname"), text(Backend.page(storyPager, n - 1), R.id.tv_title));
		// n clicks on the left arrow likewise run past the start and must leave the pager at 0.
		for (int i = 1; i <= n; i++) {
			cycle.findViewById(R.id.iv_zuo).performClick();
		}
		assertEquals(0, storyPager.getCurrentItem());
		assertEquals(R.drawable.zuo, image(cycle, R.id.iv_zuo));
		// a swipe to the last story: the arrows follow, and 左 goes to the one before it
		storyPager.setCurrentItem(n - 1);
		// These checks need at least two stories: the left click from n − 1 must land on n − 2.
		assertEquals(R.drawable.youh, image(cycle, R.id.iv_you));
		cycle.findViewById(R.id.iv_zuo).performClick();
		assertEquals(n - 2, storyPager.getCurrentItem());

		// Logged out, 续写 asks for a login.
		Backend.page(storyPager, 0).findViewById(R.id.iv_write).performClick();
		// With no login preferences written, the write button on a story page opens LoginActivity.
		next(detail, LoginActivity.class);
	}

	@Test
	public void continuationIsSentAndListedInMyActivities() throws Exception {
		MainActivity main = main(true);
		HdDetailActivity detail = storyRelay(main);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager_hdinfo);
		// The first story of the first cycle is the one shown on page 0 of page 0 below, so its
		// guide and content are what XuxieActivity must show.
		JSONObject story = Backend.post("api/cycle_list.php", "").getJSONArray("list").getJSONObject(0)
				.getJSONArray("list").getJSONObject(0);
		View storyPage = Backend.page((ViewPager) Backend.page(pager, 0).findViewById(R.id.pager_storyinfo), 0);
		storyPage.findViewById(R.id.iv_write).performClick();
		XuxieActivity xuxie = Robolectric.buildActivity(XuxieActivity.class, next(detail, XuxieActivity.class))
				.setup().get();
		assertEquals(story.getString("guide"), text(xuxie.getWindow().getDecorView(), R.id.tv_guide));
		assertEquals(story.getString("content"), text(xuxie.getWindow().getDecorView(), R.id.tv_precontent));

		View send = xuxie.findViewById(R.id.btn_commit);
		// An empty submit only shows a toast and keeps the activity open.
		send.performClick();
		assertEquals("请输入续写内容", ShadowToast.getTextOfLatestToast());
		assertFalse(xuxie.isFinishing());

		// nanoTime makes the text unique to this run, so the backend's row can be matched to this
		// submit.
		String content = "hdtop续写" + System.nanoTime();
		((EditText) xuxie.findViewById(R.id.et_content)).setText(content);
		send.performClick();
		// The activity finishes only after the submit has gone through. Waiting here keeps the
		// backend read below from running before the new row exists.
		Backend.await(xuxie::isFinishing);
		// User 4's list is expected to hold the new continuation at index 0.
		JSONObject mine = Backend.post("api/myactivity_list.php", "user_id=4&page=1&count=10").getJSONArray("list")
				.getJSONObject(0);
		assertEquals(content, mine.getString("storycontent"));

		main.findViewById(R.id.tab_my).performClick();
		main.findViewById(R.id.rl_wdhd).performClick();
		HdListActivity list = Robolectric.buildActivity(HdListActivity.class, next(main, HdListActivity.class))
				.setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_main);
		Backend.await(() -> rows.getAdapter() != null);
		// A ListView with header rows counts them in its adapter positions. Position
		// getHeaderViewsCount is therefore the first data row.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals(content, text(row, R.id.tv_storyconent));
		assertEquals(mine.getString("cyclename"), text(row, R.id.tv_cyclename));
	}

	@Test
	public void topTabOpensCyclesAndTheirTopContinuations() throws Exception {
		JSONArray acts = Backend.post("api/activitytop_list.php", "").getJSONArray("acticitylist");
		JSONArray cycles = Backend.post("api/topcycle_list.php", "").getJSONArray("list");
		MainActivity main = main(false);
		main.findViewById(R.id.tab_top).performClick();
		AdapterView<?> lv = (AdapterView<?>) main.findViewById(R.id.lv_activitylist);
		Backend.await(() -> lv.getAdapter() != null);
		assertEquals(acts.length(), lv.getAdapter().getCount());
		for (int i = 0; i < acts.length(); i++) {
			assertEquals(acts.getJSONObject(i).getString("activityname"),
					text(lv.getAdapter().getView(i, null, lv), R.id.text_item));
			// Only the activity with activityid 2 is tapped. That tap must start TopListActivity,
			// and the loop still checks the remaining labels afterwards.
			if (acts.getJSONObject(i).getString("activityid").equals("2")) {
				tap(lv, i);
			}
		}
		TopListActivity topList = Robolectric.buildActivity(TopListActivity.class, next(main, TopListActivity.class))
				.setup().get();
		AdapterView<?> rows = (AdapterView<?>) topList.findViewById(R.id.lv_cyclelist);
		Backend.await(() -> rows.getAdapter() != null);
		assertEquals(cycles.length(), rows.getAdapter().getCount());
		assertEquals(cycles.getJSONObject(0).getString("title"),
				text(rows.getAdapter().getView(0, null, rows), R.id.tv_cycletitle));
		tap(rows, 0);
		TopDetailActivity detail = topDetail(next(topList, TopDetailActivity.class));

		String cycleid = cycles.getJSONObject(0).getString("cycleid");
		// The detail of the first cycle is read directly, to compare with what TopDetailActivity
		// shows for the same cycleid.
		JSONObject reply = Backend.post("api/topcycle_detail.php", "cycleid=" + cycleid);
		JSONArray tops = reply.getJSONArray("list");
		AdapterView<?> tabs = (AdapterView<?>) detail.findViewById(R.id.gv_cycle);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager_topinfo);
		assertEquals(tops.length(), tabs.getAdapter().getCount());
		assertEquals(tops.length(), pager.getAdapter().getCount());
		for (int i = 0; i < tops.length(); i++) {
			JSONObject t = tops.getJSONObject(i);
			View cell = tabs.getAdapter().getView(i, null, tabs);
			// Tab labels come from the position, not from the data: TOP1 for index 0, TOP2 for
			// index 1, and so on.
			assertEquals("TOP" + (i + 1), text(cell, R.id.text_item));
			assertEquals(t.getString("name"), text(cell, R.id.tv_name));
			View p = Backend.page(pager, i);
			assertEquals(t.getString("title"), text(p, R.id.tv_title));
			assertEquals(t.getString("createtime"), text(p, R.id.tv_creattime));
			assertEquals(t.getString("name"), text(p, R.id.tv_nickname));
			assertEquals(t.getString("guide"), text(p, R.id.tv_guideinfo));
			assertEquals(t.getString("content"), text(p, R.id.tv_content));
		}
		int last = tops.length() - 1;
		// Tapping the last tab must move the pager there and give that cell the selected
		// background.
		tap(tabs, last);
		assertEquals(last, pager.getCurrentItem());
		assertEquals(0xff7b7b7b, color(tabs.getChildAt(last)));

		// Sharing starts a chooser whose wrapped intent carries text containing the cycle's
		// shareurl from the detail reply.
		detail.findViewById(R.id.iv_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains(reply.getString("shareurl")));

		// 上一期/下一期 through the whole list and back; neither shows past the ends.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_pre).getVisibility());
		// On the first cycle, 上一期 is both hidden and unclickable.
		assertFalse(detail.findViewById(R.id.tv_pre).isClickable());
		int lastCycle = cycles.length() - 1;
		// Walks forward through the cycles. While cycle i − 1 is shown, 下一期 names cycle i.
		// Clicking it finishes the current detail and starts one for cycle i, which replaces
		// detail. With 3 cycles, the loop makes two clicks and ends on cycle 2.
		for (int i = 1; i <= lastCycle; i++) {
			assertEquals(cycles.getJSONObject(i).getString("title"), text(detail.getWindow().getDecorView(), R.id.tv_next));
			assertTrue(detail.findViewById(R.id.tv_next).isClickable());
			detail.findViewById(R.id.tv_next).performClick();
			assertTrue(detail.isFinishing());
			Intent intent = next(detail, TopDetailActivity.class);
			assertEquals(cycles.getJSONObject(i).getString("cycleid"), intent.getStringExtra("cycleid"));
			detail = topDetail(intent);
		}
		// On the last cycle 下一期 is hidden and unclickable, while 上一期 names and opens the cycle
		// before it.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_next).getVisibility());
		assertFalse(detail.findViewById(R.id.tv_next).isClickable());
		assertEquals(cycles.getJSONObject(lastCycle - 1).getString("title"), text(detail.getWindow().getDecorView(), R.id.tv_pre));
		detail.findViewById(R.id.tv_pre).performClick();
		assertEquals(cycles.getJSONObject(lastCycle - 1).getString("cycleid"),
				next(detail, TopDetailActivity.class).getStringExtra("cycleid"));
	}

	/**
	 * Builds the detail from the intent and returns once its TOP tab grid has an adapter, so
	 * callers can read tabs and pages right away.
	 */
	private static TopDetailActivity topDetail(Intent intent) throws Exception {
		TopDetailActivity detail = Robolectric.buildActivity(TopDetailActivity.class, intent).setup().get();
		Backend.await(() -> ((AdapterView<?>) detail.findViewById(R.id.gv_cycle)).getAdapter() != null);
		return detail;
	}
}
