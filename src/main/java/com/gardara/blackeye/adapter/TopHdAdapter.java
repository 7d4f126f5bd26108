/*
 * Binds HdBean entries into grid cells, each with an image at a fixed 1.8 width-to-height ratio, a
 * name, a status and an id. Image values that do not start with "http" get a fixed server prefix
 * added before parsing.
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

public class TopHdAdapter extends BaseAdapter {
	private Context context;
	private List<HdBean> hdBeanList;

	public TopHdAdapter(Context context, List<HdBean> hdBeanList) {
		this.context = context;
		this.hdBeanList = hdBeanList;
	}

	@Override
	public int getCount() {
		return hdBeanList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return hdBeanList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.top_grid_item, null);
			holder = new ViewHolder();
			holder.iv_pic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
			holder.text_item = (TextView) convertView.findViewById(R.id.text_item);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_activityid = (TextView) convertView.findViewById(R.id.tv_activityid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding, such as a null imgurl, is printed and the rest of the cell
		// is skipped. A recycled cell can then keep the text and image of the row it last showed.
		try {
			String imgurl = hdBeanList.get(position).getImgurl();
			// For example, "img/a.jpg" gets the prefix, while anything starting with "http",
			// including "https" values, is used as is.
			if (!imgurl.startsWith("http")) {
				imgurl = "http://service.example/" + imgurl;
			}
			Uri uri = Uri.parse(imgurl);
			// With the ratio set, the view's height is derived from its width, e.g. a 360 px width
			// gives 200 px.
			holder.iv_pic.setAspectRatio(1.8f);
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
