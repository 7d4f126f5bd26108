/*
 * Lists the cycles returned by the server and opens the detail screen for the one tapped. A POST
 * with no parameters fetches the list. A successful response is parsed into cycleBeanList, and a
 * handler message then attaches the list adapter and copies each cycle's id and title into two
 * parallel lists. A tap passes the position, the total size and both lists to TopDetailActivity,
 * which uses them to step to neighbouring cycles without coming back to this screen.
 */
package com.gardara.blackeye.activity.top;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.gardara.blackeye.BaseUpActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.adapter.TopCyclelistAdapter;
import com.gardara.blackeye.bean.TopCycleBean;
import com.gardara.blackeye.common.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动的列表页面
 */
public class TopListActivity extends BaseUpActivity {

    private ListView lv_cyclelist;//期号的列表
    private Dialog myDialog;//进度圈
    /**
     * Null until the first response; then set to an empty list, and replaced by the parsed "list"
     * array in the order the server sends it.
     */
    private List<TopCycleBean> cycleBeanList;//期数列表
    /**
     * Filled in the same order as cycleBeanList, so index i here, in cyclenameList and in the list
     * view names the same cycle; the detail screen's neighbour lookups rely on that match.
     */
    private ArrayList<String> cycleidList;//期号列表
    private ArrayList<String> cyclenameList;//期号名称列表
    private TopCyclelistAdapter topAdapter;//列表Adapter
    private ImageView iv_back;//返回

    /**
     * Runs only after a successful response: attaches the adapter, then fills the id and title
     * lists. The response callback has just created those lists, so each success starts them
     * empty.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    topAdapter = new TopCyclelistAdapter(TopListActivity.this, cycleBeanList);
                    lv_cyclelist.setAdapter(topAdapter);

                    if (cycleBeanList != null && cycleBeanList.size() > 0) {
                        for (TopCycleBean cycleBean : cycleBeanList) {
                            cycleidList.add(cycleBean.getCycleid());
                            cyclenameList.add(cycleBean.getTitle());
                        }
                    }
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

        setContentView(R.layout.activity_top_list);
        myDialog = LoadingDialog.createLoadingDialog(TopListActivity.this);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        initView();
        httpRequest("http://app-server.example/api/topcycle_list.php");
    }

    /**
     * 初始化方法
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_cyclelist = (ListView) findViewById(R.id.lv_cyclelist);
        //ListView Item的点击事件
        lv_cyclelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position goes out as a decimal string along with the size: the third
                // row of five gives listindex "2" and listsize "5", which the detail screen parses
                // to index both lists.
                Intent intent = new Intent(TopListActivity.this, TopDetailActivity.class);
                intent.putExtra("cycleid", cycleBeanList.get(i).getCycleid());
                intent.putExtra("name", cycleBeanList.get(i).getTitle());
                intent.putExtra("listindex", i + "");
                intent.putExtra("listsize", cycleBeanList.size() + "");
                intent.putStringArrayListExtra("cycleidList", cycleidList);
                intent.putStringArrayListExtra("cyclenameList", cyclenameList);
                // This screen is not finished, so leaving the detail screen comes back here.
                startActivity(intent);
            }
        });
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
     *
     * @param url 网址
     */
    private void httpRequest(String url) {
        // Posts no parameters; the whole cycle list comes back in one response.
        JsonObjectHeadersPostRequest jsonObjectRequest = new JsonObjectHeadersPostRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("活动TOP response====", response.toString());

                try {
                    if (response.has("recode")) {
                        cycleBeanList = new ArrayList<TopCycleBean>();
                        cycleidList = new ArrayList<String>();
                        cyclenameList = new ArrayList<String>();
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");

                        // Any recode other than "0" shows the server's msg and skips the handler,
                        // so no adapter is attached by this response.
                        if (recode.equals("0")) {
                            if (response.has("list")) {
                                JSONArray jsonlist = response.getJSONArray("list");
                                Gson gson = new Gson();
                                //数据解析
                                cycleBeanList = gson.fromJson(jsonlist.toString(),
                                        new TypeToken<List<TopCycleBean>>() {
                                        }.getType());
                            }
                            handler.sendEmptyMessage(0);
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
            public void onErrorResponse(VolleyError volleyError) {
                showToast("请求失败");
            }
        });
        //加入请求队列
        queue.add(jsonObjectRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_top_list, menu);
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
        // Records the analytics event each time the list screen resumes.
        MobclickAgent.onEvent(TopListActivity.this, "story_top_list");
    }

}
