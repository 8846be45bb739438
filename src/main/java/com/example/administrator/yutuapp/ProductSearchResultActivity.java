/*
 * Shows paged product search results for a keyword passed in the intent and hands the chosen
 * product ID back to the caller. SearchProduct requests one page of ten and records the keyword's
 * total hit count in shared preferences. It then passes the list to BuildResultView, which builds
 * one row per product and starts a thread that downloads the row images and posts them to mHandler
 * for display on the UI thread. TouchListenerImpl loads the next page when a drag nears the
 * bottom; TriggerTag blocks overlapping loads, and mEndTag stops paging once every hit has been
 * fetched. The back button, the search button and a row tap each finish with a different result
 * code.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Product;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchResultActivity extends HasProgressDlgActivity {

    /**
     * Equal to RESULT_FIRST_USER, the first result code the platform leaves free for app use.
     */
    public static int RESEARCH_RESULTCODE = RESULT_FIRST_USER;
    private ScrollView mScrollView;
    private HttpHelper mHH = HttpHelper.getInstance();
    /**
     * 1-based number of the next page to request; it advances only after a successful response.
     */
    private int mPageIndex = 1;
    private String mKeyword = "";
    /**
     * Running count of items received over all pages, compared with the server total to set
     * mEndTag.
     */
    private int mSearchCount = 0;
    /**
     * Once true, SearchProduct returns at once, so scrolling past the last page sends no request.
     */
    private boolean mEndTag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_productsearchresult);

        // Read before the first request, since SearchProduct sends mKeyword.
        mKeyword = getIntent().getStringExtra("keyword");
        SearchProduct();

        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel tells the caller that no product was picked.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button tmpBtn = findViewById(R.id.PSR_Search_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This result code differs from RESULT_OK and RESULT_CANCELED. It tells the
                // caller to open the search again.
                setResult(RESEARCH_RESULTCODE);
                finish();
            }
        });

        mScrollView = findViewById(R.id.scrollView);
        // The listener returns false, so the scroll view still scrolls normally; the listener only
        // watches drags to load more rows.
        mScrollView.setOnTouchListener(new TouchListenerImpl());
    }

    @Override
    public void onResume()     //统计时长
    {
        // Paired with onPause below so the analytics agent can time how long this screen is shown.
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches page mPageIndex with ten results per page. TriggerTag is set before the request and
     * cleared one second after either callback, so drags in between start no second request.
     */
    public void SearchProduct(){
        if (mEndTag) return;
        TriggerTag = true;

        ShowLoading();
        mHH.SearchProduct(mKeyword, mPageIndex, 10, mHH.new CallBackHandler() {
            @Override
            public void onSuccess(JSONObject Obj) {
                CloseLoading();
                try {
                    int tmpCount = Obj.getInt("total");
                    // Keeps a small history that maps each keyword to its total hits, stored as
                    // {"data":{keyword:total}}; an empty preference starts an empty map.
                    String tmpObjStr = SharedPrefsUtil.getValue(ProductSearchResultActivity.this, "ProductSearchResult", "");
                    if (tmpObjStr.isEmpty()) tmpObjStr = "{data:{}}";
                    JSONObject tmpJSONObj = new JSONObject(tmpObjStr);
                    JSONObject dataObj = tmpJSONObj.getJSONObject("data");
                    // A new keyword on a map that already holds four entries first drops one
                    // existing key, the first the iterator yields. So 4 entries become 3 and then
                    // 4 again after the put, while 3 entries skip the removal and grow to 4, and
                    // the map never exceeds four.
                    if (!dataObj.has(mKeyword) && dataObj.length() > 3) {
                        dataObj.remove(dataObj.keys().next());
                    }
                    // Runs on every page, so a known keyword just has its total rewritten.
                    dataObj.put(mKeyword, tmpCount);
                    tmpObjStr = tmpJSONObj.toString();
                    SharedPrefsUtil.putValue(ProductSearchResultActivity.this, "ProductSearchResult", tmpObjStr);
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
                try {
                    // This is a separate try, so a failure in the history block above still lets
                    // the page be shown.
                    JSONArray tmpArr = Obj.getJSONArray("list");
                    int tmpCount = Obj.getInt("total");
                    mSearchCount += tmpArr.length();
                    BuildResultView(tmpArr);
                    // Example: a total of 23 with pages of ten gives counts of 10, 20 and 23, and
                    // the third page sets the end flag.
                    if (mSearchCount >= tmpCount) mEndTag = true;

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                ResetTriggerTag();

                // Incremented even if the list could not be parsed. The failure callback leaves it
                // unchanged, so the same page is requested again on the next trigger.
                mPageIndex ++;
            }

            @Override
            public void OnFailure(int errCode, String ErrMSG) {
                CloseLoading();
                ResetTriggerTag();
            }
        });
    }

    /**
     * Clears TriggerTag after 1000 ms rather than at once, so drags within that second start no
     * new load.
     */
    public void ResetTriggerTag(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TriggerTag = false;
            }
        }, 1000);
    }

    /**
     * Appends one row per JSON item to the result list, then starts the image download for this
     * page. A JSONException on one item stops the loop, so the later items of that page are not
     * shown.
     */
    public void BuildResultView(final JSONArray tmpArr){
        final int IMG_WIDTH;
        final int IMG_HEIGHT;
        final int IMG_MARGIN;
        final int PARENT_PADDING;
        final int PriceTextSize;
        final int HaveTagTextSize;

        // Pixel sizes are read once per page and shared by every row.
        IMG_WIDTH = getResources().getDimensionPixelOffset(R.dimen.px60);
        IMG_HEIGHT = getResources().getDimensionPixelOffset(R.dimen.px60);
        IMG_MARGIN = getResources().getDimensionPixelOffset(R.dimen.px10);
        PARENT_PADDING = getResources().getDimensionPixelOffset(R.dimen.px10);
        PriceTextSize = getResources().getDimensionPixelOffset(R.dimen.px12);
        HaveTagTextSize = getResources().getDimensionPixelOffset(R.dimen.px10);

        LinearLayout tmpResultLL = findViewById(R.id.PSR_ProductLST_LL);
        int tmpArrLen = tmpArr.length();
        // Holds the image view IDs and image URLs for the download thread, one per item in the
        // page, so that thread never walks the views.
        final int[] tmpLST = new int[tmpArrLen];
        final String[] tmpURLs = new String[tmpArrLen];
        for (int i = 0; i < tmpArrLen; i++) {
            try {
                Base_Product tmpProduct = new Base_Product();
                JSONObject tmpObj = (JSONObject) tmpArr.get(i);
                tmpProduct.ProductID = tmpObj.getString("product_id");
                tmpProduct.ProductTitle = tmpObj.getString("name");
                tmpProduct.ProductPrice = Float.parseFloat(tmpObj.getString("g_price"));
                tmpProduct.ProductImg = tmpObj.getString("small_pic");
                tmpProduct.BuyCount = Integer.parseInt(tmpObj.getString("buy_count"));
                tmpProduct.CommentsCount = Integer.parseInt(tmpObj.getString("comments_count"));
                tmpProduct.StoreCount =  Integer.parseInt(tmpObj.getString("store"));

                RelativeLayout tmpRL = new RelativeLayout(this);
                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpRL.setLayoutParams(tmpRLP);
                tmpRL.setBackgroundResource(R.color.colorActivityBG);
                tmpRL.setPadding(PARENT_PADDING, PARENT_PADDING, PARENT_PADDING, PARENT_PADDING);
                // The tag carries the product ID that the click listener returns with RESULT_OK.
                tmpRL.setTag(tmpProduct.ProductID);
                tmpRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("product_id", v.getTag().toString());
                        setResult(RESULT_OK, intent);
                        finish();                           // 单击返回
                    }
                });

                ImageView tmpIV = new ImageView(this);
                RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams(IMG_WIDTH, IMG_HEIGHT);
                tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tmpVRLP.addRule(RelativeLayout.CENTER_VERTICAL);
                tmpVRLP.setMargins(0, 0, IMG_MARGIN, 0);
                tmpIV.setLayoutParams(tmpVRLP);
                tmpIV.setTag(tmpProduct.ProductImg);
                tmpURLs[i] = tmpProduct.ProductImg;
                // Each view ID is (mLLArrLen + i)*100 + k, with k from 1 to 7 per child. mLLArrLen
                // counts rows from earlier pages, so IDs stay distinct across pages; for example,
                // the third item of a second page after ten rows gets 1201 to 1207. The RIGHT_OF
                // and BELOW rules and mHandler's lookup depend on these IDs.
                tmpIV.setId((mLLArrLen + i)*100+1);
                tmpLST[i] = (mLLArrLen + i)*100+1;
                tmpRL.addView(tmpIV);

                TextView tmpTV = new TextView(this);
                RelativeLayout.LayoutParams tmpVRLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                tmpVRLP1.addRule(RelativeLayout.RIGHT_OF, (mLLArrLen + i)*100+1);
                tmpTV.setLayoutParams(tmpVRLP1);
                tmpTV.setId((mLLArrLen + i)*100+2);
                tmpTV.setText(tmpProduct.ProductTitle);
                tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.px10));
                tmpTV.setTextColor(ContextCompat.getColor(this, R.color.colorItemTitle));
                tmpRL.addView(tmpTV);

                LinearLayout tmpLL = new LinearLayout(this);
                tmpLL.setOrientation(LinearLayout.HORIZONTAL);
                RelativeLayout.LayoutParams tmpVRLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tmpVRLP2.addRule(RelativeLayout.RIGHT_OF, (mLLArrLen + i)*100+1);
                tmpLL.setId((mLLArrLen + i)*100+3);
                tmpLL.setLayoutParams(tmpVRLP2);
                tmpRL.addView(tmpLL);

                TextView tmpTV1 = new TextView(this);
                LinearLayout.LayoutParams tmpLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These same weighted params go to the buy count, the comment count and the stock
                // holder, so the three share the row's spare width equally.
                tmpLLP.weight = 1.0f;
                tmpTV1.setLayoutParams(tmpLLP);
                tmpTV1.setId((mLLArrLen + i)*100+4);
                tmpTV1.setText(tmpProduct.BuyCount + "人购买");
                tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX,  HaveTagTextSize);
                tmpTV1.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
                tmpLL.addView(tmpTV1);

                TextView tmpTV2 = new TextView(this);
                tmpTV2.setLayoutParams(tmpLLP);
                tmpTV2.setId((mLLArrLen + i)*100+5);
                tmpTV2.setText(tmpProduct.CommentsCount + "人评论");
                tmpTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX,  HaveTagTextSize);
                tmpTV2.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
                tmpLL.addView(tmpTV2);

                LinearLayout tmpBtnLL = new LinearLayout(this);
                tmpBtnLL.setLayoutParams(tmpLLP);
                // Puts the stock label at the right edge of its share of the row.
                tmpBtnLL.setGravity(Gravity.RIGHT);
                LinearLayout.LayoutParams tmpBtnLP = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpLL.addView(tmpBtnLL);

                TextView tmpTV3 = new TextView(this);
                tmpTV3.setLayoutParams(tmpBtnLP);
                tmpTV3.setId((mLLArrLen + i)*100+6);
                // The availability label is chosen by HasStore on the parsed store count.
                tmpTV3.setText(tmpProduct.HasStore() ? "有货" : "没货");
                tmpTV3.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));
                tmpTV3.setTextSize(TypedValue.COMPLEX_UNIT_PX,  HaveTagTextSize);
                tmpTV3.setBackgroundResource(R.drawable.shape_roundbtn3);
                int tmpPadding = getResources().getDimensionPixelOffset(R.dimen.px3);
                tmpTV3.setPadding(tmpPadding,0,tmpPadding,0);
                tmpBtnLL.addView(tmpTV3);

                TextView tmpTV4 = new TextView(this);
                RelativeLayout.LayoutParams tmpVRLP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the price below the title (k=2) and right of the image (k=1), while the
                // count row is pinned to the bottom.
                tmpVRLP3.addRule(RelativeLayout.BELOW, (mLLArrLen + i)*100+2);
                tmpVRLP3.addRule(RelativeLayout.RIGHT_OF, (mLLArrLen + i)*100+1);
                tmpTV4.setLayoutParams(tmpVRLP3);
                tmpTV4.setId((mLLArrLen + i)*100+7);
                tmpTV4.setText(MyGlobal.PriceFormater(tmpProduct.ProductPrice));
                tmpTV4.setTextSize(TypedValue.COMPLEX_UNIT_PX,  PriceTextSize);
                tmpTV4.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));
                tmpRL.addView(tmpTV4);

                tmpResultLL.addView(tmpRL);

            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
                break;
            }
        }
        // Advanced by the page's full length even when the loop broke early, so the next page's
        // IDs start after this page's whole range.
        mLLArrLen += tmpArrLen;

        // One thread per page downloads that page's images in order. An exception skips only its
        // own image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tmpLST.length; i++) {
                    HttpURLConnection conn = null;
                    try {
                        int tmpID = tmpLST[i];

                        String tmpURI = tmpURLs[i];

                        URL url = new URL(tmpURI);
                        conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("GET");
                        // The read times out after ten seconds; any response other than 200 leaves
                        // that image blank.
                        conn.setReadTimeout(10000);
                        if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
                        {
                            InputStream fis = conn.getInputStream();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            byte[] bytes = new byte[1024];
                            int length = -1;
                            // Copies the body in 1 KB chunks until read returns -1 at the end of
                            // the stream.
                            while( (length = fis.read(bytes)) != -1)
                            {
                                bos.write(bytes,0,length);
                            }
                            byte[] picByte = bos.toByteArray();
                            bos.close();
                            fis.close();
                            if (picByte != null) {
                                Message tmpMSG = new Message();
                                tmpMSG.what = 1;
                                Bundle tmpBundle = new Bundle();
                                // The bytes and the target view ID travel in the message bundle,
                                // because this thread must not touch views.
                                tmpBundle.putSerializable("picByte", picByte);
                                tmpBundle.putInt("viewID", tmpID);
                                tmpMSG.setData(tmpBundle);
                                mHandler.sendMessage(tmpMSG);
                            }
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) conn.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity,
     * the main thread. handleMessage therefore runs on the UI thread, where findViewById and
     * setImageBitmap are allowed.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            Bundle tmpBundle = msg.getData();
            int tmpViewID = tmpBundle.getInt("viewID");
            byte[]  tmpBuf = (byte[])tmpBundle.getSerializable("picByte");
            ImageView tmpIV = findViewById(tmpViewID);
            Bitmap bitmap=BitmapFactory.decodeByteArray(tmpBuf,0,tmpBuf.length);
            tmpIV.setImageBitmap(bitmap);
        }
    };


    /**
     * Rows built so far across all pages; it is the base for the view IDs.
     */
    private int mLLArrLen = 0;

    /**
     * Distance in pixels from the end of the content at which a drag triggers the next page.
     */
    private int TriggerDistance=50;
    /**
     * True while a load is in progress and for one second after it ends.
     */
    private boolean TriggerTag=false;

    /**
     * Watches drags on the scroll view and asks for the next page when the visible area nears the
     * bottom of the content.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    // Fires when the visible bottom edge is within 50 px of the content's end. For
                    // example, with content of 2000 px, a view of 1200 px and scrollY of 760, 760
                    // + 1200 + 50 = 2010, which is at least 2000, so the next page loads.
                    if(!TriggerTag && (scrollY + height + TriggerDistance >= scrollViewMeasuredHeight)){
                        SearchProduct();
                    }
            }
            return false;
        }
    }
}
