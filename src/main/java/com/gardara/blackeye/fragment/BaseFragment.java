package com.gardara.blackeye.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.volley.RequestQueue;
import android.volley.toolbox.Volley;
import android.widget.Toast;

import com.gardara.blackeye.BaseActivity;

/**
 * Base of the app's fragments: the shared preferences and request queue, and lazy loading:
 * lazyLoad runs when the fragment becomes the page shown while it is attached.
 */
public abstract class BaseFragment extends Fragment {

	/** True while this fragment is the page shown. */
	protected boolean isVisible;

	public SharedPreferences spn;
	public SharedPreferences.Editor editor;
	public RequestQueue queue;
	public int screenWidth;
	/** The stored login state, read on attach and on each resume. */
	public boolean IS_LOGIN;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		spn = activity.getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
		editor = spn.edit();
		queue = Volley.newRequestQueue(activity);
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		IS_LOGIN = spn.getBoolean("is_login", false);
	}

	/** Another screen may have logged in or out meanwhile, so the stored state is read again. */
	@Override
	public void onResume() {
		super.onResume();
		IS_LOGIN = spn.getBoolean("is_login", false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisible && getActivity() != null) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();

	public void showToast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
