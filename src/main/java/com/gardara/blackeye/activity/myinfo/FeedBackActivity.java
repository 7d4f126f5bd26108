/*
 * Collects feedback text plus optional phone and QQ contact fields and submits them through a
 * FeedbackAgent. commitContent rejects empty feedback, attaches the contact map as user info, and
 * adds the text as a user reply to the agent's default conversation. It then syncs that
 * conversation, and the activity closes once the sync reports a reply marked sent. Tapping the
 * outer layout while any field has focus clears focus and hides the soft keyboard.
 */
package com.gardara.blackeye.activity.myinfo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.common.CustomToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_tel;
    private EditText et_qq;
    private EditText et_content;

    private Button commitBtn;

    private ImageView iv_fanhui;

    private FeedbackAgent agent;
    private Conversation conversation;

    private RelativeLayout rl_outter;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        initView();
        // The agent created here is used in commitContent for both the contact info and the
        // conversation.
        agent = new FeedbackAgent(this);

    }

    private void initView() {
        iv_fanhui = (ImageView) findViewById(R.id.iv_fanhui);
        commitBtn = (Button) findViewById(R.id.commitBtn);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_content = (EditText) findViewById(R.id.et_content);

        rl_outter = (RelativeLayout) findViewById(R.id.rl_outter);

        commitBtn.setOnClickListener(this);

        imm = (InputMethodManager) FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

        rl_outter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("aaaa", "");
                // Acts only when one of the three fields has focus, because hideSoftInput toggles
                // the keyboard rather than only hiding it.
                if (et_tel.hasFocus() || et_qq.hasFocus() || et_content.hasFocus()){
                    hideSoftInput();
                }
            }
        });

        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commitBtn:
                commitContent();
                break;
        }

    }

    private void commitContent() {

        String tel = et_tel.getText().toString();
        String qq = et_qq.getText().toString();
        String content = et_content.getText().toString();

        // Only the content is required; tel and qq may be empty and are still stored, as empty
        // strings.
        if ("".equals(content)) {
            CustomToast.showToast(FeedBackActivity.this, "反馈内容不能为空", 2000);
        } else {
            UserInfo userInfo = new UserInfo();
            Map<String, String> map = userInfo.getContact();
            // With an empty tel, the map from getContact is replaced by a new HashMap, so the only
            // keys are the tel and qq set below.
            if ("".equals(tel)){
                map = new HashMap<String, String>();
            }
            map.put("tel", tel);
            map.put("qq", qq);
            userInfo.setContact(map);
            agent.setUserInfo(userInfo);

            // conversation must be assigned and given the reply before syncConversation, which
            // reads this field.
            conversation = agent.getDefaultConversation();
            conversation.addUserReply(content);
            // updateUserInfo runs on a separate thread, so it has no fixed order relative to the
            // sync that follows.
            new Thread(new Runnable() {
                @Override
                public void run() {
                agent.updateUserInfo();
                }
            }).start();

            syncConversation();
        }


    }

    private void syncConversation() {
        conversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
                // Closes on the first reply whose status is "sent"; the break keeps the toast and
                // finish to a single call even if several replies are sent.
                for (Reply reply : replyList) {
                    if ("sent".equals(reply.status)) {
                        CustomToast.showToast(FeedBackActivity.this, "发送成功", 2000);
                        FeedBackActivity.this.finish();
                        break;
                    }
                }
            }

            @Override
            public void onReceiveDevReply(List<Reply> changeList) {
                // Received replies are not shown here; the method returns either way.
                if (changeList == null || changeList.size() < 1) {
                    return;
                }
            }
        });

    }

    /**
     * Clears focus on all three fields first, so the layout click check sees no focused field next
     * time. It then toggles the keyboard with HIDE_NOT_ALWAYS as the hide flag.
     */
    private void hideSoftInput() {
        Log.d("隐藏软键盘...", "");
        et_tel.clearFocus();
        et_qq.clearFocus();
        et_content.clearFocus();
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feed_back, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
