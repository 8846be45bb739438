/*
 * Second step shared by registration and password recovery. It reads the RE_RegisteInfo_VM passed
 * under RegisterActivity.RegisterVM, collects the password twice and submits it.
 * IsRegisterProgress chooses the title, the button text and the request: Registe, which logs the
 * account in on success, or ForgetPSW. Both success paths call SetResultOKAndFinish, which tells
 * the calling screen to close as well.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.model.LoginInfo;
import com.umeng.analytics.MobclickAgent;
import com.dorreria.RE_RegisteInfo_VM;

import org.json.JSONObject;

public class RegisterForPSWActivity extends Activity {
    private HttpHelper mHH = HttpHelper.getInstance();
    private RE_RegisteInfo_VM mVM = null;
    private EditText mPSWET = null;//密码
    private EditText mEnsurePSWET = null;//确认密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerforpsw);

        Bundle bundle = getIntent().getExtras();
        // Precondition: the activity must be started with extras that hold the view model; if
        // there are none, bundle is null and this line throws.
        mVM = (RE_RegisteInfo_VM)bundle.getSerializable(RegisterActivity.RegisterVM);
        // Clears both passwords so that only values typed on this screen are ever sent.
        mVM.PSW = "";
        mVM.EnsurePSW = "";

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn); //返回
        backBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button tmpBtn = findViewById(R.id.RE_Regist_Btn); //注册提交
        tmpBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVM.PSW = mPSWET.getText().toString();
                mVM.EnsurePSW = mEnsurePSWET.getText().toString();
                // Empty fields are rejected first, then IsSamePSW compares the two entries; the
                // 6-character length rule only produces a focus-loss message.
                if(mVM.PSW.isEmpty() || mVM.EnsurePSW.isEmpty()){
                    Toast.makeText(RegisterForPSWActivity.this,R.string.str_register_errempty,Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!mVM.IsSamePSW()){
                    Toast.makeText(RegisterForPSWActivity.this,R.string.str_register_samepsw_f,Toast.LENGTH_SHORT).show();
                    return;
                }

                if(mVM.IsRegisterProgress){
                    // Registration sends the phone, both passwords and the picture code (VCode)
                    // carried over from the first step.
                    mHH.Registe(mVM.Phone, mVM.PSW, mVM.EnsurePSW, mVM.VCode, mHH.new LoginResponseHandler() {
                        // The login is stored before finishing, so the account is current when the
                        // screens close.
                        @Override
                        public void onSuccess(LoginInfo li) {
                            //保存用户信息
                            LoginSuccess(li);
                            //完成原有页面，防止回退
                            SetResultOKAndFinish();
                        }

                        @Override
                        public void OnFailure(int errCode, String ErrMSG) {
                            Toast.makeText(RegisterForPSWActivity.this, "注册失败，" + ErrMSG,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else{//重新设置密码
                    // Reset path for a forgotten password; only the phone and the two passwords
                    // are sent.
                    mHH.ForgetPSW(mVM.Phone, mVM.PSW, mVM.EnsurePSW, mHH.new CallBackHandler() {
                        @Override
                        public void onSuccess(JSONObject Obj) {
                            Toast.makeText(RegisterForPSWActivity.this, "修改密码成功",
                                    Toast.LENGTH_SHORT).show();
                            SetResultOKAndFinish();
                        }

                        @Override
                        public void OnFailure(int errCode, String ErrMSG) {
                            Toast.makeText(RegisterForPSWActivity.this, "修改密码失败，" + ErrMSG,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // The submit listener above reads these fields only when clicked, after they have been
        // assigned here.
        mPSWET = findViewById(R.id.RE_PSW_TB);
        mPSWET.setOnFocusChangeListener(new PSWEditerOnFocusChanageListener());
        mEnsurePSWET = findViewById(R.id.RE_EnsurePSW_TB);
        mEnsurePSWET.setOnFocusChangeListener(new PSWEditerOnFocusChanageListener());

        TextView tmpET = findViewById(R.id.Register_Title_LB1);
        // The same flag that picks the request also picks the title and button labels.
        if(mVM.IsRegisterProgress){//注册标题
            tmpET.setText(R.string.str_register_title);
            tmpBtn.setText(R.string.str_register_regist);
        }else{//重设密码标题
            tmpET.setText(R.string.str_resetpsw_title);
            tmpBtn.setText(R.string.str_resetpsw_ok);
        }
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

    /**
     * MyGlobal.AccountLogined records the LoginInfo from registration as the logged-in account.
     */
    private void LoginSuccess(LoginInfo li){
        //保存用户信息
        MyGlobal.getInstance().AccountLogined(li);
        Toast.makeText(getApplicationContext(),R.string.str_login_loginsuccess, Toast.LENGTH_SHORT).show();
    }

    /**
     * RESULT_OK makes the calling RegisterActivity finish too, so Back does not return to step
     * one.
     */
    private void SetResultOKAndFinish(){
        setResult(RESULT_OK);
        finish();
    }

    /**
     * One instance per password field; it warns when a field loses focus with fewer than 6
     * characters and leaves the text as it is.
     */
    private class PSWEditerOnFocusChanageListener implements EditText.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus){
            EditText tmpET = (EditText)view;
            //失去焦点时检查密码长度
            if (!hasFocus && tmpET.getText().length() < 6) {
                Toast.makeText(RegisterForPSWActivity.this, R.string.str_register_pswlength_f,Toast.LENGTH_SHORT).show();
            }
        }
    }

}
