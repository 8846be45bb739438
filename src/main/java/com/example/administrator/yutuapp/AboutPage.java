/*
 * Shows a fixed about page: onCreate loads the shared company base URL plus "/app/about.htm" into
 * the custom web view, the back button finishes the activity, onDestroy releases the web view, and
 * resume and pause report to Umeng analytics.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

public class AboutPage extends Activity {

    private ZMXWebView mWV = null;
    private String m_url = MyGlobal.COMPANYURL + "/app/about.htm";

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutpage);

        // 初始化返回按钮事件
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化控件
        mWV = findViewById(R.id.ZMXWV);
        mWV.LoadUrl( m_url );
    }

    public void onDestroy(){
        if( mWV != null ){
            mWV.Destory();
        }

        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each onResume is paired with the onPause below so the analytics library can time how
        // long the page is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
