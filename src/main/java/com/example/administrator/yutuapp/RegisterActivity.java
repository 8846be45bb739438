/*
 * Runs the first sign-up step. The user enters a phone number and a 4-character picture code, asks
 * for an SMS code, types it, and moves on to RegisterForPSWActivity. Text watchers on the phone
 * and picture-code fields check input locally and then ask HttpHelper to validate it on the
 * server. They record the answers in MobileChecked and VCodeChecked, and
 * RefreshGetMSGCodeBtnEnable combines the two. The picture-code image loads in onStart and again
 * on each tap, retrying after failures. Next validates the SMS code on the server before passing
 * an RE_RegisteInfo_VM forward, and a RESULT_OK reply closes this screen as well.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.RE_RegisteInfo_VM;

import org.json.JSONObject;

public class RegisterActivity extends Activity {
    /**
     * Shared HttpHelper instance; every request here reports back through one of its inner
     * callback handlers.
     */
    private HttpHelper mHH = HttpHelper.getInstance();
    /*---注册相关控件---*/
    private EditText mVCodeEditer = null;
    private ImageButton mVCodeIBtn = null;
    private Button mGetMSGCodeBtn = null;
    private EditText mMobileEditor = null;
    private EditText mMSGCodeEditor = null;
    private Button mNextBtn = null;//下一步
    /*---用来获取MessageCode的状态记录---*/
    private boolean FirstRefreshVCode = true;//用来启动的时候记录刷新
    /**
     * Set only when the server accepts the number still in the field; every edit clears it first.
     */
    private boolean MobileChecked = false;//手机号码格式校验通过
    /**
     * Set once the server accepts the picture code and never cleared, because the field and image
     * button are locked at that moment.
     */
    private boolean VCodeChecked = false;//验证码格式校验通过
    /**
     * Consecutive failed image loads; a successful load resets it to zero.
     */
    private int GetVCodeCount = 0;//获取验证码多次失败数
    /**
     * True while an image request chain is running, so a tap cannot start a second chain in
     * parallel.
     */
    private boolean RefreshingVCodeTag = false;//刷新验证码中
    //跳转标记
    private static int NEXT_REQUESTCODE = 1;
    /**
     * Bundle key that RegisterForPSWActivity uses to read the view model back.
     */
    public static String RegisterVM = "RegisterVM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn); //返回
        backBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下一步
        mNextBtn = findViewById(R.id.RE_Next_Btn);
        // This listener reads mMobileEditor, mMSGCodeEditor and mVCodeEditer only at click time,
        // by which point onCreate has assigned them below.
        mNextBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local checks are length-only: 11 characters for the phone and 6 for the SMS
                // code; the server decides whether the code is right.
                if(mMobileEditor.getText().length() != 11){
                    Toast.makeText(RegisterActivity.this,R.string.str_register_mobile_f,Toast.LENGTH_SHORT).show();
                    mMobileEditor.requestFocus();
                    return;
                }
                if(mMSGCodeEditor.getText().length() != 6){
                    Toast.makeText(RegisterActivity.this,R.string.str_register_msgcodeValidate_f,Toast.LENGTH_SHORT).show();
                    mMSGCodeEditor.requestFocus();
                    return;
                }
                final RE_RegisteInfo_VM tmpVM = new RE_RegisteInfo_VM();
                CheckBox tmpCB = findViewById(R.id.RE_Agree_CB);
                tmpVM.AgreeTag = tmpCB.isChecked();
                if(!tmpVM.IsAgreeChecked()){
                    Toast.makeText(RegisterActivity.this,R.string.str_register_agreement_f,Toast.LENGTH_SHORT).show();
                    tmpCB.requestFocus();
                    return;
                }

                tmpVM.Phone = mMobileEditor.getText().toString();
                tmpVM.Code = mMSGCodeEditor.getText().toString();
                tmpVM.VCode = mVCodeEditer.getText().toString();
                // Tells RegisterForPSWActivity to call Registe rather than ForgetPSW and to show
                // the registration titles.
                tmpVM.IsRegisterProgress = true;
                // The next screen opens only after the server accepts this phone and SMS code
                // pair; on failure the server message is shown and focus returns to the code
                // field.
                mHH.ValidateMSGCode(tmpVM.Phone,tmpVM.Code,mHH.new CallBackHandler() {
                    @Override
                    public void onSuccess(JSONObject Obj) {
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, RegisterForPSWActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable(RegisterVM, tmpVM);
                        intent.putExtras(mBundle);
                        // Started for a result so that a successful registration on the next
                        // screen also finishes this one.
                        startActivityForResult(intent, NEXT_REQUESTCODE);
                    }

                    @Override
                    public void OnFailure(int errCode, String ErrMSG) {
                        Toast.makeText(RegisterActivity.this,ErrMSG,Toast.LENGTH_SHORT).show();
                        mMSGCodeEditor.requestFocus();
                    }
                });

            }
        });
        //验证码重复输入事件
        mVCodeEditer = findViewById(R.id.RE_Code_TB);
        mVCodeEditer.addTextChangedListener(new VCodeEditChangedListener());
        //手机号码重复事件
        mMobileEditor = findViewById(R.id.RE_Mobile_TB);
        mMobileEditor.addTextChangedListener(new MobileEditChangedListener());
        //验证码输入
        mMSGCodeEditor = findViewById(R.id.RE_MessageCode_TB);
        //获取验证码输入
        mGetMSGCodeBtn = findViewById(R.id.RE_MessageCode_BTN);
        mGetMSGCodeBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = mMobileEditor.getText().toString();
                // MyGlobal.isMobileNO decides the format; "signup" is sent as the purpose of the
                // SMS request.
                if(MyGlobal.isMobileNO(mobile)){
                    mHH.GetMSGCode(mobile, "signup", mHH.new CallBackHandler() {
                        @Override
                        public void onSuccess(JSONObject Obj) {
                            Toast.makeText(RegisterActivity.this,R.string.str_register_msgcode_s,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnFailure(int errCode, String ErrMSG) {
                            Toast.makeText(RegisterActivity.this,R.string.str_register_msgcode_f,Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    Toast.makeText(RegisterActivity.this,R.string.str_register_mobile_f,Toast.LENGTH_SHORT).show();
                    mMobileEditor.requestFocus();
                }

            }
        });
        //刷新验证码图像
        mVCodeIBtn = findViewById(R.id.RE_Code_IMGB);
        mVCodeIBtn.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running load only show a message, so only one retry chain exists
                // at a time.
                if(!RefreshingVCodeTag){
                    RefreshCodeImg();
                }else{
                    Toast.makeText(RegisterActivity.this.getApplicationContext(), R.string.str_register_refreshingvcode, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onStart(){
        super.onStart();
        // The flag is cleared before the load, so later onStart calls skip it even if this load
        // fails.
        if(FirstRefreshVCode){
            FirstRefreshVCode = false;
            RefreshCodeImg();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only a RESULT_OK from the password screen closes this one; backing out of it leaves this
        // screen open for another try.
        if(requestCode == NEXT_REQUESTCODE && resultCode == RESULT_OK)
            finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void RefreshGetMSGCodeBtnEnable(){
        // The SMS button needs both checks; each change to either flag calls this.
        mGetMSGCodeBtn.setEnabled(MobileChecked && VCodeChecked);
    }

    /**
     * Sets the busy flag and requests a new image. On success it shows the bitmap and clears the
     * flag and counter. On failure it counts and calls itself again until the count passes 3:
     * failures 1, 2 and 3 retry and the 4th stops, so there are 4 requests in all. Because a stop
     * does not reset the counter, a later tap that fails again (count 5) stops at once; only a
     * success resets it.
     */
    private void RefreshCodeImg(){
        //从服务器获取验证码图片
        RefreshingVCodeTag = true;
        mHH.GetVCode(mHH.new IMGResponseHandler() {
            @Override
            public void onSuccess(byte[] stream) {
                Bitmap tmpBMP = MyGlobal.Bytes2Bimap(stream);
                mVCodeIBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mVCodeIBtn.setImageBitmap(tmpBMP);
                RefreshingVCodeTag = false;
                GetVCodeCount = 0;
            }

            @Override
            public void OnFailure(int errCode, String ErrMSG) {
                // The toasts, the counter and the retry are run on the main thread.
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tmpStr = getString(R.string.str_register_getvcodeerr);
                        Toast.makeText(RegisterActivity.this.getApplicationContext(), tmpStr + ErrMSG, Toast.LENGTH_SHORT).show();
                        ++GetVCodeCount;//失败次数+1
                        if(GetVCodeCount > 3){
                            RefreshingVCodeTag = false;
                            Toast.makeText(RegisterActivity.this.getApplicationContext(), tmpStr+"多次失败停止加载", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            //再次尝试获取验证码
                            RefreshCodeImg();
                        }
                    }
                });
            }
        });
    }

    /**
     * Watches the phone field: it trims input past 11 characters, clears MobileChecked on every
     * change and, at exactly 11 digits, asks the server to validate the number.
     */
    class MobileEditChangedListener implements TextWatcher {

        /**
         * 记录光标的位置
         */
        private int editStart;
        private int editEnd;
        private CharSequence temp;// 监听前的文本
        private final int charMaxNum = 11;

        MobileEditChangedListener() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
            // Keeps the text before the change for the length test in afterTextChanged.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mMobileEditor.getSelectionStart();
            editEnd = mMobileEditor.getSelectionEnd();
            //11位判断
            if (temp.length() > charMaxNum) {
                Toast.makeText(RegisterActivity.this.getApplicationContext(),
                        R.string.str_register_11num,
                        Toast.LENGTH_LONG).show();
                //完成原有输入的删除
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mMobileEditor.setText(s);
                mMobileEditor.setSelection(tempSelection);//恢复光标位置
            }

            String tmpStr = s.toString();
            // Clearing the flag and disabling the SMS button first means no earlier approval
            // survives an edit.
            MobileChecked = false;
            RefreshGetMSGCodeBtnEnable();
            // Non-digit text only shows a message; an all-digit 11-character number is sent to the
            // server.
            if(!MyGlobal.isDigit(tmpStr)){
                Toast.makeText(RegisterActivity.this.getApplicationContext(), R.string.str_register_mobile_f, Toast.LENGTH_LONG).show();
            }else if(s.length() == charMaxNum) {
                //输入正确，开始进行校验(新用户，服务器端通过)
                mHH.ValidateMobile(tmpStr, mHH.new CallBackHandler() {
                    @Override
                    public void onSuccess(JSONObject Obj) {
                        // A late answer for a number since edited confirms nothing.
                        MobileChecked = tmpStr.equals(mMobileEditor.getText().toString());
                        RefreshGetMSGCodeBtnEnable();
                    }

                    @Override
                    public void OnFailure(int errCode, String ErrMSG) {
                        Toast.makeText(RegisterActivity.this.getApplicationContext(), ErrMSG, Toast.LENGTH_LONG).show();
                    }
                });

            }
        }
    }

    /**
     * Works like the phone watcher with a 4-character limit; each time the text is exactly 4
     * characters it asks the server to validate the picture code.
     */
    class VCodeEditChangedListener implements TextWatcher {

        /**
         * 记录光标的位置
         */
        private int editStart;
        private int editEnd;
        private CharSequence temp;// 监听前的文本
        private final int charMaxNum = 4;

        VCodeEditChangedListener() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mVCodeEditer.getSelectionStart();
            editEnd = mVCodeEditer.getSelectionEnd();
            //4位判断
            if (temp.length() > charMaxNum) {
                Toast.makeText(RegisterActivity.this.getApplicationContext(),
                        R.string.str_register_4num, Toast.LENGTH_LONG).show();
                //完成原有输入的删除
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mVCodeEditer.setText(s);
                mVCodeEditer.setSelection(tempSelection);//恢复光标位置
            }
            //4位输入正确，开始进行校验
            if (s.length() == charMaxNum){
                String tmpStr = s.toString();
                mHH.ValidateVCode(tmpStr, mHH.new CallBackHandler() {
                    @Override
                    public void onSuccess(JSONObject Obj) {
                        // Disabling the image button and removing the key listener freezes the
                        // accepted code, so VCodeChecked stays true and the text read at Next
                        // matches what the server checked.
                        mVCodeIBtn.setEnabled(false);
                        mVCodeEditer.setKeyListener(null);
                        VCodeChecked = true;
                        RefreshGetMSGCodeBtnEnable();
                    }

                    @Override
                    public void OnFailure(int errCode, String ErrMSG) {
                        // On failure the field stays editable, so the user can retype or tap the
                        // image for a new code.
                        final String ErrStr = getString(R.string.str_register_errvcode);
                        Toast.makeText(RegisterActivity.this.getApplicationContext(),ErrStr, Toast.LENGTH_LONG).show();
                    }
                });

            }
        }
    }

}
