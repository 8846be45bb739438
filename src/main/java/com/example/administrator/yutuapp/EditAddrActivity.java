package com.example.administrator.yutuapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Address;

import org.json.JSONObject;

public class EditAddrActivity extends AreaSelectorActivity {
    private HttpHelper mHH = HttpHelper.getInstance();
    /**
     * A value of 0 means edit mode; any other value means add mode.
     */
    private int mType = 0;
    private TextView mNameET = null;
    private TextView mMobileET = null;
    private TextView mPostCodeET = null;
    private TextView mAreaET = null;
    private TextView mDetailET = null;
    /**
     * Set only in edit mode. It stays 0 when adding, and AddAddress does not receive it.
     */
    private int mAddrID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editaddr);

        View sel = findViewById(R.id.EA_AddressSel_TR);
        EditText et = findViewById(R.id.EA_Area_ET);
        // Hands the selector row and the area field to the inherited selector; the save step later
        // reads that same field as mAreaET.
        initAreaSelector(sel, et);

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                finish();
            }
        });

        mNameET = findViewById(R.id.EA_Name_ET);
        mMobileET = findViewById(R.id.EA_Mobile_ET);
        mPostCodeET = findViewById(R.id.EA_PostCode_ET);
        mAreaET = findViewById(R.id.EA_Area_ET);
        mDetailET = findViewById(R.id.EA_Detail_ET);

        Button tmpBtn = findViewById(R.id.EA_Save_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
                                      public void onClick(View v) {
                                          int Member_id = MyGlobal.getInstance().GetMemberID();
                                          String Name = mNameET.getText().toString();
                                          String Mobile = mMobileET.getText().toString();
                                          String ZIP = mPostCodeET.getText().toString();
                                          String Area = mAreaET.getText().toString();
                                          // Converts the space-separated area into the colon form
                                          // sent to the server, so "A B C" becomes
                                          // "mainland:A:B:C:". Each single space is replaced, so
                                          // two spaces in a row give an empty segment, as in "A
                                          // B" becoming "mainland:A::B:".
                                          Area = "mainland:" + Area.replace(' ', ':') + ":";
                                          String Detail = mDetailET.getText().toString();

                                          // mType is read at click time, so the value assigned
                                          // further down in onCreate is the one used here.
                                          if (mType == 0) {
                                              // Fields are sent exactly as typed; an empty field
                                              // goes out as an empty string.
                                              mHH.EditAddress(Member_id, mAddrID, Name, Mobile, ZIP, Area, Detail, mHH.new CallBackHandler() {
                                                  @Override
                                                  public void onSuccess(JSONObject Obj) {
                                                      Toast.makeText(getApplicationContext(), "修改地址成功", Toast.LENGTH_SHORT).show();
                                                      finish();
                                                  }

                                                  @Override
                                                  public void OnFailure(int i, String ErrMSG) {
                                                      Toast.makeText(getApplicationContext(), ErrMSG, Toast.LENGTH_SHORT).show();
                                                  }
                                              });
                                          } else {
                                              mHH.AddAddress(Member_id, Name, Mobile, ZIP, Area, Detail, mHH.new CallBackHandler() {
                                                  @Override
                                                  public void onSuccess(JSONObject Obj) {
                                                      Toast.makeText(getApplicationContext(), "增加地址成功", Toast.LENGTH_SHORT).show();
                                                      finish();
                                                  }

                                                  @Override
                                                  public void OnFailure(int i, String ErrMSG) {
                                                      Toast.makeText(getApplicationContext(), ErrMSG, Toast.LENGTH_SHORT).show();
                                                  }
                                              });
                                          }
                                      }
                                  }

        );

        // Extras must be present. Without them, bundle is null and getInt throws.
        Bundle bundle = getIntent().getExtras();
        mType = bundle.getInt("Type");

        TextView tmpTV = findViewById(R.id.EA_Title_TV);

        if (mType == 0) {
            // Edit mode requires a Base_Address under "Addr", and its AddrID is kept for the
            // EditAddress call.
            Base_Address tmpBA = (Base_Address) bundle.getSerializable("Addr");
            mAddrID = tmpBA.AddrID;
            mNameET.setText(tmpBA.Name);
            mMobileET.setText(tmpBA.Phone);
            mPostCodeET.setText(tmpBA.PostCode);
            mAreaET.setText(tmpBA.Area);
            mDetailET.setText(tmpBA.Detail);
            tmpTV.setText(R.string.str_editaddr_title);
        } else {
            // The default area uses the same space-separated form that the save step splits on.
            mAreaET.setText("北京 北京市 西城区");
            tmpTV.setText(R.string.str_editaddr_title1);
        }
    }


    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
