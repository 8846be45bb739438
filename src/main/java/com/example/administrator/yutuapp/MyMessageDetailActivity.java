/*
 * Displays one message's title, date and content, taken from the serializable WD_MyMessage_VM that
 * the launching intent carries under the key "VM". The back button simply finishes the activity,
 * and usage time is reported to the analytics agent on resume and pause.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_MyMessage_VM;

public class MyMessageDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessagedetail);

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessageDetailActivity.this.finish();
            }
        });

        //初始化数据
        Intent intent = this.getIntent();
        // Requires extras that hold a "VM" entry, as MyMessageActivity supplies. Without extras,
        // getExtras() returns null and this line throws.
        WD_MyMessage_VM tmpVM = (WD_MyMessage_VM) intent.getExtras().getSerializable("VM");
        TextView tmpTV = findViewById(R.id.MED_Title_LB);
        tmpTV.setText(tmpVM.Title);
        TextView tmpTV1 = findViewById(R.id.MED_Date_LB);
        tmpTV1.setText(tmpVM.BuildD);
        TextView tmpTV2 = findViewById(R.id.MED_Content_LB);
        tmpTV2.setText(tmpVM.Content);
    }

    @Override
    public void onResume() {
        super.onResume();
        //时长统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //时长统计
        MobclickAgent.onPause(this);
    }
}
