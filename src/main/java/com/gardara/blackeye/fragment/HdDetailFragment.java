/*
 * Pages through the stories of a CycleBean passed in the arguments under "bean", with one
 * HdDetailItemFragment per story and iv_zuo and iv_you arrows that step backward and forward.
 * current holds the page shown and max the last index. The arrow listeners and the page-change
 * listener update current, move the pager and call initJiantou, which picks the arrow images from
 * those two values. All setup happens in onCreateView, so the arguments must be set before the
 * view is created.
 */
package com.gardara.blackeye.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardara.blackeye.R;
import com.gardara.blackeye.adapter.ViewpagerFragmentAdapter;
import com.gardara.blackeye.bean.CycleBean;
import com.gardara.blackeye.bean.StoryBean;

import java.util.List;

/**
 * Use the {@link HdDetailFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class HdDetailFragment extends BaseFragment {

    private View view;
    private ViewPager viewPager;

    private ViewpagerFragmentAdapter itemAdapter;

    private CycleBean cycleBean;

    /**
     * Index of the page shown; the arrow checks keep it between 0 and max.
     */
    private int current = 0;
    /**
     * Last valid page index, list size minus one; an empty list gives -1, and then none of
     * initJiantou's cases match.
     */
    private int max = 0;

    private ImageView iv_zuo;
    private ImageView iv_you;


    public static HdDetailFragment newInstance() {
        HdDetailFragment fragment = new HdDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hd_detail, container, false);
        initView();
        return view;
    }


    private void initView() {
        iv_zuo = (ImageView) view.findViewById(R.id.iv_zuo);
        iv_you = (ImageView) view.findViewById(R.id.iv_you);

        cycleBean = (CycleBean) getArguments().getSerializable("bean");
        // For three stories max is 2, so pages 0, 1 and 2 are reachable.
        max = cycleBean.getList().size() - 1;

        viewPager = (ViewPager) view.findViewById(R.id.pager_storyinfo);

        final List<StoryBean> storyBeanList = cycleBean.getList();
        int storySize = storyBeanList.size();
        itemAdapter = new ViewpagerFragmentAdapter(getChildFragmentManager(), storySize);
        for (int i = 0; i < itemAdapter.getCount(); i++) {
            if (i < itemAdapter.getCount()) {
                // Each page gets its own story under the "storyBean" key, which
                // HdDetailItemFragment reads in its initView.
                Fragment fragment = HdDetailItemFragment.newInstance();

                Bundle bundle = new Bundle();
                bundle.putSerializable("storyBean", cycleBean.getList().get(i));
                fragment.setArguments(bundle);

                itemAdapter.getFragments().add(fragment);
            }
        }

        // A limit equal to the story count keeps every page's fragment alive on either side, so
        // pages are not rebuilt while paging.
        viewPager.setOffscreenPageLimit(storySize);
        viewPager.setAdapter(itemAdapter);

        // Sets the arrows for page 0 before any page-change event arrives.
        initJiantou();
        // A swipe changes the page too, so current and the arrows follow each page shown.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                initJiantou();
            }
        });

        iv_you.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches reduce to current < max because current is never negative; with
                // max 2, clicks move from 0 to 1 to 2 and then do nothing.
                if ((current == 0 && current < max) || (current > 0 && current < max)) {
                    current++;
                    viewPager.setCurrentItem(current);
                    initJiantou();
                }
            }
        });

        iv_zuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reduces to current > 0 because current never exceeds max, so a click on page 0
                // is ignored.
                if ((current > 0 && current < max) || (current > 0 && current == max)) {

                    current--;
                    viewPager.setCurrentItem(current);
                    initJiantou();
                }
            }
        });
    }

    /**
     * The four cases cover every current from 0 to max: the left arrow shows zuo only on page 0
     * and zuoh otherwise, and the right arrow shows youh only on the last page and you otherwise.
     * A single-story cycle, where 0 equals max, gets zuo and youh.
     */
    private void initJiantou() {
        if (current == 0 && current < max) {
            iv_zuo.setImageResource(R.drawable.zuo);
            iv_you.setImageResource(R.drawable.you);
        }
        if (current == 0 && current == max) {
            iv_zuo.setImageResource(R.drawable.zuo);
            iv_you.setImageResource(R.drawable.youh);
        }
        if (current > 0 && current < max) {
            iv_zuo.setImageResource(R.drawable.zuoh);
            iv_you.setImageResource(R.drawable.you);
        }
        if (current > 0 && current == max) {
            iv_zuo.setImageResource(R.drawable.zuoh);
            iv_you.setImageResource(R.drawable.youh);
        }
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
