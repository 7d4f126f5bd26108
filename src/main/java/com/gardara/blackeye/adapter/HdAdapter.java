/*
 * Fills a grid of grid_item cells from HdBean entries. Each cell shows the entry's image at a
 * square aspect ratio plus its name, status and activityid texts. Cells reuse cached child views
 * through a ViewHolder tag.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardara.blackeye.R;
import com.gardara.blackeye.bean.HdBean;

import java.util.List;

public class HdAdapter extends BaseAdapter {

	private Context context;
	private List<HdBean> hdBeanList;

	public HdAdapter(Context context, List<HdBean> hdBeanList) {
		this.context = context;
		this.hdBeanList = hdBeanList;
	}

	@Override
	public int getCount() {
		return hdBeanList.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, and getItem returns the bean at that position.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return hdBeanList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
			holder = new ViewHolder();
			holder.iv_pic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
			holder.text_item = (TextView) convertView.findViewById(R.id.text_item);
			holder.tv_status= (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_activityid=(TextView) convertView.findViewById(R.id.tv_activityid);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed and swallowed. Because the later steps are then
		// skipped, a recycled cell can keep texts from its previous row.
		try {
		String imgUrl = hdBeanList.get(position).getImgurl();
		Uri uri = Uri.parse(imgUrl);
		// A ratio of 1.0 makes the drawee as tall as it is wide, so its height follows the grid
		// column width.
		holder.iv_pic.setAspectRatio(1.0f);
		holder.iv_pic.setImageURI(uri);
		holder.text_item.setText(hdBeanList.get(position).getActivityname());
		holder.tv_status.setText(hdBeanList.get(position).getStatus());
		holder.tv_activityid.setText(hdBeanList.get(position).getActivityid());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		private SimpleDraweeView iv_pic;
		private TextView text_item;
		private TextView tv_status;
		private TextView tv_activityid;

	}

}
