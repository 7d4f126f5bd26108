/*
 * Binds a list of XgddImgListBean entries to rows that show up to four thumbnails, several text
 * fields, a creation time, a delete icon and a tappable area. Tapping a row copies the entry's
 * fields and image list into an Intent and starts XgddListDetailActivity from the static
 * XgddListActivity.xgddListActivity. Tapping delete posts the entry's id. When the reply carries
 * recode "0", the adapter sets that activity's p to 1 and calls its httpRequest for page 1. Both
 * click paths need XgddListActivity.xgddListActivity, and for deletes its queue, to be set by the
 * time of the tap. The isvis flag, changed through setmyxgddshanchuisvis, decides whether each
 * row's delete icon is shown.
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
import com.gardara.blackeye.activity.myinfo.XgddListActivity;
import com.gardara.blackeye.activity.myinfo.XgddListDetailActivity;
import com.gardara.blackeye.bean.XgddImgListBean;
import com.gardara.blackeye.common.CustomToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyXGDDListAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * Holds the caller's list reference without copying it, so getCount and every bind read the
	 * caller's current contents.
	 */
	private List<XgddImgListBean> mlist;

	/**
	 * Starts false, so delete icons stay hidden until setmyxgddshanchuisvis(true) is called.
	 */
	private boolean isvis = false;

	public MyXGDDListAdapter(Context mcontext, List<XgddImgListBean> imgList) {
		this.mcontext = mcontext;
		this.mlist = imgList;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an entry when the list is
		// reordered or shrinks.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when there is no recycled view; the holder kept in the tag lets
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_myxgddlist, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.iv_myxgddimgone = (SimpleDraweeView) convertView.findViewById(R.id.iv_myxgdditemimgone);
			holder.iv_myxgddimgtwo = (SimpleDraweeView) convertView.findViewById(R.id.iv_myxgdditemimgotwo);
			holder.iv_myxgddimgthree = (SimpleDraweeView) convertView.findViewById(R.id.iv_myxgdditemimgthree);
			holder.iv_myxgddimgfour = (SimpleDraweeView) convertView.findViewById(R.id.iv_myxgdditemimgfour);
			holder.tv_myxgddname = (TextView) convertView.findViewById(R.id.tv_myxgdditemname);
			holder.tv_myxgddshengao = (TextView) convertView.findViewById(R.id.tv_myxgdditemshengao);
			holder.tv_myxgddtizhong = (TextView) convertView.findViewById(R.id.tv_myxgdditemtizhong);
			holder.tv_myxgddxingzuo = (TextView) convertView.findViewById(R.id.tv_myxgdditemxingzuo);
			holder.tv_myxgddxuexing = (TextView) convertView.findViewById(R.id.tv_myxgdditemxuexing);
			holder.tv_myxgddyuanxiao = (TextView) convertView.findViewById(R.id.tv_myxgdditemyuanxiao);
			holder.tv_myxgddtoptime = (TextView) convertView.findViewById(R.id.tv_toptime);
			holder.iv_myxgddshanchu = (ImageView) convertView.findViewById(R.id.iv_myxgddshanchu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d("IMG-position", position + "");
		for (int i = 0; i < mlist.get(position).getImglist().size(); i++) {
			Log.d("imgurl" + i, mlist.get(position).getImglist().get(i) + "");
		}

		// All four slots are hidden first because a recycled view may still show an earlier row's
		// images. For example, a view that showed 3 images and is reused for a 1-image entry would
		// otherwise keep slots two and three visible. INVISIBLE keeps the empty slots' space in
		// the layout.
		holder.iv_myxgddimgone.setVisibility(View.INVISIBLE);
		holder.iv_myxgddimgtwo.setVisibility(View.INVISIBLE);
		holder.iv_myxgddimgthree.setVisibility(View.INVISIBLE);
		holder.iv_myxgddimgfour.setVisibility(View.INVISIBLE);
		// The branch is chosen by the number of URLs: 1, 2 or 3 fill that many slots in order, and
		// 0 matches no branch, so all four slots stay hidden.
		if (mlist.get(position).getImglist().size() == 1) {
			Log.d("IMG-SIZE1", mlist.get(position).getImglist().size() + "");
			Uri uri = Uri.parse(mlist.get(position).getImglist().get(0));
			holder.iv_myxgddimgone.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
			holder.iv_myxgddimgone.setImageURI(uri);

			holder.iv_myxgddimgone.setVisibility(View.VISIBLE);

		} else if (mlist.get(position).getImglist().size() == 2) {
			Log.d("IMG-SIZE2", mlist.get(position).getImglist().size() + "");

			holder.iv_myxgddimgone.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
			holder.iv_myxgddimgtwo.getHierarchy().setPlaceholderImage(R.drawable.placeholder);

			Uri uri = Uri.parse(mlist.get(position).getImglist().get(0));
			holder.iv_myxgddimgone.setImageURI(uri);

			Uri uri1 = Uri.parse(mlist.get(position).getImglist().get(1));
			holder.iv_myxgddimgtwo.setImageURI(uri1);

			holder.iv_myxgddimgone.setVisibility(View.VISIBLE);
			holder.iv_myxgddimgtwo.setVisibility(View.VISIBLE);

		} else if (mlist.get(position).getImglist().size() == 3) {
			Log.d("IMG-SIZE3", mlist.get(position).getImglist().size() + "");

			holder.iv_myxgddimgone.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
			holder.iv_myxgddimgtwo.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
			holder.iv_myxgddimgthree.getHierarchy().setPlaceholderImage(R.drawable.placeholder);

			Uri uri = Uri.parse(mlist.get(position).getImglist().get(0));
			holder.iv_myxgddimgone.setImageURI(uri);
			Uri uri1 = Uri.parse(mlist.get(position).getImglist().get(1));
			holder.iv_myxgddimgtwo.setImageURI(uri1);
			Uri uri2 = Uri.parse(mlist.get(position).getImglist().get(2));
			holder.iv_myxgddimgthree.setImageURI(uri2);

			holder.iv_myxgddimgone.setVisibility(View.VISIBLE);
			holder.iv_myxgddimgtwo.setVisibility(View.VISIBLE);
			holder.iv_myxgddimgthree.setVisibility(View.VISIBLE);

		} else if (mlist.get(position).getImglist().size() >= 4) {
			Log.d("IMG-SIZE4", mlist.get(position).getImglist().size() + "");

			holder.iv_myxgddimgone.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
			holder.iv_myxgddimgtwo.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
			holder.iv_myxgddimgthree.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
			holder.iv_myxgddimgfour.getHierarchy().setPlaceholderImage(R.drawable.placeholder);

			Uri uri = Uri.parse(mlist.get(position).getImglist().get(0));
			holder.iv_myxgddimgone.setImageURI(uri);

			Uri uri1 = Uri.parse(mlist.get(position).getImglist().get(1));
			holder.iv_myxgddimgtwo.setImageURI(uri1);
			Uri uri2 = Uri.parse(mlist.get(position).getImglist().get(2));
			holder.iv_myxgddimgthree.setImageURI(uri2);
			Uri uri3 = Uri.parse(mlist.get(position).getImglist().get(3));
			holder.iv_myxgddimgfour.setImageURI(uri3);

			holder.iv_myxgddimgone.setVisibility(View.VISIBLE);
			holder.iv_myxgddimgtwo.setVisibility(View.VISIBLE);
			holder.iv_myxgddimgthree.setVisibility(View.VISIBLE);
			holder.iv_myxgddimgfour.setVisibility(View.VISIBLE);
		}

		holder.tv_myxgddname.setText(mlist.get(position).getName());
		holder.tv_myxgddshengao.setText(mlist.get(position).getHeight());
		holder.tv_myxgddtizhong.setText(mlist.get(position).getWeight());
		holder.tv_myxgddxuexing.setText(mlist.get(position).getBloodtype());
		// The school value is shown after a fixed label prefix; the other text fields are set
		// unchanged.
		holder.tv_myxgddyuanxiao.setText("院校:" + mlist.get(position).getSchool());
		holder.tv_myxgddxingzuo.setText(mlist.get(position).getHoroscope());
		String date = mlist.get(position).getCreatetime(); // String类型
		holder.tv_myxgddtoptime.setText(date);

		// A new listener replaces the one left from the view's previous row. It captures the final
		// position, not the entry itself.
		holder.iv_myxgddshanchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// mlist is read at click time, so the id sent is that of whatever entry sits at
				// this position when the icon is tapped.
				httpRequest("http://service.example/api/xgdd_delete.php", mlist.get(position).getId());

			}
		});

		// Visibility is set on every bind so recycled rows follow the current isvis value; GONE
		// also removes the icon's space.
		if (isvis) {
			holder.iv_myxgddshanchu.setVisibility(View.VISIBLE);
		} else {
			holder.iv_myxgddshanchu.setVisibility(View.GONE);
		}

		holder.ll_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The Intent is built on the static activity field rather than on mcontext, and
				// the same field starts it below.
				Intent intent = new Intent(XgddListActivity.xgddListActivity, XgddListDetailActivity.class);

				intent.putExtra("name", mlist.get(position).getName());
				intent.putExtra("shengao", mlist.get(position).getHeight());
				intent.putExtra("xingzuo", mlist.get(position).getHoroscope());
				intent.putExtra("toptime", mlist.get(position).getCreatetime());
				intent.putExtra("yuanxiao", mlist.get(position).getSchool());
				intent.putExtra("tizhong", mlist.get(position).getWeight());
				intent.putExtra("xuexing", mlist.get(position).getBloodtype());

				intent.putExtra("birthday", mlist.get(position).getBirthday());
				intent.putExtra("description", mlist.get(position).getDescription());
				intent.putExtra("interest", mlist.get(position).getInterest());
				intent.putExtra("place", mlist.get(position).getPlace());

				// putStringArrayListExtra takes an ArrayList<String>, so getImglist must return
				// one for this to compile.
				intent.putStringArrayListExtra("imglist", mlist.get(position).getImglist());

				XgddListActivity.xgddListActivity.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views looked up once when a row is inflated; it is stored as the row view's
	 * tag.
	 */
	private class ViewHolder {
		LinearLayout ll_item;
		SimpleDraweeView iv_myxgddimgone;
		SimpleDraweeView iv_myxgddimgtwo;
		SimpleDraweeView iv_myxgddimgthree;
		SimpleDraweeView iv_myxgddimgfour;
		TextView tv_myxgddname;
		TextView tv_myxgddshengao;
		TextView tv_myxgddtizhong;
		TextView tv_myxgddxingzuo;
		TextView tv_myxgddxuexing;
		TextView tv_myxgddyuanxiao;
		TextView tv_myxgddtoptime;
		ImageView iv_myxgddshanchu;
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows, which is what applies the new flag to icons
	 * already on screen.
	 */
	public void setmyxgddshanchuisvis(boolean isvis) {
		this.isvis = isvis;
		notifyDataSetChanged();
	}

	/**
	 * Sends a POST whose only parameter is "id". The request goes on the activity's shared queue,
	 * and Volley delivers both callbacks on the main thread.
	 */
	private void httpRequest(String url, final String id) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);

		JsonObjectHeadersPostRequest jsonObjectPostRequest = new JsonObjectHeadersPostRequest(Request.Method.POST, url, map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("星光大道删除接口=======", response.toString());

				try {
					// A reply without "recode" is ignored. If "msg" is missing, getString throws
					// and the empty catch absorbs it, so neither the toast nor the reload happens.
					if (response.has("recode")) {
						String recode = response.getString("recode");
						String msg = response.getString("msg");

						// Only recode "0" leads to a toast and a reload; any other value produces
						// no visible result.
						if (recode.equals("0")) {

							CustomToast.showToast(XgddListActivity.xgddListActivity, msg, 2000);

							// p is set to 1 to match the page number 1 passed in the next call.
							XgddListActivity.xgddListActivity.p = 1;
							XgddListActivity.xgddListActivity.httpRequest("http://service.example/api/myxgdd_list.php", 1);
						}
					}
				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Called for Volley failures such as a network error or an error status, and shows
				// a fixed failure message for 2000 ms.
				CustomToast.showToast(XgddListActivity.xgddListActivity, "请求失败", 2000);
			}
		});
		XgddListActivity.xgddListActivity.queue.add(jsonObjectPostRequest);

	}
}
