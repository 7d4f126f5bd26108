/*
 * Binds a list of image urls to square grid cells, reusing cells through a ViewHolder kept in the
 * view's tag. Each bind sets the placeholder, the ratio and the url again, so a recycled cell
 * never keeps the image of its earlier position.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardara.blackeye.R;

import java.util.List;

/**
 * Grid of one entry's images in XgddListDetailActivity, one square cell per url. Taps are handled
 * by the grid's OnItemClickListener.
 */
public class MyXGDDListDetailAdapter extends BaseAdapter {
	private Context context;
	private List<String> imgList;

	public MyXGDDListDetailAdapter(Context context, List<String> imgList) {
		this.context = context;
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		// A null url list counts as zero cells.
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myxgdd_detail_img, null);
			holder = new ViewHolder();
			holder.iv_img = (SimpleDraweeView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder shows while the url loads, so a recycled cell does not briefly show its
		// previous image.
		holder.iv_img.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
		// 正方形
		holder.iv_img.setAspectRatio(1.0f);
		// Each string must be a parseable URI; an empty string gives an empty URI and leaves the
		// placeholder shown.
		holder.iv_img.setImageURI(Uri.parse(imgList.get(position)));
		return convertView;
	}

	private class ViewHolder {
		private SimpleDraweeView iv_img;
	}
}
