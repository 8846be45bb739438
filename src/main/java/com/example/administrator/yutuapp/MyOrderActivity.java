/*
 * Shows the member's orders in four tabs, each standing for a group of pay_status values.
 * Selecting a tab fires the change listener, which picks the tab's content layout and a group
 * number and calls GetMyOrder. GetMyOrder fetches the whole order list through HttpHelper, parses
 * it into Base_Order items and passes them to BuildMyOrderView, which keeps the orders that belong
 * to the group and appends one row for each. m_tv holds the highlighted tab title, so the listener
 * can restore the old title's colour before colouring the new one. Rows in the to-pay group get a
 * button that opens ContinuePayActivity with the order attached.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends HasLoadingTabActivity {

    public static int DETAIL_REQUESTCODE = 1;
    public static int EVALUATE_REQUESTCODE = 1;
    /**
     * Sent to ContinuePayActivity as the "Type" extra, not used as a request code, because that
     * screen is opened with startActivity.
     */
    public static int PAY_REQUESTCODE = 2;
    private HttpHelper mHH = HttpHelper.getInstance();

    private TabHost mTabHost = null;

    /**
     * Title view of the tab that is drawn in the selected colour. It stays null until the listener
     * runs for the first time.
     */
    private TextView m_tv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        ImageButton BackBtn = findViewById(R.id.Global_Back_Btn);
        BackBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                MyOrderActivity.this.finish();
            }
        });
        mTabHost = findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added when the TabHost is taken from a layout rather
        // than supplied by a TabActivity.
        mTabHost.setup();
        initTagHost(mTabHost);
        // The listener is attached before the tabs are added, so it also fires when the first
        // addTab makes tab 0 current, and that loads the first tab's orders.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                LinearLayout tmpPar = null;
                int tmpStatus = 0;
                // Each tag set in addTab below maps to a filter group and a target layout. For
                // example, "tab2" gives group 1 and WD_Waiting_Content.
                switch (tabId){
                    case "tab1":     //已支付
                        tmpStatus = 0;
                        tmpPar = findViewById(R.id.WD_HasPayed_Content);
                        break;
                    case "tab2":   //待支付
                        tmpStatus = 1;
                        tmpPar = findViewById(R.id.WD_Waiting_Content);
                        break;
                    case "tab3":   //已评价
                        tmpStatus = 2;
                        tmpPar = findViewById(R.id.WD_HasEvaluated_Content);
                        break;
                    case "tab4":   //已关闭
                        tmpStatus = 3;
                        tmpPar = findViewById(R.id.WD_Closed_Content);
                        break;
                    default:
                        break;
                }
                GetMyOrder(tmpStatus, tmpPar);
                // Resets the previously highlighted title. On the first call nothing is
                // highlighted yet, so this is skipped.
                if(m_tv != null) {
                    m_tv.setTextColor(ContextCompat.getColor(MyOrderActivity.this, R.color.colorFooterText));
                }
                // Looked up after the switch, so it returns the newly selected tab's title.
                m_tv = mTabHost.getCurrentTabView().findViewById(android.R.id.title);
                m_tv.setTextColor(ContextCompat.getColor(MyOrderActivity.this,R.color.colorFooterTextSel));
            }
        });
        // Each tag must match a case in the listener above. The content given here is a scroll
        // view, while the rows are added to the inner layout that the listener picks.
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setContent(R.id.WD_HasPayed_SV).setIndicator("已支付"));// 第一个标签页 ，注意查看tabspec的三个方法
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setContent(R.id.WD_Waiting_SV).setIndicator("待支付"));
        mTabHost.addTab(mTabHost.newTabSpec("tab3").setContent(R.id.WD_HasEvaluated_SV).setIndicator("已评价"));
        mTabHost.addTab(mTabHost.newTabSpec("tab4").setContent(R.id.WD_Closed_SV).setIndicator("已关闭"));
        TabWidget tmpTW = mTabHost.getTabWidget();
        tmpTW.setDividerDrawable(null);
        // Styles every indicator with a height from px40 and text from px12. Only index 0 gets the
        // selected colour, because tab 0 is current when the screen opens; after that, the
        // listener takes over the colouring.
        for(int i=0; i<tmpTW.getTabCount(); i++)
        {
            tmpTW.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_style);
            View tmpV = tmpTW.getChildTabViewAt(i);
            tmpV.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.px40);
            TextView tv = tmpTW.getChildAt(i).findViewById(android.R.id.title);
            int tmpTS = getResources().getDimensionPixelOffset(R.dimen.px12);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTS);
            int tmpColor = ContextCompat.getColor(this, R.color.colorFooterText);
            if(i==0){
                tmpColor = ContextCompat.getColor(this, R.color.colorFooterTextSel);
            }
            tv.setTextColor(tmpColor);//设置字体属性和颜色
        }
        tmpTW.setStripEnabled(false);
        mTabHost.setCurrentTab(0);
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The request has no status filter: all of the member's orders come back, and Status and
     * ParView are passed on to BuildMyOrderView when the callback runs. An answer that comes after
     * ParView's tab has been left is dropped; the tab asks again when it is shown.
     */
    private void GetMyOrder(final int Status, final ViewGroup ParView)
    {
        // Shown before the request goes out. The callbacks replace it with the content, the empty
        // layer or the error layer.
        showLoaddingFL();
        int MemberID = MyGlobal.getInstance().GetMemberID();
        mHH.GetOrderList(MemberID, mHH.new DataArrCallBackHandler() {
            @Override
            public void onSuccess(JSONArray Arr) {
                if (ParView != GetCurrentView()) return;
                hideSpecialFL();
                Base_Order[] result = null;
                // A null or zero-length array leaves result null, and that leads to showEmptyFL.
                if(Arr!=null) {
                    int tmpArrLen = Arr.length();
                    if(tmpArrLen!=0){
                        result = new Base_Order[tmpArrLen];
                        for(int i=0;i<tmpArrLen;i++){
                            Base_Order item = new Base_Order();
                            // A missing or mistyped field throws from the getter. The catch keeps
                            // the item with the fields read up to that point and stores it anyway.
                            try {
                                JSONObject tmpObj = Arr.getJSONObject(i);
                                item.Title = tmpObj.getString("name");
                                item.OrderID = tmpObj.getString("order_id");
                                // createtime is converted to text in the given pattern before it
                                // is stored in the item.
                                item.OrderDT = MyGlobal.TimeStampToDTStr(tmpObj.getLong("createtime"), "yyyy-MM-dd HH:mm");
                                item.Payment = (float)tmpObj.getDouble("final_amount");
                                // pay_status is the value that BuildMyOrderView filters each tab
                                // on.
                                item.Status = tmpObj.getInt("pay_status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            result[i] = item;
                        }
                    }
                }
                if(result==null){
                    showEmptyFL();
                }
                else {
                    BuildMyOrderView(Status, result, ParView);
                }
            }

            @Override
            public void OnFailure(int i,String ErrMSG) {
                if (ParView != GetCurrentView()) return;
                // The error layer and a long toast with the server's message are shown together.
                showErrorFL();
                Toast.makeText(MyOrderActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    //0:已支付、 1:待支付、 2：已评价 、3.已关闭
    private void BuildMyOrderView(int Status, Base_Order[] data, ViewGroup ParViewGroup){
        // All sizes are read once per call, in pixels, from the px-named dimension resources.
        int ItemHeight = getResources().getDimensionPixelOffset(R.dimen.px135);
        int ItemTitleFS = getResources().getDimensionPixelOffset(R.dimen.px12);
        int ItemSubFS = getResources().getDimensionPixelOffset(R.dimen.px10);
        int PriceFS = getResources().getDimensionPixelOffset(R.dimen.px14);
        int BtnWidth = getResources().getDimensionPixelOffset(R.dimen.px75);
        int BtnHeight = getResources().getDimensionPixelOffset(R.dimen.px30);
        int MarginTop = getResources().getDimensionPixelOffset(R.dimen.px8);
        int Padding = getResources().getDimensionPixelOffset(R.dimen.px10);
        int TextPadding = getResources().getDimensionPixelOffset(R.dimen.px5);
        // Counts only the rows actually appended. If the array has orders but none of them matches
        // this tab, the count stays 0 and showEmptyFL runs.
        int tmpCount = 0;
        for(int i=0;i<data.length; i++){
            Base_Order tmpVM = data[i];
            // Group 0 takes pay_status 1, 2 or 4, group 1 takes 0 or 3, and group 3 takes 5. No
            // clause here matches group 2. For example, an order with pay_status 3 becomes a row
            // in the "tab2" tab (group 1) and is skipped in "tab1".
            if((Status==0 && (tmpVM.Status==1|| tmpVM.Status==2 || tmpVM.Status==4))
                    || (Status==1 && (tmpVM.Status==0 || tmpVM.Status==3))
                    || (Status==3 && tmpVM.Status==5 && Status!=2))
            {
                tmpCount++;
                // Every row has the fixed px135 height and a px8 top margin, so it does not grow
                // with its content.
                LinearLayout.LayoutParams tmpPar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ItemHeight);
                tmpPar.setMargins(0,MarginTop,0,0);
                LinearLayout ParView = new LinearLayout(this);
                ParView.setPadding(Padding,Padding,Padding,Padding);
                ParView.setLayoutParams(tmpPar);
                ParView.setOrientation(LinearLayout.VERTICAL);
                ParView.setBackgroundResource(R.color.colorActivityBG);
                // The shape_space divider separates the title from the detail block under it.
                ParView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                ParView.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_space));

                ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tmpTV = new TextView(this);
                tmpTV.setLayoutParams(vlp);
                tmpTV.setSingleLine(true);
                tmpTV.setEllipsize(TextUtils.TruncateAt.END);
                tmpTV.setText(tmpVM.Title);
                tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemTitleFS);
                tmpTV.setPadding(0,TextPadding,0,TextPadding+Padding);
                ParView.addView(tmpTV);
                RelativeLayout.LayoutParams tmpRLPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout tmpRL = new RelativeLayout(this);
                tmpRL.setLayoutParams(tmpRLPar);
                // Ids are built as i*10+k with k from 1 to 6, which gives each view a distinct id
                // per array index for the RelativeLayout rules to refer to. For example, with i=2
                // the button gets 24, the fee label 23 and the price 25.
                tmpRL.setId(i*10+6);
                RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                TextView tmpTV1 = new TextView(this);
                tmpTV1.setLayoutParams(tmpVRLP);
                tmpTV1.setText("订单号："+tmpVM.OrderID);
                tmpTV1.setId(i*10+1);
                tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemSubFS);
                tmpRL.setPadding(0,TextPadding+Padding,0,TextPadding+Padding);
                tmpTV1.setTextColor(ContextCompat.getColor(this,R.color.colorSubText));
                tmpRL.addView(tmpTV1);

                RelativeLayout.LayoutParams tmpVRLP1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                TextView tmpTV2 = new TextView(this);
                tmpTV2.setLayoutParams(tmpVRLP1);
                tmpTV2.setText("下单日期："+tmpVM.OrderDT);
                tmpTV2.setId(i*10+2);
                tmpTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemSubFS);
                // Both calls set tmpRL's padding, so this later call is the one that takes effect.
                tmpRL.setPadding(0,TextPadding + Padding,0,TextPadding);
                tmpTV2.setTextColor(ContextCompat.getColor(this,R.color.colorSubText));
                tmpRL.addView(tmpTV2);

                RelativeLayout.LayoutParams tmpVRLP2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tmpVRLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tmpVRLP2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The button depends on the tab group. Groups 2 and 3 add no button.
                switch (Status){
                    case 0:     //已支付 评价
                        Button tmpBtn = new Button(this);
                        tmpBtn.setBackgroundResource(R.drawable.shape_graybtn);
                        tmpVRLP2.height = BtnHeight;
                        tmpVRLP2.width = BtnWidth;
                        tmpBtn.setPadding(0,0,0,0);
                        tmpBtn.setLayoutParams(tmpVRLP2);
                        tmpBtn.setText("评价");
                        tmpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemTitleFS);
                        tmpBtn.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryText));
                        tmpBtn.setId(i*10+4);
                        // The order is kept in the tag, the same way the pay button below does it.
                        tmpBtn.setTag(tmpVM);
                        tmpRL.addView(tmpBtn);
                        break;
                    case 1:      //继续支付
                        Button tmpBtn1 = new Button(this);
                        tmpBtn1.setBackgroundResource(R.drawable.shape_roundbtn3);
                        tmpVRLP2.height = BtnHeight;
                        tmpVRLP2.width = BtnWidth;
                        tmpBtn1.setPadding(0,0,0,0);
                        tmpBtn1.setLayoutParams(tmpVRLP2);
                        tmpBtn1.setText("继续支付");
                        tmpBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemTitleFS);
                        tmpBtn1.setTextColor(ContextCompat.getColor(this,R.color.colorBtnText));
                        tmpBtn1.setId(i*10+4);
                        tmpBtn1.setTag(tmpVM);
                        tmpBtn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button tmpClickBtn = (Button)v;
                                // The order is read back from the clicked button's tag instead of
                                // being captured from the loop.
                                Base_Order order = (Base_Order)tmpClickBtn.getTag();
                                Intent intent = new Intent(MyOrderActivity.this, ContinuePayActivity.class);
                                Bundle mBundle = new Bundle();
                                // putSerializable needs a Serializable, so Base_Order must stay
                                // serializable for this call to compile.
                                mBundle.putSerializable("VM", order);
                                mBundle.putInt("Type", PAY_REQUESTCODE);
                                intent.putExtras(mBundle);
                                startActivity(intent);
                            }
                        });
                        tmpRL.addView(tmpBtn1);
                        break;
                    case 2:

                        break;
                    case 3:

                        break;
                }

                RelativeLayout.LayoutParams tmpVRLP3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tmpVRLP3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Lines the fee label up with the baseline of this row's button, id i*10+4.
                tmpVRLP3.addRule(RelativeLayout.ALIGN_BASELINE,i*10+4);
                TextView tmpTV3 = new TextView(this);
                tmpTV3.setLayoutParams(tmpVRLP3);
                tmpTV3.setText("费用：");
                tmpTV3.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                tmpTV3.setId(i*10+3);
                tmpTV3.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemSubFS);
                tmpTV3.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryText));
                tmpTV3.setPadding(0,Padding,0,Padding);
                tmpRL.addView(tmpTV3);
                // A new params object is needed because the earlier one now belongs to the button.
                tmpVRLP2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The price sits right of the fee label, id i*10+3, and shares the button's
                // baseline.
                tmpVRLP2.addRule(RelativeLayout.RIGHT_OF,i*10+3);
                tmpVRLP2.addRule(RelativeLayout.ALIGN_BASELINE,i*10+4);
                TextView tmpTV4 = new TextView(this);
                tmpTV4.setLayoutParams(tmpVRLP2);
                tmpTV4.setText(MyGlobal.PriceFormater(tmpVM.Payment));
                tmpTV4.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                tmpTV4.setId(i*10+5);
                tmpTV4.setTextSize(TypedValue.COMPLEX_UNIT_PX, PriceFS);
                tmpTV4.setTextColor(ContextCompat.getColor(this,R.color.colorBtnText));
                tmpTV4.setPadding(0,Padding,0,Padding);
                tmpRL.addView(tmpTV4);
                // The order is also kept on the whole row's tag.
                ParView.setTag(tmpVM);
                ParView.addView(tmpRL);

                ParViewGroup.addView(ParView);
            }
        }
        if(tmpCount==0){
            showEmptyFL();
        }
    }

}
