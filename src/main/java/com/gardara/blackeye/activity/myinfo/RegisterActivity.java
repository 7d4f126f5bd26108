/*
 * Runs the first sign-up step, where the user enters a phone number, asks for an SMS code, and
 * then submits the phone and code for checking. Both POST requests report success by sending what
 * 0 or 1 to handler. Case 0 starts the 60-second TimeCount, which locks the code button. Case 1
 * opens SetPwdActivity for a result and passes it the phone. When that screen comes back with
 * RESULT_OK under request code 1, this activity finishes too, so finishing password setup closes
 * the whole flow. tv_syxy opens a WebviewActivity with a fixed title and url.
 */
package com.gardara.blackeye.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardara.blackeye.BaseUpActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.WebviewActivity;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseUpActivity implements View.OnClickListener {

	private TextView tv_syxy;
	private Button iv_yanzheng;
	private Button btn_register;
	private EditText et_phone;
	private EditText et_yzcode;
	/**
	 * Created in onCreate before any click can start it, started by handler case 0, and cancelled
	 * in onDestroy. Its callbacks write to iv_yanzheng.
	 */
	private TimeCount time = null;
	private InputMethodManager imm;
	private LinearLayout ll_top;
	private ImageView iv_fanhui;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		// Counts down 60000 ms with a callback every 1000 ms, so the code button stays locked for
		// about a minute after each sent code.
		time = new TimeCount(60000, 1000);
		initView();
	}

	private void initView() {
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		title = getIntent().getStringExtra("title");
		iv_fanhui = (ImageView) findViewById(R.id.iv_fanhui);
		tv_syxy = (TextView) findViewById(R.id.tv_syxy);
		iv_yanzheng = (Button) findViewById(R.id.iv_yanzheng);
		btn_register = (Button) findViewById(R.id.btn_register);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzcode = (EditText) findViewById(R.id.et_yzcode);
		tv_syxy.setOnClickListener(this);
		iv_yanzheng.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		ll_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imm.isActive(et_phone) || imm.isActive(et_yzcode)) {
					hideSoftInput();
				}
			}
		});
		iv_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_yanzheng:
			// The emptiness test uses untrimmed text while the format test uses trimmed text, so a
			// phone made only of spaces passes the first check and is judged by Utils.isMobileNo.
			if (et_phone.getText().toString().equals("")
					|| et_phone.getText().toString() == null) {
				CustomToast.showToast(this, "手机号码不能为空", 2000);
			} else {
				if (Utils.isMobileNo(et_phone.getText().toString().trim())) {
					httpRequestValidate("http://api.service.example/api/sms_get.php");
				} else {
					CustomToast.showToast(this, "手机号码格式错误", 2000);
				}
			}
			break;
		case R.id.tv_syxy:
			// Sends the web screen both its heading and the page to load as intent extras.
			Intent agreementIntent = new Intent(this, WebviewActivity.class);
			agreementIntent.putExtra("title", "使用协议");
			agreementIntent.putExtra("url", "http://api.service.example/agreement.php");
			startActivity(agreementIntent);
			break;
		case R.id.btn_register:
			// Logs the raw field values before any validation.
			Log.d("====et_phone====", et_phone.getText().toString());
			Log.d("====et_yzcode====", et_yzcode.getText().toString());
			// The checks run in this order: phone, then code, then phone format, and the first
			// failure shows its toast.
			if (et_phone.getText().toString().equals("")
					|| et_phone.getText().toString() == null) {
				CustomToast.showToast(this, "手机号码不能为空", 2000);
			} else if (et_yzcode.getText().toString().equals("")
					|| et_yzcode.getText().toString() == null) {
				CustomToast.showToast(this, "验证码不能为空", 2000);
			} else {
				if (Utils.isMobileNo(et_phone.getText().toString().trim())) {
					httpRequest("http://api.service.example/api/sms_auth.php");
				} else {
					CustomToast.showToast(this, "手机号码格式错误", 2000);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证码接口
	 */
	private void httpRequestValidate(String url) {
		Map<String, String> params = new HashMap<String, String>();
		// Asks for the code with the trimmed phone and tag "0"; httpRequest below sends the same
		// tag with the code.
		params.put("phone", et_phone.getText().toString().trim());
		params.put("tag", "0");

		JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(
				Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d("验证码接口===", "aaa");

						try {
							// Same handling as the other requests: a missing recode is ignored,
							// and a missing msg ends in the catch with the failure toast.
							if (response.has("recode")) {
								String recode = response.getString("recode");
								String msg = response.getString("msg");
								Log.d("recode===", recode);
								Log.d("msg===", msg);
								if (recode.equals("0")) {
									// Success is passed to handler instead of being acted on here,
									// and case 0 shows the toast and starts the timer.
									handler.sendEmptyMessage(0);
								} else {

									showToast(msg);

								}
							}

						} catch (Exception e) {
							showToast("请求失败");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						showToast("请求失败");
					}
				});

		queue.add(request);

	}

	/**
	 * 手机验证码验证
	 */
	private void httpRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", et_phone.getText().toString().trim());
		params.put("smscode", et_yzcode.getText().toString().trim());
		params.put("tag", "0");

		JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(
				Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							if (response.has("recode")) {
								String recode = response.getString("recode");
								String msg = response.getString("msg");
								Log.d("===recode===", recode);
								Log.d("===msg===", msg);
								if (recode.equals("0")) {
									// The message carries no data, so handler case 1 reads the
									// phone from the field when it runs.
									handler.sendEmptyMessage(1);
								} else {

									showToast(msg);

								}
							}

						} catch (Exception e) {
							showToast("请求失败");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						showToast("请求失败");
					}
				});

		queue.add(request);

	}

	/**
	 * The Handler built without a Looper binds to the thread that creates the activity, which is
	 * the main thread. Returning false lets Handler.handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomToast.showToast(RegisterActivity.this, "验证码已发送，请注意查收",
						2000);
				time.start();
				break;
			case 1:
				Intent setPwdIntent = new Intent(RegisterActivity.this,
						SetPwdActivity.class);
				setPwdIntent.putExtra("phone", et_phone.getText().toString().trim());
				setPwdIntent.putExtra("title", "设置密码");
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(setPwdIntent, 1);
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from request 1 closes this screen. Backing out of SetPwdActivity leaves
		// the cancelled result, so the user stays here and can retry.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An inner, non-static class, so its callbacks can reach the iv_yanzheng field of the
	 * enclosing activity.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			iv_yanzheng.setText("获取验证码");
			// Unlocks the button and restores its label once the full 60 seconds have passed.
			iv_yanzheng.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Locks the button on every tick. The label uses integer division, so 45500 ms
			// remaining shows as "45秒".
			iv_yanzheng.setClickable(false);
			iv_yanzheng.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so the timer does not update the button after the
		// activity is destroyed.
		time.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed and does nothing; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Clears focus from both fields, then toggles the keyboard, which hides it because callers
		// invoke this only while a field is active.
		Log.d("隐藏软键盘...", "");
		et_phone.clearFocus();
		et_yzcode.clearFocus();
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
