/*
 * Fetches the update JSON asynchronously with AsyncHttpClient and compares its versionCode with
 * the installed package's versionCode. Only when the server's code is larger does it build a
 * dialog with versionName and description. Accepting opens the url through an ACTION_VIEW intent,
 * so another app handles the download; declining just dismisses. The Context passed in is used to
 * show the dialog, so it has to be one that can show windows, such as an Activity.
 */
package com.example.administrator.yutuapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Asks the server for the newest version and offers it in a dialog when it is newer than the
 * installed one. The answer is {versionCode, versionName, url, description}.
 */
public class UpdateManager {
    private Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkUpdateIII(String url) {
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject tmpObj = new JSONObject(new String(bytes, "UTF-8"));
                    // Strictly greater: an equal code shows nothing. E.g. server 2 against
                    // installed 1 shows the dialog.
                    if (tmpObj.getInt("versionCode") > getVersionCode()) {
                        ShowUpdateDialog(tmpObj.getString("versionName"), tmpObj.getString("description"), tmpObj.getString("url"));
                    }
                } catch (Exception ex) {
                    // Missing fields, bad JSON or an unknown package all end here and are only
                    // logged, so a broken reply never shows a dialog.
                    Log.e("UpdateManager", "" + ex.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network or HTTP error is logged and otherwise ignored.
                Log.e("UpdateManager", "" + throwable.getMessage());
            }
        });
    }

    private int getVersionCode() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
    }

    private void ShowUpdateDialog(String versionName, String description, final String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The title is the resource text, a space and the version name, e.g. "<title> 2.0".
        builder.setTitle(mContext.getString(R.string.str_update_title) + " " + versionName);
        builder.setMessage(description);
        builder.setPositiveButton(R.string.str_update_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The download URL is handed as is to whatever app handles it.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            }
        });
        builder.setNegativeButton(R.string.str_update_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
