/*
 * Lets the signed-in user change their password: the confirm button checks both fields, hashes
 * them and posts them to the server, and the reply decides whether the screen closes. initView
 * wires every listener, and the confirm handler reads the EditText fields at click time rather
 * than caching their values. The input method manager fetched in initView is shared by the
 * top-area tap handler and hideSoftInput, so initView must run before either is used.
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

public class UpdPwdActivity extends BaseUpActivity {

    private String title;
    private ImageView iv_fanhui;
    private EditText et_pwdOld;
    private EditText et_pwdNew;
    private Button btn_confirm;
    private InputMethodManager imm;
    private LinearLayout ll_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upd_pwd);

        // getActionBar returns null for themes without an action bar, so the check avoids a
        // NullPointerException before hiding it.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        initView();
    }

    private void initView() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        title = getIntent().getStringExtra("title");
        iv_fanhui = (ImageView) findViewById(R.id.iv_fanhui);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        et_pwdOld = (EditText) findViewById(R.id.et_pwdOld);
        et_pwdNew = (EditText) findViewById(R.id.et_pwdNew);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // Tapping the top layout hides the keyboard only when the input method is active for one
        // of the two password fields; otherwise the tap only logs.
        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("点击TOP", "");
                if (imm.isActive(et_pwdOld) || imm.isActive(et_pwdNew)) {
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
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failing rule shows a toast: old
                // empty, then new empty (the final else), then old length, then new length. Every
                // check uses the trimmed text, so a field holding only spaces counts as empty.
                if(et_pwdOld.getText().toString().trim().equals("")|| et_pwdOld.getText().toString().trim()==null){
                    CustomToast.showToast(UpdPwdActivity.this, "原密码不能为空", 2000);
                }else if(!(et_pwdNew.getText().toString().trim().equals("")) && et_pwdNew.getText().toString().trim()!=null){
                    // Both passwords must be 6 to 12 characters after trimming, bounds included;
                    // e.g. "abc12" (5 characters) hits the minimum toast, a 13-character entry
                    // hits the maximum toast, and "abc123" passes.
                    if(et_pwdOld.getText().toString().trim().length()<6){
                        CustomToast.showToast(UpdPwdActivity.this, "原密码长度最小6位", 2000);
                    }else if(et_pwdOld.getText().toString().trim().length()>12){
                        CustomToast.showToast(UpdPwdActivity.this, "原密码长度最多12位", 2000);
                    }else if(et_pwdNew.getText().toString().trim().length()<6){
                        CustomToast.showToast(UpdPwdActivity.this, "新密码长度最小6位", 2000);
                    }else if(et_pwdNew.getText().toString().trim().length()>12){
                        CustomToast.showToast(UpdPwdActivity.this, "新密码长度最多12位", 2000);
                    }else {
                        //对输入的原密码和新密码进行加密
                        String md5Pwd_old = EncryptionByMD5.getMD5(et_pwdOld.getText().toString().trim().getBytes());
                        // The new password is hashed the same way as the old one; getBytes uses
                        // the platform default charset, so non-ASCII characters hash according to
                        // that encoding.
                        String md5Pwd_New = EncryptionByMD5.getMD5(et_pwdNew.getText().toString().trim().getBytes());
                        // The user id comes from spn under key "uid"; an empty string is sent if
                        // nothing was stored there.
                        String user_id = spn.getString("uid","");
                        //提交新密码至服务端
                        httpRequestUpdatePassword("http://backend.example/api/edit_passwd.php", user_id, md5Pwd_old, md5Pwd_New);
                    }
                }else{
                    CustomToast.showToast(UpdPwdActivity.this, "新密码不能为空", 2000);
                }
            }
        });
    }

    /**
     * 提交新密码至服务端
     */
    private void httpRequestUpdatePassword(String url,String user_id,String md5Pwd_old,String md5Pwd_New) {
        // Sends user_id, old_passwd and passwd as POST parameters, and the caller passes hashes
        // rather than the typed text. The request runs asynchronously through queue, so its
        // outcome is only seen in the callbacks below.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("old_passwd", md5Pwd_old);
        params.put("passwd", md5Pwd_New);
        JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("修改密码操作=======", response.toString());
                try {
                    // A reply without a recode field is ignored: no toast appears and the screen
                    // stays open.
                    if (response.has("recode")) {
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");
                        // recode "0" counts as success: the server message is shown and the
                        // activity finishes; any other code shows the message and leaves the
                        // fields as typed so the user can retry.
                        if (recode.equals("0")) {
                            showToast(msg);
                            finish();
                        } else {
                            showToast(msg);
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply, such as recode present but msg missing, makes getString
                    // throw and ends here with a generic failure toast.
                    showToast("请求失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show the same generic failure toast as a malformed reply.
                showToast("请求失败");
            }
        });

        queue.add(request);
    }

    /**强制隐藏输入软键盘
     *
     */
    private void hideSoftInput( ) {
        Log.d("隐藏软键盘...", "");
        // Focus is cleared from both fields before the toggle so neither keeps the cursor once the
        // keyboard is gone.
        et_pwdOld.clearFocus();
        et_pwdNew.clearFocus();
        // toggleSoftInput flips the keyboard state rather than only hiding it; the ll_top handler
        // calls this only after isActive reports one of the fields attached.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_upd_pwd, menu);
            // Returning true makes the inflated menu show.
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // The settings item is consumed with no action; other items go to the superclass.
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
    }
