/*
 * Changes the password of the current account. On each tap it reads the old, new and confirm
 * fields and sends all three to HttpHelper.ResetPSW without local checks. A toast shows the server
 * result, and the screen stays open afterwards.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ResetPSWActivity extends Activity {
    private HttpHelper mHH = HttpHelper.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpsw);
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn); //返回
        backBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button tmpBtn = findViewById(R.id.FR_Ensure_Btn); //修改密码确定
        tmpBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are read at click time, so the latest text is what gets sent.
                EditText tmpET = findViewById(R.id.RPSW_OldPSW_TB);
                String tmpOldPSW = tmpET.getText().toString();
                tmpET = findViewById(R.id.RPSW_NewPSW_TB);
                String tmpNewPSW = tmpET.getText().toString();
                tmpET = findViewById(R.id.RPSW_EnsurePSW_TB);
                String tmpEnsurePSW = tmpET.getText().toString();
                mHH.ResetPSW(tmpOldPSW, tmpNewPSW, tmpEnsurePSW, mHH.new CallBackHandler() {
                    @Override
                    public void onSuccess(JSONObject Obj) {
                        // Success only shows a toast; unlike RegisterForPSWActivity, the screen
                        // does not close or set a result.
                        Toast.makeText(ResetPSWActivity.this, "修改密码成功",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFailure(int errCode, String ErrMSG) {
                        Toast.makeText(ResetPSWActivity.this, "修改密码失败，" + ErrMSG,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
