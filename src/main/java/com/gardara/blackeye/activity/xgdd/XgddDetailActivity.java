/*
 * Shows the detail screen for one item, identified by the "id" intent extra. The screen is a list
 * whose header holds an image pager with dot indicators, a profile summary and a like toggle, with
 * a paged comment list below. onCreate builds the views and then queues the detail request and the
 * first comment-page request on the shared Volley queue. Each response callback stores its data in
 * fields (bean, totalBeanList, commentnum, shareurl) and posts a code to handler, which dismisses
 * the loading dialog and updates the views on the main thread. Pull-to-refresh and load-more go
 * through pHandler, which shares the page counter p and the isLoad flag with httpCommentList.
 */
package com.gardara.blackeye.activity.xgdd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.volley.Request;
import android.volley.Response;
import android.volley.VolleyError;
import android.volley.toolbox.JsonObjectHeadersPostRequest;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.gardara.blackeye.BaseUpActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.activity.myinfo.BigPicActivity;
import com.gardara.blackeye.activity.myinfo.LoginActivity;
import com.gardara.blackeye.adapter.CommentListAdapter;
import com.gardara.blackeye.bean.CommentBean;
import com.gardara.blackeye.bean.XgddImgListBean;
import com.gardara.blackeye.common.CustomToast;
import com.gardara.blackeye.common.LoadingDialog;
import com.gardara.blackeye.common.PullListView;
import com.gardara.blackeye.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class XgddDetailActivity extends BaseUpActivity {
    private TextView sendBtn;
    private String commentContent;
    private PullListView listView;
    /**
     * One-based page number sent as "page". It is incremented before a load-more request and
     * decremented again if that request fails. It is reset to 1 on refresh and after a comment is
     * posted.
     */
    private int p = 1;
    /**
     * Set after each successful page: false when the page held fewer than 10 comments, true
     * otherwise. While false, load-more only shows a toast.
     */
    private Boolean isLoad = true;
    /**
     * Pager pages, one SimpleDraweeView per image URL, appended by fillGuanggao and handed to
     * MyViewPagerAdapter as its page list.
     */
    private ArrayList<SimpleDraweeView> viewList = new ArrayList<>();
    /**
     * Image URLs in the same order as viewList, so an index into one matches the other. The list
     * is passed to BigPicActivity together with the tapped position.
     */
    private List<String> imgUrlList = new ArrayList<>();
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * All comments loaded so far across pages and the backing list of commentAdapter. A flag-1
     * response replaces it and a flag-2 response appends to it.
     */
    private List<CommentBean> totalBeanList;
    /**
     * These two values are both pHandler message codes and the flags passed to httpCommentList.
     * The same number therefore selects replace (1) or append (2) and the handler branch that runs
     * afterwards (initComment or notifyDataSetChanged).
     */
    public static final int REFRESH_COMPLETE = 1;
    public static final int LOADING_COMPLETE = 2;
    /**
     * Loading dialog shown by httpRequest and httpCommentList. It is dismissed either by a handler
     * case or by a failure path.
     */
    private Dialog myDialog;
    private XgddImgListBean bean;
    /**
     * Receives result codes from the network callbacks: 0 means the detail loaded, 1 a first
     * comment page, 2 an appended page, 3 and 4 a like state, and 5 a posted comment.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message first moves the pager to the page last reported by onPageSelected,
            // which is 0 before any swipe.
            guidePages.setCurrentItem(currentItem);
            switch (msg.what) {
                case 0:
                    myDialog.dismiss();
                    initDetailData();
                    break;
                // First page of comments: initComment builds a new adapter over the fresh
                // totalBeanList.
                case 1:
                    myDialog.dismiss();
                    initComment();
                    break;
                // An appended page has already been added to totalBeanList, so the existing
                // adapter only needs to be notified. The adapter comes from an earlier flag-1
                // message.
                case 2:
                    myDialog.dismiss();
                    commentAdapter.notifyDataSetChanged();
                    break;
                // Sent after a successful like request from the not-liked icon: the liked icon is
                // shown and the other hidden. Case 4 is the reverse and is sent from the liked
                // icon.
                case 3:
                    myDialog.dismiss();
                    iv_zan_yes.setVisibility(View.VISIBLE);
                    iv_zan_not.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    myDialog.dismiss();
                    iv_zan_yes.setVisibility(View.INVISIBLE);
                    iv_zan_not.setVisibility(View.VISIBLE);
                    break;
                // Posted comment: the input is cleared, the keyboard hidden, and page 1 is
                // reloaded with flag 1 so the list is rebuilt including the new comment. The
                // dialog is not dismissed here because httpCommentList shows it again and case 1
                // dismisses it.
                case 5:
                    et_comment.setText("");
                    hideSoftInput();
                    p = 1;
                    httpCommentList("http://api-host.example/api/comment_list.php", 1);
                    break;
            }
        }

        ;
    };
    private View header;
    private ViewPager guidePages;
    /**
     * Handles the delayed messages scheduled by the pull listeners, 2000 ms after each gesture.
     */
    protected Handler pHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // Refresh goes back to page 1 and reloads with flag 1 so the list is replaced.
                    // OnRefreshDataFinish runs as soon as the request is queued, not when the
                    // response arrives.
                    p = 1;
                    httpCommentList("http://api-host.example/api/comment_list.php", 1);
                    listView.OnRefreshDataFinish();
                    break;
                case LOADING_COMPLETE:
                    // Example: with p at 3 and isLoad true, p becomes 4 and page 4 is requested
                    // with flag 2. If that request fails, httpCommentList sets p back to 3, so the
                    // next load-more asks for page 4 again.
                    if (isLoad) {
                        p++;
                        httpCommentList("http://api-host.example/api/comment_list.php", 2);
                    } else {
                        // Toast text means "no more data". No request is sent while isLoad is
                        // false.
                        CustomToast.showToast(XgddDetailActivity.this, "暂无更多数据", 1000);
                    }
                    listView.OnRefreshDataFinish();
                    break;
            }
        }

        ;
    };
    private LinearLayout viewGroup;
    /**
     * Item id from the intent, sent as "id" with every request. Because it is sent as ""+id, a
     * missing extra is sent as the text "null".
     */
    private String id;
    private CommentListAdapter commentAdapter;
    private ImageView iv_zan_not;
    private ImageView iv_zan_yes;
    private ImageView iv_head;
    private RelativeLayout rl_outter;
    private TextView tv_name;
    private TextView tv_shortinfo;
    private TextView comment_num;
    /**
     * Comment count text from the list response, shown in the header by initComment. It keeps its
     * old value when a response lacks "commentnum".
     */
    private String commentnum;
    /**
     * Link taken from the detail response and used by share. It stays null until that response has
     * arrived.
     */
    private String shareurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden, so the layout's own back and share icons act as the toolbar.
        setContentView(R.layout.activity_test);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // The dialog must exist before either request below, because both call myDialog.show().
        myDialog = LoadingDialog.createLoadingDialog(this);

        // initView must run first: it reads id and wires the listeners that the requests and
        // handlers depend on.
        initView();
        // The detail request and the first comment page are queued together and both show the same
        // dialog. Each of handler cases 0 and 1 dismisses it, so it closes at the first success.
        httpRequest("http://api-host.example/api/xgdd_detail.php");

        httpCommentList("http://api-host.example/api/comment_list.php", 1);
    }


    private void initView() {
        id = getIntent().getStringExtra("id");
        rl_outter = (RelativeLayout) findViewById(R.id.rl_outter);
        // The header is inflated without a parent and added as a list header, so the pager and
        // profile scroll together with the comments.
        header = LayoutInflater.from(this).inflate(R.layout.viewpage_header, null);
        guidePages = (ViewPager) header
                .findViewById(R.id.guidePages);
        viewGroup = (LinearLayout) header
                .findViewById(R.id.viewGroup);
        listView = (PullListView) findViewById(R.id.lv_picture);
        listView.setHeaderBackground(Color.rgb(49, 49, 49));
        listView.setFooterBackground(Color.rgb(49, 49, 49));
        listView.addHeaderView(header);
        // Keeps currentItem and the dot indicators in step with swipes.
        guidePages.setOnPageChangeListener(new NavigationPageChangeListener());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key "hd_detail" is set to true before finishing. The back button and the
                // hardware back key write the same value.
                editor.putBoolean("hd_detail", true);
                editor.commit();
                finish();
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // share runs only when Utils.isFastClick() returns false.
                if (!Utils.isFastClick()) {
                    share(shareurl);
                }


            }
        });
        iv_head = (ImageView) header.findViewById(R.id.iv_head);
        sendBtn = (TextView) findViewById(R.id.send);
        iv_zan_not = (ImageView) header.findViewById(R.id.iv_zan_not);
        iv_zan_yes = (ImageView) header.findViewById(R.id.iv_zan_yes);
        tv_name = (TextView) header.findViewById(R.id.tv_name);
        tv_shortinfo = (TextView) header.findViewById(R.id.tv_shortinfo);
        comment_num = (TextView) header.findViewById(R.id.comment_num);
        et_comment = (EditText) findViewById(R.id.et_comment);
        sendBtn = (TextView) findViewById(R.id.send);
        iv_write = (ImageView) findViewById(R.id.iv_write);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editor.putBoolean("hd_detail", true);
                editor.commit();
                listView.OnRefreshDataFinish();
                Log.d("back shoing", "");
                if (!XgddDetailActivity.this
                        .isFinishing()) {
                    finish();
                }
            }
        });
        iv_zan_not.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty stored "uid" opens LoginActivity and sets "camera_return". Otherwise a
                // like request is sent with flag 3, so a success switches to the liked icon.
                if (spn.getString("uid", "").equals("")||spn.getString("uid", "")==null) {
                    Intent intent = new Intent(XgddDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    editor.putBoolean("camera_return", true);
                    editor.commit();
                } else {
                    httpZan("http://api-host.example/api/zan.php", 3);
                }

            }
        });
        // Same login check as the not-liked icon, but this listener does not write
        // "camera_return". Flag 4 switches back to the not-liked icon on success.
        iv_zan_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (spn.getString("uid", "").equals("")||spn.getString("uid", "")==null) {
                    Intent intent = new Intent(XgddDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    httpZan("http://api-host.example/api/zan.php", 4);
                }

            }
        });
        iv_write.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftInput();
            }
        });
        // Opens the full-screen viewer at currentItem. Each page also has its own click listener,
        // set in MyViewPagerAdapter, that passes that page's position.
        guidePages.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XgddDetailActivity.this, BigPicActivity.class);
                intent.putExtra("imgList", (Serializable) imgUrlList);
                intent.putExtra("position", currentItem);
                startActivity(intent);
            }
        });
        // Posting requires a stored uid and non-empty trimmed text. The text is kept in
        // commentContent because httpComment reads it from that field.
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (spn.getString("uid", "").equals("")||spn.getString("uid", "")==null) {
                    Intent intent = new Intent(XgddDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    editor.putBoolean("camera_return", true);
                    editor.commit();
                } else {

                    // The toast in the empty-text branch reads "please enter comment content".
                    commentContent = et_comment.getText().toString().trim();
                    if (commentContent.equals("")) {
                        showToast("请输入评论内容");
                    } else {
                        httpComment("http://api-host.example/api/comment_commit.php", 5);
                    }
                }
            }
        });
        listView.setEnabledLoadMore(true);
        listView.setEnabledPullDownRefresh(true);
        // The listeners only schedule pHandler messages 2000 ms later; the reload itself happens
        // in pHandler.
        listView.setOnPullDownRefresh(new PullListView.OnPullDownRefresh() {
            @Override
            public void onPullDownRefresh() {
                pHandler.sendMessageDelayed(pHandler.obtainMessage(REFRESH_COMPLETE), 2000);
            }

            @Override
            public void onLoadingMore() {
                pHandler.sendMessageDelayed(pHandler.obtainMessage(LOADING_COMPLETE), 2000);
            }
        });
    }

    /**
     * Runs from handler case 0 after httpRequest has filled bean. The pager and dots are built
     * first, then the like icons, name, summary and avatar are set.
     */
    private void initDetailData() {
        fillGuanggao(bean);
        // A "zan" value of "1" shows the liked icon; any other value shows the not-liked icon.
        if (bean.getZan().equals("1")) {
            iv_zan_yes.setVisibility(View.VISIBLE);
            iv_zan_not.setVisibility(View.INVISIBLE);
        } else {
            iv_zan_yes.setVisibility(View.INVISIBLE);
            iv_zan_not.setVisibility(View.VISIBLE);
        }
        tv_name.setText(bean.getName());

        // The first line joins the non-empty blood type, horoscope, height and weight with " | ".
        // Example: "A", "", "170", "" gives "A | 170". An empty blood type with horoscope "X"
        // gives " | X". The labelled birth, school, interest and intro lines are always appended,
        // even when their values are empty.
        String shortInfo = "";
        if (!bean.getBloodtype().equals("")) {
            shortInfo += bean.getBloodtype();
        }
        if (!bean.getHoroscope().equals("")) {
            shortInfo += " | " + bean.getHoroscope();
        }
        if (!bean.getHeight().equals("")) {
            shortInfo += " | " + bean.getHeight();
        }
        if (!bean.getWeight().equals("")) {
            shortInfo += " | " + bean.getWeight();
        }
        shortInfo += "\n出 生：";
        if (!bean.getBirthday().equals("")) {
            shortInfo += bean.getBirthday();
        }
        if (!bean.getPlace().equals("")) {
            shortInfo += " " + bean.getPlace();
        }
        shortInfo += "\n院 校： ";
        if (!bean.getSchool().equals("")) {
            shortInfo += bean.getSchool();
        }
        shortInfo += "\n兴 趣：";
        if (!bean.getInterest().equals("")) {
            shortInfo += bean.getInterest();
        }

        shortInfo += "\n简 介：";
        if (!bean.getDescription().equals("")) {
            shortInfo += bean.getDescription();
        }
        // The avatar uses the uploader image URL parsed as a Uri.
        Uri uri = Uri.parse(bean.getUploaderimgurl());
        iv_head.setImageURI(uri);
        tv_shortinfo.setText(shortInfo);
        // Lets the TextView scroll its own text when the summary is taller than the view.
        tv_shortinfo.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Runs for flag 1 only. It shows the count and installs a new adapter over totalBeanList,
     * replacing the list shown before.
     */
    private void initComment() {

        comment_num.setText(commentnum);
        ArrayList<String> commentlist = new ArrayList<>();
        for (int i = 0; i < totalBeanList.size(); i++) {
            commentlist.add(totalBeanList.get(i).getComment());
        }
        commentAdapter = new CommentListAdapter(this, totalBeanList);
        listView.setAdapter(commentAdapter);
        myDialog.dismiss();
    }

    /**
     * Sends "id" and "user_id" by POST. A recode of "0" shows the server message and posts flag (3
     * or 4) to handler. Any other recode shows the message without changing the icons. A missing
     * recode, a parse exception or a network error shows "request failed". No dialog is shown, but
     * cases 3 and 4 still dismiss the dialog.
     */
    private void httpZan(String url, final int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("user_id", spn.getString("uid", ""));
        JsonObjectHeadersPostRequest jsonRequest = new JsonObjectHeadersPostRequest(
                Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("点赞接口", response.toString());
                try {
                    if (response.has("recode")) {
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");
                        if (recode.equals("0")) {
                            showToast(msg);
                            handler.sendEmptyMessage(flag);
                        } else {
                            showToast(msg);
                        }
                    } else {
                        showToast("请求失败");
                    }

                } catch (Exception e) {
                    showToast("请求失败");
                }

            }

        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请求失败");
            }

        });

        queue.add(jsonRequest);


    }

    /**
     * Shows the dialog unless the activity is finishing, then POSTs "id" and "user_id". On recode
     * "0" a new bean is built, copying each key that is present; absent keys leave that bean field
     * unset.
     */
    private void httpRequest(String url) {
        if (!XgddDetailActivity.this
                .isFinishing()) {
            myDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("user_id", spn.getString("uid", ""));
        JsonObjectHeadersPostRequest jsonRequest = new JsonObjectHeadersPostRequest(
                Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("详情接口", response.toString());
                try {
                    if (response.has("recode")) {
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");
                        if (recode.equals("0")) {
                            bean = new XgddImgListBean();
                            if (response.has("name")) {
                                bean.setName(response
                                        .getString("name"));
                            }
                            if (response.has("uploaderimgurl")) {
                                bean.setUploaderimgurl(response
                                        .getString("uploaderimgurl"));
                            }

                            if (response.has("bloodtype")) {
                                bean.setBloodtype(response
                                        .getString("bloodtype"));
                            }
                            if (response.has("horoscope")) {
                                bean.setHoroscope(response
                                        .getString("horoscope"));
                            }
                            if (response.has("height")) {
                                bean.setHeight(response
                                        .getString("height"));
                            }
                            if (response.has("weight")) {
                                bean.setWeight(response
                                        .getString("weight"));
                            }
                            if (response.has("description")) {
                                bean.setDescription(response
                                        .getString("description"));
                            }
                            if (response.has("birthday")) {
                                bean.setBirthday(response
                                        .getString("birthday"));
                            }
                            if (response.has("place")) {
                                bean.setPlace(response
                                        .getString("place"));
                            }
                            if (response.has("school")) {
                                bean.setSchool(response
                                        .getString("school"));
                            }
                            if (response.has("zan")) {
                                bean.setZan(response
                                        .getString("zan"));
                            }
                            if (response.has("interest")) {
                                bean.setInterest(response
                                        .getString("interest"));
                            }
                            // The link is kept both in bean and in the shareurl field that share()
                            // reads.
                            if (response.has("shareurl")) {
                                bean.setShareurl(response.getString("shareurl"));
                                shareurl = response.getString("shareurl");
                            }
                            // Each element of the "imgurl" array is read as a string, in order,
                            // into the bean's image list, which fillGuanggao later turns into
                            // pager pages.
                            if (response.has("imgurl")) {
                                List<String> imgurl = new ArrayList<>();
                                JSONArray imgList = response.getJSONArray("imgurl");
                                for (int i = 0; i < imgList.length(); i++) {
                                    Log.d("图片url", imgList.getString(i).replaceAll("\\/", "/"));
                                    imgurl.add(imgList.getString(i).replaceAll("\\/", "/"));
                                }
                                bean.setImgurl(imgurl);
                            }
                            // The views are updated only in handler case 0, after bean is
                            // complete.
                            handler.sendEmptyMessage(0);
                        } else {
                            // Handler case 0 is not reached on failure paths, so each of them
                            // dismisses the dialog itself.
                            showToast("请求失败");
                            myDialog.dismiss();
                        }
                    } else {
                        showToast("请求失败");
                        myDialog.dismiss();
                    }
                } catch (Exception e) {
                    showToast("请求失败");
                    myDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请求失败");
                myDialog.dismiss();
            }
        });

        queue.add(jsonRequest);
    }

    /**
     * Requests page p with a page size of 10. flag 1 replaces totalBeanList and flag 2 appends to
     * it. The same flag is posted to handler on success and decides the p rollback on failure.
     */
    private void httpCommentList(String url, final int flag) {
        if (!XgddDetailActivity.this
                .isFinishing()) {
            myDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("page", "" + p);
        params.put("count", 10 + "");
        JsonObjectHeadersPostRequest jsonRequest = new JsonObjectHeadersPostRequest(
                Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("评论接口", response.toString());
                try {
                    if (response.has("recode")) {
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");
                        if (recode.equals("0")) {
                            if (flag == 1) {
                                // Only flag 1 creates the list. A flag-2 response therefore relies
                                // on totalBeanList having been created by an earlier flag-1
                                // response.
                                totalBeanList = new ArrayList<>();
                            }
                            // Starting from an empty list means a response without "list" counts
                            // as a page of zero comments, which sets isLoad to false.
                            commentList = new ArrayList<>();
                            if (response.has("commentnum")) {
                                commentnum = response.getString("commentnum");
                            }
                            if (response.has("list")) {
                                JSONArray jsonlist = response.getJSONArray("list");
                                Gson gson = new Gson();
                                // Gson maps the JSON array onto CommentBean objects through the
                                // TypeToken's List<CommentBean> type.
                                commentList = gson.fromJson(jsonlist.toString(), new TypeToken<List<CommentBean>>() {
                                }.getType());
                            }
                            // a page shorter than the requested count means there is nothing more to load
                            if (commentList.size() < 10) {
                                isLoad = false;
                            } else {
                                isLoad = true;
                            }
                            // The new page is appended after any earlier pages, so the order of
                            // comments is the order of the pages.
                            totalBeanList.addAll(commentList);

                            handler.sendEmptyMessage(flag);
                        } else {
                            showToast("请求失败");
                            myDialog.dismiss();
                            // Only a failed load-more rolls p back. A refresh request always uses
                            // page 1, so there is nothing to undo.
                            if (flag == LOADING_COMPLETE) p--;
                        }
                    } else {
                        showToast("请求失败");
                        myDialog.dismiss();
                        if (flag == LOADING_COMPLETE) p--;
                    }
                } catch (Exception e) {
                    showToast("请求失败");
                    myDialog.dismiss();
                    if (flag == LOADING_COMPLETE) p--;
                }

            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请求失败");
                myDialog.dismiss();
                if (flag == LOADING_COMPLETE) p--;
            }
        });

        queue.add(jsonRequest);
    }


    private EditText et_comment;
    /**
     * Input method manager, fetched again each time the keyboard is shown or hidden.
     */
    private InputMethodManager imm;
    private ImageView iv_back;
    private ImageView iv_share;
    private ImageView iv_write;
    /**
     * Dot indicators, one per pager page and in the same order. Set by fillGuanggao and read by
     * onPageSelected.
     */
    private ImageView[] imageViews;
    /**
     * Comments parsed from the most recent page only; totalBeanList holds every loaded page.
     */
    private List<CommentBean> commentList;

    /**
     * POSTs "id", "user_id" and commentContent. Success shows the server message and posts flag 5
     * to handler. Other recodes and parse errors show "request failed". The error listener only
     * dismisses the dialog.
     */
    private void httpComment(String url, final int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("user_id", spn.getString("uid", ""));
        params.put("comment", commentContent);
        Log.d("--id--", id);
        Log.d("--user_id--", spn.getString("uid", ""));
        Log.d("--comment--", commentContent);

        JsonObjectHeadersPostRequest jsonRequest = new JsonObjectHeadersPostRequest(
                Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("提交评论接口", response.toString());
                try {
                    if (response.has("recode")) {
                        String recode = response.getString("recode");
                        String msg = response.getString("msg");
                        if (recode.equals("0")) {
                            showToast(msg);
                            handler.sendEmptyMessage(flag);
                        } else {
                            showToast("请求失败");
                        }
                    } else {
                        showToast("请求失败");
                    }

                } catch (Exception e) {
                    showToast("请求失败");
                }

            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                myDialog.dismiss();
            }
        });

        queue.add(jsonRequest);


    }

    //隐藏软键盘
    private void hideSoftInput() {
        Log.d("隐藏软键盘...", "");
        // Focus is cleared before the keyboard is hidden through the input's window token.
        et_comment.clearFocus();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
    }

    //显示软键盘
    private void showSoftInput() {
        Log.d("显示软键盘...", "");
        // Focus goes to the input first so the keyboard types into it.
        et_comment.requestFocus();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so tapping the write icon while the keyboard
        // is open closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Fills the share sheet's title, text, comment and links from the shareurl field plus a fixed
     * logo image URL, then opens the share UI.
     */
    private void share(String url) {
        // ShareSDK is initialised on each call, before the OnekeyShare is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("黑演圈");
        oks.setTitleUrl(shareurl);
        oks.setText("星光大道\n" + shareurl);
        oks.setUrl(shareurl);
        oks.setComment("星光大道\n" + shareurl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(shareurl);
        oks.setImageUrl("http://api-host.example/uploads/image/public/logo.png");
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the analytics event "xgdd_detail" on every resume.
        MobclickAgent.onEvent(this, "xgdd_detail");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the item id field within this method only.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends one placeholder-backed page and one URL per image to viewList and imgUrlList. It
     * then sizes the pager, installs a new adapter and adds one dot per image, with the first dot
     * focused to match the pager's starting page.
     */
    public void fillGuanggao(XgddImgListBean bean) {
        SimpleDraweeView imageView;
        for (int i = 0; i < bean.getImgurl().size(); i++) {
            imageView = new SimpleDraweeView(this);
            imageView.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
            Uri uri = Uri.parse(bean.getImgurl().get(i));
            imageView.setImageURI(uri);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewList.add(imageView);
            imgUrlList.add(bean.getImgurl().get(i));
        }
        // The cast requires the pager's layout params to be FrameLayout.LayoutParams.
        android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) guidePages.getLayoutParams();
        // The pager keeps a 450:400 width-to-height ratio using integer math. Example: screenWidth
        // 1080 gives 1080*400/450 = 960 px.
        layoutParams.height = ((screenWidth * 400) / 450);
        guidePages.setLayoutParams(layoutParams);
        MyViewPagerAdapter guidePagesAdapter = new MyViewPagerAdapter(viewList, this);
        guidePages.setAdapter(guidePagesAdapter);
        // 页面指示圆点
        imageViews = new ImageView[bean.getImgurl().size()];
        for (int i = 0; i < bean.getImgurl().size(); i++) {

            ImageView dot = new ImageView(this);
            // Each dot is 20 by 20 px, with 5 px of horizontal padding.
            dot.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            dot.setPadding(5, 0, 5, 0);
            imageViews[i] = dot;
            if (i == 0) {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
            } else {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
            }
            viewGroup.addView(imageViews[i]);
        }
    }

    private int currentItem;

    /**
     * Tracks the selected page in currentItem and redraws the dots so that only the selected
     * page's dot shows the focused drawable.
     */
    private class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        // 当滑动状态改变时调用
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }


        // 当前页面被滑动时调用
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 当新的页面被选中时调用
        @Override
        public void onPageSelected(int index) {
            // currentItem is read by handler, which restores the pager to it, and by the pager
            // click listener, which opens that image.
            currentItem = index;
            // imageViews must already be built by fillGuanggao. Pages only exist after that call,
            // so selection events come later.
            for (int i = 0; i < imageViews.length; i++) {
                if (index == i) {
                    imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
                } else {
                    imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
                }
            }

        }
    }

    /**
     * Serves the prebuilt views as pages. instantiateItem adds the view and returns it as the page
     * key, and isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        // 界面列表
        private List<SimpleDraweeView> mListViews;
        private Context context;

        public MyViewPagerAdapter(List<SimpleDraweeView> mListViews, Context context) {
            this.mListViews = mListViews;
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container; it stays in mListViews so
            // instantiateItem can add it back later.
            container.removeView(mListViews.get(position));// 删除页卡
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) { // 这个方法用来实例化页卡
            // The page view is inserted at child index 0 of the container.
            container.addView(mListViews.get(position), 0);// 添加页卡
            // Opens the full-screen viewer at this page's position, with the whole URL list.
            mListViews.get(position).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(XgddDetailActivity.this, BigPicActivity.class);
                    intent.putExtra("imgList", (Serializable) imgUrlList);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            return mListViews.get(position);
        }


        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Back key-down is consumed: "hd_detail" is written, the refresh state is finished, and the
     * activity closes unless it is already finishing. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            editor.putBoolean("hd_detail", true);
            editor.commit();
            listView.OnRefreshDataFinish();
            Log.d("back shoing", "");
            if (!XgddDetailActivity.this
                    .isFinishing()) {
                XgddDetailActivity.this.finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed refresh or load-more messages, so none runs after the activity
        // is destroyed.
        pHandler.removeCallbacksAndMessages(null);
    }
}
