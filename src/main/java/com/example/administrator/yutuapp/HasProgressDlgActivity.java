package com.example.administrator.yutuapp;

import android.app.Activity;
import android.app.ProgressDialog;

public class HasProgressDlgActivity extends Activity{
    private boolean tag = false;
    private ProgressDialog progressDialog = null;

    public void ShowLoading(){
        if(!tag){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(HasProgressDlgActivity.this, getString(R.string.str_loading), getString(R.string.str_waiting),true, true);
                    tag = true;
                }
            });
        }
    }
    public void CloseLoading(){
        if(tag){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                        tag = false;
                    }
                }
            });
        }
    }
}
