/*
 * Shows a web page (the cart page) in a ZMXWebView and loads it with the session ID as a query
 * once login is known. In onStart, a logged-in user gets the page at once. Otherwise the load
 * waits in a completion handler on the shared AutoLoginHelper, and a loading indicator shows while
 * the helper is waiting. Both paths skip the load while ZMXApplication.mOnBackTag is set.
 * BuildProductView is a separate path that turns a JSON array of products into native rows in the
 * fragment's view. onResume and onPause bracket the page for MobclickAgent, and onDestroy releases
 * the web view.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGouWuChe extends HasLoginDlgFragment {
    /**
     * Set in onCreateView and used by onStart and onDestroy, so both rely on the view having been
     * created first; onDestroy checks it for null.
     */
    private ZMXWebView m_wv = null;
    /**
     * Base cart address; onStart appends "?ssid=" and MyGlobal's session ID, e.g. BASEURL +
     * "/wap/cart.html?ssid=" + the ID.
     */
    private String m_url = MyGlobal.BASEURL + "/wap/cart.html";
    /**
     * Page name reported to MobclickAgent; onResume starts and onPause ends the page with this
     * same string so the two calls pair up.
     */
    private final String mPageName = "FragmentGouWuChe";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root element are
        // not resolved against the container.
        View tmpView = inflater.inflate(R.layout.fragment_gouwuche, null);

        m_wv = tmpView.findViewById(R.id.GWC_WebView);

        return tmpView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no login yet, the load is deferred to the completion handler registered on the
        // AutoLoginHelper singleton.
        if (!MyGlobal.getInstance().HasLogined()) {
            AutoLoginHelper tmpALH = AutoLoginHelper.getInstance();
            tmpALH.SetCompleteHandler(tmpALH.new CompleteHandler() {
                @Override
                public void onComplete() {
                    // CloseLoading runs whether or not ShowLoading was called below, and the URL
                    // uses the SSID that MyGlobal holds at completion time.
                    CloseLoading();
                    if (!ZMXApplication.mOnBackTag)
                        m_wv.LoadUrl(m_url + "?ssid=" + MyGlobal.getInstance().GetSSID());
                }
            });
            // The loading indicator appears only while the helper reports it is still waiting.
            if (tmpALH.IsWaitting())
                ShowLoading();
        }
        else {
            // While mOnBackTag is set, nothing is loaded and the web view keeps its current page.
            if (!ZMXApplication.mOnBackTag)
                m_wv.LoadUrl(m_url + "?ssid=" + MyGlobal.getInstance().GetSSID());
        }
    }

    @Override
    public void onDestroy() {
        // m_wv is still null if onCreateView never ran, hence the check before releasing it.
        if (m_wv != null)
            m_wv.Destory();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * Appends one row per element of tmpArr to PSR_ProductLST_LL in this fragment's view, so
     * getView() must already return the created view. Each element must hold string fields
     * product_id, name, g_price, small_pic, buy_count, comments_count and store, and the numeric
     * ones are parsed from text, e.g. g_price "19.9" becomes 19.9f. An empty array adds nothing.
     */
    public void BuildProductView(JSONArray tmpArr) {
        Context tmpContext = getContext();
        View tmpView = getView();

        // Sizes are in pixels, set once per call and shared by every row.
        final int IMG_WIDTH = 520;
        final int IMG_HEIGHT = 520;
        final int SUB_MARGIN = 100;
        final int PARENT_PADDING = 50;
        LinearLayout tmpResultLL = tmpView.findViewById(R.id.PSR_ProductLST_LL);

        try {
            // The JSONException catch sits outside the loop, so one bad element ends the whole
            // loop, but rows already appended stay in the list. A number string that fails to
            // parse throws NumberFormatException, which this catch does not handle.
            for (int i = 0; i < tmpArr.length(); ++i) {
                Base_Product tmpProduct = new Base_Product();
                JSONObject tmpObj = (JSONObject) tmpArr.get(i);
                tmpProduct.ProductID = tmpObj.getString("product_id");
                tmpProduct.ProductTitle = tmpObj.getString("name");
                tmpProduct.ProductPrice = Float.parseFloat(tmpObj.getString("g_price"));
                tmpProduct.ProductImg = tmpObj.getString("small_pic");
                tmpProduct.BuyCount = Integer.parseInt(tmpObj.getString("buy_count"));
                tmpProduct.CommentsCount = Integer.parseInt(tmpObj.getString("comments_count"));
                tmpProduct.StoreCount = Integer.parseInt(tmpObj.getString("store"));

                RelativeLayout tmpRL = new RelativeLayout(tmpContext);
                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpRL.setLayoutParams(tmpRLP);
                tmpRL.setBackgroundResource(R.color.colorActivityBG);
                tmpRL.setPadding(PARENT_PADDING, PARENT_PADDING, PARENT_PADDING, PARENT_PADDING);
                tmpRL.setTag(tmpProduct.ProductID);

                ImageView tmpIV = new ImageView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams(IMG_WIDTH, IMG_HEIGHT);
                tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tmpIV.setLayoutParams(tmpVRLP);
                tmpIV.setImageURI(Uri.parse(tmpProduct.ProductImg));
                // Child IDs are i * 100 + k for k from 1 to 6, so each row gets its own block,
                // e.g. row 2 uses 201 to 206. The RelativeLayout rules below find siblings by
                // these IDs, and row 0 starts at 1, so no ID is zero.
                tmpIV.setId(i * 100 + 1);
                tmpRL.addView(tmpIV);

                TextView tmpTV = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The title sits at the row's top, right of the image; the price (+3) stacks below
                // it, and the buy count (+4) below the price.
                tmpVRLP1.addRule(RelativeLayout.RIGHT_OF, i * 100 + 1);
                tmpTV.setLayoutParams(tmpVRLP1);
                tmpTV.setId(i * 100 + 2);
                tmpTV.setText(tmpProduct.ProductTitle);
                tmpRL.addView(tmpTV);


                TextView tmpTV1 = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP2.addRule(RelativeLayout.BELOW, i * 100 + 2);
                tmpVRLP2.addRule(RelativeLayout.RIGHT_OF, i * 100 + 1);
                tmpTV1.setLayoutParams(tmpVRLP2);
                tmpTV1.setId(i * 100 + 3);
                tmpTV1.setText(MyGlobal.PriceFormater(tmpProduct.ProductPrice));
                tmpRL.addView(tmpTV1);

                TextView tmpTV2 = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP3.addRule(RelativeLayout.BELOW, i * 100 + 3);
                tmpVRLP3.addRule(RelativeLayout.RIGHT_OF, i * 100 + 1);
                tmpTV2.setLayoutParams(tmpVRLP3);
                tmpTV2.setId(i * 100 + 4);
                tmpTV2.setText(tmpProduct.BuyCount + "人购买");
                tmpRL.addView(tmpTV2);

                TextView tmpTV3 = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The comment count shares the buy count's top edge and sits to its right, with
                // SUB_MARGIN on both sides.
                tmpVRLP4.addRule(RelativeLayout.ALIGN_TOP, i * 100 + 4);
                tmpVRLP4.addRule(RelativeLayout.RIGHT_OF, i * 100 + 4);
                tmpVRLP4.leftMargin = SUB_MARGIN;
                tmpVRLP4.rightMargin = SUB_MARGIN;
                tmpTV3.setLayoutParams(tmpVRLP4);
                tmpTV3.setId(i * 100 + 5);
                tmpTV3.setText(tmpProduct.CommentsCount + "人评论");
                tmpRL.addView(tmpTV3);

                TextView tmpTV4 = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP5.addRule(RelativeLayout.ALIGN_TOP, i * 100 + 4);
                // The stock label also aligns to the buy count's top but is pinned to the row's
                // right edge; its text is one of two labels picked by Base_Product.HasStore().
                tmpVRLP5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tmpTV4.setLayoutParams(tmpVRLP5);
                tmpTV4.setId(i * 100 + 6);
                tmpTV4.setText(tmpProduct.HasStore() ? "有货" : "没货");
                tmpRL.addView(tmpTV4);

                // Rows go after any already in the list and nothing is cleared first, so a second
                // call adds a second set.
                tmpResultLL.addView(tmpRL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
