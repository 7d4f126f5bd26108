/*
 * Shows a paged list of XgddBean records fetched by POST, ten per page, with pull-down refresh,
 * load-more and a camera button. Pull gestures post delayed messages to pHandler, which sets the
 * page counter p and calls httpRequest. The parsed page is merged into totalBeanList, and a
 * message with the same code goes to handler, which either builds a fresh adapter (code 1) or
 * refreshes the current one (code 2). isLoad, set from each page's size, decides whether load-more
 * may ask for another page. The first load runs once through lazyLoad, and page 1 is reloaded
 * after the camera returns or when onResume finds the hd_detail flag.
 */
package com.gardara.blackeye.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardara.blackeye.MainActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.camera.CaremaActivity;
import com.gardara.blackeye.activity.myinfo.LoginActivity;
import com.gardara.blackeye.adapter.XGDDAdapter;
import com.gardara.blackeye.bean.HopeBean;
import com.gardara.blackeye.bean.XgddBean;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.common.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XGDDFragment extends BaseFragment {

    /**
     * Holds the hosting activity set by the most recent onViewCreated.
     */
    public static Activity hostActivity;

    private ImageView iv_camera;
    /**
     * Set true only after initView has found and wired the views, so lazyLoad does not request
     * before lv_picture exists.
     */
    private boolean isPrepared;
    /**
     * Cleared after the first request from lazyLoad, so later calls to lazyLoad do not fetch
     * again.
     */
    private boolean isFirst = true;
    private PullListView lv_picture;
    /**
     * Holds only the latest page; httpRequest resets it to an empty list before each request.
     */
    private List<XgddBean> xgddBeanList;
    /**
     * All items shown so far; a successful loadstate 1 response replaces it with a new list, and
     * every successful response appends its page to it.
     */
    private List<XgddBean> totalBeanList;
    private Dialog myDialog;

    /**
     * Page number sent to the server, starting at 1; pHandler increments it before a load-more,
     * and a failed load-more decrements it back.
     */
    private int p = 1;
    /**
     * False once a page returned fewer than 10 items, which turns later load-more gestures into a
     * toast instead of a request.
     */
    private Boolean isLoad = true;


    private XGDDAdapter xgddAdapter;

    /**
     * Filled by httpGetUserInfo from the list, xzlist and xxlist arrays of the profile response.
     */
    private ArrayList<HopeBean> hopeBeanList;
    private ArrayList<HopeBean> xingzuoBeanList;
    private ArrayList<HopeBean> xuexingBeanList;

    public static XGDDFragment newInstance() {
        XGDDFragment fragment = new XGDDFragment();
        return fragment;
    }

    public XGDDFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xgdd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fresco.initialize(getActivity());
        myDialog = LoadingDialog.createLoadingDialog(getActivity());
        hostActivity = getActivity();
        Fresco.initialize(getActivity().getApplicationContext());
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().hide();
        }
        initView(view);
        isPrepared = true;

        lazyLoad();

    }

    private void initView(View view) {
        iv_camera = (ImageView) view.findViewById(R.id.iv_camera);
        lv_picture = (PullListView) view.findViewById(R.id.lv_picture);
        // On the first view creation xgddAdapter has not been assigned yet; handler sets a new
        // adapter on each page-1 response.
        lv_picture.setAdapter(xgddAdapter);
        lv_picture.setEnabledLoadMore(true);
        lv_picture.setEnabledPullDownRefresh(true);
        lv_picture.setOnPullDownRefresh(new PullListView.OnPullDownRefresh() {
            @Override
            public void onPullDownRefresh() {
                // The 2000 ms delay passes before pHandler restarts from page 1; the list's
                // refresh state is cleared only when that message is handled.
                pHandler.sendMessageDelayed(pHandler.obtainMessage(REFRESH_COMPLETE), 2000);
            }

            @Override
            public void onLoadingMore() {
                // Same delay for load-more; pHandler then decides from isLoad whether another page
                // is requested.
                pHandler.sendMessageDelayed(pHandler.obtainMessage(LOADING_COMPLETE), 2000);
            }
        });

        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored non-empty uid counts as logged in, so the camera opens with request
                // code 5. Otherwise login opens with request code 1, and camera_return is stored
                // as true.
                if (!spn.getString("uid", "").equals("") && (spn.getString("uid", "") != null)) {
                    Intent intent = new Intent(getActivity(), CaremaActivity.class);
                    startActivityForResult(intent, 5);

                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                    editor.putBoolean("camera_return", true);
                    editor.commit();

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 从相机返回列表
        if (requestCode == 5 && resultCode == Activity.RESULT_CANCELED) {
            // Cancelled or result 6 from the camera both reload with loadstate 1, which replaces
            // the shown list rather than appending to it, starting again from page 1.
            p = 1;
            httpRequest("http://service.example/api/xgdd_list.php", 1);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Result code 6 from the camera also reloads page 1, but unlike the cancelled branch it
        // falls through to the single super call below.
        if (requestCode == 5 && resultCode == 6) {
            p = 1;
            httpRequest("http://service.example/api/xgdd_list.php", 1);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void httpRequest(String url, final int loadstate) {
        // The loading dialog stays up until a response or error arrives; each success, failure,
        // exception and error path below dismisses it.
        myDialog.show();
        // A fresh empty list makes a response without a list key count as an empty page: size 0
        // sets isLoad false and adds nothing to totalBeanList.
        xgddBeanList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        // Sends the current page p and a fixed page size of 10; the size check after parsing
        // relies on the same 10.
        params.put("page", "" + p);
        params.put("count", "10");

        JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(
                Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("列表接口", response.toString());
                        try {

                            if (response.has("recode")) {   //判断返回的响应中是否包含recode键值

                                String recode = response.getString("recode");
                                response.getString("msg");
                                if (recode.equals("0")) {

                                    // A refresh (loadstate 1) discards the earlier pages before
                                    // this page is added.
                                    if (loadstate == 1) {
                                        totalBeanList = new ArrayList<>();
                                    }
                                    if (response.has("list")) {
                                        JSONArray list = response.getJSONArray("list");
                                        Gson gson = new Gson();
                                        xgddBeanList = gson.fromJson(list.toString(), new TypeToken<List<XgddBean>>() {
                                        }.getType());

                                    }

                                    // Example: a page of 7 items sets isLoad false, so the next
                                    // load-more only shows a toast; a page of exactly 10 keeps
                                    // isLoad true and allows another request.
                                    if (xgddBeanList.size() < 10) {
                                        isLoad = false;

                                    } else {
                                        isLoad = true;

                                    }
                                    totalBeanList.addAll(xgddBeanList);
                                    // loadstate doubles as the handler message code: 1 rebuilds
                                    // the adapter over totalBeanList, 2 only notifies the existing
                                    // adapter.
                                    handler.sendEmptyMessage(loadstate);

                                    myDialog.dismiss();

                                } else {
                                    showToast("请求失败");
                                    myDialog.dismiss();
                                    // Undoes pHandler's p++ for a failed load-more, so a retry
                                    // asks for the same page; a failed refresh leaves p at 1.
                                    if (loadstate == LOADING_COMPLETE) p--;
                                }

                            } else {
                                showToast("请求失败");
                                myDialog.dismiss();
                                if (loadstate == LOADING_COMPLETE) p--;
                            }

                        } catch (Exception e) {
                            showToast("请求失败");
                            myDialog.dismiss();
                            if (loadstate == LOADING_COMPLETE) p--;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("请求失败");
                        myDialog.dismiss();
                        if (loadstate == LOADING_COMPLETE) p--;
                    }
                });


        ((MainActivity) getActivity()).queue.add(request);
    }

    private boolean checkNetWork() {
        ConnectivityManager mConnectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // Reports a usable network only when an active network exists and the background data
        // setting is on.
        return info != null && mConnectivity.getBackgroundDataSetting();
    }

    @Override
    protected void lazyLoad() {
        // The network check runs before the readiness check, so the toast can appear even when
        // nothing would be loaded.
        if (!checkNetWork()) {
            showToast("哎哟，网络跑到哪里去了....");
            return;
        }
        Log.d("星光大道Fragment", "");
        // Loads only after initView has run, only while isVisible holds, and only once through
        // isFirst. Refresh, load-more, onResume and camera results call httpRequest directly,
        // without this gate.
        if (isPrepared && isVisible) {
            if (isFirst) {
                Log.d("星光大道Fragment网络请求", "");
                httpRequest("http://service.example/api/xgdd_list.php", 1);
                isFirst = false;
            }
        } else {
            Log.d("星光大道Fragment不加载", "");
        }
    }

    private void httpGetUserInfo(String url) {
        Log.d("开始调用获取个人信息接口了，", "==========");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", spn.getString("uid", ""));

        // user_id is sent in the URL query string, with null passed as the second constructor
        // argument.
        String s = url + "?user_id=" + spn.getString("uid", "");
        JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(s, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("获取个人信息response", response.toString());
                        try {

                            if (response.has("recode")) {

                                String recode = response.getString("recode");
                                response.getString("msg");

                                // A non-zero recode is ignored without a toast, unlike in
                                // httpRequest.
                                if (recode.equals("0")) {

                                    // Reset before parsing, so a response lacking list, xzlist or
                                    // xxlist leaves that list empty instead of holding the
                                    // previous response's items.
                                    hopeBeanList = new ArrayList<>();
                                    xingzuoBeanList = new ArrayList<>();
                                    xuexingBeanList = new ArrayList<>();


                                    // Each field present in the response is written to editor.
                                    // Three are stored under other keys: user_name as nick_name,
                                    // user_img as user_head and user_introduce as user_note.
                                    // Absent fields are not written.
                                    if (response.has("user_name")) {
                                        editor.putString("nick_name", response.getString("user_name"));
                                    }
                                    if (response.has("user_img")) {
                                        editor.putString("user_head", response.getString("user_img"));
                                    }
                                    if (response.has("user_sex")) {
                                        editor.putString("user_sex", response.getString("user_sex"));
                                    }
                                    if (response.has("user_birthday")) {
                                        editor.putString("user_birthday", response.getString("user_birthday"));
                                    }
                                    if (response.has("user_introduce")) {
                                        editor.putString("user_note", response.getString("user_introduce"));
                                    }
                                    if (response.has("user_school")) {
                                        editor.putString("user_school", response.getString("user_school"));
                                    }
                                    if (response.has("user_hope")) {
                                        editor.putString("user_hope", response.getString("user_hope"));
                                    }
                                    if (response.has("user_bloodtype")) {
                                        editor.putString("user_bloodtype", response.getString("user_bloodtype"));
                                    }
                                    if (response.has("user_horoscope")) {
                                        editor.putString("user_horoscope", response.getString("user_horoscope"));
                                    }
                                    if (response.has("user_place")) {
                                        editor.putString("user_place", response.getString("user_place"));
                                    }
                                    if (response.has("user_interest")) {
                                        editor.putString("user_interest", response.getString("user_interest"));
                                    }
                                    if (response.has("user_height")) {
                                        editor.putString("user_height", response.getString("user_height"));
                                    }
                                    if (response.has("user_weight")) {
                                        editor.putString("user_weight", response.getString("user_weight"));
                                    }
                                    if (response.has("list")) {
                                        JSONArray list = response.getJSONArray("list");
                                        Gson gson = new Gson();
                                        hopeBeanList = gson.fromJson(list.toString(), new TypeToken<List<HopeBean>>() {
                                        }.getType());
                                    }
                                    if (response.has("xzlist")) {
                                        JSONArray list = response.getJSONArray("xzlist");
                                        Gson gson = new Gson();
                                        xingzuoBeanList = gson.fromJson(list.toString(), new TypeToken<List<HopeBean>>() {
                                        }.getType());
                                    }
                                    if (response.has("xxlist")) {
                                        JSONArray list = response.getJSONArray("xxlist");
                                        Gson gson = new Gson();
                                        xuexingBeanList = gson.fromJson(list.toString(), new TypeToken<List<HopeBean>>() {
                                        }.getType());
                                    }
                                    // One commit after all the puts; an exception while reading a
                                    // field jumps to the catch and skips this commit.
                                    editor.commit();
                                }
                            }
                        } catch (Exception e) {
                            showToast("请求失败");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast("请求失败");

                    }
                });

        queue.add(request);
    }

    // 返回列表时若有标记则刷新
    public void onResume() {
        super.onResume();
        // hd_detail works as a one-shot flag: when set, page 1 is reloaded and the flag is
        // cleared, so the next resume does not reload again.
        boolean hd_detail = spn.getBoolean("hd_detail", false);
        if (hd_detail) {
            p = 1;
            httpRequest("http://service.example/api/xgdd_list.php", 1);
            editor.putBoolean("hd_detail", false);
            editor.commit();
        }
    }





    /**
     * Receives the delayed pull messages from the list. Here REFRESH_COMPLETE and LOADING_COMPLETE
     * mean a gesture happened; in handler the same codes mean a response arrived.
     */
    protected Handler pHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    p = 1;
                    httpRequest("http://service.example/api/xgdd_list.php", 1);
                    // OnRefreshDataFinish runs right after the request is queued, not when it
                    // completes, so the pull indicator closes while the loading dialog is still
                    // showing.
                    lv_picture.OnRefreshDataFinish();

                    break;
                case LOADING_COMPLETE:
                    if (isLoad) {
                        // Example: after pages 1 and 2, p becomes 3 and page 3 is appended with
                        // loadstate 2; if that request fails, httpRequest sets p back to 2.
                        p++;
                        httpRequest("http://service.example/api/xgdd_list.php", 2);
                    } else {
                        CustomToast.showToast(getActivity(), "暂无更多数据", 1000);
                    }

                    lv_picture.OnRefreshDataFinish();
                    break;
            }
        }
    };

    /**
     * Shared by pHandler and handler; their values must match the loadstate arguments 1 and 2
     * given to httpRequest, because the loadstate is sent to handler as the message code.
     */
    public static final int REFRESH_COMPLETE = 1;
    public static final int LOADING_COMPLETE = 2;
    /**
     * Bound to the Looper of the thread that constructs the fragment; returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case REFRESH_COMPLETE:

                    // A page-1 result gets a new adapter over totalBeanList, replacing any adapter
                    // already on the list.
                    xgddAdapter = new XGDDAdapter(getActivity(), totalBeanList);
                    lv_picture.setAdapter(xgddAdapter);
                    break;

                case LOADING_COMPLETE:
                    // A load-more result reuses the current adapter, so a page-1 response must
                    // already have created it.
                    xgddAdapter.notifyDataSetChanged();
                    break;

            }

            return false;
        }

    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pull messages still waiting out their 2000 ms delay, so they do not start requests
        // after the fragment is destroyed.
        pHandler.removeCallbacksAndMessages(null);
    }
}
