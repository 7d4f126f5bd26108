/*
 * Shows four pages in a ViewPager with a row of four tab labels under it; the tabs and the pager
 * are kept in step both ways. A tap on a tab moves the pager, and every page change, from a tap or
 * a swipe, recolors the tabs through selectTab. The tab array order, the adapter's fragment order
 * and the pager positions must all match: index 0 is HDFragment, 1 TOPFragment, 2 XGDDFragment, 3
 * MyFragment.
 */
package com.gardara.blackeye;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gardara.blackeye.adapter.ViewpagerFragmentAdapter;
import com.gardara.blackeye.fragment.HDFragment;
import com.gardara.blackeye.fragment.MyFragment;
import com.gardara.blackeye.fragment.TOPFragment;
import com.gardara.blackeye.fragment.XGDDFragment;

/**
 * 主界面：活动、TOP、星光大道、我的 四个页面，底部标签切换
 */
public class MainActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tabs = new TextView[] { (TextView) findViewById(R.id.tab_hd), (TextView) findViewById(R.id.tab_top),
				(TextView) findViewById(R.id.tab_xgdd), (TextView) findViewById(R.id.tab_my) };
		viewPager = (ViewPager) findViewById(R.id.main_pager);

		// The page count given here comes from the tab array, so it matches only while four
		// fragments are added below in tab order.
		ViewpagerFragmentAdapter adapter = new ViewpagerFragmentAdapter(getSupportFragmentManager(), tabs.length);
		adapter.getFragments().add(HDFragment.newInstance());
		adapter.getFragments().add(TOPFragment.newInstance());
		adapter.getFragments().add(XGDDFragment.newInstance());
		adapter.getFragments().add(MyFragment.newInstance());
		// Every page stays alive, so switching tabs never rebuilds a fragment.
		viewPager.setOffscreenPageLimit(tabs.length - 1);
		viewPager.setAdapter(adapter);
		// Swipes and tab taps both end here, so the tab colors always follow the page actually
		// shown.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		for (int i = 0; i < tabs.length; i++) {
			// A final copy of the loop index is needed because the anonymous listener cannot
			// capture the changing i.
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing false jumps without the scroll animation; the page change still
					// reaches onPageSelected, which recolors the tabs.
					viewPager.setCurrentItem(position, false);
				}
			});
		}
		// Colors the tabs for page 0 at start, before any page change has reached the listener.
		selectTab(0);
	}

	/**
	 * Highlights only the tab at position and resets all others to white; for example,
	 * selectTab(2) makes tabs[2] yellow and tabs 0, 1 and 3 white.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? Color.rgb(255, 205, 0) : Color.rgb(255, 255, 255));
		}
	}
}
