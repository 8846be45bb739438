/*
 * Settings screen that opens the password and about screens and logs out. Logging out shows the
 * loading dialog and calls HttpHelper.Exit. Only on success does it clear the global login, turn
 * off the stored "AutoTag" so the next start does not log in by itself, and close the screen. A
 * failure shows the server's message and keeps the user logged in.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Settings of the logged-in account: change the password, read about the app, or log out.
 */
public class SettingActivity extends HasProgressDlgActivity {
    /**
     * Shared HttpHelper instance; its inner CallBackHandler must be created through this instance,
     * as mHH.new does below.
     */
    private HttpHelper mHH = HttpHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ST_ResetPSW_LL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ResetPSWActivity.class));
            }
        });

        findViewById(R.id.ST_About_LL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutPage.class));
            }
        });

        //退出登录
        findViewById(R.id.ST_Exit_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLoading();
                mHH.Exit(mHH.new CallBackHandler() {
                    @Override
                    public void onSuccess(JSONObject Obj) {
                        // The loading dialog is closed first in both outcomes, so it never stays
                        // up after the reply.
                        CloseLoading();
                        MyGlobal.getInstance().AccountExit();
                        // Only the auto-login flag is cleared here; no other stored value is
                        // touched.
                        SharedPrefsUtil.putValue(SettingActivity.this, "AutoTag", false);
                        Toast.makeText(getApplicationContext(), R.string.str_setting_exitsucc, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void OnFailure(int errCode, String ErrMSG) {
                        CloseLoading();
                        Toast.makeText(SettingActivity.this, ErrMSG, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so each visit to this screen is reported as a
        // start and an end.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
