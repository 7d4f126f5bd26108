/*
 * Adds a title bar to activities by putting a custom layout in the action bar, with a back control
 * that closes the activity and a title that subclasses set through setTv_Title.
 */
package com.gardara.blackeye;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * An activity with a title bar in the action bar: a back control and the title.
 */
public class BaseUpActivity extends BaseActivity {

	protected View btn_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar can be null, for example under a theme without one; the custom title bar
		// is only installed when it exists.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.title_bar);
			View bar = actionBar.getCustomView();
			btn_back = bar.findViewById(R.id.btn_back);
			tv_title = (TextView) bar.findViewById(R.id.tv_bar_title);
		} else {
			btn_back = new View(this);
			tv_title = new TextView(this);
		}
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTv_Title(String title) {
		tv_title.setText(title);
	}
}
