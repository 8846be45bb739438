/*
 * Lists the signed-in member's coupons under three tabs and opens a detail screen when a coupon
 * row is tapped. Each tab change calls GetMyDiscount with the tab's status number. It fetches the
 * member's whole coupon list through HttpHelper and turns the JSON into WD_MyDisount_VM objects.
 * BuildMyDiscount then adds rows to that tab's content container, keeping only the coupons whose
 * fields match the status. Loading, empty and error overlays come from HasLoadingTabActivity. m_tv
 * holds the highlighted tab title between tab changes.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_MyDisount_VM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDiscountActivity extends HasLoadingTabActivity {
    private TabHost mTabHost = null;
    /**
     * Shared HttpHelper instance; its inner callback class is created from this reference in
     * GetMyDiscount.
     */
    private HttpHelper mHH = HttpHelper.getInstance();
    /**
     * Title TextView of the tab highlighted last, so the next tab change can reset its colour;
     * null until the first change.
     */
    private TextView m_tv = null;
    /**
     * Content container chosen by the latest BuildMyDiscount call, which new rows are appended to.
     */
    private ViewGroup mCurVG = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydiscount);
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDiscountActivity.this.finish();
            }
        });

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();
        initTagHost(mTabHost);
        // The listener is registered before the tabs are added, so adding the first tab, which
        // makes tab 0 current, already fires it and starts the first load.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Maps tab ids to the status that BuildMyDiscount filters on: tab1 is 0, tab2 is
                // 1, tab3 is 2; any other id falls back to 0.
                int tmpStatus = 0;
                switch (tabId) {
                    case "tab1":
                        tmpStatus = 0;
                        break;
                    case "tab2":
                        tmpStatus = 1;
                        break;
                    case "tab3":
                        tmpStatus = 2;
                        break;
                }
                MyDiscountActivity.this.GetMyDiscount(tmpStatus);
                // Resets the old title to the normal colour before the new current tab's title is
                // highlighted; skipped on the first change, when nothing is highlighted yet.
                if (m_tv != null) {
                    m_tv.setTextColor(ContextCompat.getColor(MyDiscountActivity.this, R.color.colorFooterText));
                }
                m_tv = MyDiscountActivity.this.mTabHost.getCurrentTabView().findViewById(android.R.id.title);
                m_tv.setTextColor(ContextCompat.getColor(MyDiscountActivity.this, R.color.colorFooterTextSel));
            }
        });

        String tmpTabTitle = getString(R.string.str_mydiscount_tab1);
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setContent(R.id.MD_CanUse_SV).setIndicator(tmpTabTitle));
        tmpTabTitle = getString(R.string.str_mydiscount_tab2);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setContent(R.id.MD_HasUsed_SV).setIndicator(tmpTabTitle));
        tmpTabTitle = getString(R.string.str_mydiscount_tab3);
        mTabHost.addTab(mTabHost.newTabSpec("tab3").setContent(R.id.MD_Overtime_SV).setIndicator(tmpTabTitle));
        TabWidget tmpTW = mTabHost.getTabWidget();
        // Tabs get no dividers and no strip, and each gets the indicator drawable, a fixed px40
        // height and a px12 title size.
        tmpTW.setDividerDrawable(null);
        for (int i = 0; i < tmpTW.getTabCount(); i++) {
            tmpTW.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_style);
            View tmpV = tmpTW.getChildTabViewAt(i);
            tmpV.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.px40);
            TextView tv = tmpTW.getChildAt(i).findViewById(android.R.id.title);
            int tmpTS = getResources().getDimensionPixelOffset(R.dimen.px12);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTS);
            int tmpColor = ContextCompat.getColor(this, R.color.colorFooterText);
            // The first tab starts in the selected colour because it is the tab made current
            // below.
            if (i == 0) tmpColor = ContextCompat.getColor(this, R.color.colorFooterTextSel);
            tv.setTextColor(tmpColor);
        }
        tmpTW.setStripEnabled(false);
        mTabHost.setCurrentTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the analytics agent so it can track the screen's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows the loading overlay, then requests every coupon of the current member; Status is not
     * sent to the server and is only passed on to BuildMyDiscount for filtering.
     */
    public void GetMyDiscount(final int Status) {
        showLoaddingFL();
        int MemberID = MyGlobal.getInstance().GetMemberID();

        // The callback is an inner class of HttpHelper and needs an enclosing instance.
        mHH.GetCouponList(MemberID, mHH.new DataArrCallBackHandler() {
            @Override
            public void onSuccess(JSONArray Arr) {
                MyDiscountActivity.this.hideSpecialFL();
                WD_MyDisount_VM[] result = null;
                // A null array and an empty array both leave result null, so either one shows the
                // empty overlay instead of building rows.
                if (Arr != null) {
                    int tmpArrLen = Arr.length();
                    if (tmpArrLen != 0) {
                        result = new WD_MyDisount_VM[tmpArrLen];
                        for (int i = 0; i < tmpArrLen; i++) {
                            WD_MyDisount_VM item = new WD_MyDisount_VM();
                            // If a key is missing or has the wrong type, the fields read before it
                            // stay set, the later ones keep their defaults, and the item is still
                            // stored in the array.
                            try {
                                JSONObject tmpObj = Arr.getJSONObject(i);
                                item.Title = tmpObj.getString("cpns_name");
                                item.Number = tmpObj.getString("cpns_prefix");
                                item.UsedTimes = tmpObj.getInt("memc_used_times");
                                item.Disabled = tmpObj.getBoolean("disabled");
                                item.Isvalid = tmpObj.getBoolean("memc_isvalid");
                                // The from_time and to_time timestamps are turned into yyyy.MM.dd
                                // text for display.
                                item.BeginDateStr = MyGlobal.TimeStampToDTStr(tmpObj.getLong("from_time"), "yyyy.MM.dd");
                                item.OverDateStr = MyGlobal.TimeStampToDTStr(tmpObj.getLong("to_time"), "yyyy.MM.dd");
                                item.ConditionStr = tmpObj.getString("cpns_condition");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            result[i] = item;
                        }
                    }
                }

                if (result == null) {
                    MyDiscountActivity.this.showEmptyFL();
                } else {
                    MyDiscountActivity.this.RecycleCurVG();
                    MyDiscountActivity.this.BuildMyDiscount(result, Status);
                }
            }

            @Override
            public void OnFailure(int i, String ErrMSG) {
                // On failure the error overlay is shown and the server's message appears in a long
                // toast.
                MyDiscountActivity.this.showErrorFL();
                Toast.makeText(MyDiscountActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void RecycleCurVG() {
    }

    @Override
    public void onDestroy() {
        RecycleCurVG();
        super.onDestroy();
    }

    /**
     * Picks the tab's content container by Status, then adds one card per coupon that passes the
     * status filter. Rows are appended and not cleared here. For a Status outside 0 to 2, mCurVG
     * keeps its previous value.
     */
    public void BuildMyDiscount(WD_MyDisount_VM[] datas, int Status) {
        if (datas != null) {
            switch (Status) {
                case 0:
                    mCurVG = findViewById(R.id.MD_CanUse_Content);
                    break;
                case 1:
                    mCurVG = findViewById(R.id.MD_HasUsed_Content);
                    break;
                case 2:
                    mCurVG = findViewById(R.id.MD_Overtime_Content);
                    break;
            }
            // Dimension values are read once, before the loop, and shared by every row.
            int MarginTop = getResources().getDimensionPixelOffset(R.dimen.px8);
            int BiggerTS = getResources().getDimensionPixelOffset(R.dimen.px22);
            int SubTS = getResources().getDimensionPixelOffset(R.dimen.px12);
            int ItemHeight = getResources().getDimensionPixelOffset(R.dimen.px110);
            int HeadWidth = getResources().getDimensionPixelOffset(R.dimen.px100);
            int Padding = getResources().getDimensionPixelOffset(R.dimen.px12);
            RelativeLayout.LayoutParams tmpRLP;
            for (int i = 0; i < datas.length; i++) {
                WD_MyDisount_VM tmpVM = datas[i];

                if (tmpVM != null) {
                    // Status 0 keeps coupons that are enabled, valid and never used. Status 1
                    // keeps coupons used at least once. For example, UsedTimes 2 appears only
                    // under status 1, and a disabled unused coupon appears under neither.
                    if ((Status == 0 && tmpVM.Disabled == false && tmpVM.Isvalid == true && tmpVM.UsedTimes == 0)
                            || (Status == 1 && tmpVM.UsedTimes > 0))
                        if (Status != 2) {


                            // Each card is a horizontal row of fixed ItemHeight: a coloured head
                            // block HeadWidth wide holding a tip label, then a padded
                            // RelativeLayout with the coupon's text.
                            LinearLayout.LayoutParams tmpLLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ItemHeight);
                            LinearLayout tmpParView = new LinearLayout(this);
                            tmpParView.setOrientation(LinearLayout.HORIZONTAL);
                            tmpParView.setBackgroundResource(R.color.colorActivityBG);
                            tmpLLP.setMargins(0, MarginTop, 0, 0);
                            tmpParView.setLayoutParams(tmpLLP);
                            // The view model is stored on the row so the click handler can read it
                            // back from the clicked view.
                            tmpParView.setTag(tmpVM);

                            LinearLayout.LayoutParams tmpLLP1 = new LinearLayout.LayoutParams(HeadWidth, ItemHeight);
                            LinearLayout tmpHeadLL = new LinearLayout(this);
                            tmpHeadLL.setLayoutParams(tmpLLP1);
                            tmpHeadLL.setBackgroundResource(R.color.colorMyDiscount);
                            tmpParView.addView(tmpHeadLL);

                            TextView tmpTV = new TextView(this);
                            LinearLayout.LayoutParams tmpLLP2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            tmpTV.setLayoutParams(tmpLLP2);
                            tmpTV.setText(R.string.str_mydiscount_tip);
                            tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, BiggerTS);
                            tmpTV.setTextColor(ContextCompat.getColor(this, R.color.colorTitleText));
                            tmpTV.setGravity(Gravity.CENTER);
                            tmpHeadLL.addView(tmpTV);

                            //Content
                            tmpRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            RelativeLayout parView = new RelativeLayout(this);
                            parView.setLayoutParams(tmpRLP);
                            parView.setPadding(Padding, Padding, Padding, Padding);
                            tmpParView.addView(parView);

                            tmpRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // View ids come from the row index so the RelativeLayout rules in each
                            // card refer to that card's own views; for i = 3, the title is 32, the
                            // number 33, the status label 35 and the status value 36.
                            tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, i * 10 + 1);
                            TextView tmpTV1 = new TextView(this);
                            tmpTV1.setId(i * 10 + 2);
                            tmpTV1.setLayoutParams(tmpRLP);
                            tmpTV1.setText(tmpVM.Title);
                            tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
                            parView.addView(tmpTV1);

                            tmpRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, i * 10 + 1);
                            // The number sits below the title, and the status line sits below the
                            // number, each with a MarginTop gap.
                            tmpRLP.addRule(RelativeLayout.BELOW, i * 10 + 2);
                            tmpRLP.topMargin = MarginTop;
                            TextView tmpTV2 = new TextView(this);
                            tmpTV2.setId(i * 10 + 3);
                            tmpTV2.setLayoutParams(tmpRLP);
                            tmpTV2.setText("编号：" + tmpVM.Number);
                            tmpTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
                            parView.addView(tmpTV2);

                            tmpRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, i * 10 + 1);
                            tmpRLP.addRule(RelativeLayout.BELOW, i * 10 + 3);
                            tmpRLP.topMargin = MarginTop;
                            TextView tmpTV3 = new TextView(this);
                            tmpTV3.setId(i * 10 + 5);
                            tmpTV3.setLayoutParams(tmpRLP);
                            tmpTV3.setText("状态：");
                            tmpTV3.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
                            parView.addView(tmpTV3);

                            tmpRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The status value goes right of the "状态：" label, on the same line.
                            tmpRLP.addRule(RelativeLayout.RIGHT_OF, i * 10 + 5);
                            tmpRLP.addRule(RelativeLayout.BELOW, i * 10 + 3);
                            tmpRLP.topMargin = MarginTop;
                            TextView tmpTV4 = new TextView(this);
                            tmpTV4.setId(i * 10 + 6);
                            tmpTV4.setLayoutParams(tmpRLP);
                            tmpTV4.setText(tmpVM.StatusStr());
                            tmpTV4.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
                            tmpTV4.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));
                            parView.addView(tmpTV4);

                            tmpParView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The cast holds because this listener is attached only to the
                                    // row LinearLayout.
                                    LinearLayout tmpLL = (LinearLayout) view;
                                    WD_MyDisount_VM discount = (WD_MyDisount_VM) tmpLL.getTag();
                                    Intent intent = new Intent(MyDiscountActivity.this, MyDiscountDetailActivity.class);
                                    Bundle mBundle = new Bundle();
                                    // The coupon is passed as a Serializable extra under "VM", the
                                    // key MyDiscountDetailActivity reads.
                                    mBundle.putSerializable("VM", discount);
                                    intent.putExtras(mBundle);
                                    MyDiscountActivity.this.startActivity(intent);
                                }
                            });
                            mCurVG.addView(tmpParView);
                        }
                }
            }
        }
    }
}
