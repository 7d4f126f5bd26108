/*
 * Runs the phone-and-password login screen and links out to the registration and password-recovery
 * screens. The login button validates the fields in order: phone not empty, then password not
 * empty, then phone format. It then hashes the trimmed password with EncryptionByMD5 and posts tel
 * and passwd through the inherited queue. When the response's recode is "0", the inherited editor
 * stores is_login, user_phone and, if present, uid; the activity then returns RESULT_OK to its
 * caller and finishes. Tapping the top layout hides the soft keyboard when one of the fields is
 * active for input.
 */
package com.gardara.blackeye.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.EncryptionByMD5;
import com.gardara.blackeye.common.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The register, forget and login clicks go to this class's onClick, while the top layout and
 * iv_fanhui each get their own anonymous listener.
 */
public class LoginActivity extends BaseUpActivity implements View.OnClickListener {

	private TextView iv_register;// 注册
	private TextView iv_forget;// 忘记密码
	private Button btn_login;
	private EditText et_phone;
	private EditText et_passwd;
	private InputMethodManager imm;
	private LinearLayout ll_top;
	private ImageView iv_fanhui;
	/**
	 * Read from the "title" intent extra and handed to setTv_Title, so it is null when the caller
	 * adds no such extra.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		initView();
	}

	/**
	 * Must run after setContentView, because every findViewById here looks in the inflated layout;
	 * a null view would make the setOnClickListener calls throw.
	 */
	private void initView() {
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		title = getIntent().getStringExtra("title");
		iv_fanhui = (ImageView) findViewById(R.id.iv_fanhui);
		setTv_Title(title);
		iv_register = (TextView) findViewById(R.id.iv_register);
		iv_forget = (TextView) findViewById(R.id.iv_forget);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_passwd = (EditText) findViewById(R.id.et_passwd);
		iv_register.setOnClickListener(this);
		iv_forget.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		ll_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("点击TOP", "");
				// toggleSoftInput would show a hidden keyboard, so hideSoftInput runs only while
				// the keyboard is active for one of the two fields.
				if (imm.isActive(et_phone) || imm.isActive(et_passwd)) {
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
		// Only the three views registered with this in initView reach these cases; any other id
		// falls through to default.
		switch (v.getId()) {
		case R.id.iv_register:
			// 注册
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			// The target screens get their heading through the same "title" extra that this
			// activity reads for itself.
			registerIntent.putExtra("title", "注册");
			startActivity(registerIntent);
			break;
		case R.id.iv_forget:
			Intent forgetIntent = new Intent(this, ForgetPwdActivity.class);
			forgetIntent.putExtra("title", "忘记密码");
			startActivity(forgetIntent);
			break;
		case R.id.btn_login:
			// Both checks use trimmed text, so "   " counts as empty. The phone is checked first,
			// so at most one toast shows per tap.
			if (et_phone.getText().toString().trim().equals("")
					|| et_phone.getText().toString().trim() == null) {
				CustomToast.showToast(this, "请输入手机号码", 2000);
			} else if (et_passwd.getText().toString().trim().equals("")
					|| et_passwd.getText().toString().trim() == null) {
				CustomToast.showToast(this, "请输入密码", 2000);
			} else {
				// The format check runs only after both fields are non-empty. The password is
				// trimmed before hashing, so " abc123 " is hashed as "abc123", the same way
				// SetPwdActivity hashes it at sign-up.
				if (Utils.isMobileNo(et_phone.getText().toString().trim())) {
					String md5Pwd = EncryptionByMD5.getMD5(et_passwd.getText()
							.toString().trim().getBytes());
					httpRequestLogin("http://api.service.example/api/login.php", md5Pwd);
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
	 * 登录接口
	 */
	private void httpRequestLogin(String url, String md5Pwd) {
		// The phone is read again from the field here rather than passed in, and it is sent
		// trimmed under the key tel.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", et_phone.getText().toString().trim());
		params.put("passwd", md5Pwd);

		JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(
				Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d("---response--", response.toString());
						try {
							// A response with no recode key gives no toast and leaves the screen
							// open.
							if (response.has("recode")) {
								String recode = response.getString("recode");
								// msg is read before recode is tested, so a response without msg
								// throws into the catch and shows the failure toast even when
								// recode is "0".
								String msg = response.getString("msg");

								if (recode.equals("0")) {

									editor.putBoolean("is_login", true);
									// The phone stored here is read from the field when the
									// response arrives, not when the request was sent.
									editor.putString("user_phone", et_phone
											.getText().toString().trim());
									if (response.has("user_id")) {
										Log.d("---userid----",
												response.getString("user_id"));
										editor.putString("uid",
												response.getString("user_id"));
									}
									// is_login, user_phone and uid are written together in one
									// commit, before the result is set and the activity closes.
									editor.commit();
									// Lets a caller that used startActivityForResult tell a
									// successful login apart from a back press, which leaves the
									// default cancelled result.
									setResult(RESULT_OK);

									finish();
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

						// Every network or server error gets the same generic toast, and no state
						// is changed.
						showToast("请求失败");
					}
				});

		queue.add(request);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Focus is cleared from both fields before the toggle. The toggle hides the keyboard here
		// because callers invoke this only while the keyboard is active.
		Log.d("隐藏软键盘...", "");
		et_phone.clearFocus();
		et_passwd.clearFocus();
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
