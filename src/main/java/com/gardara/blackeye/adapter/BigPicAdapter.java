/*
 * Pages through a list of image strings, one ImagePagerFragment per entry, with the page count
 * tied to the list size.
 */
package com.gardara.blackeye.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardara.blackeye.fragment.ImagePagerFragment;

import java.util.List;

public class BigPicAdapter extends FragmentPagerAdapter {

	private List<String> imgList;
	private Activity context;

	public BigPicAdapter(FragmentManager fm, Activity context,List<String> imgList) {
		super(fm);
		this.context=context;
		this.imgList = imgList;
	}

	@Override
	public Fragment getItem(int position) {
		// Page n gets entry n of the list, passed along with the activity.
		return ImagePagerFragment.newInstance(imgList.get(position),context);
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

}
