/*
 * Shows one cycle's entries. The cycle id, its title, its position and the full id and title lists
 * arrive as intent extras. The id is posted to the server, and each returned entry becomes one
 * grid cell and one pager page, with the grid acting as a tab strip for the pager. The previous
 * and next labels reopen this same activity for the neighbouring position and finish the current
 * one, so the two lists pass unchanged from screen to screen. The labels stay unclickable until
 * the request has finished, whether it succeeded or failed.
 */
package com.gardara.blackeye.activity.top;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.adapter.TopGridViewAdapter;
import com.gardara.blackeye.adapter.ViewpagerFragmentAdapter;
import com.gardara.blackeye.bean.TopDetailBean;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.fragment.TopDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动的详细页面
 */
public class TopDetailActivity extends BaseActivity {

    private ImageView iv_back;//返回
    private ImageView iv_share;//分享
    private TextView tv_title;//标题
    private TextView tv_pre, tv_next;//上一期，下一期
    /**
     * Read from the "cycleid" extra and posted as the only request parameter.
     */
    private String cycleid;//期号
    /**
     * Shown as the screen title; initView trims it for logging, so a missing extra throws there.
     */
    private String name;//期号名字
    /**
     * Set to an empty list on each response that carries "recode", then replaced by the parsed
     * "list" array when present; initViewPager reads it only after a successful response.
     */
    private List<TopDetailBean> topDetailBeanList;//正文topDetailBeanList
    private ViewPager viewPager;//正文ViewPager
    private ViewpagerFragmentAdapter viewpagerFragmentAdapter;//viewPagerAdapter
    private GridView gridView;//期号列表
    private TopGridViewAdapter gridAdapter;//GridViewAdapter
    private Dialog myDialog;//进度圈
    /**
     * Zero-based position of this cycle in cycleidList and cyclenameList, kept as a decimal string
     * and parsed wherever it is used; the navigation code expects it between 0 and listsize - 1.
     */
    private String listindex;//期号列表序号
    /**
     * Number of cycles, also a decimal string; both lists need at least this many entries for the
     * neighbour lookups.
     */
    private String listsize;//期号列表长度
    /**
     * Stays empty until a successful response carries "shareurl", so sharing before then passes an
     * empty link.
     */
    private String shareurl = "";//分享链接
    /**
     * Handed whole to each neighbour screen; ids and names share indexes, and the entry at
     * listindex is this cycle.
     */
    private ArrayList<String> cycleidList;//期号列表
    private ArrayList<String> cyclenameList;//期号名称列表
    private LinearLayout ll_pre, ll_next;//上一期下一期布局


    /**
     * Message 0 is sent only for a successful response. Handling it closes the dialog, builds the
     * grid and pager from topDetailBeanList, then makes the neighbour labels clickable. Returning
     * false also lets the Handler's own handleMessage run.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    myDialog.dismiss();
                    initViewPager();
                    initOperation();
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

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_top_detail);

        // Shown by httpRequest; tapping outside does not close it, so the response code is what
        // dismisses it.
        myDialog = LoadingDialog.createLoadingDialog(TopDetailActivity.this);
        myDialog.setCanceledOnTouchOutside(false);

        // All six extras are read before initView, which uses name, listindex, listsize and
        // cyclenameList at once.
        cycleid = getIntent().getStringExtra("cycleid");
        name = getIntent().getStringExtra("name");
        listindex = getIntent().getStringExtra("listindex");
        listsize = getIntent().getStringExtra("listsize");
        cycleidList = getIntent().getStringArrayListExtra("cycleidList");
        cyclenameList = getIntent().getStringArrayListExtra("cyclenameList");

        // initView has to run before httpRequest because it sets tv_pre and tv_next, which
        // initOperation touches on every response path.
        initView();
        httpRequest("http://app-server.example/api/topcycle_detail.php");
    }

    /**
     * 初始化方法
     */
    private void initView() {
        Log.d("初始化initView start", "");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_pre = (LinearLayout) findViewById(R.id.ll_pre);
        ll_next = (LinearLayout) findViewById(R.id.ll_next);
        Log.d("第几期啊", name.trim());
        tv_title.setText(name);
        //返回按钮
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //分享按钮
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads shareurl at tap time, so a tap after a successful response shares the
                // server's link.
                showShare(shareurl);
            }
        });
        tv_pre = (TextView) findViewById(R.id.tv_pre);
        tv_next = (TextView) findViewById(R.id.tv_next);
        //上一期
        tv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens this activity one position earlier. With listindex "3", the new screen
                // gets the id and name at index 2, listindex "2", the same listsize and both
                // lists. This screen then finishes, so moving between cycles does not stack detail
                // screens.
                Log.d("Button 前", "");
                Intent intent = new Intent(TopDetailActivity.this, TopDetailActivity.class);
                String precycleId = cycleidList.get(Integer.parseInt(listindex) - 1);
                intent.putExtra("cycleid", "" + precycleId);
                intent.putExtra("name", cyclenameList.get(Integer.parseInt(listindex) - 1));
                intent.putExtra("listindex", "" + (Integer.parseInt(listindex) - 1));
                intent.putExtra("listsize", "" + listsize);
                intent.putStringArrayListExtra("cycleidList", cycleidList);
                intent.putStringArrayListExtra("cyclenameList", cyclenameList);

                Log.d("===listindex===", "" + (Integer.parseInt(listindex) - 1));
                Log.d("===cycleid===", precycleId);
                Log.d("===name===", cyclenameList.get(Integer.parseInt(listindex) - 1));
                Log.d("===listindex===", "" + (Integer.parseInt(listindex) - 1));
                Log.d("===listsize===", "" + listsize);
                Log.d("===cycleidList===", "" + cycleidList);
                Log.d("===cyclenameList===", "" + cyclenameList);

                startActivity(intent);
                finish();
            }
        });
        //下一期
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the previous-cycle handler using index + 1: listindex "3" opens index
                // 4 and finishes this screen.
                Log.d("Button 后", "");
                Intent intent = new Intent(TopDetailActivity.this, TopDetailActivity.class);
                String nextcycleId = cycleidList.get(Integer.parseInt(listindex) + 1);
                intent.putExtra("cycleid", "" + nextcycleId);
                intent.putExtra("name", cyclenameList.get(Integer.parseInt(listindex) + 1));
                intent.putExtra("listindex", "" + (Integer.parseInt(listindex) + 1));
                intent.putExtra("listsize", "" + listsize);
                intent.putStringArrayListExtra("cycleidList", cycleidList);
                intent.putStringArrayListExtra("cyclenameList", cyclenameList);

                startActivity(intent);
                finish();
            }
        });

        // Picks labels and colours by position. Listindex "2" of listsize "5" takes the first
        // branch and shows both neighbour names. "0" of 5 hides the previous label and greys its
        // area, and "4" of 5 does the same for the next label. A single cycle ("0" of "1") fails
        // the first three tests, reaches only the last branch and greys both.
        if (Integer.parseInt(listindex) > 0 && Integer.parseInt(listindex) < Integer.parseInt(listsize) - 1) {
            tv_pre.setText(cyclenameList.get(Integer.parseInt(listindex) - 1));
            tv_next.setText(cyclenameList.get(Integer.parseInt(listindex) + 1));
            tv_pre.setVisibility(View.VISIBLE);
            tv_next.setVisibility(View.VISIBLE);
            ll_pre.setBackgroundColor(Color.rgb(255, 208, 4));
            ll_next.setBackgroundColor(Color.rgb(255, 208, 4));
        } else if (Integer.parseInt(listindex) == 0 && Integer.parseInt(listindex) < Integer.parseInt(listsize) - 1) {
            tv_next.setText(cyclenameList.get(Integer.parseInt(listindex) + 1));
            tv_pre.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.VISIBLE);
            ll_pre.setBackgroundColor(Color.rgb(209, 209, 209));
            ll_next.setBackgroundColor(Color.rgb(255, 208, 4));
        } else if (Integer.parseInt(listindex) > 0 && Integer.parseInt(listindex) == Integer.parseInt(listsize) - 1) {
            tv_pre.setText(cyclenameList.get(Integer.parseInt(listindex) - 1));
            tv_pre.setVisibility(View.VISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
            ll_pre.setBackgroundColor(Color.rgb(255, 208, 4));
            ll_next.setBackgroundColor(Color.rgb(209, 209, 209));
        } else if (Integer.parseInt(listsize) == 1) {
            tv_pre.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
            ll_pre.setBackgroundColor(Color.rgb(209, 209, 209));
            ll_next.setBackgroundColor(Color.rgb(209, 209, 209));
        }

        // Has to come after the setOnClickListener calls, because setting a listener makes a view
        // clickable again; initOperation turns the labels back on once the request ends.
        tv_pre.setClickable(false);
        tv_next.setClickable(false);

        Log.d("初始化initView end", "");
    }

    /**
     * 请求服务器
     */
    private void httpRequest(String url) {
        Log.d("初始化httpRequest start", "");
        // Shown before the request is queued; the success path closes it through the handler, and
        // the error paths close it directly.
        myDialog.show();
        Map<String, String> params = new HashMap<>();
        Log.d("cycleid===", cycleid);
        params.put("cycleid", cycleid);
        JsonObjectHeadersPostRequest jsonObjectRequest = new JsonObjectHeadersPostRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("---response--", response.toString());
                try {
                    if (response.has("recode")) {

                        topDetailBeanList = new ArrayList<>();
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");

                        // Only recode "0" builds the pages. Any other code shows the server's msg
                        // and leaves the grid and pager unbuilt, but still enables navigation, so
                        // the user can move to another cycle.
                        if (recode.equals("0")) {
                            if (response.has("shareurl")) {
                                shareurl = response.getString("shareurl");
                            }
                            if (response.has("list")) {
                                JSONArray jsonlist = response.getJSONArray("list");
                                Gson gson = new Gson();
                                //数据解析
                                topDetailBeanList = gson.fromJson(jsonlist.toString(),
                                        new TypeToken<List<TopDetailBean>>() {
                                        }.getType());
                            }
                            // Hands off to the handler instead of building here, so the page build
                            // runs as a separate message after this callback returns.
                            handler.sendEmptyMessage(0);
                        } else {
                            CustomToast.showToast(TopDetailActivity.this, msg, 1);
                            myDialog.dismiss();
                            initOperation();
                        }
                    }
                } catch (Exception e) {
                    CustomToast.showToast(TopDetailActivity.this, "请求失败", 2000);
                    myDialog.dismiss();
                    initOperation();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CustomToast.showToast(TopDetailActivity.this, "请求失败", 2000);
                myDialog.dismiss();
                initOperation();
            }
        });
        //加入请求队列
        queue.add(jsonObjectRequest);
    }

    /*初始化内容ViewPager*/
    public void initViewPager() {
        // Called only from the handler after a successful response, so topDetailBeanList holds the
        // parsed entries.
        gridView = (GridView) findViewById(R.id.gv_cycle);
        /*
       * GridView adapter
       * */
        gridAdapter = new TopGridViewAdapter(TopDetailActivity.this, topDetailBeanList);
        gridView.setAdapter(gridAdapter);
        // One column per entry puts every entry in a single grid row: five entries give five
        // columns.
        gridView.setNumColumns(topDetailBeanList.size());
        /*
       * 内容ViewPager
       * */
        viewPager = (ViewPager) findViewById(R.id.pager_topinfo);
        // The adapter is sized to the entry count, and its fragment list is filled in the same
        // order, so page i holds entry i and gets index i in its arguments.
        viewpagerFragmentAdapter = new ViewpagerFragmentAdapter(getSupportFragmentManager(), topDetailBeanList.size());
        for (int i = 0; i < viewpagerFragmentAdapter.getCount(); i++) {
            if (i < viewpagerFragmentAdapter.getCount()) {
                Fragment fragment = TopDetailFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("index", i);
                bundle.putSerializable("bean", topDetailBeanList.get(i));
                fragment.setArguments(bundle);
                viewpagerFragmentAdapter.getFragments().add(fragment);
            }
        }
        //预加载全部页面
        viewPager.setOffscreenPageLimit(viewpagerFragmentAdapter.getCount());
        viewPager.setAdapter(viewpagerFragmentAdapter);

      /*
      * GridView 点击事件
      * */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped cell in the adapter, moves the pager to the matching page, then
                // redraws the grid so the new selection shows.
                gridAdapter.setSelection(position);
                viewPager.setCurrentItem(position);//选择第XX个页卡
                gridAdapter.notifyDataSetChanged();//GridView刷新
            }
        });
    }

    private void initOperation() {
        // Uses the same position branches as initView but only toggles clickability; every
        // response path calls it, so navigation turns on whether or not the pages loaded.
        if (Integer.parseInt(listindex) > 0 && Integer.parseInt(listindex) < Integer.parseInt(listsize) - 1) {
            tv_pre.setClickable(true);
            tv_next.setClickable(true);
        } else if (Integer.parseInt(listindex) == 0 && Integer.parseInt(listindex) < Integer.parseInt(listsize) - 1) {
            tv_pre.setClickable(false);
            tv_next.setClickable(true);
        } else if (Integer.parseInt(listindex) > 0 && Integer.parseInt(listindex) == Integer.parseInt(listsize) - 1) {
            tv_pre.setClickable(true);
            tv_next.setClickable(false);
        } else if (Integer.parseInt(listsize) == 1) {
            tv_pre.setClickable(false);
            tv_next.setClickable(false);
        }
    }


    /**
     * 分享
     */
    private void showShare(String shareurl) {
        // The SDK is initialised on each share tap before the dialog is built. Every link field
        // takes the shareurl argument, so all of them are empty until a successful response
        // supplies it.
        ShareSDK.initSDK(TopDetailActivity.this);
        OnekeyShare oks = new OnekeyShare();
        //关闭单点登录授权
        oks.disableSSOWhenAuthorize();
        // 分享标题
        oks.setTitle("黑演圈");
        // 标题的网络链接
        oks.setTitleUrl(shareurl);
        // 分享文本
        oks.setText("故事接龙Top5" + "\n" + shareurl);
        // 分享链接
        oks.setUrl(shareurl);
        // 分享评论
        oks.setComment("故事接龙Top5" + "\n" + shareurl);
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(shareurl);
        // The same image is used for every share, whatever the cycle.
        oks.setImageUrl("http://app-server.example/uploads/image/public/logo.png");
        // 启动分享GUI
        oks.show(TopDetailActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_xgdd_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The settings item is consumed with no action; other items go to the base class.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Records the analytics event each time this screen resumes.
        MobclickAgent.onEvent(TopDetailActivity.this, "story_top_detail");
    }
}
