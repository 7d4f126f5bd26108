/*
 * Shows one story from the "storyBean" argument: its title, id, guide and content go into text
 * views, and the write button opens XuxieActivity to continue the story. The button first checks
 * for a stored uid. Without one it opens LoginActivity instead and sets camera_return through the
 * inherited editor.
 */
package com.gardara.blackeye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.huodong.HdDetailActivity;
import com.gardara.blackeye.activity.huodong.XuxieActivity;
import com.gardara.blackeye.activity.myinfo.LoginActivity;
import com.gardara.blackeye.bean.StoryBean;

/**
 * Use the {@link HdDetailItemFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class HdDetailItemFragment extends BaseFragment {

    private View view;
    private TextView tv_title;
    private TextView tv_storyid;
    private TextView tv_guideinfo;
    private TextView tv_content;
    private Button  iv_write;
    private LinearLayout ll_story;
    private StoryBean storyBean;

    public static HdDetailItemFragment newInstance() {
        HdDetailItemFragment fragment = new HdDetailItemFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hd_item_detail, container, false);
        initView();
        return view;
    }

    private void initView() {
        // Must run before the text views are filled; HdDetailFragment puts this argument in place
        // for each page.
        storyBean = (StoryBean) getArguments().getSerializable("storyBean");

        tv_title= (TextView) view.findViewById(R.id.tv_title);
        tv_storyid= (TextView) view.findViewById(R.id.tv_storyid);
        tv_guideinfo= (TextView) view.findViewById(R.id.tv_guideinfo);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        iv_write = (Button) view.findViewById(R.id.iv_write);
        ll_story= (LinearLayout) view.findViewById(R.id.ll_story);

        tv_title.setText(storyBean.getStoryname());
        tv_storyid.setText(storyBean.getStoryid());
        tv_guideinfo.setText(storyBean.getGuide());
        tv_content.setText(storyBean.getContent());


        iv_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An absent uid falls back to the default and counts as logged out; the stored
                // value is read twice.
                if (!spn.getString("uid", "").equals("") && spn.getString("uid", "") != null) {
                    // The texts are read back from the views, which hold the story's content and
                    // guide set above.
                    String storyContent = tv_content.getText().toString();
                    String guideContent = tv_guideinfo.getText().toString();
                    Intent intent = new Intent(getActivity(), XuxieActivity.class);
                    intent.putExtra("preContent", storyContent);
                    intent.putExtra("guideContent", guideContent);
                    intent.putExtra("title", "续写");
                    // Concatenation with "" turns the id into a String extra, whatever type
                    // getStoryid returns.
                    intent.putExtra("storyid",""+storyBean.getStoryid());
                    startActivity(intent);
                } else {
                    // The context is the static HdDetailActivity.hdDetailActivity, not
                    // getActivity().
                    Intent intent = new Intent(HdDetailActivity.hdDetailActivity, LoginActivity.class);
                    startActivity(intent);
                    // camera_return is set to true and committed after LoginActivity is started.
                    editor.putBoolean("camera_return", true);
                    editor.commit();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void lazyLoad() {

    }

}
