/*
 * Runs the final sign-up step, which takes the "phone" extra from RegisterActivity, validates a
 * password and its confirmation, and posts the phone with the password hash to the sign-up
 * endpoint. When recode is "0" it shows the server's msg, sets RESULT_OK and finishes, and
 * RegisterActivity treats that result as the signal to close itself. Tapping the top layout hides
 * the keyboard, and iv_fanhui finishes without setting a result.
 */
package com.gardara.blackeye.activity.myinfo;

import android.os.Bundle;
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

import com.gardara.blackeye.BaseUpActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.EncryptionByMD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPwdActivity extends BaseUpActivity {

	private EditText et_pwd;
	private InputMethodManager imm;
	private Button btn_confirm;
	private EditText et_pwdConfirm;
	private LinearLayout ll_top;
	/**
	 * Read from the "phone" extra and sent unchanged as the phone parameter, so it is null if the
	 * starter added no such extra.
	 */
	private String phone;
	private String title;
	private ImageView iv_fanhui;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		if(getActionBar()!=null){
			getActionBar().hide();
		}
		initView();
	}
	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		phone = getIntent().getStringExtra("phone");
		title = getIntent().getStringExtra("title");
		iv_fanhui = (ImageView) findViewById(R.id.iv_fanhui);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwdConfirm = (EditText) findViewById(R.id.et_pwdConfirm);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		ll_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imm.isActive(et_pwd)||imm.isActive(et_pwdConfirm)){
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
		
		// The checks run in this order: password empty, confirmation empty, the two differ,
		// shorter than 6, longer than 12, and only the first failure is shown. For example, "abc"
		// typed twice passes the match check and then fails on length 3.
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(et_pwd.getText().toString().trim().equals("")||et_pwd.getText().toString().trim()==null){
					CustomToast.showToast(SetPwdActivity.this, "密码不能为空", 2000);
				}else if(et_pwdConfirm.getText().toString().trim().equals("")||et_pwdConfirm.getText().toString().trim()==null){
					CustomToast.showToast(SetPwdActivity.this, "确认密码不能为空", 2000);
				}else if(!et_pwd.getText().toString().trim().equals(et_pwdConfirm.getText().toString().trim())){
					CustomToast.showToast(SetPwdActivity.this, "两次密码不一致", 2000);
				}else if(et_pwd.getText().toString().trim().length()<6){
					CustomToast.showToast(SetPwdActivity.this, "密码长度最小6位", 2000);
				}else if(et_pwd.getText().toString().trim().length()>12){
					CustomToast.showToast(SetPwdActivity.this, "密码长度最多12位", 2000);
				}else{
					// The trimmed password is hashed just as LoginActivity hashes it, so typing
					// the same password at login yields the same hash.
					String md5Pwd = EncryptionByMD5.getMD5(et_pwd.getText().toString().trim()
							.getBytes());
					httpSignup("http://api.service.example/api/signup.php", md5Pwd);
					
				}
			}
		});
	}
	/**
	 * 调用注册接口
	 */
	private void httpSignup(String url, String md5Pwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("passwd", md5Pwd);
		
		JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(
				Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("注册接口===", "aaa");
						
						try {
							// A response without recode changes nothing. A missing msg throws into
							// the catch, which shows the failure toast.
							if(response.has("recode")){
								String recode = response.getString("recode");
								String msg = response.getString("msg");
								Log.d("recode===", recode);
								Log.d("msg===", msg);
								
								if(recode.equals("0")){
									// Both branches show the server's msg, so its text alone is
									// what the user sees on success or failure.
									CustomToast.showToast(SetPwdActivity.this, msg, 2000);
									// The result must be set before finish so that
									// RegisterActivity's onActivityResult receives RESULT_OK.
									setResult(RESULT_OK);
									finish();
								}else{
									CustomToast.showToast(SetPwdActivity.this, msg, 2000);
									
								}
							}
							
						} catch (Exception e) {
							CustomToast.showToast(SetPwdActivity.this, "请求失败", 2000);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or server error shows the generic failure toast and leaves
						// the screen open.
						CustomToast.showToast(SetPwdActivity.this, "请求失败", 2000);
					}
				});
		queue.add(request);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_set_pwd, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action, and other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Clears focus from both password fields, then toggles the keyboard, which hides it
		// because the caller checks that a field is active first.
		Log.d("隐藏软键盘...", "");
		et_pwd.clearFocus();
		et_pwdConfirm.clearFocus();
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
