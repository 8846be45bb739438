/*
 * Shows the signed-in member's account balance. onCreate asks the server for it, and the callback
 * writes the formatted amount into mBalanceTV or shows a toast. Every path that finishes, even
 * failure or a bad reply, shows a balance, using 0 when no value could be read.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAccountActivity extends Activity {

    private HttpHelper mHH = HttpHelper.getInstance();

    private TextView mBalanceTV = null;
    private ImageView mAccountIV = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int tmpMemberID = MyGlobal.getInstance().GetMemberID();
        mHH.GetAccountMoney(tmpMemberID, mHH.new DataArrCallBackHandler() {
            @Override
            public void onSuccess(JSONArray Arr) {
                // The balance stays 0 when the array is null or empty, or when reading "advance"
                // fails.
                float tmpBalance = 0;
                if (Arr == null || Arr.length() == 0){
                    Toast.makeText(MyAccountActivity.this, R.string.str_errorformatdata, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Only the first object's "advance" field is used; any further entries are
                        // ignored.
                        tmpBalance = (float) Arr.getJSONObject(0).getDouble("advance");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mBalanceTV.setText(MyGlobal.PriceFormaterWithOutTag(tmpBalance));
            }

            @Override
            public void OnFailure(int i, String ErrMSG) {
                float tmpBalance = 0;
                mBalanceTV.setText(MyGlobal.PriceFormaterWithOutTag(tmpBalance));
                Toast.makeText(MyAccountActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
            }
        });

        mBalanceTV = findViewById(R.id.MAC_Balance_LB);
        mAccountIV = findViewById(R.id.imageView1);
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
}
