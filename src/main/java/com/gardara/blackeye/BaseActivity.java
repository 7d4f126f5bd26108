package com.gardara.blackeye;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.volley.RequestQueue;
import android.volley.toolbox.Volley;
import android.widget.Toast;

/**
 * Base of the app's activities: the request queue, the shared preferences (one file, shared with
 * BaseFragment), the screen width and a toast helper.
 */
public class BaseActivity extends FragmentActivity {

	/** The preferences file that BaseActivity and BaseFragment share. */
	public static final String PREFS_NAME = "blackeye";

	public RequestQueue queue;
	public SharedPreferences spn;
	public SharedPreferences.Editor editor;
	public int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queue = Volley.newRequestQueue(this);
		spn = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = spn.edit();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
