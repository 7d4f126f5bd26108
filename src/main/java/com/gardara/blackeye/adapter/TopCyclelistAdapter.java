/*
 * Adapts a list of TopCycleBean into one text row per entry, each showing the cycle's title. The
 * list is stored by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardara.blackeye.R;
import com.gardara.blackeye.bean.TopCycleBean;

import java.util.List;

/**
 * Rows of TopListActivity: one per cycle that has TOP continuations, showing its title. Taps are
 * handled by the list's OnItemClickListener.
 */
public class TopCyclelistAdapter extends BaseAdapter {
	private Context context;
	private List<TopCycleBean> cycleBeanList;

	public TopCyclelistAdapter(Context context, List<TopCycleBean> cycleBeanList) {
		this.context = context;
		this.cycleBeanList = cycleBeanList;
	}

	@Override
	public int getCount() {
		return cycleBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return cycleBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id stays tied to an entry only while the list
		// order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so only new rows are inflated
		// and looked up. Every row, new or reused, gets its title set below, so a reused row never
		// keeps a previous title.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_top_cyclelist, null);
			holder = new ViewHolder();
			holder.tv_cycletitle = (TextView) convertView.findViewById(R.id.tv_cycletitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_cycletitle.setText(cycleBeanList.get(position).getTitle());
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_cycletitle;
	}
}
