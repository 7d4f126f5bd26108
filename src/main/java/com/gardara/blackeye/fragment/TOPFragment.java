/*
 * Shows a ranked list of activities that is fetched once, by POST, on the fragment's first visible
 * load. The response's "acticitylist" array is parsed into HdBean objects by Gson, and the
 * handler's message 0 then dismisses the loading dialog and installs a new TopHdAdapter. Tapping
 * an item opens TopListActivity only when its activity id is "2".
 */
package com.gardara.blackeye.fragment;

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
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.top.TopListActivity;
import com.gardara.blackeye.adapter.TopHdAdapter;
import com.gardara.blackeye.bean.HdBean;
import com.gardara.blackeye.common.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TOPFragment extends BaseFragment{
	private ListView lv_activitylist;
	/** 自定义的弹出框 */
	private Dialog myDialog;
	/**
	 * Replaced on each response that has a "recode", and read by the item-click listener by list
	 * position.
	 */
	private List<HdBean> hdList;
	private TopHdAdapter adapter;
	private boolean isPrepared=false;//延迟加载变量
	private boolean isFirst=true;
	public static TOPFragment newInstance() {
		TOPFragment fragment = new TOPFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View view = inflater.inflate(R.layout.fragment_to, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before lazyLoad runs, because httpRequest shows this dialog as its first step.
        myDialog = LoadingDialog.createLoadingDialog(getActivity());
		if(getActivity().getActionBar()!=null){
			getActivity().getActionBar().hide();
		}
        initView(view);
		isPrepared=true;
		lazyLoad();
    }
	private void initView(View view) {
		lv_activitylist=(ListView)view.findViewById(R.id.lv_activitylist);
		// Bound again by the handler once data arrives; until then the list has no rows.
		lv_activitylist.setAdapter(adapter);
		lv_activitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//跳转到TOP列表
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The string comparison is written as "2".equals so that a null activity id simply
				// fails the check.
				if ("2".equals(hdList.get(position).getActivityid())) {
					Intent intent=new Intent(getActivity(), TopListActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Only message 0, sent after a successful parse, rebuilds the list; it creates a new
			// adapter over the current hdList instead of updating the old one.
			switch (msg.what) {
			case 0:
				myDialog.dismiss();
				adapter=new TopHdAdapter(getActivity(), hdList);
				lv_activitylist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			return false;
		}
	});
	/**********************************************************
	 * 
	 * @Title: 网络请求 
	 */

	private void httpRequest(String url) {
		myDialog.show();
		JsonObjectHeadersPostRequest request=new JsonObjectHeadersPostRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) { 
				Log.d("活动TOP列表接口：", response.toString());
				try {
					if (response.has("recode")) {
						// Reset as soon as a recode is present, so recode "0" without
						// "acticitylist" shows an empty list.
						hdList=new ArrayList<>();
						String recode=response.getString("recode");
						String msg=response.getString("msg");
						if ("0".equals(recode)) {
							if(response.has("acticitylist")){
								JSONArray jsonlist=response.getJSONArray("acticitylist");
								Gson gson=new Gson();
								hdList=gson.fromJson(jsonlist.toString(), new TypeToken<List<HdBean>>(){}.getType());
							}
							handler.sendEmptyMessage(0);
						}else{
							showToast(msg);
							myDialog.dismiss();
						}
					}
				} catch (Exception e) {
					showToast("请求失败");
					myDialog.dismiss();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("请求失败");
				myDialog.dismiss();
			}
		});
		queue.add(request);
	} 
	
	/**********************************************************
	 * 
	 * @Title: 检查网络连接 
	 */

	private boolean checkNetWork() {
		// 网络连接管理类
		boolean data = true;
		
		ConnectivityManager mConnectivity = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		
		// NetworkInfo为Android的链接类
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		
		// Reports offline when there is no active network or when the background data setting is
		// off.
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
			data = false;
		} else {
			data = true;
			
		}
		return data;
	}
	
	
	@Override
	protected void lazyLoad() {
		// When offline, isFirst stays true, so the next call to lazyLoad tries the fetch again.
		if (!checkNetWork()) {
			showToast("哎呦，网络跑到哪里去了....");
		}else{
			Log.d("TOP Fragment", ""); 
			if(isPrepared && isVisible){
					// The list is requested only on the first pass where the view is prepared and
					// isVisible is true; after that it is not refreshed automatically.
					if(isFirst){//是否是第一次加载
						Log.d("TOPFragment网络请求", "");
						httpRequest("https://blackeye-app.example/api/activitytop_list.php"); 
						isFirst=false;
					}
			}else{
				Log.d("TOPFragment不加载", "");
			}
				
		}
	}
}
