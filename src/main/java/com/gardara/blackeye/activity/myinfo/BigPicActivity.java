/*
 * Shows a list of images full screen in a ViewPager, starting at the page given by the "position"
 * extra. The url list comes from the "imgList" extra; a missing list becomes an empty one, so the
 * adapter never receives null.
 */
package com.gardara.blackeye.activity.myinfo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.adapter.BigPicAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：全屏ViewPager，从position页开始
 */
public class BigPicActivity extends BaseActivity {

    private ViewPager vp_bigpic;
    private BigPicAdapter bigPicAdapter;
    private List<String> imgList;
    private int position;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_big_pic);

        // The callers put the list as a Serializable extra.
        imgList = (List<String>) getIntent().getSerializableExtra("imgList");
        if (imgList == null) {
            imgList = new ArrayList<String>();
        }
        position = getIntent().getIntExtra("position", 0);

        vp_bigpic = (ViewPager) findViewById(R.id.vp_bigpic);
        bigPicAdapter = new BigPicAdapter(getSupportFragmentManager(), BigPicActivity.this, imgList);
        vp_bigpic.setAdapter(bigPicAdapter);
        // Out-of-range positions are ignored and the pager stays on page 0; with 3 images and
        // position 5 the first image is shown.
        if (position >= 0 && position < imgList.size()) {
            vp_bigpic.setCurrentItem(position);
        }
    }
}
