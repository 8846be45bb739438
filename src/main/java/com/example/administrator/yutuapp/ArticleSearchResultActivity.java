/*
 * Shows paged article search results for the keyword passed in the "keyword" extra and returns the
 * id of the article the user picks. SearchArticle asks HttpHelper for ten items per page, stores
 * the running result count in the shared search history, and BuildResultView appends rows. A
 * background thread then downloads each row's thumbnail and hands the bytes to mHandler on the
 * main thread. A drag near the bottom of the scroll view loads the next page, with TriggerTag and
 * mEndTag holding back extra requests.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleSearchResultActivity extends HasProgressDlgActivity {

    /**
     * RESULT_FIRST_USER cannot clash with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static int RESEARCH_RESULTCODE = RESULT_FIRST_USER;

    private HttpHelper mHH = HttpHelper.getInstance();
    private int mPageIndex = 1;
    private String mKeyword = "";
    /**
     * Total items received for this keyword across all pages, e.g. pages of 10 and 4 give 14; this
     * is the count written to history.
     */
    private int mSearchCount = 0;
    /**
     * Set once a response has no array or fewer than ten items; after that SearchArticle returns
     * at once.
     */
    private boolean mEndTag = false;

    /**
     * Created with the activity on the main thread, so messages from the download thread are
     * handled where views may be changed. Each message carries encoded image bytes and the id of
     * the ImageView to fill.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle tmpBundle = msg.getData();
            int tmpViewID = tmpBundle.getInt( "viewID" );
            byte[] tmpBuf = (byte[]) tmpBundle.getSerializable( "picByte" );

            ImageView tmpIV =  findViewById( tmpViewID );

            Bitmap bitmap=BitmapFactory.decodeByteArray(tmpBuf, 0, tmpBuf.length);
            tmpIV.setImageBitmap(bitmap);
        }
    };

    /**
     * Distance in pixels from the bottom of the content at which a drag loads the next page.
     */
    private int TriggerDistance = 50;
    /**
     * Set while a page request runs and for one second after its response; the touch listener does
     * not load while it is true.
     */
    private boolean TriggerTag = false;
    private ScrollView mScrollView;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articlesearchresult);

        mKeyword = getIntent().getStringExtra("keyword");

        // 初始化返回按钮事件
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // 初始化按钮事件
        Button tmpBtn = findViewById(R.id.ASR_Search_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESEARCH_RESULTCODE);
                finish();
            }
        });

        mScrollView = findViewById(R.id.scrollView);
        mScrollView.setOnTouchListener(new TouchListenerImpl());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SearchArticle();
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
     * Loads the next page. Setting TriggerTag before the request keeps the scroll listener from
     * sending a second request for the same page while this one is in flight.
     */
    public void SearchArticle(){
        if( mEndTag ){
            return;
        }

        TriggerTag = true;
        ShowLoading();

        int tmpPageSize = 10;

        mHH.SearchArticle( mKeyword, mPageIndex, tmpPageSize, mHH.new DataArrCallBackHandler(){
            @Override
            public void onSuccess(JSONArray Arr) {
                ArticleSearchResultActivity.this.CloseLoading();

                // Only a non-empty page changes the count, the history and the view; an empty or
                // null array still reaches the end check below.
                if( Arr != null && Arr.length() > 0 ){
                    int tmpCount = Arr.length();
                    mSearchCount += tmpCount;

                    try {
                        // History maps each keyword to the number of results found so far. Empty
                        // storage starts from {data:{}}.
                        String tmpObjStr = SharedPrefsUtil.getValue( ArticleSearchResultActivity.this, "ArticleSearchResult", "");
                        if( tmpObjStr.isEmpty() ){
                            tmpObjStr = "{data:{}}";
                        }

                        JSONObject tmpJSONObj = new JSONObject(tmpObjStr);

                        JSONObject dataObj = tmpJSONObj.getJSONObject( "data" );

                        // A new keyword may first push one entry out: with four stored, the first
                        // key the iterator yields is removed, leaving three, and the new one makes
                        // four; with three stored, nothing is removed. An existing keyword is just
                        // overwritten with the new total.
                        if( !dataObj.has( mKeyword ) ){
                            // 如果搜索记录多于3个，移除最老搜索的一个
                            if( dataObj.length() > 3 ){
                                dataObj.remove( dataObj.keys().next() );
                            }
                        }
                        dataObj.put( mKeyword, mSearchCount );

                        tmpObjStr = tmpJSONObj.toString();
                        SharedPrefsUtil.putValue( ArticleSearchResultActivity.this, "ArticleSearchResult", tmpObjStr);

                        BuildResultView(Arr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 已经没有多的内容了
                if( Arr == null || Arr.length() < tmpPageSize ){
                    // E.g. with a page size of 10, a page of 7 ends paging, while a full page of
                    // 10 allows one more request even if it comes back empty.
                    mEndTag = true;
                }

                ResetTriggerTag();
                mPageIndex++;

            }

            @Override
            public void OnFailure(int i, String ErrMSG) {
                ArticleSearchResultActivity.this.CloseLoading();
                // A failure leaves the page index and end flag unchanged, so the next trigger asks
                // for the same page again.
                ResetTriggerTag();
            }
        });

    }

    /**
     * Clears TriggerTag one second later, so a drag still near the bottom right after a page
     * arrives does not fire at once. The Handler uses the calling thread's looper, so the flag is
     * cleared on that thread.
     */
    public void ResetTriggerTag(){
        new Handler().postDelayed(new Runnable(){
            public void run() {
                TriggerTag = false;
            }
        }, 1000);
    }

    /**
     * Appends one row per item, numbered on from the rows already shown. Row n's thumbnail gets id
     * n*100+1 and its title n*100+2, e.g. row 13 gets 1301 and 1302. Each title is placed RIGHT_OF
     * its own thumbnail id.
     */
    public void BuildResultView( JSONArray tmpArr ){
        int IMG_WIDTH = getResources().getDimensionPixelOffset( R.dimen.px60 );
        int IMG_HEIGHT = getResources().getDimensionPixelOffset( R.dimen.px60 );
        int IMG_MARGIN = getResources().getDimensionPixelOffset( R.dimen.px10);
        int PARENT_PADDING = getResources().getDimensionPixelOffset( R.dimen.px10);

        LinearLayout tmpResultLL = findViewById( R.id.ASR_ArticleLST_LL );
        // The child count before this call makes row numbers continue across pages: after a first
        // page of 10, the next page starts at row 10.
        int tmpRowBase = tmpResultLL.getChildCount();

        // Thumbnail ids and URLs for the download thread, so that thread never walks the views.
        final int[] tmpLST = new int[tmpArr.length()];
        final String[] tmpURLs = new String[tmpArr.length()];
        for (int i = 0; i < tmpArr.length(); i++) {
            try {
                JSONObject tmpObj = (JSONObject) tmpArr.get(i);

                RelativeLayout tmpRL = new RelativeLayout(this);
                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpRL.setLayoutParams( tmpRLP );
                tmpRL.setBackgroundResource(R.color.colorActivityBG);
                tmpRL.setPadding( PARENT_PADDING, PARENT_PADDING, PARENT_PADDING, PARENT_PADDING );

                String tmpID = tmpObj.getString("id");

                // The article id is kept on the row and read back from the clicked view, then
                // returned as "article_id" with RESULT_OK.
                tmpRL.setTag( tmpID );
                tmpRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("article_id", v.getTag().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                // 图片
                ImageView tmpIV = new ImageView( this );
                RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams( IMG_WIDTH, IMG_HEIGHT );
                tmpVRLP.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
                tmpVRLP.addRule( RelativeLayout.CENTER_VERTICAL );
                tmpVRLP.setMargins( 0, 0, IMG_MARGIN, 0 );
                tmpIV.setLayoutParams( tmpVRLP );
                tmpIV.setTag( tmpObj.getString("thumb") );
                tmpIV.setId( ( tmpRowBase + i ) * 100 + 1 );
                tmpLST[i] = ( tmpRowBase + i ) * 100 + 1;
                tmpRL.addView( tmpIV );

                // 标题
                TextView tmpTV = new TextView( this );
                RelativeLayout.LayoutParams tmpVRLP1 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                tmpVRLP1.addRule( RelativeLayout.ALIGN_PARENT_TOP );
                tmpVRLP1.addRule( RelativeLayout.RIGHT_OF, ( tmpRowBase + i ) * 100 + 1 );
                tmpTV.setLayoutParams( tmpVRLP1 );
                tmpTV.setId( ( tmpRowBase + i ) * 100 + 2 );
                String tmpTitle = tmpObj.getString( "title" );
                tmpTV.setText( tmpTitle );
                tmpRL.addView( tmpTV );

                tmpURLs[i] = tmpObj.getString("thumb");
                // The row is added only after "id", "thumb" and "title" were all read, so an item
                // lacking any of them is not shown.
                tmpResultLL.addView( tmpRL );

            } catch (JSONException e1) {
                e1.printStackTrace();
                // A bad item ends the loop, so the rest of that page is not shown.
                break;
            }
        }


        // 启动线程，开始获取图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tmpLST.length; i++) {
                    HttpURLConnection conn = null;
                    try {
                        int tmpID = tmpLST[i];
                        String tmpURI = tmpURLs[i];

                        URL url = new URL(tmpURI);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // A read that stalls for ten seconds throws, which skips this image.
                        conn.setReadTimeout(10 * 1000);
                        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                            InputStream fis = conn.getInputStream();
                            int len = 0;
                            byte[] bytes = new byte[1024];
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // Copies the body in 1024-byte chunks until read returns -1 at the end
                            // of the stream.
                            while ((len = fis.read(bytes)) != -1) {
                                bos.write(bytes, 0, len);
                            }
                            byte[] picByte = bos.toByteArray();
                            bos.close();
                            fis.close();

                            if( picByte != null ){
                                Message tmpMSG = new Message();
                                tmpMSG.what = 1;

                                Bundle tmpBundle = new Bundle();
                                tmpBundle.putSerializable("picByte", picByte);
                                tmpBundle.putInt( "viewID", tmpID );
                                tmpMSG.setData(tmpBundle);

                                mHandler.sendMessage( tmpMSG );
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) conn.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * Watches drags on the scroll view and loads the next page when the visible bottom comes
     * within TriggerDistance pixels of the content's end.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    int scrollY= view.getScrollY();
                    int height= view.getHeight();
                    int scrollViewMeasuredHeight=mScrollView.getChildAt(0).getMeasuredHeight();
                    if( !TriggerTag ) {
                        // E.g. scrollY 900 plus view height 600 plus 50 gives 1550, which reaches
                        // a content height of 1500 and loads; a content height of 1600 does not.
                        if ((scrollY + height+TriggerDistance) >= scrollViewMeasuredHeight) {
                            SearchArticle();
                        }
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the event to the scroll view, so normal scrolling keeps
            // working.
            return false;
        }
    }
}
