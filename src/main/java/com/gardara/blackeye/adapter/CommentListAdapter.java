/*
 * Binds CommentBean items to comment rows, reusing recycled rows through a ViewHolder kept in the
 * view's tag. Each bind sets every view in the row, including the avatar, so a reused row shows
 * nothing left over from the comment it held before.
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
import com.gardara.blackeye.bean.CommentBean;

import java.util.List;

/**
 * Comment rows of XgddDetailActivity: avatar, commenter name, time and text. The activity appends
 * later pages to the same list and calls notifyDataSetChanged.
 */
public class CommentListAdapter extends BaseAdapter {
	private Context context;
	private List<CommentBean> commentList;

	public CommentListAdapter(Context context, List<CommentBean> commentList) {
		this.context = context;
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows rather than failing.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the row layout's own layout parameters on its
			// root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xgdd_comment, null);
			holder = new ViewHolder();
			holder.iv_headimg = (SimpleDraweeView) convertView.findViewById(R.id.iv_headimg);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = commentList.get(position);
		// 没有头像时显示默认头像
		String headimg = bean.getHeadimg();
		if (headimg == null || headimg.equals("")) {
			holder.iv_headimg.setImageURI(Uri.parse("res:///" + R.drawable.touxiang));
		} else {
			holder.iv_headimg.setImageURI(Uri.parse(headimg));
		}
		holder.tv_name.setText(bean.getName());
		holder.tv_comment.setText(bean.getComment());
		holder.tv_time.setText(bean.getCreatetime());
		return convertView;
	}

	private class ViewHolder {
		private SimpleDraweeView iv_headimg;
		private TextView tv_name;
		private TextView tv_comment;
		private TextView tv_time;
	}
}
