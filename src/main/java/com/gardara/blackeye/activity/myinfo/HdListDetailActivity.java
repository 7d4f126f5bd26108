/*
 * Shows one entry's details: four string extras from the starting Intent fill four TextViews, and
 * the back image finishes the activity.
 */
package com.gardara.blackeye.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardara.blackeye.BaseActivity;
import com.gardara.blackeye.R;

public class HdListDetailActivity extends BaseActivity {
    private ImageView iv_fanhui;
    private TextView tv_cyclename, tv_time,tv_storyname,tv_storyconent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd_list_detail);
        initView();
    }
   public void initView(){
        iv_fanhui=(ImageView)findViewById(R.id.iv_fanhui_neirong);
        tv_cyclename = (TextView)findViewById(R.id.tv_cyclename);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_storyname = (TextView)findViewById(R.id.tv_storyname);
        tv_storyconent = (TextView)findViewById(R.id.tv_storyconent);
       iv_fanhui.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
       // Requires extras on the Intent, because getExtras() returns null without them. The keys
       // "cyclename", "time", "storyname" and "storyconent" must match the sender's spelling
       // exactly; an absent key gives null from getString.
       Intent intent=getIntent();
       Bundle bundle=intent.getExtras();
       tv_cyclename.setText(bundle.getString("cyclename"));
       tv_time.setText(bundle.getString("time"));
       tv_storyname.setText(bundle.getString("storyname"));
       tv_storyconent.setText(bundle.getString("storyconent"));
   }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hd_list_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
