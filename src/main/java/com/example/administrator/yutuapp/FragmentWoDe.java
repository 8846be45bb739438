/*
 * Shows the personal-center menu. onCreateView inflates the layout and wires each of eight rows to
 * open its own activity with a plain startActivity, expecting no result back. Only the
 * address-manager row passes an extra. onResume and onPause report page start and end to
 * MobclickAgent under mPageName, and onStart adds nothing beyond the base class.
 */
package com.example.administrator.yutuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

public class FragmentWoDe extends HasLoginDlgFragment {
    private HttpHelper mHH = HttpHelper.getInstance();
    /**
     * The same string goes to onPageStart and onPageEnd so the analytics calls pair up.
     */
    private final String mPageName = "FragmentWoDe";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by the base class's onCreateView is ignored; this fragment returns its
        // own fragment_wode layout.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root element's layout_ attributes are not resolved
        // against the container.
        View tmpView = inflater.inflate(R.layout.fragment_wode, null);

        LinearLayout tmpLL = tmpView.findViewById(R.id.GRZX_WoDeDingDan_LL);
        tmpLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Intent on each click means every tap starts the target activity again,
                // subject to its launch mode.
                Intent tmpInt = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(tmpInt);
            }
        });

        LinearLayout tmpLL1 = tmpView.findViewById(R.id.GRZX_MyMessage_LL);
        tmpLL1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmpInt = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(tmpInt);
            }
        });

        LinearLayout tmpLL2 = tmpView.findViewById(R.id.GRZX_MyFavority_LL);
        tmpLL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmpInt = new Intent(getActivity(), MyFavoriteActivity.class);
                startActivity(tmpInt);
            }
        });

        LinearLayout tmpLL3 = tmpView.findViewById(R.id.GRZX_MyDiscount_LL);
        tmpLL3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmpInt = new Intent(getActivity(), MyDiscountActivity.class);
                startActivity(tmpInt);
            }
        });

        LinearLayout tmpLL4 = tmpView.findViewById(R.id.GRZX_MyAccount_LL);
        tmpLL4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmpInt = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(tmpInt);
            }
        });

        LinearLayout tmpLL5 = tmpView.findViewById(R.id.GRZX_HelpPage_LL);
        tmpLL5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmpInt = new Intent(getActivity(), HelpPageActivity.class);
                startActivity(tmpInt);
            }
        });

        LinearLayout tmpLL6 = tmpView.findViewById(R.id.GRZX_AddressManager_LL);
        tmpLL6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmpInt = new Intent(getActivity(), ManageAddrActivity.class);
                // The address manager is the only target given an extra, "Type" as the int 0.
                tmpInt.putExtra("Type", 0);
                startActivity(tmpInt);
            }
        });

        LinearLayout tmpLL7 = tmpView.findViewById(R.id.GRZX_Setting_LL);
        tmpLL7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmpInt = new Intent(getActivity(), SettingActivity.class);
                startActivity(tmpInt);
            }
        });

        return tmpView;
    }

    /**
     * Defers to the base class only; unlike the cart and home fragments, nothing is checked or
     * reloaded here.
     */
    @Override
    public void onStart() {
        super.onStart();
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
}
