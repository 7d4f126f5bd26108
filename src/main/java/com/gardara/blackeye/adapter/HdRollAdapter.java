/*
 * Supplies the pages of a rolling banner: each PersonBean becomes a full-width square
 * SimpleDraweeView showing its imgurl, with a placeholder until the image loads. The page count is
 * the list size, and tapping a page opens a web view for that entry.
 */
package com.gardara.blackeye.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.gardara.blackeye.R;
import com.gardara.blackeye.WebviewActivity;
import com.gardara.blackeye.bean.PersonBean;
import com.gardara.blackeye.fragment.HDFragment;

import java.util.List;

/**
 * Hd广告条适配器
 */

public class HdRollAdapter extends StaticPagerAdapter {
    private List<PersonBean> adBeanList;
    private Context context;
    public HdRollAdapter(Context context, List<PersonBean> adBeanList) {
        this.context = context;
        this.adBeanList = adBeanList;
    }
    @Override
    public View getView(ViewGroup container, final int position) {
    	    // A fresh view is built on every call, with no reuse, and it uses the container's
    	    // context rather than the stored one.
    	    SimpleDraweeView view = new SimpleDraweeView(container.getContext());
       		view.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
	        Uri uri = Uri.parse(adBeanList.get(position).getImgurl());
		    // With width MATCH_PARENT and ratio 1.0, the height is derived from the width; for
		    // example, a 1080 px wide banner becomes 1080 px tall.
		    view.setAspectRatio(1.0f);
		    view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setImageURI(uri);
            // Tapping a banner opens WebviewActivity with the item's name as title and linkurl as
            // url. It is started from the static HDFragment.hostActivity, which has to be set at
            // that point.
            view.setOnClickListener(new View.OnClickListener() {
            @Override
              public void onClick(View v) {
                // Name and link are read at tap time, from the list as it is at that moment.
                String activityName=adBeanList.get(position).getName();
                String linkurl=adBeanList.get(position).getLinkurl();
                Intent intent=new Intent(HDFragment.hostActivity,WebviewActivity.class);
                  intent.putExtra("title",activityName);
	              intent.putExtra("url",linkurl);
	              HDFragment.hostActivity.startActivity(intent);
            }
           });
        return view;
    }

    @Override
    public int getCount() {
        return adBeanList.size();
    }

}
