/*
 * Checks MainActivity's shell: each of the four bottom tabs switches the main pager to its own
 * fragment. The activity tab must show as many banners and activities as the backend returns, with
 * the activity names in order. Backend.start before each test points the app at the backend, and
 * Backend.settle after it lets pending replies arrive, so none reaches the next test.
 */
package com.gardara.blackeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gardara.blackeye.adapter.ViewpagerFragmentAdapter;
import com.gardara.blackeye.fragment.HDFragment;
import com.gardara.blackeye.fragment.MyFragment;
import com.gardara.blackeye.fragment.TOPFragment;
import com.gardara.blackeye.fragment.XGDDFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.settle();
	}

	@Test
	public void showsFourTabsAndSwitchesToEachPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabIds = { R.id.tab_hd, R.id.tab_top, R.id.tab_xgdd, R.id.tab_my };
		String[] names = { "活动", "TOP", "星光大道", "我的" };
		Class<?>[] pages = { HDFragment.class, TOPFragment.class, XGDDFragment.class, MyFragment.class };
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		ViewpagerFragmentAdapter adapter = (ViewpagerFragmentAdapter) pager.getAdapter();
		// Tabs are clicked from last to first. The pager starts on page 0, so every click,
		// including the final one on tab 0, has to move it.
		for (int i = 3; i >= 0; i--) {
			TextView tab = (TextView) activity.findViewById(tabIds[i]);
			assertEquals(names[i], tab.getText().toString());
			tab.performClick();
			assertEquals(i, pager.getCurrentItem());
			// For tab i, the fragment at index i must be of the expected class, hinted visible to
			// the user, and have its view actually shown.
			assertTrue(pages[i].isInstance(adapter.getFragments().get(i)));
			assertTrue(adapter.getFragments().get(i).getUserVisibleHint());
			assertTrue(adapter.getFragments().get(i).getView().isShown());
		}
		TextView login = (TextView) activity.findViewById(R.id.tv_login);
		// No login preferences are written in this test, so the header shows 未登录.
		assertEquals("未登录", login.getText().toString());
	}

	@Test
	public void activityTabShowsTheBackendsBannersAndActivities() throws Exception {
		// The expected data is read from the backend directly, so the counts and names below hold
		// for whatever it serves.
		JSONObject reply = Backend.post("api/activity_list.php", "");
		JSONArray ads = reply.getJSONArray("adlist");
		JSONArray activities = reply.getJSONArray("acticitylist");

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.hd_gridview);
		// The wait ends only when the grid has rows, because the reply arrives on another thread.
		Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// The banner ViewPager is the first child of rollPager.
		ViewPager banners = (ViewPager) ((ViewGroup) activity.findViewById(R.id.rollPager)).getChildAt(0);
		assertEquals(ads.length(), banners.getAdapter().getCount());
		assertEquals(activities.length(), grid.getAdapter().getCount());
		for (int i = 0; i < activities.length(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(activities.getJSONObject(i).getString("activityname"),
					((TextView) cell.findViewById(R.id.text_item)).getText().toString());
		}
	}
}
