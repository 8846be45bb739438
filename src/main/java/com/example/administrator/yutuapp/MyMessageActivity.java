/*
 * Shows a two-tab message screen, system messages and recommended messages. Each tab switch
 * fetches that tab's messages, builds a scrolling list of rows in code and swaps the list into the
 * tab's container. The m_tv field carries the highlighted tab title from one switch to the next,
 * so the previous title can be reset to the normal color. Tapping a row starts
 * MyMessageDetailActivity with that row's message passed as a serializable extra under the key
 * "VM". Usage time is reported to the analytics agent in onResume and onPause.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_MyMessage_VM;

public class MyMessageActivity extends HasLoadingTabActivity {

	private TabHost mTabHost = null;
	/**
	 * Title view currently shown in the selected color. It is null until the first tab change, so
	 * the reset step is skipped that first time.
	 */
	private TextView m_tv = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		
		ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyMessageActivity.this.finish();
			}
		});
		
		mTabHost = findViewById(android.R.id.tabhost);
		// setup() must run before any tab is added, because TabHost needs to locate its widget and
		// content frame first.
		mTabHost.setup();
		initTagHost(mTabHost);
		//点击tabhost时发生
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                //选择页面 0-系统消息，1-推荐消息
                int tmpStatus = 0;
                LinearLayout tmpPar = null;
                // The tab ids are the strings passed to newTabSpec below. Each one maps to a
                // status value, 0 or 1, and to the container that receives the list.
                switch (tabId){
                    case "tab1": {
                        tmpStatus = 0;
                        tmpPar = findViewById(R.id.MM_System_THC);
                        break;
                    }
                    case "tab2": {
                        tmpStatus = 1;
                        tmpPar = findViewById(R.id.MM_Recommend_THC);
                        break;
                    }
                }
                // The status chosen above selects which messages GetMyMessage returns and is also
                // handed on to BuildMyMessage, so both steps rerun on every switch.
                WD_MyMessage_VM[] tmpData = GetMyMessage(tmpStatus);
                View tmpView = BuildMyMessage(tmpStatus, tmpData);
                // Each selection replaces the tab's container content with a newly built list.
                tmpPar.removeAllViews();
                tmpPar.addView(tmpView);
                //变更选择tab的标题颜色
                if (m_tv != null){
                    m_tv.setTextColor(ContextCompat.getColor(MyMessageActivity.this, R.color.colorFooterText));
                }
                // getCurrentTabView already refers to the newly selected tab here, so its title
                // becomes the one remembered for the next reset.
                m_tv = mTabHost.getCurrentTabView().findViewById(android.R.id.title);
                m_tv.setTextColor(ContextCompat.getColor(MyMessageActivity.this, R.color.colorFooterTextSel));
            }
        });

		String tmpTabTitle = getString(R.string.str_mymessage_systab);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setContent(R.id.MM_System_THC)
				.setIndicator(tmpTabTitle));
		tmpTabTitle = getString(R.string.str_mymessage_rectab);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setContent(R.id.MM_Recommend_THC)
				.setIndicator(tmpTabTitle));
		//修改tabhost生成的tab样式
		TabWidget tmpTW = mTabHost.getTabWidget();
		tmpTW.setDividerDrawable(null);//设置drawable为透明，相当于去掉分割线
		// Styles each tab indicator with the background drawable, a height from R.dimen.px40 and a
		// title size from R.dimen.px12. Index 0 starts in the selected color to match
		// setCurrentTab(0) below.
		for (int i = 0; i < tmpTW.getTabCount(); i++) {
			tmpTW.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_style);
			View tmpV = tmpTW.getChildTabViewAt(i);
			tmpV.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.px40);
			TextView tv = tmpTW.getChildAt(i).findViewById(android.R.id.title);
			int tmpTS = getResources().getDimensionPixelOffset(R.dimen.px12);
			// getDimensionPixelOffset already returns pixels, so the size is applied in pixel
			// units to avoid scaling it a second time.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTS);
			//初始化颜色
			int tmpColor = ContextCompat.getColor(MyMessageActivity.this, R.color.colorFooterText);
			if (i == 0){
			    tmpColor = ContextCompat.getColor(MyMessageActivity.this, R.color.colorFooterTextSel);
            }
			tv.setTextColor(tmpColor);
		}
        tmpTW.setStripEnabled(false);

		// Makes the system tab the one shown, which agrees with the highlighted color given to
		// index 0 in the loop.
		mTabHost.setCurrentTab(0);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    //时长统计
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    //时长统计
	    MobclickAgent.onPause(this);
	}

	/**
	 * Returns a zero-length array for any status, so the list that BuildMyMessage builds from it
	 * has no rows.
	 */
	public WD_MyMessage_VM[] GetMyMessage(int Status) {
		WD_MyMessage_VM[] result = {};
		return result;
	}
	
	/**
	 * Builds a ScrollView holding a vertical LinearLayout with one row per element of datas, in
	 * array order. A zero-length array gives an empty scroll area, and a null array fails at
	 * datas.length.
	 */
	public View BuildMyMessage(int Status, WD_MyMessage_VM[] datas) {
		// 对应px值
		int MainTextSize = 55;
		int DateTextSize = MyGlobal.px2dip(MyMessageActivity.this, 35);
		// MarginTop, IMGWidth, IMGHeight, Padding and MainTextSize are applied as raw pixels with
		// no density conversion.
		int MarginTop = 80;
		int IMGWidth = 550;
		int IMGHeight = 550;
		int Padding = 70;

		FrameLayout.LayoutParams tmpSVLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		ScrollView tmpSV = new ScrollView(MyMessageActivity.this);
		tmpSV.setLayoutParams(tmpSVLP);
		tmpSV.setBackgroundResource(R.color.colorMainBG);
		tmpSV.setVerticalScrollBarEnabled(true);
		// Fill-viewport stretches the inner layout to the scroll view's height, so the colorMainBG
		// background covers the whole tab even when there are few rows.
		tmpSV.setFillViewport(true);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout view = new LinearLayout(MyMessageActivity.this);
		view.setLayoutParams(lp);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundResource(R.color.colorMainBG);
		for (int i = 0; i < datas.length; i++) {
			WD_MyMessage_VM tmpVM = datas[i];
			LinearLayout.LayoutParams tmpLLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
			                                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout tmpParView = new LinearLayout(MyMessageActivity.this);
			// The top margin separates each row from the one above it, and the first row from the
			// top edge. The colorMainBG background shows through as the gap.
			tmpLLP.setMargins(0, MarginTop, 0, 0);
			tmpParView.setLayoutParams(tmpLLP);
			tmpParView.setBackgroundResource(R.color.colorActivityBG);
			// The message object is stored on the row view's tag, so the click handler can recover
			// which message was tapped from the clicked view itself.
			tmpParView.setTag(tmpVM);
			
			RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			RelativeLayout parView = new RelativeLayout(MyMessageActivity.this);
			parView.setLayoutParams(tmpRLP);
			parView.setPadding(Padding, Padding, Padding, Padding);
			tmpParView.addView(parView);
			
			//---------------------------------------------------封面图片---------------------------------------------------
			RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tmpVRLP.height = IMGHeight;
			tmpVRLP.width = IMGWidth;
			ImageView tmpIV = new ImageView(MyMessageActivity.this);
			// Child ids run from i*10+1 to i*10+4, so row 0 uses 1 to 4 and row 2 uses 21 to 24.
			// The RelativeLayout rules below refer to siblings by these ids.
			tmpIV.setId(i * 10 + 1);
			tmpIV.setLayoutParams(tmpVRLP);
			parView.addView(tmpIV);
			
			//---------------------------------------------------标题---------------------------------------------------
			RelativeLayout.LayoutParams tmpVRLP1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Places the title to the right of the cover image.
			tmpVRLP1.addRule(RelativeLayout.END_OF, i * 10 + 1); 
			TextView tmpTV = new TextView(MyMessageActivity.this);
			tmpTV.setId(i * 10 + 2);
			tmpTV.setLayoutParams(tmpVRLP1);
			tmpTV.setText(tmpVM.Title);
			tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainTextSize);
			parView.addView(tmpTV);
			
			//---------------------------------------------------内容---------------------------------------------------
			RelativeLayout.LayoutParams tmpVRLP2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tmpVRLP2.addRule(RelativeLayout.END_OF, i * 10 + 1);
			// Places the content to the right of the image and below the title, so it depends on
			// both ids already being assigned.
			tmpVRLP2.addRule(RelativeLayout.BELOW, i * 10 + 2);
			TextView tmpTV1 = new TextView(MyMessageActivity.this);
			tmpTV1.setId(i * 10 + 3);
			tmpTV1.setLayoutParams(tmpVRLP2);
			tmpTV1.setText(tmpVM.Content);
			parView.addView(tmpTV1);
			
			//---------------------------------------------------日期---------------------------------------------------
			RelativeLayout.LayoutParams tmpVRLP3 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The date is pinned to the top-right corner of the row and does not depend on the
			// other children.
			tmpVRLP3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tmpVRLP3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			TextView tmpTV2 = new TextView(MyMessageActivity.this);
			tmpTV2.setId(i * 10 + 4);
			tmpTV2.setLayoutParams(tmpVRLP3);
			tmpTV2.setText(tmpVM.BuildD);
			parView.addView(tmpTV2);
			
			view.addView(tmpParView);
			
			tmpParView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The cast holds because this listener is attached only to tmpParView, which
                    // is a LinearLayout.
                    LinearLayout tmpLL = (LinearLayout)v;
                    WD_MyMessage_VM message = (WD_MyMessage_VM)tmpLL.getTag();
                    Intent intent = new Intent(MyMessageActivity.this, MyMessageDetailActivity.class);
                    //传递参数
                    Bundle mBundle=new Bundle();
                    // The key "VM" must match the one MyMessageDetailActivity reads.
                    // putSerializable requires the message type to be Serializable.
                    mBundle.putSerializable("VM", message);
                    intent.putExtras(mBundle);
                    startActivity(intent);
				}
			});
		}
		tmpSV.addView(view);
		
		return tmpSV;
	}
}
