/*
 * Shows an unpaid order so it can be paid. onCreate reads the order ("VM") and an int "Type" from
 * the intent extras, shows the loading overlay and asks HttpHelper for the order detail. The
 * success callback fills the shipping, order and price labels and hands the product lines to
 * BuildProductView, which adds one row per line. The pay button forwards the same extras to
 * ContinuePayH5Activity, and the address row opens ManageAddrActivity with Type 1.
 * BuildPostTypeView adds one radio button and one fee label per delivery method of a
 * WD_MyOrder_VM.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Order;
import com.dorreria.Base_Product;
import com.dorreria.WD_MyOrder_VM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContinuePayActivity extends HasProgressDlgActivity {
    private HttpHelper mHH = HttpHelper.getInstance();
    /**
     * Holds the "Type" extra. When it equals the detail or evaluate request code of
     * MyOrderActivity, the delivery-type and pay-type sections are hidden.
     */
    private int mType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continuepay);

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                finish();
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The caller must supply extras holding a Base_Order under "VM"; with no extras, bundle is
        // null and this line throws. A missing "Type" reads as 0 under Bundle.getInt.
        final Base_Order tmpVM = (Base_Order) bundle.getSerializable("VM");
        mType = bundle.getInt("Type");

        RelativeLayout tmpRL = findViewById(R.id.ManageAddrRL);
        tmpRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent tmpInt = new Intent(ContinuePayActivity.this,ManageAddrActivity.class);
                tmpInt.putExtra("Type",1);
                startActivity(tmpInt);
            }
        });

        // Pays the order on the pay center page, passing on the same "VM" and "Type".
        findViewById(R.id.MOD_Pay_Btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                startActivity(new Intent(ContinuePayActivity.this, ContinuePayH5Activity.class).putExtras(bundle));
            }
        });

        // Both callbacks below call CloseLoading, so every outcome of the request closes this
        // overlay.
        ShowLoading();

        int member_id = MyGlobal.getInstance().GetMemberID();
        // The request is keyed by the logged-in member id and the id of the passed order. The code
        // treats each element of the returned array as one product line.
        mHH.GetOrderDetail(member_id, tmpVM.OrderID, mHH.new DataArrCallBackHandler() {
            @Override
            public void onSuccess(JSONArray Arr) {
                if (Arr != null) {

                    int tmpLen = Arr.length();

                    if (tmpLen > 0) {
                        try {
                            // Shipping data, order number, time and pay status come from the first
                            // element only. The loop below reads name, price and nums from every
                            // element, including this one.
                            JSONObject tmpObj = (JSONObject) Arr.get(0);

                            //加载地址信息
                            String tmpStr = tmpObj.getString("ship_name");
                            TextView tmpTV = findViewById(R.id.MOD_UserName_LB);
                            tmpTV.setText(tmpStr);

                            tmpStr = tmpObj.getString("ship_mobile");
                            TextView tmpTV1 = findViewById(R.id.MOD_Phone_LB);
                            tmpTV1.setText(tmpStr);

                            tmpStr = tmpObj.getString("ship_addr");
                            TextView tmpTV2 = findViewById(R.id.MOD_Address_LB);
                            tmpTV2.setText(tmpStr);

                            //加载产品清单
                            float tmpTotal = 0;
                            List<Base_Product> tmpProducts = new ArrayList<>();
                            for (int i = 0; i < tmpLen; i++) {
                                JSONObject tmpObj1 = (JSONObject) Arr.get(i);
                                Base_Product tmpProduct = new Base_Product();
                                tmpProduct.ProductTitle = tmpObj1.getString("name");
                                tmpProduct.ProductPrice = (float) tmpObj1.getDouble("price");
                                tmpProduct.BuyCount = tmpObj1.getInt("nums");
                                tmpProducts.add(tmpProduct);

                                tmpTotal += tmpProduct.ProductPrice * tmpProduct.BuyCount;
                            }

                            BuildProductView(tmpProducts);

                            //加载订单编号&时间
                            tmpStr = tmpObj.getString("order_id");
                            TextView tmpTV3 = findViewById(R.id.MOD_OrderID_LB);
                            tmpTV3.setText(tmpStr);

                            long tmpCT = tmpObj.getLong("createtime");
                            TextView tmpTV4 = findViewById(R.id.MOD_OrderData_LB);
                            // createtime is read as a long and passed unchanged to
                            // MyGlobal.TimeStampToDTStr with a minute-precision pattern.
                            tmpTV4.setText(MyGlobal.TimeStampToDTStr(tmpCT, "yyyy-MM-dd HH:mm"));

                            //订单状态
                            int tmpStatus = tmpObj.getInt("pay_status");
                            String tmpStatusStr = "未支付";
                            // Only status 0 has a case, and it sets the same text as the initial
                            // value, so any other pay_status also shows that label.
                            switch (tmpStatus) {
                                case 0:
                                    tmpStatusStr = "未支付";
                                    break;
                            }

                            TextView tmpTV5 = findViewById(R.id.MOD_OrderStatus_LB);
                            tmpTV5.setText(tmpStatusStr);

                            //支付类型
                            String tmpPayStr = "支付宝";

                            TextView tmpTV6 = findViewById(R.id.MOD_OrderPay_LB);
                            tmpTV6.setText(tmpPayStr);

                            //运费
                            float tmpPostCost = 0f;
                            TextView tmpTV7 = findViewById(R.id.MOD_OrderPostBill_LB);
                            tmpTV7.setText(MyGlobal.PriceFormater(tmpPostCost));

                            //优惠
                            tmpPostCost = 0f;
                            TextView tmpTV8 = findViewById(R.id.MOD_OrderDiscount_LB);
                            tmpTV8.setText(MyGlobal.PriceFormater(tmpPostCost));

                            int tmpI = 0;
                            TextView tmpTV9 = findViewById(R.id.MOD_OrderLevelValue_LB);
                            tmpTV9.setText(tmpI + "");

                            // Shows the sum of price times count of the lines above. Freight and
                            // discount are not applied.
                            TextView tmpTV10 = findViewById(R.id.MOD_RealPay_LB);
                            tmpTV10.setText(MyGlobal.PriceFormater(tmpTotal));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // This line runs for a null array, an empty array and a parse failure alike, so
                // the overlay never stays up after onSuccess.
                CloseLoading();
            }

            @Override
            public void OnFailure(int i, String ErrMSG) {
                // On failure no labels are filled, and the server message is shown in a long
                // toast.
                CloseLoading();
                Toast.makeText(ContinuePayActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
            }
        });

        if (mType == MyOrderActivity.DETAIL_REQUESTCODE ||
            mType == MyOrderActivity.EVALUATE_REQUESTCODE) {
            findViewById(R.id.MOD_PostType_LL).setVisibility(View.GONE);
            findViewById(R.id.MOD_PayType_LL).setVisibility(View.GONE);
        }
    }

    public void onResume() {
        super.onResume();
        // This call is paired with MobclickAgent.onPause below, so the analytics library sees each
        // period in which this page is in the foreground.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * For each key of tmpVM.PostMeths, adds a radio button labelled with the key to
     * PostTypeChoseRG and a right-aligned label to PostTypeChoseRL. The label shows that key's
     * fee, taken from the map value's floatValue and formatted by MyGlobal.PriceFormater.
     */
    public void BuildPostTypeView(WD_MyOrder_VM tmpVM)
    {
        float itemLeft = MyGlobal.px2dip(ContinuePayActivity.this, 5);

        RadioGroup tmpTL = findViewById(R.id.PostTypeChoseRG);
        RelativeLayout tmpRL = findViewById(R.id.PostTypeChoseRL);

        for (String key : tmpVM.PostMeths.keySet()) {
            RadioGroup.LayoutParams tmpRLP = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            RadioButton tmpRB = new RadioButton(this);
            tmpRB.setLayoutParams(tmpRLP);
            tmpRB.setText(key);
            tmpRB.setId(1);
            tmpTL.addView(tmpRB);

            RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView tmpTV = new TextView(this);
            tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Aligns the fee label to the baseline of the view with id 1, which is the id given to
            // each radio button above.
            tmpVRLP.addRule(RelativeLayout.ALIGN_BASELINE, 1);
            tmpTV.setLayoutParams(tmpVRLP);
            tmpTV.setText("运费：" + MyGlobal.PriceFormater(tmpVM.PostMeths.get(key).floatValue()) + "元");

            tmpRL.addView(tmpTV);
        }
    }

    /**
     * Appends one RelativeLayout row per product to MOD_Products_LL. Each row has a placeholder
     * image on the left, the title to its right, and the unit price and a count label below the
     * title. Rows are never cleared, so each call adds to the rows already present.
     */
    public void BuildProductView(List<Base_Product> tmpProducts)
    {
        // Sizes are read once, as pixel offsets from dimension resources, and reused for every
        // row. The text sizes are applied in raw pixels through COMPLEX_UNIT_PX.
        float IMG_WIDTH = getResources().getDimensionPixelOffset(R.dimen.px85);
        float IMG_HEIGHT = getResources().getDimensionPixelOffset(R.dimen.px75);
        float PriceTextSize = getResources().getDimensionPixelOffset(R.dimen.px12);
        float ProductTitleTS = getResources().getDimensionPixelOffset(R.dimen.px10);
        int Padding = getResources().getDimensionPixelOffset(R.dimen.item_padding);
        int Padding1 = getResources().getDimensionPixelOffset(R.dimen.item_padding);

        LinearLayout tmpLL = findViewById(R.id.MOD_Products_LL);

        for (int i=0; i<tmpProducts.size(); i++) {
            Base_Product tmpProduct = tmpProducts.get(i);

            RelativeLayout ProductRL = new RelativeLayout(this);
            RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            ProductRL.setLayoutParams(tmpRLP);
            ProductRL.setPadding(Padding, Padding, Padding, Padding);

            ImageView tmpIV = new ImageView(this);
            RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams(
                    (int)IMG_WIDTH,
                    (int)IMG_HEIGHT);
            tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tmpIV.setLayoutParams(tmpVRLP);
            // The image id is 1 + 10 * i and the title id is 2 + 10 * i, so row 0 uses 1 and 2 and
            // row 1 uses 11 and 12. The RIGHT_OF and BELOW rules resolve against these ids within
            // the same row.
            tmpIV.setId(1 + 10 * i);
            // No picture is loaded; the view shows only the main background color.
            tmpIV.setBackgroundResource(R.color.colorMainBG);
            ProductRL.addView(tmpIV);

            TextView tmpTV = new TextView(this);
            RelativeLayout.LayoutParams tmpVRLP1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tmpVRLP1.addRule(RelativeLayout.RIGHT_OF, (1 + 10 * i));
            tmpTV.setLayoutParams(tmpVRLP1);
            tmpTV.setId(2 + 10 * i);
            tmpTV.setPadding(Padding1, 0, 0, 0);
            tmpTV.setText(tmpProduct.ProductTitle);
            tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ProductTitleTS);
            tmpTV.setSingleLine();
            tmpTV.setEllipsize(TextUtils.TruncateAt.END);
            ProductRL.addView(tmpTV);

            TextView tmpTV1 = new TextView(this);
            RelativeLayout.LayoutParams tmpVRLP2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tmpVRLP2.addRule(RelativeLayout.RIGHT_OF, (1 + 10 * i));
            tmpVRLP2.addRule(RelativeLayout.BELOW, (2 + 10 * i));
            tmpTV1.setLayoutParams(tmpVRLP2);
            tmpTV1.setPadding(Padding1, 0, 0, 0);
            tmpTV1.setText(MyGlobal.PriceFormater(tmpProduct.ProductPrice));
            tmpTV1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryBK));
            tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PriceTextSize);
            ProductRL.addView(tmpTV1);

            TextView tmpTV2 = new TextView(this);
            RelativeLayout.LayoutParams tmpVRLP3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tmpVRLP3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1 + 10 * i);
            tmpVRLP3.addRule(RelativeLayout.BELOW, (2 + 10 * i));
            tmpTV2.setPadding(Padding1, 0, 0, 0);
            tmpTV2.setLayoutParams(tmpVRLP3);
            int tmpCount = tmpProduct.BuyCount;
            // The count appears as "*" followed by the number; for example, BuyCount 3 gives "*3".
            tmpTV2.setText("*" + tmpCount);
            tmpTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PriceTextSize);
            ProductRL.addView(tmpTV2);

            tmpLL.addView(ProductRL);
        }
    }
}
