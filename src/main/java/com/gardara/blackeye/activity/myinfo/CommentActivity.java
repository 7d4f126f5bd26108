/*
 * Shows the signed-in user's comments in a pull-to-refresh list, with two tabs that switch the
 * POST endpoint between two comment lists. Every fetch goes through httpRequest. It posts user_id,
 * page p and a count of 10, parses the 'list' array with Gson, and either replaces or extends
 * totalBeanList depending on the state code it was started with. On success it passes that same
 * code to handler, which dismisses the loading dialog and rebuilds or notifies the adapter. Pull
 * gestures reach httpRequest through pHandler after a 2-second delay, and p, isLoad and postUrl
 * are shared by all these paths.
 */
package com.gardara.blackeye.activity.myinfo;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.adapter.MyCommentAdapter;
import com.gardara.blackeye.bean.MyCommentBean;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.common.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

    /**
     * Message codes shared by pHandler, handler and httpRequest's loadstate: 1 replaces the list
     * starting from page 1, and 2 appends the next page.
     */
    public static final int REFRESH_COMPLETE = 1;
    public static final int LOADING_COMPLETE = 2;
    private ImageView iv_back;
    private TextView tv_shanchu;
    private TextView tv_quxiao;
    private PullListView lv_main;
    private MyCommentBean bean;
    private List<MyCommentBean> commentList;
    private List<MyCommentBean> totalBeanList;
    private MyCommentAdapter mAdapter;
    /**
     * Points at the most recently created instance; each onCreate overwrites it.
     */
    public static CommentActivity commentActivity;

    private Dialog myDialog;

    private TextView tv_mycomment;
    private TextView tv_replycomment;
    /**
     * Page number sent as 'page', starting at 1. Load-more advances it, and a failed load-more
     * rolls it back by one.
     */
    public int p = 1;
    /**
     * Set to false once a response returns fewer than 10 rows, so the next load-more shows a toast
     * instead of sending a request.
     */
    private Boolean isLoad = true;
    /**
     * Endpoint used by every later request. The two tab listeners swap it, so refresh and
     * load-more stay on the selected tab.
     */
    public String postUrl = "http://api.example/api/mycomment_list.php";

    /**
     * Runs the delayed refresh and load-more messages posted from the list's pull callbacks.
     */
    protected Handler pHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case REFRESH_COMPLETE:
                    // Restarts at page 1, which goes with the REFRESH_COMPLETE code that makes the
                    // response replace totalBeanList.
                    p = 1;
                    httpRequest(postUrl,REFRESH_COMPLETE);
                    lv_main.OnRefreshDataFinish();
                    break;
                case LOADING_COMPLETE:
                    if(isLoad){
                        // Advances p before requesting because httpRequest reads p when building
                        // params; for example, p goes from 1 to 2 and page=2 is sent.
                        p++;
                        httpRequest(postUrl,LOADING_COMPLETE);
                    }else{
                        CustomToast.showToast(CommentActivity.this, "暂无更多数据", 1000);
                    }
                    // Ends the list's loading indicator whether or not a request was sent.
                    lv_main.OnRefreshDataFinish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        myDialog = LoadingDialog.createLoadingDialog(this);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        commentActivity = this;

        initView();
        // The first load is a refresh, so totalBeanList exists before any load-more appends to it.
        httpRequest(postUrl,REFRESH_COMPLETE);
        initClick();
    }

    private void initView() {

        lv_main = (PullListView) findViewById(R.id.lv_main);
        lv_main.setEnabledLoadMore(true);
        lv_main.setEnabledPullDownRefresh(true);

        tv_shanchu = (TextView) findViewById(R.id.tv_shanchu_title);
        tv_quxiao = (TextView) findViewById(R.id.tv_quxiao_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_mycomment = (TextView) findViewById(R.id.tv_mycomment);
        tv_replycomment = (TextView) findViewById(R.id.tv_replycomment);


    }

    /**
     * Builds a new adapter on totalBeanList and resets the delete controls. tv_shanchu shows only
     * when there is at least one row, and tv_quxiao starts hidden, so delete mode ends after every
     * successful refresh.
     */
    private void initViewAdapter() {

        mAdapter = new MyCommentAdapter(this,totalBeanList);
        lv_main.setAdapter(mAdapter);

        if (totalBeanList.size() == 0){
            tv_shanchu.setVisibility(View.GONE);
            tv_quxiao.setVisibility(View.GONE);
        }else {
            tv_shanchu.setVisibility(View.VISIBLE);
            tv_quxiao.setVisibility(View.GONE);
        }

    }

    public void initClick(){

        tv_mycomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postUrl = "http://api.example/api/mycomment_list.php";
                Drawable drawable = getResources().getDrawable(R.drawable.bottom_line);
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
                // set from its minimum size first; otherwise the underline has no size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_mycomment.setCompoundDrawables(null, null, null, drawable);
                tv_replycomment.setCompoundDrawables(null, null, null, null);

                // Switching tabs starts over at page 1 and replaces the list with the other
                // endpoint's results.
                p = 1;
                httpRequest(postUrl,REFRESH_COMPLETE);
                //在底部通过setCompoundDrawables()添加下划线

            }
        });

        tv_replycomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postUrl = "http://api.example/api/replycomment_list.php";
                Drawable drawable = getResources().getDrawable(R.drawable.bottom_line);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_replycomment.setCompoundDrawables(null, null, null, drawable);
                tv_mycomment.setCompoundDrawables(null, null, null, null);

                p = 1;
                httpRequest(postUrl,REFRESH_COMPLETE);

            }
        });
        tv_shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters delete mode by swapping the visible button and passing true to the
                // adapter. mAdapter stays null until the first successful refresh creates it.
                tv_shanchu.setVisibility(View.GONE);
                tv_quxiao.setVisibility(View.VISIBLE);
                if (mAdapter != null){
                    mAdapter.setZeroVisibility(true);
                }
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_shanchu.setVisibility(View.VISIBLE);
                tv_quxiao.setVisibility(View.GONE);
                if (mAdapter != null){
                    mAdapter.setZeroVisibility(false);
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.this.finish();
            }
        });

        //刷新数据
        lv_main.setOnPullDownRefresh(new PullListView.OnPullDownRefresh() {
            @Override
            public void onPullDownRefresh() {
                // Both gestures are delayed 2000 ms through pHandler, and onDestroy clears any
                // messages still pending.
                pHandler.sendMessageDelayed(pHandler.obtainMessage(REFRESH_COMPLETE), 2000);
            }

            @Override
            public void onLoadingMore() {
                pHandler.sendMessageDelayed(pHandler.obtainMessage(LOADING_COMPLETE), 2000);
            }
        });


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comment, menu);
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

    /**
     * Receives loadstate from httpRequest's success path. Case 1 recreates the adapter, and case 2
     * only notifies the existing one after rows were appended to totalBeanList.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    myDialog.dismiss();
                    initViewAdapter();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    myDialog.dismiss();
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    /**
     * Posts one page request to url. loadstate is REFRESH_COMPLETE or LOADING_COMPLETE and decides
     * whether the result replaces or extends totalBeanList. The dialog shown here is dismissed on
     * the error and failure paths directly, and on success through handler.
     */
    public void httpRequest(String url, final int loadstate) {
        myDialog.show();

        Map<String, String> params = new HashMap<>();

        // user_id is an empty string when spn holds no uid.
        params.put("user_id",spn.getString("uid", "")); //当前用户id
        params.put("page",p+"");
        // Page size of 10; the isLoad check below compares against the same number.
        params.put("count",10+"");

        Log.d("user_id--",spn.getString("uid", ""));

        JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(
                Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("我的评论列表接口=======", response.toString());

                try {
                    if(response.has("recode")){
                        // Starts empty, so a success without a 'list' key counts as zero rows and
                        // sets isLoad to false.
                        commentList = new ArrayList<MyCommentBean>();
                        String recode = response.getString("recode"); //状态码(0:成功)
                        String msg = response.getString("msg"); //消息提示
                        if (recode.equals("0")){
                            // Only a refresh creates a new totalBeanList; a load-more appends to
                            // the existing one.
                            if(loadstate == REFRESH_COMPLETE){
                                totalBeanList = new ArrayList<MyCommentBean>();
                            }
                            if(response.has("list")){
                                JSONArray jsonlist = response.getJSONArray("list");

                                Gson gson = new Gson();
                                commentList = gson.fromJson(jsonlist.toString(), new TypeToken<List<MyCommentBean>>() {}.getType());

                            }

                            // A short page means there is no more data. For example, 7 rows on
                            // page 2 set isLoad to false, and the next load-more only shows a
                            // toast; exactly 10 rows keep loading enabled.
                            if (commentList.size()<10){
                                isLoad = false;
                            }else {
                                isLoad = true;
                            }
                            totalBeanList.addAll(commentList);

                            handler.sendEmptyMessage(loadstate);

                        }else{
                            CustomToast.showToast(CommentActivity.this, msg, 2000);
                            myDialog.dismiss();
                            // Undoes the p++ from pHandler so the next load-more asks for the same
                            // page again.
                            if (loadstate == LOADING_COMPLETE) p--;
                        }
                    }
                } catch (Exception e) {
                    CustomToast.showToast(CommentActivity.this, "请求失败", 2000);
                    myDialog.dismiss();
                    if (loadstate == LOADING_COMPLETE) p--;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast(CommentActivity.this, "请求失败", 2000);
                myDialog.dismiss();
                if (loadstate == LOADING_COMPLETE) p--;
            }
        });
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed refresh or load-more messages so none runs after the activity is
        // destroyed.
        pHandler.removeCallbacksAndMessages(null);
    }
}
