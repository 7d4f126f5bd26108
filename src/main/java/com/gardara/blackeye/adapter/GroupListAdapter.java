/*
 * Binds MyStoryBean entries to item_myhdlist rows showing cycle name, time and story text. A row
 * click opens HdListDetailActivity, and a delete icon, shown for all rows or none, asks the server
 * to delete that content. Clicks, toasts and the request queue go through the static
 * HdListActivity.hdListActivity, which must be set while rows can be clicked. A successful delete
 * makes that activity reload its list from page 1.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.myinfo.HdListActivity;
import com.gardara.blackeye.activity.myinfo.HdListDetailActivity;
import com.gardara.blackeye.bean.MyStoryBean;
import com.gardara.blackeye.common.CustomToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupListAdapter extends BaseAdapter {

	private Context context;
	private List<MyStoryBean> mlist;

	/**
	 * One flag for all rows; false hides each delete icon with GONE so it takes no space.
	 */
	private boolean isVisble = false;

	public GroupListAdapter(Context context, List<MyStoryBean> objects) {

		this.context = context;
		this.mlist = objects;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and cache their child views in a ViewHolder tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myhdlist, null);
			holder = new ViewHolder();
			holder.tv_cyclename = (TextView) convertView.findViewById(R.id.tv_cyclename);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_storyconent = (TextView) convertView.findViewById(R.id.tv_storyconent);
			holder.iv_yuandian = (ImageView) convertView.findViewById(R.id.iv_yuandian_item);
			holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_cyclename.setText(mlist.get(position).getCyclename());
		holder.tv_time.setText(mlist.get(position).getCreatetime());
		holder.tv_storyconent.setText(mlist.get(position).getStorycontent());
		// The listener is replaced on every bind, so it holds this row's current position even
		// after the view is recycled.
		holder.iv_yuandian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String top= mlist.get(position).getTop();
				Log.d("top=------",top);
				// Only top "1" blocks deletion with a toast; any other string sends the delete
				// request with the row's contentid.
				if("1".equals(top)){
					CustomToast.showToast(HdListActivity.hdListActivity, "TOP故事，不能删除! ", 2000);
				}else{
					httpRequest("http://story-api.example/api/conent_delete.php", mlist.get(position).getContentid());
				}

			}
		});

		// 给icon的x按钮是否显示设置
		if (isVisble) {
			holder.iv_yuandian.setVisibility(View.VISIBLE);
		} else {
			holder.iv_yuandian.setVisibility(View.GONE);
		}
		holder.layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen gets four extras from the row's bean: cyclename, time,
				// storyconent and storyname.
				Intent intent=new Intent(HdListActivity.hdListActivity,HdListDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("cyclename",mlist.get(position).getCyclename());
				bundle.putString("time",mlist.get(position).getCreatetime());
				bundle.putString("storyconent",mlist.get(position).getStorycontent());
				bundle.putString("storyname",mlist.get(position).getStoryname());
				intent.putExtras(bundle);
				HdListActivity.hdListActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Stores the flag and calls notifyDataSetChanged so every visible row rebinds and shows or
	 * hides its delete icon.
	 */
	public void setZeroVisibility(boolean visible) {
		isVisble = visible;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView iv_yuandian;
		private TextView tv_cyclename;
		private TextView tv_time;
		private TextView tv_storyconent;
		private LinearLayout layout_item;
	}

	/**
	 * Posts the id under "contentid". A reply without recode is ignored; recode "0" shows msg,
	 * sets the activity's page counter p to 1 and calls its httpRequest for page 1; any other
	 * recode only shows msg.
	 */
	private void httpRequest(String url, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("contentid", id);
		JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("续写故事删除接口=======", response.toString());
						// A missing msg or any other error while reading the reply ends in the
						// generic failure toast.
						try {
							if (response.has("recode")) {
								String recode = response.getString("recode");
								String msg = response.getString("msg");
								if (recode.equals("0")) {
									CustomToast.showToast(HdListActivity.hdListActivity, msg, 2000);
									HdListActivity.hdListActivity.p = 1;
									HdListActivity.hdListActivity.httpRequest("http://story-api.example/api/myactivity_list.php",1);
								} else {
									CustomToast.showToast(HdListActivity.hdListActivity, msg, 2000);
								}
							}

						} catch (Exception e) {
							CustomToast.showToast(HdListActivity.hdListActivity, "请求失败", 2000);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley errors get the same generic failure toast, with no retry.
						CustomToast.showToast(HdListActivity.hdListActivity, "请求失败", 2000);
					}
				});
		HdListActivity.hdListActivity.queue.add(request);
	}
}
