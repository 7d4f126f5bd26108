/*
 * Resets a forgotten password by phone. The user first asks for an SMS code, then submits the
 * phone number, the code and a new password. onClick validates each button's input and sends a
 * Volley POST through the base class's queue. Successful replies post messages to handler, which
 * either starts the 60-second TimeCount that locks the code button or finishes the activity. The
 * timer is cancelled in onDestroy, and a tap on the top bar hides the soft keyboard when one of
 * the four fields holds it.
 */
package com.gardara.blackeye.activity.myinfo;

import android.content.Context;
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

import com.gardara.blackeye.BaseUpActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.EncryptionByMD5;
import com.gardara.blackeye.common.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseUpActivity implements View.OnClickListener{
	
	private LinearLayout ll_top;
	private ImageView iv_fanhui;
	private InputMethodManager imm;
	
	private String title;
	private EditText et_phone,et_yzcode,et_newpwd,et_newpwdConfirm;
	private TimeCount time;
	private Button iv_yanzheng,btn_confirm;
	
	/**
	 * Receives what 0 after the server reports the SMS code sent, 1 after the password change
	 * succeeds, and 2 after code verification succeeds, which then submits the reset. It is built
	 * in a field initializer without a Looper, so it runs on the thread that creates the activity.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomToast.showToast(ForgetPwdActivity.this, "验证码已发送，请注意查收", 2000);
				// The countdown starts only after the server replies "0", so a failed send leaves
				// the button clickable.
				time.start();//倒计时开始
				break;
			case 1:
				finish();
				break;
			case 2:
				httpRequestConfirm("http://backend.example/api/forget_passwd.php");
				break;
			}
			// Returning false lets Handler.handleMessage run as well; that method is not
			// overridden here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		if(getActionBar() != null){
            getActionBar().hide();
        }
		initView();
	}
	//初始化
	private void initView() {
		ll_top=(LinearLayout)findViewById(R.id.ll_top);
		iv_fanhui=(ImageView)findViewById(R.id.iv_fanhui);
		
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		title=getIntent().getStringExtra("title");
		// 60 000 ms in total with a tick every 1 000 ms, so the code button counts down in whole
		// seconds for one minute.
		time=new TimeCount(60000, 1000);
		et_phone=(EditText)findViewById(R.id.et_phone);
		et_yzcode=(EditText)findViewById(R.id.et_yzcode);
		et_newpwd=(EditText)findViewById(R.id.et_newpwd);
		et_newpwdConfirm=(EditText)findViewById(R.id.et_newpwdConfirm);
		iv_yanzheng=(Button)findViewById(R.id.iv_yanzheng);
		btn_confirm=(Button)findViewById(R.id.btn_confirm);
		
		//设置监听事件
		iv_yanzheng.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
		iv_fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//隐藏软键盘
		ll_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("点击TOP", "");
				// The keyboard is hidden only when one of the four fields is the IME's active
				// view; other taps on the bar do nothing.
				if(imm.isActive(et_phone)||imm.isActive(et_yzcode)||imm.isActive(et_newpwd)||imm.isActive(et_newpwdConfirm)){
					hideSoftInput();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_yanzheng:
			// The empty check uses the untrimmed text, while the format check passes the trimmed
			// value to Utils.isMobileNo.
			if((et_phone.getText().toString().equals(""))||(et_phone.getText().toString()==null)){
				CustomToast.showToast(this, "手机号码不能为空", 2000);
			}else if(!Utils.isMobileNo(et_phone.getText().toString().trim())){//检测手机号码格式是否正确
				CustomToast.showToast(this, "手机号码格式错误", 2000);
			}else{
				httpRequestValidate("http://backend.example/api/sms_get.php");
			}
			break;
		case R.id.btn_confirm:
			// Checks run in this order and stop at the first failure, so each tap shows at most
			// one toast: phone, format, code, new password, confirmation, match, then length.
			if((et_phone.getText().toString().equals(""))||(et_phone.getText().toString()==null)){
				CustomToast.showToast(this, "手机号码不能为空", 2000);
			}else if(!Utils.isMobileNo(et_phone.getText().toString().trim())){//检测手机号码格式是否正确
				CustomToast.showToast(this, "手机号码格式错误", 2000);
			}else if((et_yzcode.getText().toString().equals(""))||(et_yzcode.getText().toString()==null)){
				CustomToast.showToast(this, "验证码不能为空", 2000);
			}else if((et_newpwd.getText().toString().equals(""))||(et_newpwd.getText().toString()==null)){
				CustomToast.showToast(this, "新密码不能为空", 2000);
			}else if((et_newpwdConfirm.getText().toString().equals(""))||(et_newpwdConfirm.getText().toString()==null)){
				CustomToast.showToast(this, "确认新密码不能为空", 2000);
			}else if(!et_newpwd.getText().toString().trim().equals(et_newpwdConfirm.getText().toString().trim())){
				CustomToast.showToast(this, "两次密码不一致", 2000);
			}else if(et_newpwd.getText().toString().trim().length()<6){//密码长度最小6位
				CustomToast.showToast(this, "密码长度最小6位", 2000);
			}else if(et_newpwd.getText().toString().trim().length()>12){//密码长度最大12位
				CustomToast.showToast(this, "密码长度最多12位", 2000);
			}else{
				httpRequestConfirm("http://backend.example/api/forget_passwd.php");
			}
			break;
		}
	}//end onClick()
	
	/**
	 * Asks the server to send a code to the trimmed phone number, with tag fixed at "1".
	 */
	private void httpRequestValidate(String url){//http请求定义获取验证码接口
		Map<String,String> params=new HashMap<String,String>();
		params.put("phone", et_phone.getText().toString().trim());
		params.put("tag", "1");
		Log.d("获取验证码接口===",url);
		JsonObjectHeadersPostRequest request=new JsonObjectHeadersPostRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A reply without "recode" is dropped with no toast and no countdown. If "msg"
					// is missing, getString throws, and the catch shows the generic failure toast.
					if(response.has("recode")){		
						String recode=response.getString("recode");
						String msg =response.getString("msg");
						Log.d("recode===",recode);
						Log.d("msg===",msg);
						// Success is the string "0"; any other recode shows the server's msg.
						if(recode.equals("0")){//验证码发送成功
							handler.sendEmptyMessage(0);
						}else{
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
	 * Sends phone, smscode and tag "1". A "0" reply posts what 2, and the handler then sends the
	 * reset request.
	 */
	private void httpRequest(String url){//http请求定义校验验证码接口
		Map<String, String> params=new HashMap<String, String>();
		params.put("phone",et_phone.getText().toString().trim());
		params.put("smscode",et_yzcode.getText().toString().trim());
		params.put("tag","1");
		
		JsonObjectHeadersPostRequest request=new JsonObjectHeadersPostRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.has("recode")){		
						String recode=response.getString("recode");
						String msg =response.getString("msg");
						Log.d("===recode===",recode);
						Log.d("===msg===",msg);
						if(recode.equals("0")){//验证验证码成功，做下一步修改密码
							handler.sendEmptyMessage(2);
						}else{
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
	 * Sends the phone, the code under key "code" and, under "passwd", the EncryptionByMD5 digest
	 * of the trimmed new password rather than the typed text.
	 */
	private void httpRequestConfirm(String url){//http请求定义忘记密码-确认按钮
		Map<String, String> params=new HashMap<String, String>();
		String passwdMd5=EncryptionByMD5.getMD5(et_newpwd.getText().toString().trim().getBytes());	
		params.put("phone",et_phone.getText().toString().trim());
		params.put("passwd",passwdMd5);
		params.put("code",et_yzcode.getText().toString().trim());
		
		JsonObjectHeadersPostRequest request=new JsonObjectHeadersPostRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.has("recode")){		
						String recode=response.getString("recode");
						String msg =response.getString("msg");
						Log.d("recode===",recode);
						Log.d("msg===",msg);
						if(recode.equals("0")){//密码修改成功，关闭当前界面
							CustomToast.showToast(ForgetPwdActivity.this, "密码修改成功", 2000);
							// Finishing goes through handler message 1, after the success toast
							// has been requested.
							handler.sendEmptyMessage(1);
						}else{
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
	}//end httpRequestConfirm
	/**
	 * Countdown that drives the code button. Each tick keeps the button disabled and shows the
	 * remaining seconds.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the count ends, the label and clickability are restored so a new code can be
			// requested.
			iv_yanzheng.setText("获取验证码");
			iv_yanzheng.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			iv_yanzheng.setClickable(false);
			// Integer division truncates; for example, 42 700 ms left shows "42秒".
			iv_yanzheng.setText(millisUntilFinished/1000+"秒");
		}
		
	}//end class TimeCount
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from touching the button after the activity is destroyed.
		time.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_forget_pwd, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// action_settings is consumed here with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	//隐藏软键盘
	private void hideSoftInput(){
		Log.d("隐藏软键盘...", "");
		// Focus is cleared from all four fields before the IME is toggled with HIDE_NOT_ALWAYS.
		et_phone.clearFocus();
		et_yzcode.clearFocus();
		et_newpwd.clearFocus();
		et_newpwdConfirm.clearFocus();
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
