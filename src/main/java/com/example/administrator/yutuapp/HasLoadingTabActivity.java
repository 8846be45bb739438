/*
 * Base activity for tab screens that swaps a status message in and out of the current tab's
 * content container. initTagHost must be called with the TabHost before any other method, because
 * GetCurrentView reads mTabHost. showLoaddingFL, showEmptyFL and showErrorFL each clear that
 * container and add one centred message panel. hideSpecialFL only clears it, so at most one panel
 * shows at a time.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class HasLoadingTabActivity extends Activity {
    /**
     * Null until initTagHost runs; every panel method reaches it through GetCurrentView.
     */
    protected TabHost mTabHost = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initTagHost(TabHost TabHost) {
        mTabHost = TabHost;
    }

    public void showLoaddingFL() {
        // PADDING is in raw pixels, passed straight to setPadding.
        final int PADDING = 15;
        final int MARGIN = MyGlobal.px2dip(this, 8);

        ViewGroup tmpParView = GetCurrentView();
        // Clearing first removes whatever the container holds, an earlier panel or real content
        // alike, before the new panel is added.
        tmpParView.removeAllViews();

        FrameLayout tmpLoadingView = new FrameLayout(this);
        FrameLayout.LayoutParams tmpFLLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tmpLoadingView.setLayoutParams(tmpFLLP);
        TextView tmpTV = new TextView(this);
        FrameLayout.LayoutParams tmpFLLP1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        tmpTV.setGravity(Gravity.CENTER);
        tmpTV.setLayoutParams(tmpFLLP1);
        tmpTV.setText(R.string.str_loading);
        // Here padding and background go on the FrameLayout; the empty and error panels set them
        // on the TextView instead.
        tmpLoadingView.setPadding(0, PADDING, 0, PADDING);
        tmpLoadingView.setBackgroundResource(R.color.colorActivityBG);
        tmpLoadingView.addView(tmpTV);

        tmpParView.addView(tmpLoadingView);
    }


    public void showEmptyFL() {
        final int PADDING = 15;
        final int MARGIN = MyGlobal.px2dip(this, 8);

        ViewGroup tmpParView = GetCurrentView();
        tmpParView.removeAllViews();

        ViewGroup tmpEmptyView = new FrameLayout(this);
        FrameLayout.LayoutParams tmpFLLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tmpEmptyView.setLayoutParams(tmpFLLP);
        TextView tmpTV = new TextView(this);
        FrameLayout.LayoutParams tmpFLLP1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        tmpTV.setGravity(Gravity.CENTER);
        tmpTV.setLayoutParams(tmpFLLP1);
        tmpTV.setText(R.string.str_emptydata);
        tmpTV.setPadding(0, PADDING, 0, PADDING);
        tmpTV.setBackgroundResource(R.color.colorActivityBG);

        tmpEmptyView.addView(tmpTV);
        tmpParView.addView(tmpEmptyView);
    }

    public void showErrorFL() {
        final int PADDING = 15;
        final int MARGIN = MyGlobal.px2dip(this, 8);

        ViewGroup tmpParView = GetCurrentView();
        tmpParView.removeAllViews();

        ViewGroup tmpErrorView = new FrameLayout(this);
        FrameLayout.LayoutParams tmpFLLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tmpErrorView.setLayoutParams(tmpFLLP);
        TextView tmpTV = new TextView(this);
        FrameLayout.LayoutParams tmpFLLP1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        tmpTV.setGravity(Gravity.CENTER);
        tmpTV.setLayoutParams(tmpFLLP1);
        tmpTV.setText(R.string.str_errordata);
        tmpTV.setPadding(0, PADDING, 0, PADDING);
        tmpTV.setBackgroundResource(R.color.colorActivityBG);

        tmpErrorView.addView(tmpTV);
        tmpParView.addView(tmpErrorView);
    }

    public void hideSpecialFL() {
        ViewGroup tmpParView = GetCurrentView();
        // Removes every child, not only a panel added by this class, leaving the container empty
        // for the caller to refill.
        tmpParView.removeAllViews();
    }

    public ViewGroup GetCurrentView() {
        // Expects the current tab's view to be a ViewGroup whose first child is also a ViewGroup;
        // a tab view with no children makes getChildAt return null.
        return  (ViewGroup) ((ViewGroup) mTabHost.getCurrentView()).getChildAt(0);
    }
}
