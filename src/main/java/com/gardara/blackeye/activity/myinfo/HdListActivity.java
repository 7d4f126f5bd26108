/*
 * Lists the user's entries ten per page, with pull-to-refresh, load-more and a delete mode toggled
 * on the adapter. httpRequest posts uid, page p and count 10, parses "list" with Gson and adds it
 * to totalBeanList. It then sends handler a message whose what equals the load state:
 * REFRESH_COMPLETE rebuilds the adapter, and LOADING_COMPLETE only notifies it. Pull gestures
 * reach pHandler after a 2-second delay; pHandler sets p and checks isLoad before fetching. A
 * loading dialog is shown for each request.
 */
package com.gardara.blackeye.activity.myinfo;

import android.app.Dialog;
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
import com.gardara.blackeye.adapter.GroupListAdapter;
import com.gardara.blackeye.bean.MyStoryBean;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.common.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HdListActivity extends BaseActivity {
	
	public static final int REFRESH_COMPLETE = 1;
	public static final int LOADING_COMPLETE = 2;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static HdListActivity hdListActivity=null;
	private Dialog myDialog;

    private TextView tv_shanchu,tv_quxiao;
    private ImageView iv_back;
    private PullListView lv_main;
    private GroupListAdapter mAdapter;
	private List<MyStoryBean> storyList;
	private List<MyStoryBean> totalBeanList;
	/**
	 * Current page, starting at 1. It is raised before a load-more request and lowered again if
	 * that request fails.
	 */
	public int p = 1;
	private MyStoryBean bean;
	/**
	 * Set to false once a page returns fewer than 10 items, which blocks further load-more
	 * requests.
	 */
	private Boolean isLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd_list);
        
        myDialog=LoadingDialog.createLoadingDialog(this);
        hdListActivity=this;
        initView();
        // The literal 1 equals REFRESH_COMPLETE, so the first load creates totalBeanList and
        // builds the adapter.
        httpRequest("http://backend.example/api/myactivity_list.php", 1);
        initClick();
    }
    private void initView(){
    	lv_main=(PullListView)findViewById(R.id.lv_main);
    	 lv_main.setEnabledLoadMore(true);
         lv_main.setEnabledPullDownRefresh(true);
    	tv_shanchu =(TextView)findViewById(R.id.tv_shanchu_title);
    	tv_quxiao =(TextView)findViewById(R.id.tv_quxiao_title);
        iv_back=(ImageView)findViewById(R.id.iv_back);
    }
    private void initViewAdapter() {
    	
        // Each refresh builds a new adapter over the whole list. The cancel label is always
        // hidden, which leaves delete mode; the delete label shows only when there are items.
        mAdapter = new GroupListAdapter(this,totalBeanList);
        lv_main.setAdapter(mAdapter);
        if(totalBeanList.size()==0){
        	tv_shanchu.setVisibility(View.GONE);
            tv_quxiao.setVisibility(View.GONE);

        }else{
        	tv_shanchu.setVisibility(View.VISIBLE);
            tv_quxiao.setVisibility(View.GONE);
        }
       
      
  	}
    public void initClick(){
    	tv_shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The two labels swap between delete and cancel. The adapter is null until the
            	// first successful refresh, hence the check.
            	tv_shanchu.setVisibility(View.GONE);
                tv_quxiao.setVisibility(View.VISIBLE);
                if(mAdapter!=null)
                	mAdapter.setZeroVisibility(true);
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	tv_shanchu.setVisibility(View.VISIBLE);
                tv_quxiao.setVisibility(View.GONE);
                if(mAdapter!=null)
                	mAdapter.setZeroVisibility(false);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        lv_main.setOnPullDownRefresh(new PullListView.OnPullDownRefresh() {
            @Override
            public void onPullDownRefresh() {
            	// The gesture only schedules a message 2 s later; pHandler does the actual fetch.
            	pHandler.sendMessageDelayed(pHandler.obtainMessage(REFRESH_COMPLETE), 2000);
            }

            @Override
            public void onLoadingMore() {
                pHandler.sendMessageDelayed(pHandler.obtainMessage(LOADING_COMPLETE), 2000);
            }
        });
    }
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// Dismisses the dialog opened by httpRequest before the adapter is rebuilt or
				// notified.
				myDialog.dismiss();
				initViewAdapter();
				break;
			case LOADING_COMPLETE:
				myDialog.dismiss();
				mAdapter.notifyDataSetChanged();
				break;
			}
			return false;
		}
	});
    public void httpRequest(String url, final int loadstate){
		myDialog.show();
		Map<String, String> params=new HashMap<String, String>();
		// Uses the stored uid, or an empty string if none is stored.
		params.put("user_id", spn.getString("uid", ""));
		params.put("page", p+"");
		params.put("count", "10");
		Log.d("user_id--",spn.getString("uid", ""));
		JsonObjectHeadersPostRequest request=new JsonObjectHeadersPostRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				Log.d("我续写的故事列表接口=======",response.toString());
				try {
					if(response.has("recode")){
						// The list starts empty, so a reply without "list" counts as zero items:
						// isLoad turns false and nothing is appended.
						storyList = new ArrayList<MyStoryBean>();
						String recode=response.getString("recode");
						String msg =response.getString("msg");
						if(recode.equals("0")){
							if (loadstate == 1) {
								// Only a refresh resets the accumulated list; load-more appends to
								// the list created by an earlier refresh.
								totalBeanList= new ArrayList<MyStoryBean>();
							}
							if(response.has("list")){
								JSONArray jsonlist = response.getJSONArray("list");
								Gson gson = new Gson();
								storyList = gson.fromJson(jsonlist.toString(),new TypeToken<List<MyStoryBean>>(){}.getType());
							}
							// For example, a page of 7 items sets isLoad to false, while a full
							// page of 10 keeps it true.
							if(storyList.size()<10){
								isLoad=false;
							}else{
								isLoad=true;
							}
							totalBeanList.addAll(storyList);
							handler.sendEmptyMessage(loadstate);
						}else{
							CustomToast.showToast(HdListActivity.this, msg, 2000);
							myDialog.dismiss();
							// Rolling p back makes the next load-more ask for the same page again;
							// refresh calls use p = 1 and leave it there.
							if (loadstate == LOADING_COMPLETE) p--;
						}
					}
					} catch (Exception e) {
						CustomToast.showToast(HdListActivity.this, "请求失败",  2000);
						myDialog.dismiss();
						if (loadstate == LOADING_COMPLETE) p--;
					}
				}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				CustomToast.showToast(HdListActivity.this, "请求失败", 2000);
				myDialog.dismiss();
				if (loadstate == LOADING_COMPLETE) p--;
			}
		});
		queue.add(request);
	}
    /**
	 * 刷新数据
	 */
	protected Handler pHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// A refresh always restarts from the first page.
				p = 1;
				httpRequest("http://backend.example/api/myactivity_list.php", REFRESH_COMPLETE);
				// This runs right after the request is queued, so the pull indicator ends before
				// the response arrives.
				lv_main.OnRefreshDataFinish();
				break;
			case LOADING_COMPLETE:
				if (isLoad) {
					p++;
					httpRequest("http://backend.example/api/myactivity_list.php", LOADING_COMPLETE);
				} else {
					// When isLoad is false, p is left unchanged and no request is sent.
					CustomToast.showToast(HdListActivity.this, "暂无更多数据", 1000);
				}
				lv_main.OnRefreshDataFinish();
				break;
			}
		}
	};
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hd_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only pHandler's queue, so a pending delayed refresh or load-more does not fire
        // after destruction.
        pHandler.removeCallbacksAndMessages(null);
    }
}
