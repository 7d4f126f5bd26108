/*
 * Shows CycleBean entries as grid cells with a title and a start~end time range, and highlights
 * one selected cell. clickTemp holds the selected position and starts at 0, so the first cell is
 * highlighted until setSelection changes it.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardara.blackeye.R;
import com.gardara.blackeye.bean.CycleBean;

import java.util.List;

public class HdGridViewAdapter extends BaseAdapter {
	private List<CycleBean> cycleBeanList;
	private Context context;
	private  int clickTemp = 0;
	public HdGridViewAdapter(Context context, List<CycleBean> cycleBeanList) {
		this.context = context;
		this.cycleBeanList = cycleBeanList;
	}
	/**
	 * Only stores the position; the caller must call notifyDataSetChanged for the highlight to
	 * move on screen.
	 */
	public  void setSelection(int position) {  
          clickTemp = position;   
      }   
	@Override
	public int getCount() {
		return cycleBeanList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return cycleBeanList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_hd, null);
			holder = new ViewHolder();
			holder.text_item = (TextView)convertView.findViewById(R.id.text_item);
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.fl=(LinearLayout)convertView.findViewById(R.id.fl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d("Title===",cycleBeanList.get(position).getTitle());
		holder.text_item.setText(cycleBeanList.get(position).getTitle());
		// Joins the two strings with "~"; for example, start "9:00" and end "10:00" give
		// "9:00~10:00".
		holder.tv_time.setText(cycleBeanList.get(position).getStarttime()+"~"+cycleBeanList.get(position).getEndtime());
		// Both branches set the background and text color, so a recycled cell never keeps the
		// highlight of its previous position. The selected cell gets a dark gray background with
		// yellow text, and the others get a light gray background with white text.
		if (clickTemp == position) {
			Log.d("EQUAL=====","A");
			holder.fl.setBackgroundColor(Color.rgb(123, 123, 123));
			holder.text_item.setTextColor(Color.rgb(255, 205, 0));
		} else {
			Log.d("NOT EQUAL=====","B");
			holder.fl.setBackgroundColor(Color.rgb(210, 210, 210));
			holder.text_item.setTextColor(Color.rgb(255, 255, 255));
		}

		return convertView;
	}
	private class ViewHolder {
		private TextView text_item;
		private TextView tv_time;
		private LinearLayout fl;
	}

}
