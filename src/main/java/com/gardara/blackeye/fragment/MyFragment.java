/*
 * Drives a personal-centre screen whose login state and profile are read from the shared
 * preferences `spn` and written through `editor`, both inherited from BaseFragment. Clicks open
 * other activities; the login-gated entries re-read "is_login" and send logged-out users to
 * LoginActivity with request code 1. User info is fetched from the server by lazyLoad on first
 * display, by onActivityResult on request code 1, and by onResume when the "camera_return" flag is
 * set. Each successful response is written into preferences, and then refresh() repaints the views
 * from preferences. The three HopeBean lists kept from the last response are forwarded as extras
 * to DetailActivity.
 */
package com.gardara.blackeye.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardara.blackeye.R;
import com.gardara.blackeye.WebviewActivity;
import com.gardara.blackeye.activity.myinfo.CommentActivity;
import com.gardara.blackeye.activity.myinfo.DetailActivity;
import com.gardara.blackeye.activity.myinfo.FeedBackActivity;
import com.gardara.blackeye.activity.myinfo.HdListActivity;
import com.gardara.blackeye.activity.myinfo.LoginActivity;
import com.gardara.blackeye.activity.myinfo.XgddListActivity;
import com.gardara.blackeye.bean.HopeBean;
import com.gardara.blackeye.bean.MyInfoBean;
import com.gardara.blackeye.common.DataCleanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener {

	/** 主界面要显示的控件 **/
	private TextView titleView;                   //标题
	private RelativeLayout rl_gywm, rl_qchc, rl_wdxgdd,rl_wdhd,rl_wdpl,rl_yjfk;                     // 关于我们、清除缓存、我的行乐动态、我的活动（参加的活动）、我的评论、意见反馈
	private TextView tv_clear,tv_login; // [关于我们]中的[清除缓存文字提示]、[登录提示]
	private LinearLayout ll_grzl,ll_maininfo; // 点击后跳转到[个人信息]的区域
	private ImageView iv_head;//登录后显示头像
	private TextView iv_zhuxiao;//注销登录
	private TextView tv_description;//个人说明
	/**
	 * Set only once initView has run, so lazyLoad never touches views that are not bound yet.
	 */
	private boolean isPrepared=false;//延迟加载变量
	/**
	 * Cleared after the first lazy load that passes the network and visibility checks, so the
	 * automatic fetch happens at most once per fragment instance.
	 */
	private boolean isFirst=true;
	/**
	 * Filled by httpGetUserInfo from the "list" key; stays null until a fetch with recode "0"
	 * succeeds.
	 */
	private ArrayList<HopeBean> hopeBeanList; 
	private ArrayList<HopeBean> xingzuoBeanList; 
	private ArrayList<HopeBean> xuexingBeanList; 
	/**
	 * myinfo
	 */
	private MyInfoBean myinfo;
	
	public static MyFragment newInstance() {
		MyFragment fragment = new MyFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 //负责Fragment的UI渲染
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// Hides the host activity's action bar whenever it has one, because this screen draws its
		// own header.
		if(getActivity().getActionBar()!=null){
			getActivity().getActionBar().hide();
		}
        initView(view);
		// The flag is set after initView, and lazyLoad is called here as well, so loading can
		// start once both the view exists and isVisible is true.
		isPrepared=true;
		lazyLoad();
    }
	private void initView(View view) {
	    rl_gywm = (RelativeLayout) view.findViewById(R.id.rl_gywm);
    	tv_clear = (TextView) view.findViewById(R.id.tv_clear);
    	tv_login = (TextView) view.findViewById(R.id.tv_login);
    	ll_grzl = (LinearLayout) view.findViewById(R.id.ll_grzl);
    	rl_wdxgdd = (RelativeLayout) view.findViewById(R.id.rl_wdxgdd);
    	rl_yjfk = (RelativeLayout) view.findViewById(R.id.rl_yjfk);
    	rl_wdhd = (RelativeLayout) view.findViewById(R.id.rl_wdhd);
		rl_wdpl = (RelativeLayout)view.findViewById(R.id.rl_wdpl);
		ll_maininfo = (LinearLayout) view.findViewById(R.id.ll_maininfo);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_zhuxiao = (TextView) view.findViewById(R.id.iv_zhuxiao);
		tv_description = (TextView) view.findViewById(R.id.tv_description);
		rl_qchc = (RelativeLayout) view.findViewById(R.id.rl_qchc);
    	rl_gywm.setOnClickListener(this);
    	rl_qchc.setOnClickListener(this);
    	ll_maininfo.setOnClickListener(this);
    	ll_grzl.setOnClickListener(this);
    	rl_wdxgdd.setOnClickListener(this);
    	rl_wdhd.setOnClickListener(this);
    	rl_wdpl.setOnClickListener(this);
    	rl_yjfk.setOnClickListener(this);
		iv_zhuxiao.setOnClickListener(this);
    	// Starts in the logged-out layout; refresh() later makes these views visible once a
    	// non-empty uid is stored.
    	ll_grzl.setVisibility(View.INVISIBLE);
    	tv_login.setText("未登录");
    	iv_zhuxiao.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//注销
		case R.id.iv_zhuxiao:
			// Uses IS_LOGIN as it was last read, not a fresh read from preferences.
			if(IS_LOGIN){
				logout();
			}
			break;
		case R.id.ll_maininfo:
			if(checkNetWork()){
				// Re-reads the flag because the login state may have changed in another activity
				// since IS_LOGIN was last set.
				IS_LOGIN=spn.getBoolean("is_login", false);
				if(IS_LOGIN){
					Intent intent=new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("title", "个人信息");
					// Logs 0 for a list that has not been fetched yet; a null list is still put
					// into the intent as is.
					Log.d("hopeBeanList---", (hopeBeanList == null ? 0 : hopeBeanList.size())+"");
					Log.d("xingzuoBeanList---", (xingzuoBeanList == null ? 0 : xingzuoBeanList.size())+"");
					Log.d("xuexingBeanList---", (xuexingBeanList == null ? 0 : xuexingBeanList.size())+"");
					intent.putExtra("hopeBeanList", hopeBeanList);
					intent.putExtra("xingzuoBeanList", xingzuoBeanList);
					intent.putExtra("xuexingBeanList", xuexingBeanList);
					startActivityForResult(intent, 1);
					
				}else{
					Intent intent=new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("title", "登陆");
					startActivityForResult(intent, 1);
				}
			}else{
				showToast("请先连接网络！");
			}
			break;
		case R.id.ll_grzl:
			// No login check here, because refresh() only makes this area visible when a uid is
			// stored.
			if(checkNetWork()){
				Intent intent=new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("title", "个人信息");
				intent.putExtra("hopeBeanList", hopeBeanList);
				intent.putExtra("xingzuoBeanList", xingzuoBeanList);
				intent.putExtra("xuexingBeanList", xuexingBeanList);
				startActivityForResult(intent, 1);
			}else{
				showToast("请先连接网络！");
			}
			
			break;
		case R.id.rl_wdxgdd:
			IS_LOGIN=spn.getBoolean("is_login", false);
			if(IS_LOGIN){
				Intent intent=new Intent(getActivity(), XgddListActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("title", "登陆");
				startActivityForResult(intent, 1);
			}
			
			break;
		case R.id.rl_wdhd:
			IS_LOGIN=spn.getBoolean("is_login", false);
			if(IS_LOGIN){
				Intent intent=new Intent(getActivity(), HdListActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("title", "登陆");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.rl_wdpl:
			IS_LOGIN=spn.getBoolean("is_login", false);
			if(IS_LOGIN){
				Intent intent=new Intent(getActivity(), CommentActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("title", "登陆");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.rl_yjfk:
			// Feedback needs neither a login nor a network check.
			Intent intentfk=new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intentfk);
			break;
		case R.id.rl_gywm:
			Intent intent=new Intent(getActivity(), WebviewActivity.class);
			intent.putExtra("title", "关于我们");
			intent.putExtra("url", "https://blackeye-app.example/about.php");
			startActivity(intent);
			break;
		case R.id.rl_qchc:
			clearData();
			break;
		}
	}
	//处理从个人信息或登录页返回的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers both the detail screen and the login screen, so either one
		// returning leads to a fresh fetch of user info.
		if (requestCode == 1) {
			IS_LOGIN=spn.getBoolean("is_login", false);
			if (resultCode == Activity.RESULT_OK) {
				httpGetUserInfo("https://blackeye-app.example/api/user_info.php");
			}
			if(requestCode==1){
				httpGetUserInfo("https://blackeye-app.example/api/user_info.php");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获取个人信息
	 * @param url
	 */
	private void httpGetUserInfo(String url) {
		Log.d("开始调用获取个人信息接口了，", "==========");
		Map<String, String> params=new HashMap<String, String>();
		// This map is filled but never passed on; the uid actually reaches the server through the
		// query string built on the next line.
		params.put("user_id", spn.getString("uid", ""));
		String s=url+"?user_id="+spn.getString("uid", "");
		JsonObjectHeadersPostRequest request=new JsonObjectHeadersPostRequest(s, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("获取个人信息response", response.toString());
				try {
					// A response without "recode", or with a recode other than "0", changes
					// nothing and shows no message.
					if(response.has("recode")){
						String recode=response.getString("recode");
						String msg=response.getString("msg");
						if(recode.equals("0")){
							myinfo=new MyInfoBean();
							// The lists are reset before parsing, so a response that lacks "list",
							// "xzlist" or "xxlist" leaves an empty list rather than data from an
							// earlier response.
							hopeBeanList=new ArrayList<HopeBean>();
							xingzuoBeanList=new ArrayList<HopeBean>();
							xuexingBeanList=new ArrayList<HopeBean>();
							if(response.has("user_name")){
								// Each profile field is written only when present, so a field
								// missing from the response keeps its previously stored value.
								editor.putString("nick_name", response.getString("user_name"));
							}
							if (response.has("user_img")) {
								editor.putString("user_head", response.getString("user_img"));
							}
							if(response.has("user_sex")){
								editor.putString("user_sex", response.getString("user_sex"));
							}
							if(response.has("user_birthday")){
								editor.putString("user_birthday", response.getString("user_birthday"));
							}
							if(response.has("user_introduce")){
								editor.putString("user_note", response.getString("user_introduce"));
							}
							if(response.has("user_school")){
								editor.putString("user_school", response.getString("user_school"));
							}
							if(response.has("user_hope")){
								editor.putString("user_hope", response.getString("user_hope"));
							}
							if(response.has("user_bloodtype")){
								editor.putString("user_bloodtype", response.getString("user_bloodtype"));
							}
							if(response.has("user_horoscope")){
								editor.putString("user_horoscope", response.getString("user_horoscope"));
							}
							if(response.has("user_place")){
								editor.putString("user_place", response.getString("user_place"));
							}
							if(response.has("user_interest")){
								editor.putString("user_interest", response.getString("user_interest"));
							}
							if(response.has("user_height")){
								editor.putString("user_height", response.getString("user_height"));
							}
							if(response.has("user_weight")){
								editor.putString("user_weight", response.getString("user_weight"));
							}
							if(response.has("list")){
								JSONArray list=response.getJSONArray("list");
								Gson gson=new Gson();
								hopeBeanList=gson.fromJson(list.toString(), new TypeToken<List<HopeBean>>(){}.getType());
							}
							if(response.has("xzlist")){
								JSONArray xzlist=response.getJSONArray("xzlist");
								Gson gson=new Gson();
								xingzuoBeanList=gson.fromJson(xzlist.toString(), new TypeToken<List<HopeBean>>(){}.getType());
							}
							if(response.has("xxlist")){
								JSONArray xxlist=response.getJSONArray("xxlist");
								Gson gson=new Gson();
								xuexingBeanList=gson.fromJson(xxlist.toString(), new TypeToken<List<HopeBean>>(){}.getType());
							}
							// Committed before refresh(), because refresh() reads its values back
							// from spn rather than from the response.
							editor.commit();
							refresh();
						}
					}
				} catch (Exception e) {
					showToast("请求失败");
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("请求失败");
			}
		});
		queue.add(request);
	}
	/**
	 * Repaints header views from preferences alone, so it reflects the last committed state
	 * whichever caller triggered it.
	 */
	private void refresh(){
		Log.d("refresh===", "refresh");
		// An empty uid is treated as logged out, whatever "is_login" says.
		if(!spn.getString("uid", "").equals("")){
			iv_zhuxiao.setVisibility(View.VISIBLE);
			ll_grzl.setVisibility(View.VISIBLE);
			
		}else{
			ll_grzl.setVisibility(View.INVISIBLE);
	    	tv_login.setText("未登录");
			iv_zhuxiao.setVisibility(View.INVISIBLE);
		}
		// The label shows the nickname, falling back to the stored phone number when the nickname
		// is empty; this runs after the logged-out branch and so replaces its text.
		if(spn.getString("nick_name", "").equals("")){
			tv_login.setText(spn.getString("user_phone", ""));
		}else{
			tv_login.setText(spn.getString("nick_name", ""));
		}
		
		if(spn.getString("user_head", "").equals("")){
			Uri uri=Uri.parse("res:///"+R.drawable.touxiang);
			iv_head.setImageURI(uri);
		}else{
			Uri uri=Uri.parse(spn.getString("user_head", ""));
			iv_head.setImageURI(uri);
		}
		if(!spn.getString("user_note", "").equals("")){
			tv_description.setText(spn.getString("user_note", ""));
		}else{
			tv_description.setText("编辑我的个人资料");
		}
	}
	//退出登录
	private void logout() {
		// Setting "is_login" false makes every gated entry in onClick route to LoginActivity
		// afterwards; the header is reset directly here rather than through refresh().
		editor.putBoolean("is_login", false);
		editor.putString("uid", "");
		editor.putString("user_phone", "");
		editor.putString("nick_name", "");
		editor.putString("user_head", "");
		editor.putString("user_sex", "");
		editor.putString("user_birthday", "");
		editor.putString("user_note", "");
		editor.putString("user_school", "");
		editor.putString("user_hope", "");
		ll_grzl.setVisibility(View.INVISIBLE);
		iv_head.setImageResource(R.drawable.touxiang);
    	tv_login.setText("未登录");
		iv_zhuxiao.setVisibility(View.INVISIBLE);
    	editor.commit();
	}
	
	private void clearData() {
		String result;
		try {
			// The size is measured before clearing so the toast can report how much was freed; if
			// either step throws, only a stack trace is printed and no toast appears.
			result = DataCleanManager.getTotalCacheSize(getActivity());
			DataCleanManager.clearAllCache(getActivity());
			showToast("成功清理缓存" + result);
			Log.d("===result===", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	/**
	 * 延迟加载：首次可见且已登录时获取个人信息
	 */
	@Override
	protected void lazyLoad() {
		// When offline, isFirst stays true, so a later call to lazyLoad retries the fetch.
		if (!checkNetWork()) {
			showToast("哎呦，网络跑到哪里去了....");
		}else{
			Log.d("个人中心Fragment", "");
			if(isPrepared && isVisible){
					if(isFirst){//是否是第一次加载
						Log.d("个人中心Fragment网络请求", "");
						// A logged-out user uses up the one automatic load without any request
						// being made.
						if(spn.getBoolean("is_login", false)){
							httpGetUserInfo("https://blackeye-app.example/api/user_info.php");
						}
						isFirst=false;
					}
			}else{
				Log.d("个人中心Fragment不加载", "");
			}
				
		}
	}
	/**
	 * 从拍照返回时重新获取个人信息
	 */
	@Override
	public void onResume() {
		// The flag is cleared and committed before the request, so a later resume does not fetch
		// again until it is set once more.
		if(spn.getBoolean("camera_return", false)){
			Log.d("onResume", "aaa");
			editor.putBoolean("camera_return", false);
			editor.commit();
			httpGetUserInfo("https://blackeye-app.example/api/user_info.php");
		}
		super.onResume();
	}
}
