/*
 * One page of a full-screen image viewer. newInstance puts the image URL in the fragment's
 * arguments, which outlive a recreation, and keeps the given activity in a plain field.
 * onCreateView loads the URL into a SimpleDraweeView, and a tap on the image finishes the activity
 * through close.
 */
package com.gardara.blackeye.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gardara.blackeye.R;

/**
 * 大图浏览的单页：一张全屏图片，点击关闭所在页面
 */
public class ImagePagerFragment extends Fragment {

    private Activity activity;

    public static ImagePagerFragment newInstance(String url, Activity activity) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        // Arguments are absent if the fragment was created without newInstance, which leaves url
        // null.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        // The image fills the page, so a tap anywhere on it closes.
        SimpleDraweeView iv_bigpic = (SimpleDraweeView) view.findViewById(R.id.iv_bigpic);
        // With no url nothing is loaded, but the tap still closes.
        if (url != null) {
            iv_bigpic.setImageURI(Uri.parse(url));
        }
        //点击关闭
        iv_bigpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    private void close() {
        // A fragment recreated by the system has no activity from newInstance, so its host is used.
        Activity host = activity != null ? activity : getActivity();
        // Without a host, as after the fragment is detached, the tap does nothing.
        if (host != null) {
            host.finish();
        }
    }
}
