/*
 * Wraps a WebView inside a frame that also holds a loading container with an animated GIF and an
 * error container, and switches between the three. LoadUrl creates the WebView on first use, shows
 * the GIF and blocks network images. A successful page finish unblocks images, injects a script
 * that calls back through the "Android" interface and notifies the listener. That callback posts
 * ShowWebView to the UI thread. The GIF is released only once three flags in mDestoryTagArr are
 * all set, and links to the site's own host get an ssid query parameter.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

public class ZMXWebView extends FrameLayout {

    private int mLoadingDrawableSID = -1;
    private int mBrokenDrawableSID = -1;
    private String mURL = null;
    private ViewGroup mParentVG = null;//底部父容器
    private ViewGroup mLoadingVG = null;//加载容器
    private ViewGroup mErrorVG = null;//404容器
    private WebView mWebView = null;
    private GifView mGifView = null;

    private ImageView mImgView = null;


    private Handler mHandler = new Handler();
    /**
     * Release conditions for the GIF: index 0 is set when ShowWebView hides the loading container,
     * 1 when the GifView sends message -2, and 2 once LoadUrl has started the load; ShowLoading
     * clears all three.
     */
    private boolean[] mDestoryTagArr = new boolean[3];
    /**
     * Passed to GifView.setGifImage, so the GIF reports its events here; only what == -2 is acted
     * on.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    mDestoryTagArr[1] = true;
                    CallDestory();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    // 显示加载标识
    private boolean mShowLoadingTag = false;
    // 显示失败标识
    private boolean mShowErrorTag = false;

    /**
     * Run after each successful page finish, it appends a script to the page head that calls
     * window.Android.clickOnAndroid on DOMContentLoaded and again after 2000 ms. A second call
     * finds both tags already cleared, so it only sets the WebView visible again.
     */
    private String AddJS = "var sn = document.createElement(\"script\"); sn.textContent = \"window.tmpFun = function() { window.Android.clickOnAndroid(); }; window.addEventListener('DOMContentLoaded',window.tmpFun, null); window.setTimeout(window.tmpFun,2000); \"; var h = document.getElementsByTagName(\"head\"); h[0].appendChild(sn);";


    private OnPageFinishedListener mListener = null;

    /**
     * Set false by onReceivedError; set true again by LoadUrl and by each link followed in
     * shouldOverrideUrlLoading.
     */
    private boolean webviewSuccess = true;


    public ZMXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
        } else {
            // Index 0 is the loading GIF and index 1 the error drawable; a missing attribute
            // leaves -1, which makes ShowError do nothing.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZMXWebView);
            try {
                mLoadingDrawableSID = a.getResourceId(0, -1);
                mBrokenDrawableSID = a.getResourceId(1, -1);
            } finally {
                a.recycle();
            }
            initView(context);
        }
    }

    public ZMXWebView(Context context) {
        this(context, null);
    }

    public ZMXWebView(Context context, AttributeSet attributeset) {
        this(context, attributeset, 0);
    }

    private void initView(Context context){
        // The layout is inflated into this frame, so its root is child 0; inside it, child 0 must
        // be the loading container and child 1 the error container.
        ViewGroup tmpView = (ViewGroup) View.inflate(context, R.layout.zmx_webview, this);
        mParentVG = (ViewGroup) tmpView.getChildAt(0);
        mLoadingVG = (ViewGroup)mParentVG.getChildAt(0);
        mErrorVG = (ViewGroup)mParentVG.getChildAt(1);
    }
    public void goBack(){
        mWebView.goBack();
    }

    /**
     * Does nothing once the WebView exists, so repeated LoadUrl calls reuse one WebView until
     * Destory nulls it.
     */
    private void InitWebView(){
        if (mWebView == null){
            mWebView = new WebView(getContext());
            mParentVG.addView(mWebView);
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean tag = false;
                    // Back is consumed only when the WebView has history; otherwise it falls
                    // through to the host, for example to close the screen.
                    if((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN){
                        if (mWebView.canGoBack() == true) {
                            mWebView.goBack();//返回上个页面
                            tag = true;
                        }
                    }
                    return tag;
                }
            });
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = mWebView.getSettings();
            String tmpUA = webSettings.getUserAgentString();
            // Appends a marker to the default user agent so the server can tell requests from this
            // app.
            tmpUA += " iyutuapp";
            webSettings.setUserAgentString(tmpUA);
            webSettings.setJavaScriptEnabled(true);
            JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface();
            mWebView.addJavascriptInterface(myJavaScriptInterface, "Android");
        }
    }

    /**
     * InitWebView must run before ShowLoading, which hides mWebView. ShowLoading clears the GIF
     * flags, and flag 2 is set only after loadUrl is issued. Images stay blocked until
     * onPageFinished.
     */
    public void LoadUrl(String url){
        InitWebView();
        mURL = url;
        webviewSuccess = true;
        ShowLoading();
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.loadUrl(url);
        mDestoryTagArr[2] = true;
        CallDestory();
    }
    /**
     * Takes effect only for a GifView created afterwards and for later ShowError checks.
     */
    public void SetDrawable(int loadingD, int brokenD){
        mLoadingDrawableSID = loadingD;
        mBrokenDrawableSID = brokenD;
    }

    public void ShowLoading(){
        if (mShowLoadingTag == false) {
            mWebView.setVisibility(INVISIBLE);
            mErrorVG.setVisibility(INVISIBLE);
            mLoadingVG.setVisibility(VISIBLE);

            if (mGifView == null) {
                // Created only when no GifView exists, centred in the loading container, and
                // started with the loading resource and myHandler.
                mGifView = new GifView(getContext().getApplicationContext());
                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                mGifView.setLayoutParams(tmpRLP);
                mLoadingVG.addView(mGifView);
                mGifView.setGifImage(mLoadingDrawableSID, myHandler);
            }
            mDestoryTagArr[2] = mDestoryTagArr[1] = mDestoryTagArr[0] = false;
            mShowLoadingTag = true;
        }
    }

    public void ShowWebView(){
        if (mWebView != null)
            mWebView.setVisibility(VISIBLE);

        if (mShowLoadingTag == true) {
            mLoadingVG.setVisibility(INVISIBLE);
            mDestoryTagArr[0] = true;
            CallDestory();
            mShowLoadingTag = false;
        }
        if (mShowErrorTag == true){
            mErrorVG.setVisibility(INVISIBLE);
            mShowErrorTag = false;
        }
    }

    public void ShowError(){
        // A no-op when no broken drawable was configured (-1), leaving whatever view is visible.
        if (mShowErrorTag == false && mBrokenDrawableSID != -1) {
            mWebView.setVisibility(INVISIBLE);
            mLoadingVG.setVisibility(INVISIBLE);
            mErrorVG.setVisibility(VISIBLE);
            mShowErrorTag = true;
        }
    }

    // 加载显示结束、GIF 播放结束、开始加载页面三者都满足后释放 GIF
    private void CallDestory(){
        if (mDestoryTagArr[0] && mDestoryTagArr[1]&& mDestoryTagArr[2]){
            mGifView.Destory();
            mGifView = null;
        }
    }

    /**
     * ShowWebView runs first so the loading state is cleared and flag 0 is set before the WebView
     * is torn down.
     */
    public void Destory(){
        ShowWebView();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;

        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // After an error this stays false until the next link click or LoadUrl, so the failed
            // page neither unblocks images nor notifies the listener.
            if (webviewSuccess) {
                mWebView.getSettings().setBlockNetworkImage(false);
                mWebView.loadUrl("javascript:" + AddJS);
                if (mListener != null)
                    mListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // ShowWebView first clears the loading and error tags, then ShowError can show the
            // error container even if it was shown before.
            webviewSuccess = false;
            view.stopLoading();
            view.clearView();
            ShowWebView();
            ShowError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A followed link counts as a fresh load, so a page that failed earlier can finish
            // normally again.
            webviewSuccess = true;
            Uri tmpUri = Uri.parse(url);
            String tmpHost = tmpUri.getHost();
            // 本站链接附带 ssid
            if (isSiteHost(tmpHost)){
                // For example, "/a?x=1" becomes "/a?x=1&ssid=…", "/a" becomes "/a?ssid=…" and
                // "/a#b" becomes "/a?ssid=…#b".
                url = tmpUri.buildUpon().appendQueryParameter("ssid", MyGlobal.getInstance().GetSSID()).build().toString();
            }
            // Returning true means the WebView does not load the original URL itself; the possibly
            // rewritten URL is loaded here instead.
            mWebView.loadUrl(url);
            return true;
        }

    }

    /**
     * A case-insensitive host match against MyGlobal.BASEURL; a null host on either side gives
     * false, so the URL is left unchanged.
     */
    private boolean isSiteHost(String host) {
        String baseHost = Uri.parse(MyGlobal.BASEURL).getHost();
        return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener){
        mListener = listener;
    }

    /**
     * Called only for pages that finish without a received error.
     */
    public interface OnPageFinishedListener{
        void onPageFinished(WebView view, String url);
    }
    final class JavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid() {
            // JavaScript interface methods are not called on the UI thread, so the view change is
            // posted to mHandler, which was created on the thread that built this view.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowWebView();
                }
            });
        }
    }


}
