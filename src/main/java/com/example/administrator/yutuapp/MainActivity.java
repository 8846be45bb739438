/*
 * Host activity of the app. It shows one of two splash images, chosen at random, and hides it 3.6
 * seconds after onStart. A bottom RadioGroup swaps one of four reused fragment instances into
 * main_content. onStart checks for updates once per instance, then loads the saved auto-login flag
 * and credentials into AutoLoginHelper before the fragments start. onResume registers a completion
 * callback on that helper while the user is not logged in. The two flags in mShowLoadingTags mark
 * "resumed" and "splash finished" for ShowLoadingFun. The back key needs two presses within one
 * second before an exit confirmation appears.
 */
package com.example.administrator.yutuapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rallerel.utils.RecycleBitmap;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Random;

public class MainActivity extends FragmentActivity {
    /**
     * Window in milliseconds for the double press of back.
     */
    public static final long TIMESPAN_SECOND = 1000;
    /**
     * preTime starts at 0, so the first back press always gives a difference far above 1000 and
     * shows the tip.
     */
    long preTime;

    private boolean mCheckedUpdateTag = false;

    private HttpHelper mHH = HttpHelper.getInstance();

    /**
     * Each fragment is created once and passed to replace() again on every tab switch, so its
     * instance fields survive across switches.
     */
    private FragmentShouYe mShouYe = new FragmentShouYe();
    private FragmentCheQu mCheQu = new FragmentCheQu();
    private FragmentCheXingKu mCheXingKu = new FragmentCheXingKu();
    private FragmentGouWuChe mGouWuChe = new FragmentGouWuChe();
    private FragmentWoDe mWoDe = new FragmentWoDe();

    //等待对话框
    private ProgressDialog progressDialog = null;
    /**
     * Index 0 is set in onResume and index 1 when the splash ends; ShowLoadingFun needs both, plus
     * a pending auto-login.
     */
    private boolean[] mShowLoadingTags = new boolean[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        ImageView tmpIV = findViewById(R.id.MAIN_FirstPage_IV);
        // nextInt(2) yields 0 or 1, so each splash image is picked about half the time.
        int tmpInt = new Random(System.currentTimeMillis()).nextInt(2);
        tmpIV.setImageResource(tmpInt == 0 ? R.drawable.firstpage1 : R.drawable.firstpage2);

        initView();

        Button tmpBtn = findViewById(R.id.WD_Login_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent tmpInt = new Intent(MainActivity.this,LoginActivity.class);
                startActivity(tmpInt);
            }
        });

        Button tmpBtn1 = findViewById(R.id.WD_Regist_Btn);
        tmpBtn1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent tmpInt = new Intent(MainActivity.this,RegisterActivity.class);
                startActivity(tmpInt);
            }
        });

        mShowLoadingTags[1] = mShowLoadingTags[0] = false;

        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
    }

    //检查更新
    @Override
    protected void onStart() {
        // The flag is an instance field, so a newly created MainActivity checks for updates again,
        // while later onStart calls on the same instance skip it.
        if(!mCheckedUpdateTag)
        {
            UpdateManager manager = new UpdateManager(this);
            manager.checkUpdateIII(MyGlobal.UPDATEINFOURL);
            mCheckedUpdateTag = true;
        }


        //自动登录
        boolean tmpAutoTag = SharedPrefsUtil.getValue(this, "AutoTag", false);
        String tmpMobile = SharedPrefsUtil.getValue(this, "Mobile", "");
        String tmpPSW = SharedPrefsUtil.getValue(this, "PSW", "");
        // The defaults false, "" and "" apply when LoginActivity has never saved values.
        AutoLoginHelper.getInstance().InitPar(tmpAutoTag, tmpMobile, tmpPSW);

        // super.onStart() comes after InitPar, so the helper already holds the saved values when
        // the attached fragments, such as HasLoginDlgFragment, run their own onStart.
        super.onStart();

        //3.6秒后进入程序（开屏）
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run() {
                ImageView tmpIV  =findViewById(R.id.MAIN_FirstPage_IV);
                tmpIV.setVisibility(View.GONE);
                // Releasing the splash bitmap after hiding the view frees its memory, since the
                // image is not shown again.
                RecycleBitmap.recycleImageView(tmpIV);
                mShowLoadingTags[1] = true;
                ShowLoadingFun();
            }

        }, 3600);//3.6秒后进入系统
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 双击退出
        boolean handled = true;
        // Example: preTime 0 and a press at 5000 ms give 5000 > 1000, so the tip shows and preTime
        // becomes 5000. A press at 5600 ms gives 600, which opens the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            long currentTime = new Date().getTime();
            if (currentTime - preTime > TIMESPAN_SECOND) {
                Toast.makeText(getApplicationContext(), R.string.str_quittip, Toast.LENGTH_SHORT).show();
                preTime = currentTime;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.str_ensureclose);
                builder.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The analytics agent is told the process is ending before System.exit(0)
                        // stops it.
                        MobclickAgent.onKillProcess(MainActivity.this);
                        System.exit(0);
                    }
                });
                builder.show();
            }
        }
        else
        {
            // Keys other than back get the default handling, while back is always reported as
            // handled.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void initView()
    {
        // The first tab's fragment is shown at creation, before any radio button change.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mShouYe).commit();

        RadioGroup myTabRg =  findViewById(R.id.tab_menu);
        myTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbShouYe:
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mShouYe).commit();
                        break;
                    case R.id.rbCheQu:
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mCheQu).commit();
                        break;
                    case R.id.rbGouWuChe:
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mGouWuChe).commit();
                        break;
                    // Every id other than the three above, including the last tab's, shows mWoDe.
                    default:
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mWoDe).commit();
                        break;
                }
            }
        });
    }

    //显示等待对话框
    public void ShowLoading(final Context context){
        // The dialog is created on the UI thread for the given context. Each call replaces the
        // progressDialog reference with a new dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(context, getString(R.string.str_loading), getString(R.string.str_waiting),true, true);
            }
        });
    }
    //关闭等待对话框
    public void CloseLoading(){
        // This does nothing if ShowLoading never ran; otherwise it dismisses the dialog that
        // progressDialog last referenced.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        RefreshView();
        if(!MyGlobal.getInstance().HasLogined())
        {
            // The callback is registered again on every resume while logged out. When auto-login
            // completes, it closes the loading dialog and refreshes the view.
            AutoLoginHelper tmpALH = AutoLoginHelper.getInstance();
            tmpALH.SetCompleteHandler(tmpALH.new CompleteHandler() {
                @Override
                public void onComplete() {
                    CloseLoading();
                    RefreshView();
                }
            });
        }
        mShowLoadingTags[0] = true;
        ShowLoadingFun();



        MobclickAgent.onResume(this);
    }

    private void ShowLoadingFun(){
        if(mShowLoadingTags[0]&&mShowLoadingTags[1]&&AutoLoginHelper.getInstance().IsWaitting()){
        }
    }
    private void RefreshView(){

    }

    /**
     * Builds a JSON string with "mac" and "device_id". device_id takes the telephony device id
     * first, then the Wi-Fi MAC if that is empty, then Settings.Secure.ANDROID_ID. For example, a
     * null device id and an empty MAC end with ANDROID_ID.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            // The MAC is stored under "mac" even when it is empty or null, independent of which
            // value becomes device_id.
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            // Any exception, such as a missing permission or a null system service, lands here.
            // The method then returns null, so callers must handle a null result.
            e.printStackTrace();
        }
        return null;

    }

}
