/*
 * Shows the full text of one help entry. The entry arrives as a serializable WD_HelpPage_VM in the
 * launching intent under the key "VM". Its title, user name, date and answer are copied into four
 * labels, and the answer label scrolls. The back button finishes the activity. The resume/pause
 * overrides report page sessions to the Umeng analytics agent.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_HelpPage_VM;

public class HelpPageDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helppagedetail);

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // The caller must put extras with key "VM" holding a WD_HelpPage_VM. If getExtras()
        // returns null or the value has another type, this line throws before any label is filled.
        WD_HelpPage_VM tmpVM = (WD_HelpPage_VM)intent.getExtras().getSerializable("VM");
        TextView tmpTV = findViewById(R.id.HPD_Title_LB);
        tmpTV.setText(tmpVM.QuestionTitle);
        TextView tmpTV1 = findViewById(R.id.HPD_UserName_LB);
        tmpTV1.setText(tmpVM.UserName);
        TextView tmpTV2 = findViewById(R.id.HPD_Datetime_LB);
        tmpTV2.setText(tmpVM.AnswerData);
        TextView tmpTV3 = findViewById(R.id.HPD_Content_LB);
        tmpTV3.setText(tmpVM.Answer);
        // With this movement method the answer scrolls inside the TextView itself, so long answers
        // need no surrounding ScrollView.
        tmpTV3.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair so the analytics agent can
        // measure how long this screen was in front.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
