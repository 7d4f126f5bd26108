/*
 * Shows the current user's xgdd entries in a paged pull-to-refresh list, with a pair of toggles
 * that switch the adapter in and out of a delete mode. A pull gesture posts a delayed message to
 * pHandler, pHandler adjusts the page counter p and calls httpRequest, the Volley reply fills
 * totalBeanList, and handler then either rebuilds the adapter (first page or refresh) or notifies
 * it (later pages). p, isLoad and totalBeanList are shared across these steps, and p is rolled
 * back when a load-more request fails so the same page is asked for again.
 */
package com.gardara.blackeye.activity.myinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.gardara.blackeye.adapter.MyXGDDListAdapter;
import com.gardara.blackeye.bean.XgddImgListBean;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.common.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XgddListActivity extends BaseActivity {
    private Dialog myDialog;
    /**
     * Holds the instance in a static field so it can be reached without a reference; it is set in
     * onCreate and not cleared in this class.
     */
    public static XgddListActivity xgddListActivity;
    private PullListView lv_myxgddlist;
    /**
     * beanList holds only the last page parsed; totalBeanList accumulates the pages since the last
     * refresh and is the list the adapter shows.
     */
    private List<XgddImgListBean> beanList;
    private List<XgddImgListBean> totalBeanList;
    private ImageView iv_myxgddfanhui;
    private MyXGDDListAdapter myXGDDListAdapter;
    private TextView tv_myxgddquxiao;
    private TextView tv_myxgddxuanze;

    /**下拉刷新数据，完成刷新*/
    public static final int REFRESH_COMPLETE = 0x1;
    /**上拉加载更多数据，完成加载*/
    public static final int LOADING_COMPLETE = 0x2;
    // 定义数据加载的页面。
    public int p = 1;
    /**
     * isLoad records whether the last page came back full (10 items); when false, a pull-up shows
     * a no-more toast instead of requesting.
     */
    private Boolean isLoad = true;
    /**
     * deleteVisible mirrors the delete-mode flag last passed to the adapter by the two toggles.
     */
    private boolean deleteVisible=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myxgddlist);
        // The loading dialog is created once and shown at the start of every httpRequest, so each
        // reply path has to dismiss it.
        myDialog = LoadingDialog.createLoadingDialog(this);
        xgddListActivity=this;
        // initView must run before the first request because the reply path touches the list view
        // and the toggle views.
        initView();
        // 首次加载数据
        httpRequest("http://backend.example/api/myxgdd_list.php", 1);
    }

    private void initView() {
        lv_myxgddlist = (PullListView) findViewById(R.id.lv_myxgddlist);
        iv_myxgddfanhui = (ImageView) findViewById(R.id.iv_myxgddfanhui);
        tv_myxgddquxiao = (TextView) findViewById(R.id.tv_myxgddquxiao);
        tv_myxgddxuanze = (TextView) findViewById(R.id.tv_myxgddxuanze);
        lv_myxgddlist.setEnabledLoadMore(true);
        lv_myxgddlist.setEnabledPullDownRefresh(true);
        lv_myxgddlist.setOnPullDownRefresh(new PullListView.OnPullDownRefresh() {
            @Override
            public void onPullDownRefresh() {

                // Both gestures post a message delayed by 2000 ms instead of loading at once; the
                // actual loading happens in pHandler.
                pHandler.sendMessageDelayed(pHandler.obtainMessage(REFRESH_COMPLETE), 2000);
            }

            @Override
            public void onLoadingMore() {

                pHandler.sendMessageDelayed(pHandler.obtainMessage(LOADING_COMPLETE), 2000);
            }
        });
        iv_myxgddfanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_myxgddquxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggles do nothing until a first page has arrived, since the adapter is
                // created in initData. This handler hides the cancel toggle and shows the select
                // toggle, and the select handler does the reverse, so one is visible at a time.
                if(myXGDDListAdapter!=null){
                    deleteVisible=false;
                    myXGDDListAdapter.setmyxgddshanchuisvis(deleteVisible);
                    tv_myxgddquxiao.setVisibility(View.GONE);
                    tv_myxgddxuanze.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_myxgddxuanze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myXGDDListAdapter!=null){
                    deleteVisible=true;
                    myXGDDListAdapter.setmyxgddshanchuisvis(deleteVisible);
                    tv_myxgddxuanze.setVisibility(View.GONE);
                    tv_myxgddquxiao.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 初始化星光大道信息列表
     */
    public void initData() {
        // initData runs only for loadstate 1, so each refresh builds a fresh adapter over the
        // newly created totalBeanList.
        if(totalBeanList.size()==0){
            tv_myxgddxuanze.setVisibility(View.INVISIBLE);
        }
        myXGDDListAdapter = new MyXGDDListAdapter(this,totalBeanList);
        lv_myxgddlist.setAdapter(myXGDDListAdapter);
        // With no items both toggles are hidden; otherwise select shows and cancel hides, putting
        // the buttons back in the non-delete state after a refresh.
        if(totalBeanList.size()==0){
            tv_myxgddquxiao.setVisibility(View.GONE);
            tv_myxgddxuanze.setVisibility(View.GONE);
        }else{
            tv_myxgddquxiao.setVisibility(View.GONE);
            tv_myxgddxuanze.setVisibility(View.VISIBLE);
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is the loadstate passed through httpRequest: 1 replaces the adapter, 2 only
            // notifies it because the new page was appended to the same totalBeanList.
            switch (msg.what) {
                case 1:
                    myDialog.dismiss();
                    initData();
                    break;
                case 2:
                    myDialog.dismiss();
                    myXGDDListAdapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    protected Handler pHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:// 下拉刷新数据
                    // Refresh resets to page 1 before requesting; loadstate 1 makes the reply
                    // replace totalBeanList rather than append to it.
                    p = 1;
                    httpRequest("http://backend.example/api/myxgdd_list.php", 1);
                    // OnRefreshDataFinish is called right after the request is queued, not when
                    // the reply arrives.
                    lv_myxgddlist.OnRefreshDataFinish();
                    break;
                case LOADING_COMPLETE:// 上拉加载更多数据
                    // p is advanced before the request; e.g. after pages 1 and 2 have loaded, p
                    // becomes 3 and page 3 is requested with loadstate 2.
                    if (isLoad) {
                        p++;
                        httpRequest("http://backend.example/api/myxgdd_list.php", 2);
                    } else {
                        CustomToast.showToast(XgddListActivity.this, "暂无更多数据", 1000);
                    }
                    lv_myxgddlist.OnRefreshDataFinish();
                    break;
            }
        }
    };


    /**
     * 加载我发布的星光大道列表数据
     */
    public void httpRequest(String url, final int loadstate) {
        myDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // The user id comes from spn under key "uid"; page is the current p and count is fixed at
        // 10, the same size used below to detect the last page.
        params.put("user_id", spn.getString("uid", ""));
        params.put("page", p + "");
        params.put("count", 10 + "");
        JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("我发布的星光大道列表接口=======", response.toString());
                try {
                    if (response.has("recode")) {
                        // beanList starts as an empty list, so a success reply without a list key
                        // counts as an empty page.
                        beanList = new ArrayList<XgddImgListBean>();
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");
                        if (recode.equals("0")) {
                            if (loadstate == 1) {
                                // Only a first load or refresh replaces totalBeanList; a load-more
                                // keeps it and appends.
                                totalBeanList = new ArrayList<XgddImgListBean>();
                            }
                            if (response.has("list")) {
                                JSONArray jsonlist = response.getJSONArray("list");
                                Gson gson = new Gson();
                                beanList = gson.fromJson(jsonlist.toString(), new TypeToken<List<XgddImgListBean>>() {
                                }.getType());
                            }
                            //判断是否加载完所有数据
                            if (beanList.size() < 10) {
                                // A short page ends paging: e.g. 7 items on page 3 set isLoad
                                // false, while exactly 10 keep it true even if the next page turns
                                // out empty.
                                isLoad = false;
                            } else {
                                isLoad = true;
                            }
                            totalBeanList.addAll(beanList);
                            // The message what is loadstate, so handler picks rebuild or notify;
                            // the dialog is dismissed there rather than here.
                            handler.sendEmptyMessage(loadstate);
                        } else {
                            CustomToast.showToast(XgddListActivity.this, msg, 2000);
                            myDialog.dismiss();
                            // On a failed load-more p steps back, e.g. from 3 to 2, so the next
                            // pull-up asks for page 3 again; a failed refresh leaves p at 1.
                            if (loadstate == LOADING_COMPLETE) p--;
                        }
                    }
                } catch (Exception e) {
                    CustomToast.showToast(XgddListActivity.this, "请求失败", 2000);
                    myDialog.dismiss();
                    if (loadstate == LOADING_COMPLETE) p--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast(XgddListActivity.this, "请求失败", 2000);
                myDialog.dismiss();
                if (loadstate == LOADING_COMPLETE) p--;
            }
        });
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed refresh and load-more messages so none run after the activity is
        // destroyed.
        pHandler.removeCallbacksAndMessages(null);
    }
}
