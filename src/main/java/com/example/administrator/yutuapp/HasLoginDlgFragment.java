/*
 * Switches this fragment between a login panel and the content behind it, based on the global
 * login state. Buttons on the panel open the login and register screens. An exit button ends the
 * whole process after the user confirms. onViewCreated caches the two views that ShowLogin and
 * HideLogin toggle, so it must run before onStart uses them. onStart reads MyGlobal.HasLogined().
 * If the user is not logged in, it registers a completion callback on the shared AutoLoginHelper
 * singleton, which updates the panel once the pending auto-login finishes.
 */
package com.example.administrator.yutuapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

public class HasLoginDlgFragment extends Fragment {
    private boolean tag = false;
    private ProgressDialog progressDialog = null;
    private View mLloginView = null;
    private View mOtherView = null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        //离开MY YUTU时Exit按钮
        ImageButton tmpIB = view.findViewById(R.id.Global_Exit_Btn);
        // The positive slot carries str_cancel and only dismisses the dialog. The neutral slot
        // carries str_ok and ends the process with System.exit(0), so no further lifecycle
        // callbacks of this fragment run.
        tmpIB.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.str_ensureclose);
                builder.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                builder.show();
            }
        });


        //登录按钮
        Button tmpBtn = view.findViewById(R.id.WD_Login_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent tmpInt = new Intent(getContext(),LoginActivity.class);
                startActivity(tmpInt);
            }
        });

        //注册按钮
        Button tmpBtn1 = view.findViewById(R.id.WD_Regist_Btn);
        tmpBtn1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent tmpInt = new Intent(getContext(),RegisterActivity.class);
                startActivity(tmpInt);
            }
        });
        mLloginView = view.findViewById(R.id.Login_Part);
        // The other content is taken as child 0 of the login panel's parent. The layout must
        // therefore keep that content first and Login_Part at a later index; otherwise both fields
        // would refer to the same view.
        mOtherView = ((ViewGroup)mLloginView.getParent()).getChildAt(0);
    }

    @Override
    public void onStart(){
        super.onStart();
        if(!MyGlobal.getInstance().HasLogined())
        {
            ShowLogin();
            AutoLoginHelper tmpALH = AutoLoginHelper.getInstance();
            // The callback reads the login state again instead of assuming success, so a finished
            // but failed auto-login leaves the login panel shown.
            tmpALH.SetCompleteHandler(tmpALH.new CompleteHandler() {
                @Override
                public void onComplete() {
                    CloseLoading();
                    if(MyGlobal.getInstance().HasLogined()){
                        HideLogin();
                    }
                    else{
                        ShowLogin();
                    }
                }
            });
            // The indicator is only requested while auto-login is still pending; the callback
            // above asks for it to be closed when the attempt completes.
            if(tmpALH.IsWaitting()){
                ShowLoading();
            }
        }
        else{
            HideLogin();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's layout space, so the visible view does
     * not shift when the two are swapped.
     */
    public void ShowLogin(){
        mLloginView.setVisibility(View.VISIBLE);
        mOtherView.setVisibility(View.INVISIBLE);
    }

    public void HideLogin(){
        mLloginView.setVisibility(View.INVISIBLE);
        mOtherView.setVisibility(View.VISIBLE);
    }

    public void ShowLoading(){
        if(!tag){
        }
    }
    public void CloseLoading(){
        if(tag){

        }
    }
}
