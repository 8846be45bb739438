/*
 * Shows the member's favourites in the first of two tabs and lets the member tick rows and delete
 * them. Switching tabs or finishing a delete calls RefreshMyFavorite, which clears the tab's
 * container and calls GetMyFavorite; that fetches the list through HttpHelper, stores it in
 * mResult and hands it to BuildMyFavorite. BuildMyFavorite builds each row in code with per-row
 * view ids, then a background thread downloads every row's picture and posts the bytes to
 * mHandler, which sets them on the main thread. The edit button toggles mIsSelect, and a second
 * click sends one delete request per ID held in mDeleteList.
 */
package com.example.administrator.yutuapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_MyFavorite_VM;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 我的收藏
 */
public class MyFavoriteActivity extends HasLoadingTabActivity {

    private TabHost mTabHost = null; //切换的Host
    private HttpHelper mHH = HttpHelper.getInstance();
    /**
     * Set by the first tab's successful fetch: null when the server returned an empty array. The
     * edit button reads it both to decide whether editing is possible and to rebuild the rows with
     * check buttons.
     */
    private WD_MyFavorite_VM[] mResult; //收藏数据
    /**
     * Holds the favourite ID of each ticked row, not its row index, because these values are sent
     * as-is to DeleteFavorite.
     */
    private ArrayList<Integer> mDeleteList = new ArrayList<Integer>(); //要删除的列表
    /**
     * True while rows carry check buttons; decides whether the edit button starts selecting or
     * sends the deletes.
     */
    private boolean mIsSelect = false;
    /**
     * Counted up by both the success and the failure callback, and compared with the ticked count
     * captured when the deletes were sent.
     */
    private int mDelIndex = 0; //已完成的删除请求数
    private int mRemainCount;
    private String mCurTagStr = ""; //当前的TAG
    /**
     * Title view of the tab last highlighted, so the next refresh can return it to the normal
     * colour before colouring the new one.
     */
    private TextView m_tv = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavorite);

        /*
        *后退键 点击事件
         */
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*
        *编辑删除按钮 点击事件
         */
        Button funcBtn = findViewById(R.id.MyFavoriteFuncBtn);
        // A first click rebuilds the list in select mode and relabels the button; a second click
        // deletes the ticked rows and relabels it back. With no data loaded, only a toast is
        // shown.
        funcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout tmpPar = findViewById(R.id.MF_Favorite_Content);
                if (mResult != null && mResult.length > 0) {
                    if (!mIsSelect) {
                        /*
                        *选择模式
                         */
                        mIsSelect = true;
                        // The rows must be rebuilt rather than changed in place, because the check
                        // buttons and row click handlers are only created when BuildMyFavorite
                        // runs in select mode.
                        tmpPar.removeAllViews();
                        BuildMyFavorite(mResult, tmpPar, mIsSelect);
                        Button tmpBtn = (Button) v;
                        tmpBtn.setText(R.string.str_delete);
                    } else {
                        /*
                        *删除模式 全部请求完成后刷新
                         */
                        final int MemberID = MyGlobal.getInstance().GetMemberID();
                        // Captured before the loop so every callback compares against the number
                        // of requests actually sent. The list itself is cleared right after the
                        // loop.
                        final int tmpLS = mDeleteList.size();
                        mDelIndex = 0;

                        // The requests run concurrently; a refresh happens only when the last of
                        // them answers. Example: 3 ticked IDs, two succeed and one fails; the
                        // third callback to run, success or failure, brings mDelIndex to 3 and
                        // refreshes once.
                        for (Integer item : mDeleteList) {
                            mHH.DeleteFavorite(MemberID, item, mHH.new CallBackHandler() {
                                @Override
                                public void onSuccess(JSONObject Obj) {
                                    mDelIndex++;
                                    if (mDelIndex == tmpLS) {
                                        RefreshMyFavorite("tab1");
                                    }
                                }

                                @Override
                                public void OnFailure(int responseCode, String ErrMSG) {
                                    // A failed delete still counts, otherwise one error would keep
                                    // the list from ever refreshing.
                                    mDelIndex++;
                                    if (mDelIndex == tmpLS) {
                                        RefreshMyFavorite("tab1");
                                    }
                                    Toast.makeText(MyFavoriteActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Select mode ends as soon as the requests are sent, not when they finish.
                        mIsSelect = false;
                        Button tmpBtn = (Button) v;
                        tmpBtn.setText(R.string.str_edit);
                        // The loading overlay stays up until the refresh after the last response
                        // replaces it. With nothing ticked no response comes, so it refreshes now.
                        showLoaddingFL();
                        if (tmpLS == 0) RefreshMyFavorite("tab1");
                        // Safe to clear here because the loop above has already read every ID, and
                        // each callback uses only its own item.
                        mDeleteList.clear();
                    }
                } else {
                    Toast.makeText(MyFavoriteActivity.this, "数据为空，不用编辑", Toast.LENGTH_LONG).show();
                }
            }
        });

        /*
        * Tab栏配置
         */
        mTabHost = findViewById(android.R.id.tabhost);
        // setup must run before tabs are added to a TabHost found in a layout.
        mTabHost.setup();
        initTagHost(mTabHost); //Tab布局
        /**
         * Tab 切换事件
         */
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The listener is registered before any tab is added, so selecting the first tab
                // while it is being added already triggers the first load.
                RefreshMyFavorite(tabId);

                Button tmpBtn = findViewById(R.id.MyFavoriteFuncBtn);
                // Changing tab always leaves select mode, drops the ticks and resets the button
                // label.
                mIsSelect = false;
                mDeleteList.clear();
                tmpBtn.setText(R.string.str_edit);
            }
        });
        String tmpTabTitle = getString(R.string.str_myfavority_tab1);
        // The tag "tab1" or "tab2" is what RefreshMyFavorite switches on, so these ids must match
        // the cases there.
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setContent(R.id.MF_Favorite_SV).setIndicator(tmpTabTitle));
        tmpTabTitle = getString(R.string.str_myfavority_tab2);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setContent(R.id.MF_Record_SV).setIndicator(tmpTabTitle));

        TabWidget tmpTW = mTabHost.getTabWidget();
        tmpTW.setDividerDrawable(null); //去掉中间分隔符竖线
        //初始化Tab
        for (int i = 0; i < tmpTW.getTabCount(); i++) {
            // Styles each tab's indicator: fixed pixel text size, normal colour for all but the
            // first.
            tmpTW.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_style); //设置Tab背景
            TextView tv = tmpTW.getChildAt(i).findViewById(android.R.id.title);
            int tmpTS = getResources().getDimensionPixelOffset(R.dimen.px12);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTS);
            int tmpColor = ContextCompat.getColor(this, R.color.colorFooterText);
            // The first tab starts selected, so its title starts in the highlight colour.
            if (i == 0)
                tmpColor = ContextCompat.getColor(this, R.color.colorFooterTextSel);
            tv.setTextColor(tmpColor);
        }
        tmpTW.setStripEnabled(false); //不绘制Tab下方的线条
        mTabHost.setCurrentTab(0); //默认选中第一个tab
    }

    /*
    *点击Tab时刷新收藏信息
     */
    public void RefreshMyFavorite(String tagStr) {
        // Only the two tab ids added in onCreate map to a container. "tab1" gives status 0
        // (favourites) and "tab2" gives status 1 (browsing records).
        LinearLayout tmpPar = null;
        int tmpStatus = 0;
        switch (tagStr) {
            case "tab1":
                tmpPar = findViewById(R.id.MF_Favorite_Content);
                tmpStatus = 0;
                mCurTagStr = "tab1";
                break;
            case "tab2":
                tmpPar = findViewById(R.id.MF_Record_Content);
                tmpStatus = 1;
                mCurTagStr = "tab2";
                break;
        }
        // Old rows go before the new request is sent, so the loading overlay is not shown over
        // stale data.
        tmpPar.removeAllViews();
        GetMyFavorite(tmpStatus, tmpPar);
        /**
         * 设置TAB Font颜色
         */
        if (m_tv != null)
            m_tv.setTextColor(ContextCompat.getColor(this, R.color.colorFooterText));
        // Works from the TabHost's current tab, not from tagStr, so it highlights whichever tab is
        // selected when this runs.
        m_tv = mTabHost.getCurrentTabView().findViewById(android.R.id.title);
        m_tv.setTextColor(ContextCompat.getColor(this, R.color.colorFooterTextSel));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can time this page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /*
    *获得我的收藏信息、浏览记录
    *@param Status 0：查收藏 1：查询浏览记录
     */
    public void GetMyFavorite(int Status, final ViewGroup ParView) {
        // The overlay shows for both statuses; only status 0 sends a request here.
        showLoaddingFL();
        if (Status == 0) {
            int MemberID = MyGlobal.getInstance().GetMemberID();
            // On success the overlay is hidden and the rows are built; on failure the error
            // overlay replaces it and the server's message is shown.
            mHH.GetFavoriteList(MemberID, mHH.new DataArrCallBackHandler() {
                @Override
                public void onSuccess(JSONArray Arr) {
                    hideSpecialFL();
                    // Reset before parsing so an empty answer leaves no old data for the edit
                    // button to use.
                    mResult = null;
                    if (Arr != null && Arr.length() > 0) {
                        int tmpLen = Arr.length();
                        mResult = new WD_MyFavorite_VM[tmpLen];
                        for (int i = 0; i < tmpLen; i++) {
                            WD_MyFavorite_VM item = new WD_MyFavorite_VM();
                            try {
                                JSONObject tmpObj = Arr.getJSONObject(i);
                                // Each getter throws on a missing or mistyped key, so the fields
                                // read before that key keep their values and the rest keep their
                                // defaults.
                                item.ID = tmpObj.getInt("gnotify_id");
                                item.Title = tmpObj.getString("goods_name");
                                item.Price = (float) tmpObj.getDouble("goods_price");
                                item.Store = tmpObj.getInt("store");
                                item.ImageSrc = tmpObj.getString("small_pic");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Stored even after a parse error, so mResult always has exactly one
                            // entry per array element.
                            mResult[i] = item;
                        }
                    }
                    // An empty or missing array shows the empty-state overlay instead of rows.
                    if (mResult == null)
                        showEmptyFL();
                    else
                        BuildMyFavorite(mResult, ParView, false);
                }

                @Override
                public void OnFailure(int responseCode, String ErrMSG) {
                    showErrorFL();
                    Toast.makeText(MyFavoriteActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /*
    *创建MyFavorite数据布局
    * @param datas 数据集
    * @param ParView 要挂载到的父容器
    * @param isSelectMode 是否是选择模式，如果是选择模式则增加选择按钮
     */
    public void BuildMyFavorite(final WD_MyFavorite_VM[] datas, ViewGroup ParView, boolean isSelectMode) {
        // Sizes come from dimension resources in pixels and are applied with COMPLEX_UNIT_PX, so
        // text is not scaled a second time.
        int MarginTop = getResources().getDimensionPixelOffset(R.dimen.lst_margin);
        float MainTS = getResources().getDimensionPixelOffset(R.dimen.px12);
        float PriceTS = getResources().getDimensionPixelOffset(R.dimen.px10);
        float SubTS = getResources().getDimensionPixelOffset(R.dimen.px10);
        int Padding = getResources().getDimensionPixelOffset(R.dimen.item_padding);
        int SubMargin = getResources().getDimensionPixelOffset(R.dimen.px8);
        int IMGWidth = getResources().getDimensionPixelOffset(R.dimen.px60);
        int IMGHeight = getResources().getDimensionPixelOffset(R.dimen.px60);

        if (datas != null && datas.length > 0) {
            int tmpArrLen = datas.length;
            final int[] tmpLST = new int[tmpArrLen]; //本次生成图片控件的ID
            // Clears the container again, so a direct call in select mode does not stack new rows
            // under old ones.
            ParView.removeAllViews();
            for (int i = 0; i < tmpArrLen; i++) {
                WD_MyFavorite_VM tmpVM = datas[i];

                LinearLayout.LayoutParams tmpLLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                tmpLLP.setMargins(0, MarginTop, 0, 0);
                //父容器
                RelativeLayout parView = new RelativeLayout(this);
                parView.setLayoutParams(tmpLLP);
                parView.setPadding(Padding, Padding, Padding, Padding);
                parView.setBackgroundResource(R.color.colorActivityBG);

                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                //产品图
                tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tmpRLP.height = IMGHeight;
                tmpRLP.width = IMGWidth;
                ImageView tmpIV = new ImageView(this);
                // Each row uses ids i*10+1 through i*10+7, so ids from different rows never
                // collide. Example: the row at index 3 gets 31 for the picture, 32 and 33 for
                // title and price, 34 and 35 for the counters, 36 for the stock badge and 37 for
                // the check button.
                tmpIV.setId(i * 10 + 1);
                // The picture URL rides on the tag, where the download thread reads it back by
                // view id.
                tmpIV.setTag(tmpVM.ImageSrc);
                tmpLST[i] = i * 10 + 1;
                tmpIV.setLayoutParams(tmpRLP);
                parView.addView(tmpIV);

                tmpRLP = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // RIGHT_OF needs the picture's id, which is why the ImageView got one.
                tmpRLP.addRule(RelativeLayout.RIGHT_OF, i * 10 + 1);
                // Raw pixel margins; in select mode the right margin of 80 keeps the text clear of
                // the 30 by 30 check button aligned to the right.
                if (!isSelectMode)
                    tmpRLP.setMargins(8, 0, 0, 0);
                else
                    tmpRLP.setMargins(8, 0, 80, 0);
                //产品数据容器
                LinearLayout tmpParView1 = new LinearLayout(this);
                tmpParView1.setOrientation(LinearLayout.VERTICAL);
                tmpParView1.setLayoutParams(tmpRLP);
                parView.addView(tmpParView1);

                LinearLayout tmpLL1 = new LinearLayout(this);
                LinearLayout.LayoutParams tmpLLP1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                tmpLLP1.setMargins(0, 0, 0, SubMargin);
                //标题
                TextView tmpTV = new TextView(this);
                tmpTV.setId(i * 10 + 2);
                tmpTV.setLayoutParams(tmpLLP1);
                tmpTV.setSingleLine();
                tmpTV.setEllipsize(TextUtils.TruncateAt.END);
                tmpTV.setText(tmpVM.Title);
                tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainTS);
                tmpParView1.addView(tmpTV);
                //价格
                TextView tmpTV1 = new TextView(this);
                tmpTV1.setId(i * 10 + 3);
                tmpTV1.setLayoutParams(tmpLLP1);
                tmpTV1.setText(MyGlobal.PriceFormater(tmpVM.Price));
                tmpTV1.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));
                tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PriceTS);
                tmpParView1.addView(tmpTV1);

                //子控件
                LinearLayout tmpLLPar = new LinearLayout(this);
                LinearLayout.LayoutParams tmpLLPP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                tmpLLPar.setOrientation(LinearLayout.HORIZONTAL);
                tmpLLPar.setLayoutParams(tmpLLPP);
                tmpParView1.addView(tmpLLPar);
                //占位
                LinearLayout.LayoutParams tmpLLPP1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // All three children of the bottom row share this weight of 1, so sold count,
                // comment count and stock badge each take a third of the width.
                tmpLLPP1.weight = 1;
                //已售人数
                TextView tmpTV2 = new TextView(this);
                tmpTV2.setId(i * 10 + 4);
                tmpTV2.setLayoutParams(tmpLLPP1);
                tmpTV2.setText("124人购买");
                tmpTV2.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
                tmpTV2.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
                tmpLLPar.addView(tmpTV2);
                //评论人数
                TextView tmpTV3 = new TextView(this);
                tmpTV3.setId(i * 10 + 5);
                tmpTV3.setLayoutParams(tmpLLPP1);
                tmpTV3.setText("26人评论");
                tmpTV3.setTextColor(ContextCompat.getColor(this, R.color.colorSubText));
                tmpTV3.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
                tmpLLPar.addView(tmpTV3);

                LinearLayout tmpBtnLL = new LinearLayout(this);
                tmpBtnLL.setLayoutParams(tmpLLPP1);
                tmpBtnLL.setGravity(Gravity.RIGHT);
                //有货标志
                LinearLayout.LayoutParams tmpBtnLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                TextView tmpTV4 = new TextView(this);
                tmpTV4.setPadding(8, 3, 8, 3);
                tmpTV4.setId(i * 10 + 6);
                tmpTV4.setLayoutParams(tmpBtnLP);
                // IsHas on the row's data picks the in-stock or out-of-stock label.
                tmpTV4.setText(tmpVM.IsHas() ? "有货" : "没货");
                tmpTV4.setTextColor(ContextCompat.getColor(this, R.color.colorBtnText));
                tmpTV4.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTS);
                tmpTV4.setBackgroundResource(R.drawable.shape_roundbtn3);
                tmpBtnLL.addView(tmpTV4);

                tmpLLPar.addView(tmpBtnLL);
                /*
                *选择删除使用的控件
                */
                if (isSelectMode) {
                    // The check button is only added in select mode, which is why rows are rebuilt
                    // to enter it.
                    tmpRLP = new RelativeLayout.LayoutParams(30, 30);
                    tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tmpRLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    ImageButton button = new ImageButton(this);
                    button.setId(i * 10 + 7);
                    button.setLayoutParams(tmpRLP);
                    button.setBackgroundResource(R.mipmap.ic_addr_uncheck);
                    parView.addView(button);
                    /*
                    *整体选择Panel事件
                     */
                    parView.setTag(i);
                    button.setTag(tmpVM.ID);
                    parView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks up the button inside the clicked row, so only that row's check
                            // image changes.
                            ImageButton button = v.findViewById(((int) v.getTag()) * 10 + 7);
                            /*
                            * 识别选择列表中是否存在
                            * 存在则删除
                            * 不存在则增加
                             */
                            if (mDeleteList.contains((int) button.getTag())) {
                                // Boxed with Integer.valueOf so the ID is removed by value; remove
                                // with a plain int would treat it as a position. Example: ID 12 in
                                // a two-entry list would otherwise remove position 12.
                                mDeleteList.remove(Integer.valueOf((int) button.getTag()));
                                button.setBackgroundResource(R.mipmap.ic_addr_uncheck);
                            } else {
                                mDeleteList.add((int) button.getTag());
                                button.setBackgroundResource(R.mipmap.ic_addr_red);
                            }
                        }
                    });
                }
                // The row is attached only after its children are built and, in select mode, after
                // its click handler is set.
                ParView.addView(parView);
            }
            /*
            *读取图片
             */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An exception skips only its own image; the rest still load.
                    for (int i = 0; i < tmpLST.length; i++) {
                        // Pictures load one after another on a single thread, in row order.
                        HttpURLConnection conn = null;
                        try {
                            int tmpID = tmpLST[i];
                            ImageView tmpIV = findViewById(tmpID);
                            String tmpURI = (String) tmpIV.getTag();

                            // The URL comes from the view's tag; a malformed one throws, and only
                            // this row's image is skipped.
                            URL url = new URL(tmpURI);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            conn.setReadTimeout(10000);
                            // Any status other than 200 leaves the image empty without a message.
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream fis = conn.getInputStream();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte[] bytes = new byte[1024];
                                int length = 0;
                                // Reads in 1024-byte chunks until end of stream, so the whole body
                                // is collected before decoding.
                                while ((length = fis.read(bytes)) != -1) {
                                    bos.write(bytes, 0, length);
                                }
                                byte[] picByte = bos.toByteArray();
                                bos.close();
                                fis.close();
                                if (picByte != null) {
                                    // Views may only be changed on the main thread, so the bytes
                                    // and target view id are posted to mHandler rather than
                                    // applied here.
                                    Message tmpMSG = new Message();
                                    tmpMSG.what = 1;

                                    Bundle tmpBundle = new Bundle();
                                    tmpBundle.putSerializable("picByte", picByte);
                                    tmpBundle.putInt("viewID", tmpID);
                                    tmpMSG.setData(tmpBundle);

                                    mHandler.sendMessage(tmpMSG);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (conn != null) conn.disconnect();
                        }
                    }
                }
            }).start();
        }
    }

    /*
    *定义Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the activity, so messages run on the main thread, where the image view
            // can be changed.
            Bundle tmpBundle = msg.getData();
            /*
            *取传递参数
             */
            int tmpViewID = tmpBundle.getInt("viewID");
            byte[] tmpBuf = (byte[]) tmpBundle.getSerializable("picByte");
            // Looked up by id in the current layout, so the bitmap goes to whichever view now
            // holds that id.
            ImageView tmpIV = findViewById(tmpViewID);
            // decodeByteArray returns null for bytes it cannot decode, and then the image view is
            // left without a bitmap. A row removed by a refresh since is skipped.
            Bitmap bitmap = BitmapFactory.decodeByteArray(tmpBuf, 0, tmpBuf.length);
            if (tmpIV != null) tmpIV.setImageBitmap(bitmap);
        }
    };

}
