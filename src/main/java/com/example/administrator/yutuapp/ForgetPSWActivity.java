/*
 * Runs the first step of password recovery: the user enters a mobile number, the server confirms
 * the number is already registered, an SMS code is requested for it, and the code is checked
 * before moving on. The shared flag HasRegistedChecked links these steps. Every edit of the number
 * clears it, and only a failed ValidateMobile answer for the number still in the box sets it. The
 * SMS and Next buttons both refuse to act while it is false. Once the code checks out, the phone
 * and code go to RegisterForPSWActivity, and a RESULT_OK from there closes this screen too.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.RE_RegisteInfo_VM;

import org.json.JSONObject;

//忘记密码
public class ForgetPSWActivity extends Activity
{
    public static String ForgetPSWVM="ForgetPSWVM";
    /**
     * Request code for RegisterForPSWActivity; onActivityResult matches it to know the password
     * step has returned.
     */
    private final int NEXT_REQUESTCODE=1;
    private HttpHelper mHH=HttpHelper.getInstance();
    private EditText mMobileEditor=null;//手机号控件
    private Button mGetMSGCodeBtn= null;
    private EditText mMSGCodeEditor=null;
    /**
     * True only while the server has confirmed that the number now in mMobileEditor is registered;
     * it gates both the SMS button and the Next button.
     */
    private boolean HasRegistedChecked=false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpsw);
        ImageButton backBtn=findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The click handlers below read mMobileEditor and mMSGCodeEditor only when clicked, and by
        // then the last lines of onCreate have assigned them.
        Button tmpBtn= findViewById(R.id.FR_Next_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {//下一步
            @Override
            public void onClick(View v)
            {
                if(!HasRegistedChecked)//如果没有验证过手机是否已经被注册，那么验证手机号
                {
                    Toast.makeText(getApplicationContext(), R.string.str_forgetpsw_mobile_f,Toast.LENGTH_LONG).show();
                    return;
                }
                final RE_RegisteInfo_VM tmpVM=new RE_RegisteInfo_VM();
                tmpVM.Phone=mMobileEditor.getText().toString();
                tmpVM.Code=mMSGCodeEditor.getText().toString();
                tmpVM.IsRegisterProgress=false;
                // The server checks the code against the phone. Only onSuccess advances, so a
                // wrong code keeps the user here with focus back on the code box.
                mHH.ValidateMSGCodeForForgetPSW(tmpVM.Phone,tmpVM.Code,mHH.new CallBackHandler()
                {
                    @Override
                    public void onSuccess(JSONObject Obj)
                    {
                        //跳转到设置密码画面
                        Intent intent=new Intent();
                        intent.setClass(ForgetPSWActivity.this, RegisterForPSWActivity.class);
                        Bundle mBundle = new Bundle();
                        // The view model is stored under RegisterActivity.RegisterVM rather than
                        // under this class's own key.
                        mBundle.putSerializable(RegisterActivity.RegisterVM, tmpVM);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, NEXT_REQUESTCODE);
                    }

                    @Override
                    public void OnFailure(int errCode, String ErrMSG)
                    {
                        Toast.makeText(ForgetPSWActivity.this,ErrMSG,Toast.LENGTH_SHORT).show();
                        mMSGCodeEditor.requestFocus();
                    }
                });
            }
        });
        mGetMSGCodeBtn= findViewById(R.id.FR_MessageCode_BTN);
        mGetMSGCodeBtn.setOnClickListener(new View.OnClickListener()//获取短信验证码
        {
            @Override
            public void onClick(View v)
            {
                String mobile=mMobileEditor.getText().toString();
                // Three cases. A confirmed number that passes isMobileNO gets a code requested. An
                // unconfirmed number gets the not-registered prompt. A confirmed number that fails
                // isMobileNO gets the format prompt.
                if(MyGlobal.isMobileNO(mobile)&&HasRegistedChecked)
                    mHH.GetMSGCode(mobile,"activation",mHH.new CallBackHandler() {
                        @Override
                        public void onSuccess(JSONObject Obj)
                        {
                            Toast.makeText(ForgetPSWActivity.this,R.string.str_register_msgcode_s,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnFailure(int errCode, String ErrMSG) {
                            Toast.makeText(ForgetPSWActivity.this,ErrMSG, Toast.LENGTH_SHORT).show();
                        }
                    });
                else if(!HasRegistedChecked)
                {
                    Toast.makeText(ForgetPSWActivity.this,R.string.str_forgetpsw_mobile_f,Toast.LENGTH_SHORT ).show();
                    mMobileEditor.requestFocus();
                }
                else
                {
                    Toast.makeText(ForgetPSWActivity.this,R.string.str_register_mobile_f,Toast.LENGTH_SHORT ).show();
                    mMobileEditor.requestFocus();
                }
            }
        });
        mMobileEditor= findViewById(R.id.FR_Phone_TB);
        mMobileEditor.addTextChangedListener(new MobileEditChangedListener());//验证手机号输入
        mMSGCodeEditor=findViewById(R.id.FR_Code_TB);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from the password screen closes this screen as well, so the user is not
        // returned to the recovery form.
        if (requestCode == NEXT_REQUESTCODE && resultCode == RESULT_OK)//下一步返回
        {
            finish();
        }
    }

    //友盟统计数据
    @Override
    public void onResume()
    {
        super.onResume();
        // Umeng session tracking expects onResume and onPause to be reported in pairs, so each of
        // these lifecycle calls is passed on to MobclickAgent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void RefreshGetMSGCodeBtnEnable()
    {
        // The SMS button's enabled state mirrors HasRegistedChecked, so the button stays off from
        // every edit until a registered number is confirmed.
        mGetMSGCodeBtn.setEnabled(HasRegistedChecked);
    }

    //监听文本改变事件
    class MobileEditChangedListener implements TextWatcher
    {
        /**
         * Holds the text passed to beforeTextChanged; afterTextChanged checks its length.
         */
        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置
        /**
         * Length at which the entry counts as complete and is sent to the server for checking.
         */
        private final int  charMaxNum = 11;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void afterTextChanged(Editable s) {
            editStart = mMobileEditor.getSelectionStart();
            editEnd = mMobileEditor.getSelectionEnd();
            //监听文本个数
            if (temp.length() > charMaxNum)
            {
                // When the text is over 11 characters, the character before the cursor is removed
                // and the cursor is put back. setText then runs this watcher again with the
                // shortened text.
                Toast.makeText(getApplicationContext(), R.string.str_register_11num, Toast.LENGTH_LONG).show();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mMobileEditor.setText(s);
                mMobileEditor.setSelection(tempSelection);
            }
            String tmpStr=s.toString();
            // Any edit cancels an earlier confirmation, so the flag is cleared and the SMS button
            // disabled before a new check starts.
            HasRegistedChecked=false;
            RefreshGetMSGCodeBtnEnable();
            // Only an all-digit entry of exactly 11 characters goes to the server. For example,
            // ten digits raise no prompt and send no request, so the buttons stay blocked until
            // the eleventh digit is typed.
            if(!MyGlobal.isDigit(tmpStr))
            {
                Toast.makeText(getApplicationContext(), R.string.str_register_mobile_f, Toast.LENGTH_LONG).show();
            }
            else if(s.length()==charMaxNum)
            {
                mHH.ValidateMobile(tmpStr,mHH.new CallBackHandler() {

                    //手机没有注册过
                    @Override
                    public void onSuccess(JSONObject Obj)
                    {
                        // The number is not registered, so there is no password to recover, and
                        // the flag stays false.
                        Toast.makeText(getApplicationContext(), R.string.str_forgetpsw_mobile_f,Toast.LENGTH_LONG).show();
                    }

                    //手机已经被注册
                    @Override
                    public void OnFailure(int errCode, String ErrMSG)
                    {
                        // Failure means the number is taken, which is the case this screen needs;
                        // a late answer for a number since edited confirms nothing.
                        HasRegistedChecked=tmpStr.equals(mMobileEditor.getText().toString());
                        RefreshGetMSGCodeBtnEnable();
                    }
                });
            }
        }
    };


}
