/*
 * Supplies pages to a roll view pager, one full-size SimpleDraweeView for each URL in the bean's
 * getImgurl list, loaded in list order.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.gardara.blackeye.bean.XgddImgListBean;

public class XgddRollAdapter extends StaticPagerAdapter {
	private Context context;
	private XgddImgListBean imgListBean;

	public XgddRollAdapter(Context context, XgddImgListBean imgListBean) {
		this.context = context;
		this.imgListBean = imgListBean;

	}

	@Override
	public View getView(ViewGroup container, int position) {
		// Each call builds a new view using the container's context; the stored context field is
		// not used.
		SimpleDraweeView draweeView = new SimpleDraweeView(container.getContext());
		Uri uri = Uri.parse(imgListBean.getImgurl().get(position));

		draweeView.setImageURI(uri);

		// MATCH_PARENT in both directions makes the image fill the whole page.
		draweeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return draweeView;
	}

	@Override
	public int getCount() {
		// The count is read from the list on every call, so an empty URL list gives no pages.
		return imgListBean.getImgurl().size();
	}
}
