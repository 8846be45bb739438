/*
 * Shows the signed-in member's saved addresses as a list of cards, and lets the user add, edit,
 * delete or pick the default one. onStart always reloads the list from the server through
 * GetAddresses, which turns the JSON reply into Base_Address objects and hands them to
 * BuildAddrLSTView to rebuild the cards. Each card holds three buttons whose click handlers call
 * the server or open EditAddrActivity. mHasSetedDefBtn, mHasCheckedLD and mNotCheckedLD are shared
 * by every card, so picking a new default can swap the two icons without a reload.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddrActivity extends HasProgressDlgActivity {
    private HttpHelper mHH = HttpHelper.getInstance();
    /**
     * Holds the button that currently shows the checked icon, so a later successful default change
     * can switch it back to unchecked; it is set while building cards and again after each such
     * change.
     */
    private Button mHasSetedDefBtn = null;
    /**
     * One unchecked and one checked Drawable instance are shared by every default button, so their
     * bounds are set once in onCreate and not for each card.
     */
    private Drawable mNotCheckedLD = null;
    private Drawable mHasCheckedLD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manageaddr);

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // "Type" 0 selects the first title string and any other value selects the second; only the
        // title depends on it here.
        int tmpType = getIntent().getExtras().getInt("Type");
        TextView tmpTV = findViewById(R.id.MA_Title_TV);
        if (tmpType == 0) tmpTV.setText(R.string.str_manageaddr_title);
        else tmpTV.setText(R.string.str_manageaddr_title1);

        Button tmpBtn = findViewById(R.id.MA_AddAddress_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManageAddrActivity.this, EditAddrActivity.class);
                Bundle mBundle = new Bundle();
                // Type 1 asks EditAddrActivity for a new address, while the edit button below
                // passes Type 0 together with the existing address.
                mBundle.putSerializable("Type", 1);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });

        int DrawableWidth = getResources().getDimensionPixelOffset(R.dimen.sub_btn_icon_width);
        int DrawableHeight = getResources().getDimensionPixelOffset(R.dimen.sub_btn_icon_height);
        mNotCheckedLD = ContextCompat.getDrawable(this, R.mipmap.ic_addr_uncheck);
        mHasCheckedLD = ContextCompat.getDrawable(this, R.mipmap.ic_addr_checked);
        // setCompoundDrawables draws a Drawable only within its bounds, so without these calls the
        // shared check icons would not appear.
        mNotCheckedLD.setBounds(0, 0, DrawableWidth, DrawableHeight);
        mHasCheckedLD.setBounds(0, 0, DrawableWidth, DrawableHeight);
    }

    @Override
    protected void onStart(){
        super.onStart();

        // The reload runs in onStart rather than onCreate, so the list also refreshes when the
        // user comes back from EditAddrActivity after adding or editing.
        GetAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to Umeng analytics; the onResume and onPause
        // calls are meant to come in pairs.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void GetAddresses(){
        int tmpMemberID = MyGlobal.getInstance().GetMemberID();
        mHH.GetAddressList(tmpMemberID, mHH.new DataArrCallBackHandler() {
            @Override
            public void onSuccess(JSONArray Arr) {
                LinearLayout view = findViewById(R.id.MA_AddressLST_LL);
                // The old cards are cleared before parsing, so an empty or null reply leaves an
                // empty list on screen instead of stale addresses.
                view.removeAllViews();

                List<Base_Address> tmpBAArr = null;
                if (Arr != null){
                    int tmpArrCount = Arr.length();
                    if (tmpArrCount != 0){
                        tmpBAArr = new ArrayList<>(tmpArrCount);
                        for (int i = 0; i < tmpArrCount; i++){
                            Base_Address tmpBAddr = new Base_Address();

                            // If a field is missing, the JSONException skips the remaining fields
                            // of that entry; the partly filled object is still added below, so the
                            // list keeps one card for each array entry.
                            try {
                                JSONObject tmpObj = (JSONObject)Arr.get(i);
                                tmpBAddr.AddrID = tmpObj.getInt("addr_id");
                                tmpBAddr.Name = tmpObj.getString("name");
                                tmpBAddr.Phone = tmpObj.getString("mobile");
                                tmpBAddr.PostCode = tmpObj.getString("zip");
                                tmpBAddr.Area = tmpObj.getString("area");
                                // Strips the "mainland:" prefix and the last ':'-separated
                                // segment, if any, and turns remaining separators into spaces. For
                                // example, "mainland:Hebei/Shijiazhuang:130" has the prefix ending
                                // at index 9 and its last ':' at 27, which gives "Hebei
                                // Shijiazhuang".
                                String tmpStr = "mainland:";
                                int tmpSI = tmpBAddr.Area.indexOf(tmpStr);
                                if (tmpSI > -1){
                                    int tmpEI = tmpBAddr.Area.lastIndexOf(":");
                                    // When there is no ':' after the prefix, the prefix's own ':'
                                    // is the last one, so the cut runs to the end of the string.
                                    // For example, "mainland:Hebei/Shijiazhuang" has its last ':'
                                    // at 8, which is less than 0 + 9, so the end becomes the full
                                    // length and the result is "Hebei Shijiazhuang".
                                    if (tmpEI < tmpSI + tmpStr.length()) tmpEI = tmpBAddr.Area.length();
                                    tmpSI += tmpStr.length();
                                    tmpBAddr.Area = tmpBAddr.Area.substring(tmpSI, tmpEI);
                                    tmpBAddr.Area = tmpBAddr.Area.replace('/', ' ').replace(':', ' ');
                                }
                                tmpBAddr.Detail = tmpObj.getString("addr");
                                // Only a def_addr value of exactly 1 marks the default; any other
                                // number reads as not default.
                                tmpBAddr.IsDefault = (tmpObj.getInt("def_addr") == 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            tmpBAArr.add(tmpBAddr);
                        }
                    }
                }

                // The list is null when the reply was null or empty, and then no cards are built.
                if (tmpBAArr != null){
                    BuildAddrLSTView(tmpBAArr);
                }
            }

            @Override
            public void OnFailure(int i, String ErrMSG) {
                LinearLayout view = findViewById(R.id.MA_AddressLST_LL);
                view.removeAllViews();

                Toast.makeText(ManageAddrActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds one fixed-height card per address, in list order, inside MA_AddressLST_LL. Each card
     * has two table rows with the name, phone and post code, then the full address, and a bottom
     * strip holding the default, edit and delete buttons. Sizes come from dimension resources as
     * pixels.
     */
    private void BuildAddrLSTView(List<Base_Address> AddrLST){
        int ItemHeight = this.getResources().getDimensionPixelOffset(R.dimen.px100);
        int MarginTop = this.getResources().getDimensionPixelOffset(R.dimen.px10);
        int Padding = this.getResources().getDimensionPixelOffset(R.dimen.px12);
        float MainTS = this.getResources().getDimension(R.dimen.px12);
        float SubTS = this.getResources().getDimension(R.dimen.px10);
        int DrawableWidth = this.getResources().getDimensionPixelOffset(R.dimen.px10);
        int DrawableHeight = this.getResources().getDimensionPixelOffset(R.dimen.px10);

        LinearLayout view = findViewById(R.id.MA_AddressLST_LL);
        // Clearing again here keeps the container at exactly one card per address, even if this
        // method is called twice.
        view.removeAllViews();

        int tmpCount = AddrLST.size();
        for (int i = 0; i < tmpCount; i++){
            Base_Address tmpAddr = AddrLST.get(i);

            // Every card has the same height ItemHeight no matter how long its address text is.
            LinearLayout.LayoutParams tmpPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ItemHeight);
            tmpPar.setMargins(0, MarginTop, 0, 0);
            LinearLayout parView = new LinearLayout(this);
            parView.setPadding(Padding, Padding, Padding, 0);
            parView.setLayoutParams(tmpPar);
            parView.setOrientation(LinearLayout.VERTICAL);
            parView.setBackgroundResource(R.color.colorActivityBG);
            parView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            parView.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_space));

            TableLayout tmpTL = new TableLayout(this);
            TableLayout.LayoutParams tmpTLPForRow = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams tmpTLP = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
            // This one LayoutParams object is shared by the three first-row TextViews, and the
            // equal weight of 1 splits the row's width into three equal parts.
            tmpTLP.weight = 1f;

            //第一行
            TableRow tmpTR = new TableRow(this);
            tmpTR.setLayoutParams(tmpTLPForRow);
            tmpTR.setPadding(0, 0, 0, Padding);

            TextView tmpTV1 = new TextView(this);
            tmpTV1.setLayoutParams(tmpTLP);
            tmpTV1.setText(tmpAddr.Name);
            // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX; with the
            // default sp unit it would be scaled a second time.
            tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainTS);
            tmpTR.addView(tmpTV1);

            TextView tmpTV2 = new TextView(this);
            tmpTV2.setLayoutParams(tmpTLP);
            tmpTV2.setText(tmpAddr.Phone);
            tmpTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainTS);
            tmpTV2.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
            tmpTR.addView(tmpTV2);

            TextView tmpTV3 = new TextView(this);
            tmpTV3.setLayoutParams(tmpTLP);
            tmpTV3.setText(tmpAddr.PostCode + "");
            tmpTV3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainTS);
            tmpTV3.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
            tmpTR.addView(tmpTV3);

            tmpTL.addView(tmpTR);

            //第二行
            TableRow tmpTR1 = new TableRow(this);
            tmpTR1.setLayoutParams(tmpTLPForRow);
            tmpTR1.setPadding(0, 0, 0, Padding);

            TextView tmpTV4 = new TextView(this);
            tmpTV4.setText(tmpAddr.Address());
            tmpTV4.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainTS);
            tmpTV4.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
            TableRow.LayoutParams tmpTLP1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            // A span of 3 lets the address cover all three columns of the first row.
            tmpTLP1.span = 3;
            tmpTLP1.weight = 1f;
            tmpTV4.setLayoutParams(tmpTLP1);
            tmpTR1.addView(tmpTV4);

            tmpTL.addView(tmpTR1);

            RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout tmpRL = new RelativeLayout(this);
            tmpRL.setLayoutParams(tmpRLP);

            IconButton tmpBtn = new IconButton(this);
            RelativeLayout.LayoutParams tmpRLP1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tmpRLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The ids are built from the row index so the relative rules can refer to buttons in
            // the same card, e.g. the card at index 2 uses 25 for this button and 26 for delete.
            // The ids differ across cards but restart at the same values if the list is rebuilt.
            tmpBtn.setId(i * 10 + 5);
            tmpBtn.setIconPadding(DrawableWidth / 2);
            tmpBtn.setPadding(0, 0, 0, 0);
            if (tmpAddr.IsDefault){
                tmpBtn.setCompoundDrawables(mHasCheckedLD, null, null, null);
                // The last card marked default in the list is the one remembered.
                mHasSetedDefBtn = tmpBtn;
            }
            else tmpBtn.setCompoundDrawables(mNotCheckedLD, null, null, null);
            tmpBtn.setText("选择为邮寄地址");
            tmpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
            tmpBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
            tmpBtn.setBackgroundResource(R.drawable.shape_subbtn);
            tmpBtn.setLayoutParams(tmpRLP1);
            // The address id travels in the tag, so the shared click code knows which address the
            // button belongs to.
            tmpBtn.setTag(tmpAddr.AddrID);
            tmpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Button SetBtn = (Button) v;
                    final int AddrID = (int) v.getTag();

                    int MemberID = MyGlobal.getInstance().GetMemberID();

                    // The loading dialog opens before the request and is closed in both the
                    // success and the failure callback.
                    ShowLoading();
                    mHH.SetDefaultAddress(MemberID, AddrID, mHH.new CallBackHandler() {
                        @Override
                        public void onSuccess(JSONObject Obj) {
                            CloseLoading();

                            // Only the two buttons' icons change after a successful default
                            // change; the list is not reloaded, so the local data still holds the
                            // old IsDefault values until the next onStart.
                            if (mHasSetedDefBtn != null) mHasSetedDefBtn.setCompoundDrawables(mNotCheckedLD, null, null, null);
                            SetBtn.setCompoundDrawables(mHasCheckedLD, null, null, null);
                            mHasSetedDefBtn = SetBtn;
                            Toast.makeText(ManageAddrActivity.this, R.string.str_manageaddr_setdefaulsucc, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void OnFailure(int i, String ErrMSG) {
                            CloseLoading();

                            Toast.makeText(ManageAddrActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            tmpRL.addView(tmpBtn);

            IconButton tmpBtn1 = new IconButton(this);
            RelativeLayout.LayoutParams tmpRLP2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tmpRLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // ALIGN_TOP with the default button's id keeps delete level with it at the right edge
            // of the strip.
            tmpRLP2.addRule(RelativeLayout.ALIGN_TOP, i * 10 + 5);
            tmpBtn1.setId(i * 10 + 6);
            Drawable tmpLD = ContextCompat.getDrawable(this, R.mipmap.ic_addr_del);
            tmpLD.setBounds(0, 0, DrawableWidth, DrawableHeight);
            tmpBtn1.setIconPadding(DrawableWidth / 2);
            tmpBtn1.setPadding(0, 0, 0, 0);
            tmpBtn1.setCompoundDrawables(tmpLD, null, null, null);
            tmpBtn1.setLayoutParams(tmpRLP2);
            tmpBtn1.setText(R.string.str_delete);
            tmpBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
            tmpBtn1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
            tmpBtn1.setBackgroundResource(R.drawable.shape_subbtn);
            tmpBtn1.setTag(tmpAddr.AddrID);
            tmpBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int AddrID = (int)v.getTag();

                    int MemberID = MyGlobal.getInstance().GetMemberID();

                    ShowLoading();
                    mHH.DeleteAddress(MemberID, AddrID, mHH.new CallBackHandler() {
                        @Override
                        public void onSuccess(JSONObject Obj) {
                            CloseLoading();

                            Toast.makeText(ManageAddrActivity.this, R.string.str_manageaddr_delsucc, Toast.LENGTH_LONG).show();
                            // After a delete the whole list is fetched and rebuilt, so the removed
                            // card disappears and the default button is worked out again.
                            GetAddresses();
                        }

                        @Override
                        public void OnFailure(int i, String ErrMSG) {
                            CloseLoading();

                            Toast.makeText(ManageAddrActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            tmpRL.addView(tmpBtn1);

            tmpBtn = new IconButton(this);
            tmpRLP1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The edit button sits just left of delete and is top-aligned with the default button,
            // which needs both sibling ids from this card.
            tmpRLP1.addRule(RelativeLayout.LEFT_OF, i * 10 + 6);
            tmpRLP1.addRule(RelativeLayout.ALIGN_TOP, i * 10 + 5);
            tmpLD = ContextCompat.getDrawable(this, R.mipmap.ic_addr_edit);
            tmpLD.setBounds(0, 0, DrawableWidth, DrawableHeight);
            tmpBtn.setIconPadding(DrawableWidth / 2);
            tmpBtn.setPadding(0, 0, 0, 0);
            tmpBtn.setCompoundDrawables(tmpLD, null, null, null);
            tmpBtn.setLayoutParams(tmpRLP1);
            tmpBtn.setText(R.string.str_edit);
            tmpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
            tmpBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
            tmpBtn.setBackgroundResource(R.drawable.shape_subbtn);
            // Unlike the other two buttons, this tag holds the whole Base_Address, so the edit
            // screen gets every field without another request.
            tmpBtn.setTag(tmpAddr);
            tmpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Base_Address tmpBA = (Base_Address)v.getTag();
                    Intent intent = new Intent(ManageAddrActivity.this, EditAddrActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("Type", 0);
                    // The address is sent to EditAddrActivity through putSerializable, which needs
                    // Base_Address to be Serializable.
                    mBundle.putSerializable("Addr", tmpBA);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            });
            tmpRL.addView(tmpBtn);

            parView.addView(tmpTL);
            parView.addView(tmpRL);

            view.addView(parView);
        }
    }
}
