/*
 * Login screen. It reads a name and a password and sends them through HttpHelper.Login, showing
 * the inherited progress dialog while waiting. Both result callbacks switch to the UI thread
 * before closing the dialog and acting on the result. Success stores the LoginInfo in MyGlobal and
 * saves the auto-login choice and credentials through SharedPrefsUtil; MainActivity.onStart later
 * reads these and passes them to AutoLoginHelper. The activity then finishes. Failure clears the
 * global login and shows the server's message. Register and forgot-password buttons only start
 * other activities.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.model.LoginInfo;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends HasProgressDlgActivity{
    private HttpHelper mHH = HttpHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //返回按钮
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });

        //注册按钮
        Button tmpBtn = findViewById(R.id.Login_Register_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent tmpInt = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(tmpInt);
            }
        });

        //忘记密码
        Button tmpBtn1 = findViewById(R.id.Login_Forget_Btn);
        tmpBtn1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent tmpInt = new Intent(LoginActivity.this,ForgetPSWActivity.class);
                startActivity(tmpInt);
            }
        });

        //登录按钮
        Button tmpBtn2 = findViewById(R.id.Login_Ensure_Btn);
        tmpBtn2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The dialog is shown before validation. The empty-input branch must therefore
                // close it itself, because no HTTP callback will arrive there.
                ShowLoading();
                EditText NameET = findViewById(R.id.Login_Name_ET);
                EditText PswET = findViewById(R.id.Login_PSW_ET);

                String tmpNameStr = NameET.getText().toString();
                String tmpPSWStr = PswET.getText().toString();
                if(tmpNameStr.isEmpty() || tmpPSWStr.isEmpty()){
                    Toast.makeText(getApplicationContext(), "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
                    CloseLoading();
                }
                else{
                    // LoginResponseHandler is an inner class of HttpHelper, so it is created
                    // through the mHH instance.
                    mHH.Login(tmpNameStr,tmpPSWStr,mHH.new LoginResponseHandler() {
                        @Override
                        public void onSuccess(final LoginInfo li) {
                            // Toast and findViewById in LoginSuccess and LoginFail must run on the
                            // main thread, whatever thread HttpHelper reports on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CloseLoading();
                                    LoginSuccess(li);
                                }
                            });
                        }
                        @Override
                        public void OnFailure(final int errCode,final String ErrMSG){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CloseLoading();
                                    LoginFail(errCode,ErrMSG);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void LoginSuccess(LoginInfo li) {
        //登录成功
        MyGlobal.getInstance().AccountLogined(li);
        String tmpStr = getString(R.string.str_login_loginsuccess);
        Toast.makeText(getApplicationContext(), tmpStr, Toast.LENGTH_SHORT).show();
        CheckBox AutoCB = findViewById(R.id.Login_Auto_CB);
        // AutoTag is written on every success, so unchecking the box turns auto-login off next
        // time. Mobile and PSW are only written when it is checked; otherwise earlier values stay
        // stored, and MainActivity passes them to AutoLoginHelper.InitPar together with AutoTag
        // false.
        SharedPrefsUtil.putValue(LoginActivity.this, "AutoTag", AutoCB.isChecked());
        if(AutoCB.isChecked()){
            // The stored mobile comes from the server's li.account.mobile, while the stored
            // password is the text typed into the field.
            SharedPrefsUtil.putValue(LoginActivity.this, "Mobile", li.account.mobile);
            SharedPrefsUtil.putValue(LoginActivity.this, "PSW", ((EditText) findViewById(R.id.Login_PSW_ET)).getText().toString());
        }
        // Finishing returns to the previous screen. When that screen is MainActivity, its onStart
        // then reloads the freshly saved auto-login values.
        this.finish();
    }

    private void LoginFail(int errCode, String ErrMSG){
        //登录失败
        MyGlobal.getInstance().AccountExit();
        Toast.makeText(getApplicationContext(), ErrMSG, Toast.LENGTH_SHORT).show();
    }
}
