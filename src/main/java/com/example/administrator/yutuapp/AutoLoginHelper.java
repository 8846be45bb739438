/*
 * Performs an automatic login with stored credentials and lets other code wait until it ends.
 * InitPar saves the auto flag, mobile and password, then starts the login unless an account is
 * already logged in, auto login is off, or either credential is empty. While a login is pending,
 * SetCompleteHandler queues callbacks. When the login succeeds or fails, the global account state
 * is updated, the pending flag is cleared, and each queued callback runs once before the list is
 * emptied.
 */
package com.example.administrator.yutuapp;

import com.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public class AutoLoginHelper {

    private HttpHelper mHH = HttpHelper.getInstance();
    private boolean mIsAuto = false;
    private String mMobile = "";
    private String mPSW = "";
    private final Object mCHLock = new Object();
    /**
     * Callbacks waiting on the pending login; only read or changed while holding mCHLock.
     */
    private List<CompleteHandler> mHandlerLST = null;
    /**
     * True from the moment a login request is sent until its success or failure callback runs.
     */
    private Boolean mIsWatting = false;

    /**
     * Being an inner class, a handler is created through the singleton, as getInstance().new
     * CompleteHandler() { ... }.
     */
    public abstract class CompleteHandler {
        public abstract void onComplete();
    }

    private static AutoLoginHelper ourInstance = new AutoLoginHelper();

    public static AutoLoginHelper getInstance() {
        return ourInstance;
    }

    private AutoLoginHelper() {
        mHandlerLST = new ArrayList<>();
    }


    public void InitPar( boolean IsAuto, String Mobile, String PSW ){

        mIsAuto = IsAuto;
        mMobile = Mobile;
        mPSW = PSW;

        AutoLogin();
    }

    /**
     * 设置一个Handler，该Handler可以让外部等待自动登录动作执行完成，如果当前没有自动登录在执行，该Handler可以立即执行，否则，等到自动登录执行完成后，再执行该Handler
     * @param handler 需要设置的Handler
     */
    public void SetCompleteHandler( CompleteHandler handler ){
        // With no login pending, the handler runs immediately on the caller's thread. Otherwise it
        // is queued for the login callback. One lock guards the flag and the list, so a handler is
        // never queued after the list was run.
        synchronized (mCHLock) {
            if( !mIsWatting) {
                handler.onComplete();
                return;
            }
            mHandlerLST.add( handler );
        }
    }

    private void AutoLogin(){

        // 已经登录中
        if( MyGlobal.getInstance().HasLogined() ){
            return;
        }

        // 是否是自动登录
        if( !mIsAuto ){
            return;
        }

        // 没有用户名或密码
        if( mMobile.isEmpty() || mPSW.isEmpty() ){
            return;
        }

        synchronized ( mCHLock ){
            mIsWatting = true;
        }

        mHH.Login(mMobile, mPSW, mHH.new LoginResponseHandler() {
            @Override
            public void onSuccess(LoginInfo li) {
                // The account state is updated before waiters are released, so every handler
                // already sees the logged-in account.
                MyGlobal.getInstance().AccountLogined( li );

                synchronized ( mCHLock ){
                    mIsWatting = false;
                }

                synchronized ( mCHLock ){
                    if( mHandlerLST != null ){
                        for( int i = 0; i < mHandlerLST.size(); i++ ){
                            CompleteHandler tmpCH = mHandlerLST.get(i);
                            tmpCH.onComplete();
                        }

                        mHandlerLST.clear();
                    }
                }
            }

            @Override
            public void OnFailure(int i, String ErrMSG) {
                MyGlobal.getInstance().AccountExit();

                synchronized ( mCHLock ){
                    mIsWatting = false;
                }

                synchronized ( mCHLock ){
                    if( mHandlerLST != null ){
                        for( int j = 0; j < mHandlerLST.size(); j++ ){
                            CompleteHandler tmpCH = mHandlerLST.get(j);
                            tmpCH.onComplete();
                        }

                        mHandlerLST.clear();
                    }
                }
            }
        });

    }

    /**
     * Lets callers check whether an automatic login is still pending without registering a
     * handler.
     */
    public boolean IsWaitting(){
        synchronized ( mCHLock ){
            return mIsWatting;
        }
    }

}
