/*
 * Shows one relay story as a row of cycle tabs over a ViewPager with one page per cycle. onCreate
 * shows a loading dialog and posts to the cycle list endpoint; the Volley callback parses "list"
 * into CycleBean objects and sends message 0 to the handler, which closes the dialog and calls
 * initViewPager to build the grid and the pages from cycleBeanList. Every failure path closes the
 * dialog itself, so initViewPager runs only after a reply with recode "0". The static field holds
 * the most recently created instance.
 */
package com.gardara.blackeye.activity.huodong;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.adapter.HdGridViewAdapter;
import com.gardara.blackeye.adapter.ViewpagerFragmentAdapter;
import com.gardara.blackeye.bean.CycleBean;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.fragment.HdDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 故事接龙的详细页面：期号列表和每期的故事
 */
public class HdDetailActivity extends BaseActivity {

    /**
     * Set in onCreate, so it refers to the most recently created instance.
     */
    public static HdDetailActivity hdDetailActivity;

    private ImageView iv_back;//返回
    private TextView tv_title;//标题
    private String title;//标题
    private List<CycleBean> cycleBeanList;//期号列表
    private ViewPager viewPager;//正文ViewPager
    private ViewpagerFragmentAdapter viewpagerFragmentAdapter;//viewPagerAdapter
    private GridView gridView;//期号列表
    private HdGridViewAdapter gridAdapter;//GridViewAdapter
    private Dialog myDialog;//进度圈

    /**
     * Runs on the thread that created the activity, the main thread, so initViewPager touches the
     * views from there rather than from inside the request callback.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is sent only after a recode of "0"; it closes the dialog and builds
                // the tabs and pages from cycleBeanList.
                case 0:
                    myDialog.dismiss();
                    initViewPager();
                    Log.d("初始化httpRequest end", "");
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hdDetailActivity = this;

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_hd_detail);

        myDialog = LoadingDialog.createLoadingDialog(HdDetailActivity.this);
        // Taps outside the dialog do not close it, so it stays up until a reply or an error closes
        // it.
        myDialog.setCanceledOnTouchOutside(false);

        title = getIntent().getStringExtra("title");

        initView();
        httpRequest("http://app-backend.example/api/cycle_list.php");
    }

    /**
     * 初始化方法
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (title != null) {
            tv_title.setText(title);
        }
        //返回按钮
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 请求服务器
     */
    private void httpRequest(String url) {
        Log.d("初始化httpRequest start", "");
        myDialog.show();
        // The request carries an empty parameter map; the cycle list is asked for with no
        // arguments.
        Map<String, String> params = new HashMap<>();
        JsonObjectHeadersPostRequest jsonObjectRequest = new JsonObjectHeadersPostRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("---response--", response.toString());
                try {
                    if (response.has("recode")) {
                        // Reset to an empty list first, so a recode of "0" with no "list" key
                        // still leads to initViewPager, which then builds zero tabs and zero
                        // pages.
                        cycleBeanList = new ArrayList<>();
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");

                        if (recode.equals("0")) {
                            if (response.has("list")) {
                                JSONArray jsonlist = response.getJSONArray("list");
                                Gson gson = new Gson();
                                //数据解析
                                cycleBeanList = gson.fromJson(jsonlist.toString(),
                                        new TypeToken<List<CycleBean>>() {
                                        }.getType());
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            // On a nonzero recode the server's msg is shown for 2000 ms and no
                            // pages are built.
                            CustomToast.showToast(HdDetailActivity.this, msg, 2000);
                            myDialog.dismiss();
                        }
                    } else {
                        // A reply without "recode" only closes the dialog, with no message.
                        myDialog.dismiss();
                    }
                } catch (Exception e) {
                    // A missing "msg" key or a malformed "list" lands here as well as any other
                    // parsing error.
                    CustomToast.showToast(HdDetailActivity.this, "请求失败", 2000);
                    myDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CustomToast.showToast(HdDetailActivity.this, "请求失败", 2000);
                myDialog.dismiss();
            }
        });
        //加入请求队列
        queue.add(jsonObjectRequest);
    }

    /*初始化内容ViewPager*/
    public void initViewPager() {
        gridView = (GridView) findViewById(R.id.gv_cycle);
        gridAdapter = new HdGridViewAdapter(HdDetailActivity.this, cycleBeanList);
        gridView.setAdapter(gridAdapter);
        // One column per cycle keeps all tabs in a single row.
        gridView.setNumColumns(cycleBeanList.size());

        viewPager = (ViewPager) findViewById(R.id.pager_hdinfo);
        // The count given to the adapter is the number of cycles, and the loop below adds exactly
        // that many fragments, one per cycle in list order.
        viewpagerFragmentAdapter = new ViewpagerFragmentAdapter(getSupportFragmentManager(), cycleBeanList.size());
        for (int i = 0; i < viewpagerFragmentAdapter.getCount(); i++) {
            Fragment fragment = HdDetailFragment.newInstance();
            Bundle bundle = new Bundle();
            // Each page receives its CycleBean under the "bean" key; with three cycles, page 0
            // gets cycle 0 and page 2 gets cycle 2.
            bundle.putSerializable("bean", cycleBeanList.get(i));
            fragment.setArguments(bundle);
            viewpagerFragmentAdapter.getFragments().add(fragment);
        }
        //预加载全部页面
        viewPager.setOffscreenPageLimit(viewpagerFragmentAdapter.getCount());
        viewPager.setAdapter(viewpagerFragmentAdapter);

        //GridView 点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is told the selected position first, so the refresh below redraws
                // the tabs with the tapped one marked.
                gridAdapter.setSelection(position);
                viewPager.setCurrentItem(position);//选择第XX个页卡
                gridAdapter.notifyDataSetChanged();//GridView刷新
            }
        });
    }
}
