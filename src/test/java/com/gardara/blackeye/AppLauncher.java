package com.gardara.blackeye;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardara.blackeye.adapter.ViewpagerFragmentAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would (README: mvn -B test -Dtest=AppLauncher): the backend stand-in on a
 * free local port, MainActivity under Robolectric, and prints what each of the four tabs shows.
 * Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Backend.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		ViewpagerFragmentAdapter adapter = (ViewpagerFragmentAdapter) pager.getAdapter();
		int[] tabs = { R.id.tab_hd, R.id.tab_top, R.id.tab_xgdd, R.id.tab_my };
		int[] lists = { R.id.hd_gridview, R.id.lv_activitylist, R.id.lv_picture, 0 };
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = (TextView) activity.findViewById(tabs[i]);
			tab.performClick();
			View page = adapter.getFragments().get(i).getView();
			if (lists[i] != 0) {
				AdapterView<?> list = (AdapterView<?>) page.findViewById(lists[i]);
				Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			StringBuilder texts = new StringBuilder();
			collect(page, texts);
			System.out.println("== " + tab.getText() + " ==" + texts);
		}
	}

	/** The texts of the visible views; a list gives every row it holds, scrolled into view or not. */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), texts);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
