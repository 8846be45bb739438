/*
 * Shows four article-list tabs, each backed by its own ZMXWebView, plus an article search.
 * Selecting a tab makes that tab's web view current in m_mv, records it in ZMXWVArr and loads its
 * list URL. One page-finished listener, shared by all four views, switches the controls by page
 * kind. On a list page the tab strip shows and the back button hides; on any other page the strip
 * hides and the back button steps m_mv back. Search runs through two activities in turn, and the
 * chosen article opens in the current tab's web view.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class FragmentCheQu extends Fragment
{
    private TabHost mTabHost = null;
    /**
     * The list pages differ only in q: the first tab passes it empty, and the other three each
     * pass a fixed keyword.
     */
    private String m_url1 = MyGlobal.PORTALURL + "/index.php?m=zixun&c=index&a=ls&q=";
    private String m_url2 = MyGlobal.PORTALURL + "/index.php?m=zixun&c=index&a=ls&q=美女";
    private String m_url3 = MyGlobal.PORTALURL + "/index.php?m=zixun&c=index&a=ls&q=教程";
    private String m_url4 = MyGlobal.PORTALURL + "/index.php?m=zixun&c=index&a=ls&q=评测";
    /**
     * %s takes the article id; an id of "57" gives PORTALURL + "/content-18-57-1.html".
     */
    private String m_articleurl= MyGlobal.PORTALURL + "/content-18-%s-1.html";
    private ZMXWebView m_mv=null;
    private TextView m_tv=null;
    private ImageButton m_gbbtn=null;
    /**
     * Holds each tab's web view, in tab order, once that tab has been selected, so that onDestroy
     * can release it.
     */
    private ZMXWebView[] ZMXWVArr=new ZMXWebView[4];

    /*搜索相关*/
    private static int SEARCH_INPUT_REQUESTCODE=1;
    /**
     * Request codes for the two search steps; onActivityResult tells the steps apart by these.
     */
    private static int SEARCH_RESULT_REQUESTCODE=2;

    private final String mPageName = "FragmentCheQu";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View tmpView=inflater.inflate(R.layout.fragment_chequ, null);
        mTabHost=tmpView.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // The listener is set before any tab is added, so when setup selects the first tab, its
        // list is already loaded. Every selection calls LoadUrl again, so going back to a tab
        // reloads its list.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {

            @Override
            public void onTabChanged(String tabId)
            {
                // Setup can select a tab before m_gbbtn is assigned further down, hence the null
                // check. A newly selected tab always starts on its list page, so the back button
                // is hidden.
                if (m_gbbtn != null) {
                    m_gbbtn.setVisibility(View.INVISIBLE);
                }
                switch (tabId) {
                    case "tab1":
                        m_mv = tmpView.findViewById(R.id.CQ_ZMXWV1);
                        ZMXWVArr[0]=m_mv;
                        m_mv.LoadUrl(m_url1);
                        break;
                    case "tab2":
                        m_mv = tmpView.findViewById(R.id.CQ_ZMXWV2);
                        ZMXWVArr[1]=m_mv;
                        m_mv.LoadUrl(m_url2);
                        break;
                    case "tab3":
                        m_mv = tmpView.findViewById(R.id.CQ_ZMXWV3);
                        ZMXWVArr[2]=m_mv;
                        m_mv.LoadUrl(m_url3);
                        break;
                    case "tab4":
                        m_mv = tmpView.findViewById(R.id.CQ_ZMXWV4);
                        ZMXWVArr[3]=m_mv;
                        m_mv.LoadUrl(m_url4);
                        break;
                    default:
                        break;
                }
                // The previously selected title goes back to the normal colour and the new current
                // title takes the selected colour; m_tv keeps it for the next switch.
                if (m_tv != null) {
                    m_tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFooterText));
                }
                m_tv = mTabHost.getCurrentTabView().findViewById(android.R.id.title);
                m_tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFooterTextSel));
            }
        });

        String tmpTabTitle=getString(R.string.str_cq_tab1);
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setContent(R.id.CQ_ZMXWV1).setIndicator(tmpTabTitle));

        tmpTabTitle=getString(R.string.str_cq_tab2);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setContent(R.id.CQ_ZMXWV2).setIndicator(tmpTabTitle));

        tmpTabTitle=getString(R.string.str_cq_tab3);
        mTabHost.addTab(mTabHost.newTabSpec("tab3").setContent(R.id.CQ_ZMXWV3).setIndicator(tmpTabTitle));

        tmpTabTitle=getString(R.string.str_cq_tab4);
        mTabHost.addTab(mTabHost.newTabSpec("tab4").setContent(R.id.CQ_ZMXWV4).setIndicator(tmpTabTitle));

        TabWidget tmpTW=mTabHost.getTabWidget();
        tmpTW.setDividerDrawable(null);
        // Styles every indicator. Only index 0 starts in the selected colour, matching the first
        // tab made current at setup.
        for (int i = 0; i <tmpTW.getTabCount(); i++) {
            View v= tmpTW.getChildAt(i);
            v.setBackgroundResource(R.drawable.tab_indicator_style);
            TextView tv = tmpTW.getChildAt(i).findViewById(android.R.id.title);
            // The size is given in pixels, taken from the px12 dimension resource, so the pixel
            // value is used as it is.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.px12));
            tv.getPaint().setFakeBoldText(false);
            tmpTW.getChildTabViewAt(i).getLayoutParams().height=getResources().getDimensionPixelOffset(R.dimen.px40);
            int tmpColor=ContextCompat.getColor(getContext(), R.color.colorFooterText);
            if(i==0)
            {
                tmpColor=ContextCompat.getColor(getContext(), R.color.colorFooterTextSel);
            }
            tv.setTextColor(tmpColor);
        }
        mTabHost.getTabWidget().setStripEnabled(false);
        mTabHost.setCurrentTab(0);
        ImageButton tmpBtn=tmpView.findViewById(R.id.CQ_Search_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenArticleSearchActivity();
            }
        });
        m_gbbtn=tmpView.findViewById(R.id.Global_Back_Btn);
        m_gbbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back in whichever tab's web view is current.
                m_mv.goBack();
            }
        });
        ZMXWebView.OnPageFinishedListener tmpListener=new ZMXWebView.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page counts as a list only when its path is /index.php and its a parameter is
                // ls. The third tab's URL qualifies, for example, while content-18-57-1.html shows
                // the back button and hides the tabs.
                Uri tmpUri=Uri.parse(url);
                String mPath=tmpUri.getPath();
                if("/index.php".equals(mPath))
                {
                    String mA=tmpUri.getQueryParameter("a");
                    if("ls".equals(mA))
                    {
                        m_gbbtn.setVisibility(View.INVISIBLE);
                        mTabHost.getTabWidget().setVisibility(View.VISIBLE);
                        return;
                    }
                }
                m_gbbtn.setVisibility(View.VISIBLE);
                mTabHost.getTabWidget().setVisibility(View.GONE);
            }
        };
        ((ZMXWebView)tmpView.findViewById(R.id.CQ_ZMXWV1)).setOnPageFinishedListener(tmpListener);
        ((ZMXWebView)tmpView.findViewById(R.id.CQ_ZMXWV2)).setOnPageFinishedListener(tmpListener);
        ((ZMXWebView)tmpView.findViewById(R.id.CQ_ZMXWV3)).setOnPageFinishedListener(tmpListener);
        ((ZMXWebView)tmpView.findViewById(R.id.CQ_ZMXWV4)).setOnPageFinishedListener(tmpListener);
        return tmpView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /*打开文章搜索页面*/
    public void OpenArticleSearchActivity()
    {
        Intent intent=new Intent(getContext(),ArticleSearchActivity.class);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent,SEARCH_INPUT_REQUESTCODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SEARCH_INPUT_REQUESTCODE)//搜索返回
        {
            if (resultCode == Activity.RESULT_OK)//跳转到搜索结果界面
            {
                Intent intent=new Intent(getContext(),ArticleSearchResultActivity.class);
                Bundle mBundle = new Bundle();
                // Passes the keyword from the search input screen on to the result screen under
                // the same key.
                mBundle.putString("keyword", data.getStringExtra("keyword"));
                intent.putExtras(mBundle);
                startActivityForResult(intent,SEARCH_RESULT_REQUESTCODE);
            }
        }
        else if (requestCode == SEARCH_RESULT_REQUESTCODE)//读取这个文章
        {
            if(resultCode == Activity.RESULT_OK)//加载选中的文章
            {
                String tmpArticleID=data.getStringExtra("article_id");
                // An empty id loads nothing. Otherwise the article opens in the current tab's web
                // view, which the page-finished listener then treats as a non-list page.
                if(!tmpArticleID.isEmpty())
                {
                    m_mv.LoadUrl(String.format(m_articleurl,tmpArticleID));
                }
            }
            else if(resultCode == ArticleSearchResultActivity.RESEARCH_RESULTCODE)//重新搜索
            {
                // RESEARCH_RESULTCODE restarts the search at the input screen.
                OpenArticleSearchActivity();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Only tabs that were ever selected have a web view in ZMXWVArr, so null slots are
        // skipped.
        for(int i=0;i<ZMXWVArr.length;i++)
        {
            if(ZMXWVArr[i]!=null)
                ZMXWVArr[i].Destory();
        }
        super.onDestroy();
    }
}
