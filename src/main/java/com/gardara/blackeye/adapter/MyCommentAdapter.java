/*
 * Binds MyCommentBean entries to item_commentlist rows with an optional image and the comment
 * text. A delete icon is toggled for all rows by setZeroVisibility, and a row click opens
 * XgddDetailActivity for the commented picture. Clicks, the request queue, toasts and a
 * preferences editor are all reached through the static CommentActivity.commentActivity, which
 * must be set while rows can be clicked. A successful delete makes that activity reload its list
 * from page 1.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.myinfo.CommentActivity;
import com.gardara.blackeye.activity.xgdd.XgddDetailActivity;
import com.gardara.blackeye.bean.MyCommentBean;
import com.gardara.blackeye.common.CustomToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyCommentAdapter extends BaseAdapter {
	private Context context;
	private List<MyCommentBean> mlist;
	/**
	 * One flag for all rows; false hides each delete icon with GONE.
	 */
	private boolean isVisble = false;

	public MyCommentAdapter(Context context, List<MyCommentBean> objects) {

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
		// rows fetch that holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_commentlist, null);
			holder = new ViewHolder();
			holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
			holder.tv_commentcontent = (TextView) convertView.findViewById(R.id.tv_commentcontent);
			holder.iv_yuandian = (ImageView) convertView.findViewById(R.id.iv_yuandian_item);
			holder.iv_img= (SimpleDraweeView)convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only a non-empty imgurl is loaded. For an empty one, the image view is cleared, so a
		// recycled row shows no other comment's image.
		if(!"".equals(mlist.get(position).getImgurl())) {
			Uri uri = Uri.parse(mlist.get(position).getImgurl());
			holder.iv_img.setImageURI(uri);
		} else {
			holder.iv_img.setImageURI(null);
		}
		holder.tv_commentcontent.setText(mlist.get(position).getComment());
		// Set on every bind so the delete targets this position's id, even after the view is
		// recycled.
		holder.iv_yuandian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httpRequest("http://story-api.example/api/comment_delete.php", mlist.get(position).getId());
			}
		});

		// 给icon的x按钮是否显示设置
		if (isVisble) {
			holder.iv_yuandian.setVisibility(View.VISIBLE);
		} else {
			holder.iv_yuandian.setVisibility(View.GONE);
		}
		// The detail screen receives picid, not the comment id, as its "id" extra; the
		// mycommentFlg flag is set and committed before the screen is started.
		holder.layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("id-----",mlist.get(position).getPicid());
				Intent intent = new Intent(CommentActivity.commentActivity, XgddDetailActivity.class);
				intent.putExtra("id", mlist.get(position).getPicid());
				CommentActivity.commentActivity.editor.putBoolean("mycommentFlg",true);
				CommentActivity.commentActivity.editor.commit();
				CommentActivity.commentActivity.startActivity(intent);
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
		private SimpleDraweeView iv_img;
		private ImageView iv_yuandian;
		private TextView tv_commentcontent;
		private LinearLayout layout_item;
	}
	/**
	 * Sends the comment delete as a POST with id. On recode "0" the server msg is shown and the
	 * shown tab's list is reloaded from page 1 through the static CommentActivity instance; any other recode
	 * shows only msg.
	 */
	private void httpRequest(String url, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		JsonObjectHeadersPostRequest request = new JsonObjectHeadersPostRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("评论删除接口=======", response.toString());
						try {
							// A reply with no recode is dropped without any toast.
							if (response.has("recode")) {
								String recode = response.getString("recode");
								String msg = response.getString("msg");
								if (recode.equals("0")) {
									CustomToast.showToast(CommentActivity.commentActivity, msg, 2000);
									CommentActivity.commentActivity.p = 1;
									// p is set to 1 before the call so the activity's page counter
									// matches the page-1 request.
									CommentActivity.commentActivity.httpRequest(CommentActivity.commentActivity.postUrl,1);
								} else {
									CustomToast.showToast(CommentActivity.commentActivity, msg, 2000);
								}
							}

						} catch (Exception e) {
							// A missing msg or any other error while reading the reply falls back
							// to the generic failure toast.
							CustomToast.showToast(CommentActivity.commentActivity, "请求失败", 2000);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors reported by Volley show the same generic
						// failure toast, with no retry.
						CustomToast.showToast(CommentActivity.commentActivity, "请求失败", 2000);
					}
				});
		// The request joins the activity's shared Volley queue; the listeners run later, when the
		// reply arrives.
		CommentActivity.commentActivity.queue.add(request);
	}
}
