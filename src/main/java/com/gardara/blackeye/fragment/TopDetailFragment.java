/*
 * Shows one detail record: when the view is created, the fragment reads a TopDetailBean from its
 * arguments under the key "bean". It copies the bean's title, creation time, name, guide and
 * content into five text views. newInstance sets no arguments, so a caller must attach a Bundle
 * with that serializable entry before the view is created. lazyLoad does nothing here, so nothing
 * is fetched.
 */
package com.gardara.blackeye.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardara.blackeye.R;
import com.gardara.blackeye.bean.TopDetailBean;

public class TopDetailFragment extends BaseFragment {

    private View view;
    private TopDetailBean bean;
    private TextView tv_title, tv_creattime, tv_nickname, tv_guideinfo, tv_content;


    public static TopDetailFragment newInstance() {
        TopDetailFragment fragment = new TopDetailFragment();
        return fragment;
    }

    public TopDetailFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_top_detail, container, false);
        initView();
        return view;
    }

    private void initView() {
        // getArguments is used without a check, so a fragment with no arguments Bundle throws
        // here. A Bundle without "bean" leaves bean null, and the first setText call below then
        // throws.
        bean = (TopDetailBean) getArguments().getSerializable("bean");
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_creattime = (TextView) view.findViewById(R.id.tv_creattime);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_guideinfo = (TextView) view.findViewById(R.id.tv_guideinfo);
        tv_content = (TextView) view.findViewById(R.id.tv_content);

        tv_title.setText(bean.getTitle());
        tv_creattime.setText(bean.getCreatetime());
        tv_nickname.setText(bean.getName());
        tv_guideinfo.setText(bean.getGuide());
        tv_content.setText(bean.getContent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {

    }
}
