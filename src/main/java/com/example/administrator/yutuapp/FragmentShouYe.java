/*
 * Hosts the home web page and manages the screen around it. A page-finished listener collapses
 * this fragment's top bar and the host activity's tab menu on any page other than the home path,
 * and restores them on home. mHideTag makes it act only when the view switches between the two.
 * The search button starts a two-step activity chain whose final product ID loads a product page.
 * mTag then stops the next onStart from replacing that page with home. onStart handles the
 * not-logged-in case through AutoLoginHelper's completion handler.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

public class FragmentShouYe extends HasLoginDlgFragment {
    private ZMXWebView mWV = null;
    private RelativeLayout mTop = null;
    private RadioGroup mTabView = null;
    /**
     * Request codes that let onActivityResult tell the search input screen (1) from the search
     * results screen (2).
     */
    private static int SEARCH_INPUT_REQUESTCODE = 1;
    private static int SEARCH_RESULT_REQUESTCODE = 2;
    private String m_url = MyGlobal.BASEURL + "/index.php/wap/";
    /**
     * %s takes the product ID, e.g. ID "42" gives BASEURL + "/index.php/wap/product-42.html".
     */
    private String m_producturl = MyGlobal.BASEURL + "/index.php/wap/product-%s.html";
    /**
     * True while both bars are collapsed; the page-finished listener flips it only when the view
     * moves between home and another page.
     */
    private boolean mHideTag = false;
    private final String mPageName = "FragmentShouYe";
    /**
     * Set after a search result loads a product page; the next logged-in onStart skips its home
     * load once and clears it.
     */
    private boolean mTag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View tmpView = inflater.inflate(R.layout.fragment_shouye, null);

        mWV = tmpView.findViewById(R.id.ZMXWV);
        mTop = tmpView.findViewById(R.id.SY_Top_FL);
        // Looked up in the host activity, not in this fragment's view, so resizing it changes the
        // activity's tab menu.
        mTabView = getActivity().findViewById(R.id.tab_menu);

        mWV.setOnPageFinishedListener(new ZMXWebView.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Uri tmpUri = Uri.parse(url);
                // Only an exact path match counts as home; any other path, even "/index.php/wap"
                // without the trailing slash, collapses the bars.
                if (tmpUri.getPath().compareTo("/index.php/wap/") == 0) {
                    if (mHideTag == true) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        getResources().getDimensionPixelOffset(R.dimen.px44));
                                tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                mTabView.setLayoutParams(tmpRLP);
                                LinearLayout.LayoutParams tmpLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        getResources().getDimensionPixelOffset(R.dimen.px44));
                                mTop.setLayoutParams(tmpLLP);
                            }
                        });
                        // The flag changes as soon as the Runnable is posted, so more finished
                        // pages of the same kind post nothing further.
                        mHideTag = false;
                    }
                }
                else {
                    if(mHideTag == false) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A height of 0 collapses both bars without removing them from
                                // their parents.
                                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                                tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                mTabView.setLayoutParams(tmpRLP);
                                LinearLayout.LayoutParams tmpLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                                mTop.setLayoutParams(tmpLLP);
                            }
                        });
                        mHideTag = true;
                    }
                }
            }
        });

        ImageButton tmpBtn = tmpView.findViewById(R.id.SY_Search_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenProductSearchActivity();
            }
        });

        return tmpView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Not logged in: the home page is loaded from AutoLoginHelper's completion handler rather
        // than now.
        if (!MyGlobal.getInstance().HasLogined()) {
            AutoLoginHelper tmpALH = AutoLoginHelper.getInstance();
            tmpALH.SetCompleteHandler(tmpALH.new CompleteHandler() {
                @Override
                public void onComplete() {
                    // If login succeeded, mOnBackTag can suppress the load; if the user is still
                    // not logged in, home loads regardless of that tag.
                    if (MyGlobal.getInstance().HasLogined()) {
                        if (!ZMXApplication.mOnBackTag) {
                            mWV.LoadUrl(MyGlobal.BASEURL + "/index.php/wap/");
                        }
                    } else {
                        mWV.LoadUrl(MyGlobal.BASEURL + "/index.php/wap/");
                    }
                }
            });
            if (tmpALH.IsWaitting()) {
            }
        } else {
            // The load is skipped when mOnBackTag is set or when mTag marks a product page just
            // opened from search. mTag is cleared either way, so it holds back only one onStart.
            if (!ZMXApplication.mOnBackTag && !mTag) {
                mWV.LoadUrl(String.format(m_url, MyGlobal.getInstance().GetSSID(), MyGlobal.BASEURL + "/index.php/wap/"));
            }
            mTag = false;
        }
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

    public void OpenProductSearchActivity() {
        // Started for a result so the typed keyword returns through onActivityResult under
        // SEARCH_INPUT_REQUESTCODE.
        Intent intent = new Intent(getContext(), ProductSearchActivity.class);
        startActivityForResult(intent, SEARCH_INPUT_REQUESTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The input screen returns a "keyword" extra, which is forwarded to the results screen;
        // that screen returns "product_id" or asks for a new search.
        if (requestCode == SEARCH_INPUT_REQUESTCODE) {
            if (resultCode == MainActivity.RESULT_OK) {
                Intent intent = new Intent(getContext(), ProductSearchResultActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("keyword", data.getStringExtra("keyword"));
                intent.putExtras(mBundle);
                startActivityForResult(intent, SEARCH_RESULT_REQUESTCODE);
            }
        }
        else if (requestCode == SEARCH_RESULT_REQUESTCODE) {
            if (resultCode == MainActivity.RESULT_OK) {
                String tmpProductID = data.getStringExtra("product_id");
                // An empty ID loads nothing and leaves mTag unchanged.
                if (!tmpProductID.isEmpty()) {
                    mWV.LoadUrl(String.format(m_producturl, tmpProductID));
                    mTag = true;
                }
            }
            else if (resultCode == ProductSearchResultActivity.RESEARCH_RESULTCODE) {
                // RESEARCH_RESULTCODE reopens the input screen, which starts the chain over.
                OpenProductSearchActivity();
            }
        }
    }

    @Override
    public void onDestroy() {
        // mWV is null if onCreateView never ran.
        if (mWV != null)
            mWV.Destory();
        super.onDestroy();
    }
}
