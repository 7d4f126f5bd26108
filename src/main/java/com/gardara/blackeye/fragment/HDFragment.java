/*
 * Shows the activity list screen: a banner pager above a grid of activities, both filled from one
 * POST request. onViewCreated builds the loading dialog and the views, marks the fragment prepared
 * and calls lazyLoad. lazyLoad checks the network and, when the fragment is visible and not yet
 * loaded, calls httpRequest. The response listener parses the banner and activity lists into
 * fields and posts message 0 to handler, which dismisses the dialog and installs new adapters
 * built from those lists. Grid clicks read hdList by position, and only one activity id and status
 * pair opens the detail screen.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.huodong.HdDetailActivity;
import com.gardara.blackeye.adapter.HdAdapter;
import com.gardara.blackeye.adapter.HdRollAdapter;
import com.gardara.blackeye.bean.HdBean;
import com.gardara.blackeye.bean.PersonBean;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.common.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use the {@link HDFragment#newInstance} factory method to create an instance
 * of this fragment.
 */
public class HDFragment extends BaseFragment {

    /**
     * Static, so other classes can reach the host; reassigned on every onViewCreated, so it holds
     * the activity of the most recent view.
     */
    public static Activity hostActivity;

    private HdAdapter gridAdapter;
    private ScrollGridView hd_gridview;
    private RollPagerView rollPager;
    private HdRollAdapter rollAdapter;
    private Dialog myDialog;
    /**
     * Both lists are null until the first successful response and are replaced by new lists on
     * every success.
     */
    private List<PersonBean> adList;//轮播图
    private List<HdBean> hdList;//活动列表

    /**
     * Cleared by lazyLoad right after the request is sent, so the list is fetched at most once per
     * instance even if that request fails.
     */
    private boolean isFirst = true;
    /**
     * Set once the views exist; lazyLoad checks it so no request runs before rollPager and
     * hd_gridview are found.
     */
    private boolean isPrepared = false;

    public static HDFragment newInstance() {
        HDFragment fragment = new HDFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super.onViewCreated and before initView, so Fresco is initialized with the
        // host before any view of this screen is filled.
        Fresco.initialize(getActivity());
        super.onViewCreated(view, savedInstanceState);

        // Built here because httpRequest shows it and the lazyLoad call below may reach
        // httpRequest immediately.
        myDialog= LoadingDialog.createLoadingDialog(getActivity());

        hostActivity = getActivity();
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().hide();
        }
        initView(view);

        // Order matters: isPrepared must be true before lazyLoad runs, or the first load is
        // skipped.
        isPrepared = true;
        lazyLoad();
    }

    private void initView(View view) {
        rollPager = (RollPagerView) view.findViewById(R.id.rollPager);
        // Height becomes screenWidth * 450 / 750 with integer division; for example, a width of
        // 1080 gives 486000 / 750 = 648.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rollPager.getLayoutParams();
        //设置图片宽高
        params.height = screenWidth * 450 / 750;
        rollPager.setLayoutParams(params);

        // Both adapters are still null here; handler installs real ones after the first successful
        // load.
        rollPager.setAdapter(rollAdapter);
        hd_gridview = (ScrollGridView) view.findViewById(R.id.hd_gridview);
        hd_gridview.setAdapter(gridAdapter);

        rollPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //活动列表item点击事件
        hd_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String activityId=hdList.get(position).getActivityid();
                String name=hdList.get(position).getActivityname();
                String status=hdList.get(position).getStatus();

                // Only activity id "2" with status "1" opens HdDetailActivity; id "2" with status
                // "0", or any other id, does nothing.
                if ("2".equals(activityId) && "1".equals(status)){
                    Intent intent  = new Intent(getActivity(),HdDetailActivity.class);
                    intent.putExtra("title", "故事接龙");
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * 请求活动列表接口
     *
     * @param url
     */
    private void httpRequest(String url) {

        // Dismissed in the handler on success, and on each failure path.
        myDialog.show();
        // The body is null.
        JsonObjectHeadersPostRequest jsonObjectHeadersPostRequest = new JsonObjectHeadersPostRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("活动列表接口：", response.toString());
                try {
                    // A reply without recode is dropped apart from closing the dialog, with no
                    // toast.
                    if (response.has("recode")) {
                        // getString throws if msg is absent, which sends even a recode of "0" to
                        // the catch block and its failure toast.
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");

                        // Both lists are reset before parsing, so a success reply lacking adlist
                        // or acticitylist yields an empty list instead of keeping the old one.
                        if (recode.equals("0")) {
                            //获取数据
                            adList = new ArrayList<PersonBean>();
                            hdList = new ArrayList<HdBean>();

                            //处理广告列表数据
                            if (response.has("adlist")) {
                                JSONArray adJsonlist = response.getJSONArray("adlist");
                                Gson gson = new Gson();
                                // Gson maps each JSON object to a PersonBean by field name, using
                                // the generic list type captured by the TypeToken.
                                adList = gson.fromJson(adJsonlist.toString(), new TypeToken<List<PersonBean>>() {
                                }.getType());
                            }

                            //处理活动列表数据
                            if (response.has("acticitylist")) {
                                JSONArray hdJsonlist = response.getJSONArray("acticitylist");
                                Gson gson = new Gson();
                                hdList = gson.fromJson(hdJsonlist.toString(), new TypeToken<List<HdBean>>() {
                                }.getType());
                            }

                            // Adapters are built in handler, not here; the dialog stays visible
                            // until that message is handled.
                            handler.sendEmptyMessage(0);//加载图片与数据

                        } else {
                            showToast(msg);
                            myDialog.dismiss();
                        }
                    } else {
                        myDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Covers JSON errors as well as any exception Gson throws while mapping the
                    // lists.
                    showToast("请求失败");
                    myDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures get the same toast as a parse failure.
                showToast("请求失败");
                myDialog.dismiss();
            }
        });

        // queue is inherited; the request runs asynchronously, so this method returns before
        // either listener fires.
        queue.add(jsonObjectHeadersPostRequest);
    }

    //加载图片与数据
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    myDialog.dismiss();

                    //轮播图设置
                    rollAdapter = new HdRollAdapter(getActivity(), adList);
                    // New adapters are created from the freshly parsed lists instead of updating
                    // the old ones.
                    rollPager.setAdapter(rollAdapter);

                    //填祥表格
                    gridAdapter = new HdAdapter(getActivity(), hdList);
                    hd_gridview.setAdapter(gridAdapter);
                    gridAdapter.notifyDataSetChanged();

                    break;
            }
            // Returning false leaves the message unconsumed by this callback, so Handler's own
            // handleMessage also runs; it is not overridden here.
            return false;
        }
    });

    /**
     * 判断是否有网络
     */
    private boolean checkNetWork() {
        //获取管理者
        ConnectivityManager mConnectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager)
                this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        //获取当前活动状态
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        //判断是否在网络在连接
        if (info == null || !mConnectivity.getBackgroundDataSetting()) {
            // Offline means no active network or the background data setting turned off; any
            // active network otherwise counts as online.
            return false;
        }
        return true;
    }

    @Override
    protected void lazyLoad() {
        // The network check comes first, so the offline toast can appear even when the fragment is
        // hidden or already loaded.
        if (!checkNetWork()) {
            showToast("哎呦，网络跑到哪里去了....");
        } else {

            // isVisible is inherited; both it and isPrepared must be true before the first
            // request.
            if (!isPrepared || !isVisible) {
                Log.d("活动Fragment不加载", "");
            }else{
                if (isFirst) {
                    Log.d("活动Fragment网络请求", "");
                    httpRequest("http://app-backend.example/api/activity_list.php");
                    isFirst = false;
                }
            }
        }

    }

}
