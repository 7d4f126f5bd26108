/*
 * Lets the user continue a story. The launching intent supplies the title, the guide text, the
 * previous content and the story id; the first three are shown and the id goes into the
 * submission. Tapping commit trims the typed text, refuses an empty one with a toast, and
 * otherwise posts user_id, storyid and content to the commit endpoint. On a recode of "0" the
 * server's message is shown and the activity closes; any other recode shows the message and keeps
 * the screen open with the text still in the box.
 */
package com.gardara.blackeye.activity.huodong;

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
import android.widget.TextView;

import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 故事续写
 */
public class XuxieActivity extends BaseActivity {

    private String title;
    private String preContent;//前文
    private String guideContent;//导语
    private String storyid;
    private ImageView iv_fanhui;
    private TextView tv_title;
    private TextView tv_guide;
    private TextView tv_precontent;
    private EditText et_content;
    private Button btn_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuxie);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        initView();
    }

    private void initView() {
        // Missing extras come back null; setText then shows no text, and a null storyid is sent as
        // is.
        title = getIntent().getStringExtra("title");
        preContent = getIntent().getStringExtra("preContent");
        guideContent = getIntent().getStringExtra("guideContent");
        storyid = getIntent().getStringExtra("storyid");

        iv_fanhui = (ImageView) findViewById(R.id.iv_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_guide = (TextView) findViewById(R.id.tv_guide);
        tv_precontent = (TextView) findViewById(R.id.tv_precontent);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        tv_title.setText(title);
        tv_guide.setText(guideContent);
        tv_precontent.setText(preContent);

        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made of only spaces or line breaks counts as empty
                // and is rejected.
                String content = et_content.getText().toString().trim();
                if (content.equals("")) {
                    showToast("请输入续写内容");
                } else {
                    httpCommit("http://app-backend.example/api/content_commit.php", content);
                }
            }
        });
    }

    /**
     * 提交续写内容
     */
    private void httpCommit(String url, String content) {
        Map<String, String> params = new HashMap<String, String>();
        // The user id is read from the shared preferences under "uid"; with no stored value an
        // empty string is sent.
        params.put("user_id", spn.getString("uid", ""));
        params.put("storyid", storyid);
        params.put("content", content);
        JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("续写提交=======", response.toString());
                try {
                    // A reply without "recode" is ignored: no toast, and the screen stays as it
                    // is.
                    if (response.has("recode")) {
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");
                        // Only recode "0" closes the screen; on any other code the activity stays
                        // and the user can edit and resend.
                        if (recode.equals("0")) {
                            showToast(msg);
                            finish();
                        } else {
                            showToast(msg);
                        }
                    }
                } catch (Exception e) {
                    // A missing "msg" or any other parsing error shows the same generic failure
                    // toast as a network error.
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
}
