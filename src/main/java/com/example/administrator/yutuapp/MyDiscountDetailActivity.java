/*
 * Shows the details of one coupon: its title, number, validity range, status text and conditions.
 * The coupon is the WD_MyDisount_VM that MyDiscountActivity passes as a Serializable extra under
 * "VM". The back button closes the screen, and resume and pause are forwarded to the analytics
 * agent.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_MyDisount_VM;

public class MyDiscountDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydiscountdetail);
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDiscountDetailActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // Needs the start Intent to carry extras with a "VM" entry, which a tapped row in
        // MyDiscountActivity provides.
        WD_MyDisount_VM tmpVM = (WD_MyDisount_VM) intent.getExtras().getSerializable("VM");
        TextView tmpTV = findViewById(R.id.MDD_Title_LB);
        tmpTV.setText(tmpVM.Title);

        tmpTV = findViewById(R.id.MDD_Content1);
        tmpTV.setText(tmpVM.Number);
        tmpTV = findViewById(R.id.MDD_Content2);
        // The validity range is the start and end dates, both formatted yyyy.MM.dd, joined by a
        // hyphen.
        tmpTV.setText(tmpVM.BeginDateStr + "-" + tmpVM.OverDateStr);
        tmpTV = findViewById(R.id.MDD_Content3);
        tmpTV.setText(tmpVM.StatusStr());
        tmpTV = findViewById(R.id.MDD_Content4);
        tmpTV.setText(tmpVM.ConditionStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
