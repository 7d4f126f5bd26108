/*
 * A ListView with a pull-down header and a loading footer, both driven from touch and scroll
 * events. Touches pass through dispatchTouchEvent, which tracks the pull distance and starts a
 * refresh on release. Scroll callbacks go through onScroll and onScrollStateChanged, which detect
 * reaching the last data row and start a load. Both paths share the isRefreshing and isLoadingMore
 * flags, so only one operation runs at a time until the owner calls OnRefreshDataFinish. The view
 * registers itself as its own scroll listener and forwards each callback to any listener a caller
 * sets.
 */
package com.gardara.blackeye.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * <p>
 * 刷新: 列表在顶部时向下拉过 REFRESH_DISTANCE_DP 再松手, 调 onPullDownRefresh。
 * 加载更多: 滚动到最后一行 (包括 setSelection 到最后、滑到底) 或在底部向上拖时调 onLoadingMore。
 * 一次刷新或加载在 OnRefreshDataFinish() 前不会再触发; 停在底部不会重复触发, 要再滚动到底才会。
 * 刚 setAdapter 后的第一次布局只记下位置, 所以一屏放得下的短列表不会自己加载更多。
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    private static final int REFRESH_DISTANCE_DP = 60;

    /**
     * Both callbacks run on the UI thread from touch or scroll handling. The owner must call
     * OnRefreshDataFinish when either one completes, or no further refresh or load starts.
     */
    public interface OnPullDownRefresh {
        void onPullDownRefresh();

        void onLoadingMore();
    }

    /**
     * Receives both callbacks. Without it startLoadMore does nothing, though a refresh still
     * enters its refreshing state.
     */
    private OnPullDownRefresh onPullDownRefresh;
    /**
     * The caller's listener. setOnScrollListener stores it here instead of replacing this view as
     * the real listener, and both scroll callbacks forward to it after their own work.
     */
    private OnScrollListener outerScrollListener;

    private LinearLayout headerView;
    private TextView tv_header;
    private LinearLayout footerView;
    private TextView tv_footer;

    /**
     * Both features start off, so the owner must enable them.
     */
    private boolean enabledPullDownRefresh = false;
    private boolean enabledLoadMore = false;
    /**
     * Set when an operation starts and cleared only by OnRefreshDataFinish. While either flag is
     * set, canPull and startLoadMore refuse to start anything.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    private int refreshDistance;
    private int touchSlop;
    /**
     * Where the finger went down; compared with the current y to tell an upward gesture.
     */
    private float downY;
    /** 下拉距离的起点: 手指按下处, 或列表滚到顶时手指所在处。 */
    private float startY;
    /**
     * True while the header is shown for an ongoing drag, so it can be hidden when the drag leaves
     * the top or shrinks back.
     */
    private boolean pulling = false;
    /** 这次拖动是向上的 (手指上移超过 touchSlop)。 */
    private boolean lastGestureUp = false;

    /** 上次 onScroll 时最后一行是否已显示。 */
    private boolean wasAtEnd = false;
    /** setAdapter 后还没有有数据的布局。 */
    private boolean baselinePending = true;
    /** setSelection 之后的下一次 onScroll 到底就加载。 */
    private boolean selectionRequested = false;

    public PullListView(Context context) {
        super(context);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp in pixels, for example 180 px at density 3. It is both the release threshold and
        // the cap on header growth.
        refreshDistance = (int) (REFRESH_DISTANCE_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int padding = (int) (12 * density);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        tv_header = new TextView(context);
        tv_header.setText("下拉刷新");
        tv_header.setTextColor(Color.GRAY);
        tv_header.setGravity(Gravity.CENTER);
        tv_header.setPadding(0, padding, 0, padding);
        tv_header.setVisibility(View.GONE);
        headerView.addView(tv_header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header and footer are added as rows that cannot be selected, and only their
        // TextViews are shown or hidden. Both rows always count in getCount and in the header and
        // footer counts, which hasData and isAtEnd subtract.
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        tv_footer = new TextView(context);
        tv_footer.setText("正在加载...");
        tv_footer.setTextColor(Color.GRAY);
        tv_footer.setGravity(Gravity.CENTER);
        tv_footer.setPadding(0, padding, 0, padding);
        tv_footer.setVisibility(View.GONE);
        footerView.addView(tv_footer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);

        // Calls super directly, because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    public void setEnabledPullDownRefresh(boolean enabled) {
        enabledPullDownRefresh = enabled;
        // A header showing for a refresh in progress is left alone; OnRefreshDataFinish hides it.
        if (!enabled && !isRefreshing) {
            hideHeader();
        }
    }

    public void setEnabledLoadMore(boolean enabled) {
        enabledLoadMore = enabled;
        if (!enabled && !isLoadingMore) {
            tv_footer.setVisibility(View.GONE);
        }
    }

    public void setOnPullDownRefresh(OnPullDownRefresh onPullDownRefresh) {
        this.onPullDownRefresh = onPullDownRefresh;
    }

    /**
     * 刷新或加载完成: 收起头部和底部, 可以再次刷新、加载。
     */
    public void OnRefreshDataFinish() {
        isRefreshing = false;
        isLoadingMore = false;
        pulling = false;
        hideHeader();
        tv_footer.setVisibility(View.GONE);
    }

    public void setHeaderBackground(int color) {
        headerView.setBackgroundColor(color);
    }

    public void setFooterBackground(int color) {
        footerView.setBackgroundColor(color);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter resets end detection, so the first layout with rows only records the
        // position instead of counting as reaching the end.
        baselinePending = true;
        wasAtEnd = false;
        super.setAdapter(adapter);
    }

    @Override
    public void setSelection(int position) {
        selectionRequested = true;
        // 底部一行不能选中 (不在触摸模式时 setSelection 到它什么也不做), 换成最后一条数据
        int lastData = getCount() - getFooterViewsCount() - 1;
        if (position > lastData && lastData >= getHeaderViewsCount()) {
            position = lastData;
        }
        super.setSelection(position);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    // ---------------------------------------------------------------- 下拉刷新

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                startY = y;
                pulling = false;
                lastGestureUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the original down point, not from startY, so "up" means the finger
                // ended more than touchSlop above where it went down.
                lastGestureUp = downY - y > touchSlop;
                if (canPull()) {
                    // While the list is scrolled away from the top, the start point follows the
                    // finger, so the pull distance counts only from where the list reached the
                    // top.
                    if (!isAtTop()) {
                        startY = y;
                        if (pulling) {
                            pulling = false;
                            hideHeader();
                        }
                    } else if (y - startY > touchSlop) {
                        pulling = true;
                        showPullHeader(y - startY);
                    } else if (pulling) {
                        pulling = false;
                        hideHeader();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastGestureUp = downY - y > touchSlop;
                // Release needs the full refreshDistance from startY, while showing the header
                // needed only touchSlop, so a short pull just hides the header again.
                if (canPull() && isAtTop() && y - startY >= refreshDistance) {
                    pulling = false;
                    startRefresh();
                } else if (pulling) {
                    pulling = false;
                    hideHeader();
                }
                // 在底部向上拖 (一屏放得下的短列表也一样)
                if (lastGestureUp && isAtEnd(getFirstVisiblePosition(), getChildCount(), getCount())) {
                    startLoadMore();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    hideHeader();
                }
                break;
        }
        // The event is always passed on, so the list still scrolls and handles clicks as usual.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPull() {
        return enabledPullDownRefresh && !isRefreshing && !isLoadingMore;
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        // The list is at the top when position 0 is first and its top is not above the list
        // padding; an empty list counts as at the top.
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    private void showPullHeader(float distance) {
        tv_header.setText(distance >= refreshDistance ? "松开刷新" : "下拉刷新");
        // The header grows by a third of the drag, capped at refreshDistance. With refreshDistance
        // 180 px, a 300 px drag adds 100 px, and any drag of 540 px or more adds 180.
        int extra = (int) Math.min(distance / 3, refreshDistance);
        // The bottom padding still holds the base padding from init, so the top padding is rebuilt
        // from it each time instead of accumulating.
        tv_header.setPadding(0, tv_header.getPaddingBottom() + extra, 0, tv_header.getPaddingBottom());
        tv_header.setVisibility(View.VISIBLE);
    }

    private void hideHeader() {
        tv_header.setPadding(0, tv_header.getPaddingBottom(), 0, tv_header.getPaddingBottom());
        tv_header.setVisibility(View.GONE);
    }

    private void startRefresh() {
        isRefreshing = true;
        // Drops the pull growth but keeps the header visible for the whole refresh.
        tv_header.setPadding(0, tv_header.getPaddingBottom(), 0, tv_header.getPaddingBottom());
        tv_header.setText("正在刷新...");
        tv_header.setVisibility(View.VISIBLE);
        // isRefreshing stays set even without a callback, which blocks further pulls and loads
        // until OnRefreshDataFinish.
        if (onPullDownRefresh != null) {
            onPullDownRefresh.onPullDownRefresh();
        }
    }

    // ---------------------------------------------------------------- 加载更多

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An upward fling that comes to rest on the last row starts a load. lastGestureUp is
        // cleared so the same gesture does not start a second one.
        if (scrollState == SCROLL_STATE_IDLE && lastGestureUp
                && isAtEnd(getFirstVisiblePosition(), getChildCount(), getCount())) {
            lastGestureUp = false;
            startLoadMore();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = isAtEnd(firstVisibleItem, visibleItemCount, totalItemCount);
        boolean hasRows = visibleItemCount > 0 && hasData(totalItemCount);
        // After setSelection, the first scroll that shows rows decides directly: it loads if it
        // landed on the end, even if the list was already there, and it ends the baseline wait.
        if (selectionRequested && hasRows) {
            selectionRequested = false;
            baselinePending = false;
            if (atEnd) {
                startLoadMore();
            }
        } else if (baselinePending) {
            if (hasRows) {
                baselinePending = false;
            }
        } else if (atEnd && !wasAtEnd) {
            startLoadMore();
        }
        // Updated on every call, baseline ones included, so the next transition is judged from the
        // current state.
        wasAtEnd = atEnd;
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private boolean hasData(int totalItemCount) {
        // Rows beyond the header and footer are data; with one of each, a total of 2 means the
        // list is empty.
        return totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
    }

    /** 最后一条数据 (底部之前的一行) 已显示。 */
    private boolean isAtEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last data row is the one before the footer. With 12 rows in total and one footer,
        // rows 7 to 10 visible give 7 + 4 = 11 >= 11, so the list is at the end; starting at 6
        // gives 10 and it is not.
        return visibleItemCount > 0 && hasData(totalItemCount)
                && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
    }

    private void startLoadMore() {
        // No load starts without a callback, so isLoadingMore is never set with nothing to clear
        // it.
        if (!enabledLoadMore || isLoadingMore || isRefreshing || onPullDownRefresh == null) {
            return;
        }
        isLoadingMore = true;
        // 正在布局时改底部的显示不会马上生效, 放到下一轮
        post(new Runnable() {
            @Override
            public void run() {
                // Rechecks the flag because OnRefreshDataFinish may run before the posted task, in
                // which case the footer stays hidden.
                if (isLoadingMore) {
                    tv_footer.setVisibility(View.VISIBLE);
                }
            }
        });
        // Called synchronously. If the owner calls OnRefreshDataFinish inside it, the posted task
        // sees the cleared flag and does not show the footer.
        onPullDownRefresh.onLoadingMore();
    }
}
