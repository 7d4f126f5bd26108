/*
 * Builds one cell per TopDetailBean for a grid, labelled with its 1-based rank and the entry's
 * name, and paints one cell as selected. The caller sets the selected index with setSelection and
 * then asks the grid to redraw. getView compares each position against that index, so one cell is
 * highlighted when the index is in range and none when it is out of range.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardara.blackeye.R;
import com.gardara.blackeye.bean.TopDetailBean;

import java.util.List;

/**
 * Tab row of TopDetailActivity: one cell per TOP continuation, "TOP1", "TOP2", ... with the
 * writer's name under it. The selected cell is highlighted as in HdGridViewAdapter.
 */
public class TopGridViewAdapter extends BaseAdapter {
	private List<TopDetailBean> topDetailBeanList;
	private Context context;
	/**
	 * Position of the highlighted cell, 0 until setSelection is called.
	 */
	private int clickTemp = 0;

	public TopGridViewAdapter(Context context, List<TopDetailBean> topDetailBeanList) {
		this.context = context;
		this.topDetailBeanList = topDetailBeanList;
	}

	/**
	 * Only stores the index; the caller redraws with notifyDataSetChanged.
	 */
	public void setSelection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return topDetailBeanList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return topDetailBeanList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_top, null);
			holder = new ViewHolder();
			holder.text_item = (TextView) convertView.findViewById(R.id.text_item);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.fl = (LinearLayout) convertView.findViewById(R.id.fl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label is position plus one, so position 0 reads "TOP1" and position 4 reads "TOP5".
		holder.text_item.setText("TOP" + (position + 1));
		holder.tv_name.setText(topDetailBeanList.get(position).getName());
		// Both branches set the background and the text colour, because a recycled cell may still
		// carry the highlight from another position. The selected cell gets a dark grey background
		// with yellow text, and the others get light grey with white text.
		if (clickTemp == position) {
			holder.fl.setBackgroundColor(Color.rgb(123, 123, 123));
			holder.text_item.setTextColor(Color.rgb(255, 205, 0));
		} else {
			holder.fl.setBackgroundColor(Color.rgb(210, 210, 210));
			holder.text_item.setTextColor(Color.rgb(255, 255, 255));
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView text_item;
		private TextView tv_name;
		private LinearLayout fl;
	}

}
