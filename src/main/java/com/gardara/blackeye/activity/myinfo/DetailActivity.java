/*
 * Shows the stored profile and lets the user edit and save it. showInfo fills twelve fields from
 * the shared preferences; sex, dream, blood type and horoscope are chosen from dialogs, the rest
 * are typed. The three choice lists come from the intent and are fetched from the user info
 * endpoint if any of them is missing. Saving posts all twelve fields; on a recode of "0" the same
 * values are written back to the preferences, result code 1 is set and the activity closes. The
 * fields array, PREF_KEYS and PARAM_KEYS are matched by index, so a field added to one must be
 * added to all three at the same position.
 */
package com.gardara.blackeye.activity.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardara.blackeye.BaseUpActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.bean.HopeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息：显示并修改个人资料
 */
public class DetailActivity extends BaseUpActivity implements View.OnClickListener {

    private String title;
    private ImageView iv_fanhui;
    private TextView tv_title;
    private ImageView iv_head;//头像
    private EditText et_nickname;//昵称
    private TextView tv_sex;//性别
    private EditText et_birthday;//生日
    private EditText et_introduce;//个人简介
    private EditText et_school;//学校
    private TextView tv_hope;//梦想
    private TextView tv_bloodtype;//血型
    private TextView tv_horoscope;//星座
    private EditText et_place;//籍贯
    private EditText et_interest;//兴趣爱好
    private EditText et_height;//身高
    private EditText et_weight;//体重
    private Button btn_save;//保存
    private RelativeLayout rl_updpwd;//修改密码
    /** The profile fields, in the order of PREF_KEYS and PARAM_KEYS. */
    private TextView[] fields;
    /** Where MyFragment stores each field. */
    private static final String[] PREF_KEYS = {"nick_name", "user_sex", "user_birthday", "user_note", "user_school",
            "user_hope", "user_bloodtype", "user_horoscope", "user_place", "user_interest", "user_height", "user_weight"};
    /** What user_edit.php takes each field as. */
    private static final String[] PARAM_KEYS = {"user_name", "user_sex", "user_birthday", "user_introduce", "user_school",
            "user_hope", "user_bloodtype", "user_horoscope", "user_place", "user_interest", "user_height", "user_weight"};
    private ArrayList<HopeBean> hopeBeanList;
    private ArrayList<HopeBean> xingzuoBeanList;
    private ArrayList<HopeBean> xuexingBeanList;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        title = getIntent().getStringExtra("title");
        // Each list may be absent from the intent and then stays null until httpGetUserInfo fills
        // it.
        hopeBeanList = (ArrayList<HopeBean>) getIntent().getSerializableExtra("hopeBeanList");
        xingzuoBeanList = (ArrayList<HopeBean>) getIntent().getSerializableExtra("xingzuoBeanList");
        xuexingBeanList = (ArrayList<HopeBean>) getIntent().getSerializableExtra("xuexingBeanList");
        initView();
        // The form is filled from local preferences first, so it shows right away without waiting
        // for any request.
        showInfo();
        // The caller may not have the choice lists yet; then they come from the user info.
        if (hopeBeanList == null || xingzuoBeanList == null || xuexingBeanList == null) {
            // The fetch replaces only the lists present in the reply; a list still null afterwards
            // gives an empty dialog, which showChoose turns into a toast.
            httpGetUserInfo("https://blackeye-app.example/api/user_info.php");
        }
    }

    private void initView() {
        iv_fanhui = (ImageView) findViewById(R.id.iv_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        et_birthday = (EditText) findViewById(R.id.et_birthday);
        et_introduce = (EditText) findViewById(R.id.et_introduce);
        et_school = (EditText) findViewById(R.id.et_school);
        tv_hope = (TextView) findViewById(R.id.tv_hope);
        tv_bloodtype = (TextView) findViewById(R.id.tv_bloodtype);
        tv_horoscope = (TextView) findViewById(R.id.tv_horoscope);
        et_place = (EditText) findViewById(R.id.et_place);
        et_interest = (EditText) findViewById(R.id.et_interest);
        et_height = (EditText) findViewById(R.id.et_height);
        et_weight = (EditText) findViewById(R.id.et_weight);
        btn_save = (Button) findViewById(R.id.btn_save);
        rl_updpwd = (RelativeLayout) findViewById(R.id.rl_updpwd);
        // The order here must match PREF_KEYS and PARAM_KEYS; index 0 is the nickname and index 11
        // the weight.
        fields = new TextView[]{et_nickname, tv_sex, et_birthday, et_introduce, et_school, tv_hope,
                tv_bloodtype, tv_horoscope, et_place, et_interest, et_height, et_weight};

        if (title != null) {
            // The title is set both in the inherited title bar and in the layout's own title view.
            setTv_Title(title);
            tv_title.setText(title);
        }
        iv_fanhui.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_hope.setOnClickListener(this);
        tv_bloodtype.setOnClickListener(this);
        tv_horoscope.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        rl_updpwd.setOnClickListener(this);
    }

    /**
     * 显示保存的个人资料
     */
    private void showInfo() {
        for (int i = 0; i < fields.length; i++) {
            // A key never stored comes back as an empty string, so the field starts blank.
            fields[i].setText(spn.getString(PREF_KEYS[i], ""));
        }
        // An empty head value shows the default avatar; otherwise the stored string is parsed as a
        // URI.
        if (spn.getString("user_head", "").equals("")) {
            iv_head.setImageResource(R.drawable.touxiang);
        } else {
            iv_head.setImageURI(Uri.parse(spn.getString("user_head", "")));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fanhui:
                finish();
                break;
            case R.id.tv_sex:
                // Sex is the only choice with fixed items; the other three dialogs use the server
                // lists.
                showChoose("性别", new String[]{"男", "女"}, tv_sex);
                break;
            case R.id.tv_hope:
                showChoose("梦想", names(hopeBeanList), tv_hope);
                break;
            case R.id.tv_bloodtype:
                showChoose("血型", names(xuexingBeanList), tv_bloodtype);
                break;
            case R.id.tv_horoscope:
                showChoose("星座", names(xingzuoBeanList), tv_horoscope);
                break;
            case R.id.btn_save:
                // Saves whatever the fields show now, including dialog choices not yet stored.
                httpUserEdit("https://blackeye-app.example/api/user_edit.php");
                break;
            case R.id.rl_updpwd:
                Intent intent = new Intent(DetailActivity.this, UpdPwdActivity.class);
                intent.putExtra("title", "修改密码");
                startActivity(intent);
                break;
        }
    }

    /**
     * Turns a list into its display names, keeping order; null gives an empty array, which
     * showChoose answers with a toast instead of an empty dialog.
     */
    private String[] names(List<HopeBean> list) {
        if (list == null) {
            return new String[0];
        }
        String[] items = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i).getName();
        }
        return items;
    }

    /**
     * 选择框：选中的名称显示在target上
     */
    private void showChoose(String dialogTitle, final String[] items, final TextView target) {
        // An empty item array means the list was never loaded or came back empty.
        if (items.length == 0) {
            showToast("暂无可选项");
            return;
        }
        new AlertDialog.Builder(DetailActivity.this)
                .setTitle(dialogTitle)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the text of the target view changes; nothing is stored until save
                        // succeeds.
                        target.setText(items[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 获取选择列表（梦想、星座、血型）
     */
    private void httpGetUserInfo(String url) {
        // The user id travels in the query string rather than in a parameter map, which is null
        // here.
        String s = url + "?user_id=" + spn.getString("uid", "");
        JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(s, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("获取个人信息response", response.toString());
                try {
                    if (response.has("recode")) {
                        String recode = response.getString("recode");
                        // On any recode other than "0" the lists keep their earlier values, null
                        // if the intent had none.
                        if (recode.equals("0")) {
                            Gson gson = new Gson();
                            if (response.has("list")) {
                                JSONArray list = response.getJSONArray("list");
                                // The "list" key holds the dream items, "xzlist" the horoscopes
                                // and "xxlist" the blood types; each is parsed into HopeBean only
                                // when its key is present.
                                hopeBeanList = gson.fromJson(list.toString(), new TypeToken<List<HopeBean>>() {
                                }.getType());
                            }
                            if (response.has("xzlist")) {
                                JSONArray xzlist = response.getJSONArray("xzlist");
                                xingzuoBeanList = gson.fromJson(xzlist.toString(), new TypeToken<List<HopeBean>>() {
                                }.getType());
                            }
                            if (response.has("xxlist")) {
                                JSONArray xxlist = response.getJSONArray("xxlist");
                                xuexingBeanList = gson.fromJson(xxlist.toString(), new TypeToken<List<HopeBean>>() {
                                }.getType());
                            }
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
     * 保存个人资料
     */
    private void httpUserEdit(String url) {
        // Field values are captured before sending, so the preferences later get exactly what was
        // posted even if the user edits the form while waiting.
        final String[] values = new String[fields.length];
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", spn.getString("uid", ""));
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText().toString().trim();
            params.put(PARAM_KEYS[i], values[i]);
        }
        // Disabling save until a reply or an error arrives stops a second tap from sending a
        // duplicate request.
        btn_save.setEnabled(false);
        JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("修改个人信息response", response.toString());
                // Re-enabled before parsing, so the button comes back even when the reply has no
                // recode or fails to parse.
                btn_save.setEnabled(true);
                try {
                    if (response.has("recode")) {
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");
                        if (recode.equals("0")) {
                            // Stored under the keys MyFragment reads back.
                            for (int i = 0; i < values.length; i++) {
                                editor.putString(PREF_KEYS[i], values[i]);
                            }
                            // commit writes synchronously, so the new values are in the
                            // preferences before the caller sees result code 1.
                            editor.commit();
                            showToast(msg);
                            // Result code 1 is set only on a successful save; a back press or a
                            // failed save leaves the default result.
                            setResult(1);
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
                btn_save.setEnabled(true);
                showToast("请求失败");
            }
        });
        queue.add(request);
    }
}
