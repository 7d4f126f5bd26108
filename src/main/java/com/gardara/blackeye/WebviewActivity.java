/*
 * Shows one web page full screen with its own title row: the title and the url both come from the
 * launching intent's "title" and "url" extras, and the back icon closes the activity.
 */
package com.gardara.blackeye;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页：标题与返回，WebView 打开 url
 */
public class WebviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			// The activity's layout has its own title row, so the action bar is hidden.
			getActionBar().hide();
		}
		setContentView(R.layout.activity_webview);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, links tapped in the page load inside this WebView rather than
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
