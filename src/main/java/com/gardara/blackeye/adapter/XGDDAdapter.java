/*
 * Binds XgddBean entries into rows. Each row has an image at a 2:1 ratio, a name, a detail line, a
 * description and two counts. The detail line joins the non-empty values of blood type, horoscope,
 * height and weight with " | ". Tapping the row's frame starts XgddDetailActivity, passing only
 * the entry's id as an extra.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.xgdd.XgddDetailActivity;
import com.gardara.blackeye.bean.XgddBean;
import com.gardara.blackeye.fragment.XGDDFragment;

import java.util.List;

public class XGDDAdapter extends BaseAdapter {
	private Context context;
	private List<XgddBean> xgddList;

	public XGDDAdapter(Context context, List<XgddBean> xgddList) {
		this.context = context;
		this.xgddList = xgddList;
	}

	@Override
	public int getCount() {
		return xgddList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return xgddList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xgdd, null);
			holder = new ViewHolder();
			holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.draweeView);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tv_pinglun = (TextView) convertView.findViewById(R.id.tv_pinglun);
			holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			holder.fl_xgdditem = (FrameLayout) convertView.findViewById(R.id.fl_xgdditem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each field is compared with "" by calling equals on it, so all four getters must return
		// non-null strings. For example, "A", "", "170", "" gives "A | 170". An empty blood type
		// with horoscope "X" gives " | X", which starts with the separator.
		String detail = "";
		if (!xgddList.get(position).getBloodtype().equals("")) {
			detail = xgddList.get(position).getBloodtype();
		}
		if (!xgddList.get(position).getHoroscope().equals("")) {
			detail = detail + " | " + xgddList.get(position).getHoroscope();
		}
		if (!xgddList.get(position).getHeight().equals("")) {
			detail = detail + " | " + xgddList.get(position).getHeight();
		}
		if (!xgddList.get(position).getWeight().equals("")) {
			detail = detail + " | " + xgddList.get(position).getWeight();
		}
		// The text views are set on every bind, so a recycled row never keeps an earlier entry's
		// text.
		holder.tv_name.setText(xgddList.get(position).getName());
		holder.tv_detail.setText(detail);
		holder.tv_description.setText(xgddList.get(position).getDescription());
		holder.tv_pinglun.setText(xgddList.get(position).getCommentnum());
		holder.tv_zan.setText(xgddList.get(position).getZannum());


        // Unlike TopHdAdapter, the URL is parsed exactly as stored, with no prefix added.
        Uri uri = Uri.parse(xgddList.get(position).getImgurl());
        // A 2.0 ratio makes the image half as tall as it is wide.
        holder.draweeView.setAspectRatio(2.0f);
        holder.draweeView.setImageURI(uri);

		// A new listener is set on every bind and captures position. The id is read from xgddList
		// at tap time.
		holder.fl_xgdditem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The detail screen is started from the static XGDDFragment.hostActivity rather
				// than from context. That field must be set when a row is tapped.
				Intent intent=new Intent(XGDDFragment.hostActivity,XgddDetailActivity.class);
				Log.d("id-----",xgddList.get(position).getId());
				
				intent.putExtra("id", xgddList.get(position).getId());
				
				XGDDFragment.hostActivity.startActivity(intent);
				
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private SimpleDraweeView draweeView;
		private TextView tv_name;
		private TextView tv_detail;
		private TextView tv_description;
		private TextView tv_pinglun;
		private TextView tv_zan;
		private FrameLayout fl_xgdditem;
	}
}
