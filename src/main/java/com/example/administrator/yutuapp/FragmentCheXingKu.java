/*
 * Shows the car-model page. onCreateView inflates its layout, and each onStart builds a view model
 * with GetViewModel and hands it to Bind, which fetches the fragment's root view. The model holds
 * fixed values: one car and one recommended product. onResume and onPause report the page to Umeng
 * under mPageName.
 */
package com.example.administrator.yutuapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Product;
import com.dorreria.CXK_MyCartInfo_VM;

import java.util.HashMap;

//车型库
public class FragmentCheXingKu extends Fragment
{
    private final String mPageName = "FragmentCheXingKu";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_chexingku, null);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so the model is rebuilt each time the fragment starts.
        CXK_MyCartInfo_VM tmpVM=GetViewModel();
        Bind(tmpVM);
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

    public void Bind(CXK_MyCartInfo_VM ViewModel)
    {
        View tmpView = this.getView();
    }

    public CXK_MyCartInfo_VM GetViewModel()
    {
        CXK_MyCartInfo_VM result=new CXK_MyCartInfo_VM();
        result.BrandName="一汽大众";
        result.TypeName="高尔夫";
        result.CarEngine="1.4T";
        result.Year="2013";
        result.IsDefault=true;
        result.BrandImg="";
        // Recommendations are keyed by product title; the single entry here uses its own
        // ProductTitle as the key, with price 180.5 and 180 purchases.
        result.Recommends= new HashMap<String, Base_Product>();
        Base_Product tmpPI=new Base_Product();
        tmpPI.ProductImg="";
        tmpPI.ProductID="1";
        tmpPI.ProductPrice=180.5f;
        tmpPI.ProductTitle="轮胎";
        tmpPI.RecommendResult = "好用";
        tmpPI.BuyCount=180;
        result.Recommends.put("轮胎",tmpPI);
        return result;
    }
}
