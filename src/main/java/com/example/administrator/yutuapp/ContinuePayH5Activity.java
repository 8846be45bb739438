package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Order;

public class ContinuePayH5Activity extends Activity {
    private int mType = 0;
    private ZMXWebView m_wv = null;
    /**
     * %s takes the order id and %d the member id; order "A1" and member 7 give
     * ".../paycenter-A1-true.html?ssid=7".
     */
    private String m_url = MyGlobal.BASEURL + "/index.php/wap/paycenter-%s-true.html?ssid=%d";
    private String m_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continuepayh5);

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                finish();
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        final Base_Order tmpVM = (Base_Order) bundle.getSerializable("VM");
        mType = bundle.getInt("Type");
        m_id = tmpVM.OrderID;
        int tmpMemberID = MyGlobal.getInstance().GetMemberID();
        m_wv =  findViewById(R.id.Pay_WebView);
        m_wv.LoadUrl(String.format(m_url, m_id, tmpMemberID));
    }

    public void onStart() {
        super.onStart();
    }

    public void onDestroy() {
        if (m_wv != null) {
            // Runs before super.onDestroy, and only if the view was found in onCreate.
            m_wv.Destory();
        }

        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
