/*
 * Displays one xgdd entry passed in entirely through Intent extras: initView looks up the text
 * views and wires the back image, then initInfo copies each string extra into its view and feeds
 * the imglist strings to a grid. Tapping a grid cell opens BigPicActivity with the whole list and
 * the tapped index. Nothing is fetched from the network, so the screen shows only what the caller
 * put into the Intent.
 */
package com.gardara.blackeye.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;
import com.gardara.blackeye.adapter.MyXGDDListDetailAdapter;

import java.io.Serializable;
import java.util.List;

public class XgddListDetailActivity extends BaseActivity {
    private ImageView iv_myxgdddetailfanhui;
    private TextView tv_myxgdddetailitemname;
    private TextView tv_myxgdditemdetailxingzuo;
    private TextView tv_myxgdditemdetailshengao;
    private TextView tv_myxgdditemdetailtizhong;
    private TextView tv_myxgdditemdetailxuexing;
    private TextView tv_myxgdditemdetailyuanxiao;
    private TextView tv_myxgdddetailtoptime;
    private TextView tv_myxgdditemdetaildate;
    private TextView tv_myxgdditemdetailaihao;
    private TextView tv_myxgdditemdetailjianjie;
    private TextView tv_myxgdditemdetailaddress;
    private GridView gv_myxgdddetail;
    private MyXGDDListDetailAdapter myXGDDListDetailAdapter;
    /**
     * imglist is kept in a field because the grid click listener forwards the same list to
     * BigPicActivity.
     */
    private List<String> imglist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xgdd_list_detail);
        // initView must run before initInfo, which writes into the views that initView looks up.
        initView();
        initInfo();
    }


    private void initView() {
        tv_myxgdddetailitemname = (TextView) findViewById(R.id.tv_myxgdddetailitemname);
        tv_myxgdditemdetailxingzuo = (TextView) findViewById(R.id.tv_myxgdditemdetailxingzuo);
        tv_myxgdditemdetailshengao = (TextView) findViewById(R.id.tv_myxgdditemdetailshengao);
        tv_myxgdditemdetailtizhong = (TextView) findViewById(R.id.tv_myxgdditemdetailtizhong);
        tv_myxgdditemdetailxuexing = (TextView) findViewById(R.id.tv_myxgdditemdetailxuexing);
        tv_myxgdditemdetailyuanxiao = (TextView) findViewById(R.id.tv_myxgdditemdetailyuanxiao);
        tv_myxgdddetailtoptime = (TextView) findViewById(R.id.tv_myxgdddetailtoptime);
        tv_myxgdditemdetaildate = (TextView) findViewById(R.id.tv_myxgdditemdetaildate);
        tv_myxgdditemdetailaihao = (TextView) findViewById(R.id.tv_myxgdditemdetailaihao);
        tv_myxgdditemdetailjianjie = (TextView) findViewById(R.id.tv_myxgdditemdetailjianjie);
        tv_myxgdditemdetailaddress = (TextView) findViewById(R.id.tv_myxgdditemdetailaddress);
        iv_myxgdddetailfanhui = (ImageView) findViewById(R.id.iv_myxgdddetailfanhui);
        iv_myxgdddetailfanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initInfo() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String shengao = intent.getStringExtra("shengao");
        String tizhong = intent.getStringExtra("tizhong");
        String xuexing = intent.getStringExtra("xuexing");
        String xingzuo = intent.getStringExtra("xingzuo");
        String yuanxiao = intent.getStringExtra("yuanxiao");
        String toptime = intent.getStringExtra("toptime");
        String birthday = intent.getStringExtra("birthday");
        String description = intent.getStringExtra("description");
        String interest = intent.getStringExtra("interest");
        String place = intent.getStringExtra("place");
        // The list is read under key "imglist" and is null if the caller omitted it; the grid
        // adapter receives whatever was read.
        imglist = intent.getStringArrayListExtra("imglist");

        // The first six values are shown as given, while the rest get a fixed label prefix; a
        // missing extra is null, so an unprefixed view shows empty text while a prefixed one reads
        // e.g. "院校:null".
        tv_myxgdddetailitemname.setText(name);
        tv_myxgdddetailtoptime.setText(toptime);
        tv_myxgdditemdetailshengao.setText(shengao);
        tv_myxgdditemdetailtizhong.setText(tizhong);
        tv_myxgdditemdetailxingzuo.setText(xingzuo);
        tv_myxgdditemdetailxuexing.setText(xuexing);
        tv_myxgdditemdetailyuanxiao.setText("院校:" + yuanxiao);
        tv_myxgdditemdetaildate.setText("出生日期:" + birthday);
        tv_myxgdditemdetailjianjie.setText("个人简介:" + description);
        tv_myxgdditemdetailaihao.setText("兴趣爱好:" + interest);
        tv_myxgdditemdetailaddress.setText("籍贯:" + place);

        // The grid is looked up here rather than in initView, so it exists only once initInfo
        // runs.
        gv_myxgdddetail = (GridView) findViewById(R.id.gv_myxgdddetail);
        myXGDDListDetailAdapter = new MyXGDDListDetailAdapter(this, imglist);
        gv_myxgdddetail.setAdapter(myXGDDListDetailAdapter);
        gv_myxgdddetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XgddListDetailActivity.this, BigPicActivity.class);
                // The list is forwarded under key "imgList", spelled differently from the incoming
                // "imglist"; the Serializable cast selects the Serializable putExtra overload,
                // which holds because getStringArrayListExtra returns an ArrayList.
                intent.putExtra("imgList", (Serializable) imglist);
                // position is the tapped cell's zero-based index in the grid, passed alongside the
                // full list, e.g. 0 for the first cell.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_xgdd_list_detail, menu);
            // Returning true makes the inflated menu show.
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // The settings item is consumed with no action; other items fall through to the
                // superclass.
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
    }
