/*
 * Base activity that offers a show/close progress dialog which may be called from any thread. The
 * volatile tag records whether a dialog is meant to be showing. Both methods post the actual
 * dialog work to the UI thread.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.app.ProgressDialog;

public class HasProgressDlgActivity extends Activity{
    private volatile boolean tag = false;
    private ProgressDialog progressDialog = null;

    public void ShowLoading(){
        // The tag check stops repeated ShowLoading calls from stacking several dialogs while one
        // is already up.
        if(!tag){
            tag = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The two true arguments make the dialog indeterminate and cancelable.
                    progressDialog = ProgressDialog.show(HasProgressDlgActivity.this, getString(R.string.str_loading), getString(R.string.str_waiting),true, true);
                }
            });
        }
    }
    public void CloseLoading(){
        if(tag){
            tag = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }
}
