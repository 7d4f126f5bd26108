/*
 * Pages a ViewPager through fragments that the caller adds to the list returned by getFragments.
 * The page count comes from the size given to the constructor, not from the list, so the list must
 * hold at least that many fragments before pages are requested.
 */
package com.gardara.blackeye.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ViewpagerFragmentAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * With the one-argument constructor this stays 0, and the pager shows no pages.
	 */
	private int size = 0;
	private FragmentManager fm;

	public ViewpagerFragmentAdapter(FragmentManager fm) {
		super(fm);

		this.fm = fm;
	}

	public ViewpagerFragmentAdapter(FragmentManager fm, int size) {
		super(fm);
		this.fm = fm;
		this.size = size;
	}

	public ArrayList<Fragment> getFragments() {
		return fragments;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}

	/**
	 * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, instead
	 * of keeping pages that already exist.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
