/*
 * Wraps one shared AsyncHttpClient in a singleton that sends form requests to two server APIs and
 * turns their JSON replies into caller callbacks. Passport calls (login, register, password
 * changes, verification codes, logout) each run InitPar first. InitPar fetches an ssid when none
 * is held, then refreshes or advances the cached server time, and only then builds the request
 * inside afterInit, so ssid, time and vkey come from that shared state. GetDateObj parses passport
 * replies into code, message and data, where code 0 means success. Openapi calls skip that chain:
 * they sign with the device clock through GetSign, parse the rsp/res/data envelope with
 * GetAPIDateObj, and count rsp "succ" as success.
 */
package com.example.administrator.yutuapp;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.model.LoginInfo;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state (SSID, TimeS and the two refresh dates) lives in the one instance, so every screen
 * that calls getInstance reads and changes the same session.
 */
public class HttpHelper {
    /**
     * Created eagerly when the class loads, so the constructor runs once and all callers share its
     * client and session fields.
     */
    private static HttpHelper ourInstance = new HttpHelper();

    public static HttpHelper getInstance() {
        return ourInstance;
    }

    /**
     * Private, so ourInstance is the only instance. mRefreshTimeDT starts at construction time so
     * the staleness test in RefreshTime never reads a null date; the first server fetch is forced
     * instead by TimeS still being 0.
     */
    private HttpHelper() {
        client = new AsyncHttpClient();
        mRefreshTimeDT = new Date(System.currentTimeMillis());
    }

    /**
     * Only writes to the log, with the numeric code turned into text as the tag; the message a
     * caller sees is passed to its own handler separately.
     */
    public void OnFailure(int ErrCode, String ErrMSG) {
        Log.e("" + ErrCode, ErrMSG);
    }

    /**
     * APPName is sent as app_name and also feeds GetVKey; APPKey feeds only GetVKey, so changing
     * either changes every vkey sent.
     */
    private final String APPName = "YOUR_APP_NAME";
    private final String APPKey = "YOUR_APP_KEY";
    /**
     * Prefixes added to handler messages so a caller can tell a server-reported refusal (APIFail),
     * an unreadable reply (JSONFail) and a transport failure (NETFail) apart.
     */
    private final String APIFail = "API FAIL:";
    private final String JSONFail = "JSON FAIL:";
    private final String NETFail = "NET FAIL:";
    private AsyncHttpClient client;
    /**
     * OverTimeMS is 2 minutes (120000 ms), the gap that must pass before RefreshTime advances
     * TimeS locally. TimeSpanMS is 30 minutes (1800000 ms), how long a server-fetched time is
     * reused before the server is asked again.
     */
    private final long OverTimeMS = 1000 * 60 * 2;
    private final long TimeSpanMS = 1000 * 60 * 30;
    /**
     * mRefreshTimeDT marks the last server fetch of TimeS; mPrevRefreshDT marks the last time
     * TimeS was brought up to date by a fetch or a local advance. mPrevRefreshDT stays null until
     * the first successful fetch, and the local branch that reads it runs only once TimeS is
     * nonzero, which only that fetch sets.
     */
    private Date mRefreshTimeDT = null;
    private Date mPrevRefreshDT = null;

    /**
     * Parsed passport reply. GetDateObj always fills code and message. data starts as an empty
     * object so callers can call getString on it without a null check; a missing key then throws
     * JSONException. dataArr stays null unless the reply's data is an array.
     */
    private class MyData {
        public int code;
        public String message;
        public JSONObject data = new JSONObject();
        public JSONArray dataArr;
    }

    /**
     * Continuation for the setup chain: afterInit starts the next step once a setup reply has been
     * stored, and onInitFailure carries a code and prefixed message back out to the caller's
     * handler.
     */
    private abstract class InitParHandler {
        public abstract void afterInit();

        public abstract void onInitFailure(int code, String message);
    }

    /**
     * Result callbacks for calls whose data is a JSON object. For passport calls onSuccess gets an
     * empty object when the reply had no object. For openapi calls it gets null when the reply's
     * data was not an object.
     */
    public abstract class CallBackHandler {
        public abstract void onSuccess(JSONObject data);

        public abstract void OnFailure(int code, String message);
    }

    /**
     * Result callbacks for calls whose data is a JSON array; onSuccess receives null when the
     * reply's data was not an array.
     */
    public abstract class DataArrCallBackHandler {
        public abstract void onSuccess(JSONArray data);

        public abstract void OnFailure(int code, String message);
    }


    /**
     * Result callbacks for the image code request; onSuccess receives the response body bytes
     * unchanged.
     */
    public abstract class IMGResponseHandler {
        public abstract void onSuccess(byte[] data);

        public abstract void OnFailure(int code, String message);
    }

    /**
     * Result callbacks for login and registration; onSuccess receives a LoginInfo filled from the
     * reply's data object.
     */
    public abstract class LoginResponseHandler {
        public abstract void onSuccess(LoginInfo data);

        public abstract void OnFailure(int code, String message);
    }

    // Fetches the server time when unknown or stale, otherwise advances the cached time locally
    public void RefreshTime(final InitParHandler handler) {
        // The clock is read once, and this one value drives both the staleness test and the local
        // advance.
        final Date curDate = new Date(System.currentTimeMillis());
        // TimeS of 0 means no server time has been fetched yet. Example: last fetch at 10:00, call
        // at 10:31 gives 31 min > 30 min, so the server is asked again; a call at 10:20 takes the
        // local branch.
        if (TimeS == 0 || (curDate.getTime() - mRefreshTimeDT.getTime()) > TimeSpanMS) {
            // No parameters are sent. The reply's data.time is parsed as a whole number, and the
            // code treats it as seconds, since the local branch adds elapsed milliseconds divided
            // by 1000.
            this.get(GET_SYSTEMTIME_PATH, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        // A missing time key throws JSONException and is reported as a JSON
                        // failure. An unreadable body also lands there, because GetDateObj then
                        // leaves data as an empty object.
                        TimeS = Long.parseLong(tmpData.data.getString("time"));
                        // Both dates are reset together so the next local advance counts from this
                        // fetch rather than from an older update.
                        mRefreshTimeDT = mPrevRefreshDT = new Date(System.currentTimeMillis());
                        handler.afterInit();
                    } catch (JSONException ex) {
                        OnFailure(ERR_CATCHEX_CODE, ex.getMessage());
                        handler.onInitFailure(ERR_CATCHEX_CODE, JSONFail + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    // TimeS and the dates stay unchanged, so the next passport call tries the
                    // fetch again.
                    OnFailure(ERR_NETFAILURE_CODE, throwable.getMessage());
                    handler.onInitFailure(ERR_NETFAILURE_CODE, NETFail + throwable.getMessage());
                }
            });
        }else {
            // Advances only when more than 2 minutes have passed since the last update. Example:
            // last update 10:00:00, now 10:05:30, so 330000 ms > 120000 ms and TimeS grows by 330.
            // Gaps of 2 minutes or less leave TimeS as it is, so the sent time can trail the clock
            // by up to 2 minutes.
            if ((curDate.getTime() - mPrevRefreshDT.getTime()) > OverTimeMS) {
                TimeS = TimeS+((curDate.getTime() - mPrevRefreshDT.getTime()) / 1000);
                // Moving the mark to now keeps the next advance from counting the same interval
                // twice.
                mPrevRefreshDT = curDate;
            }
            // Called directly in this branch, so the caller's request is built at once without
            // waiting for any reply.
            handler.afterInit();
        }
    }

    /**
     * Server time as the code treats it, in seconds; 0 means never fetched. Every signed passport
     * request sends it as time and feeds it to GetVKey.
     */
    private long TimeS = 0;
    /**
     * Runs before every passport request. With no SSID held it fetches one first and only then
     * refreshes the time. A failure in either step goes straight to the caller's handler, and the
     * caller's request is not sent.
     */
    private void InitPar(final InitParHandler handler) {
        if(SSID.isEmpty())
        {
            // Wrapping the caller's handler chains the two asynchronous calls, so RefreshTime
            // starts only after the ssid reply has been stored.
            RefreshSSID(new InitParHandler() {
                @Override
                public void afterInit() {
                    RefreshTime(handler);
                }

                @Override
                public void onInitFailure(int code, String message) {
                    handler.onInitFailure(code, message);
                }
            });
        }else {
            RefreshTime(handler);
        }
    }

    /**
     * Read only by GetSign, which mixes it into the openapi signature.
     */
    private String TOKEN = "YOUR_TOKEN";

    /**
     * Empty until fetched. Login and registration replace it with the ssid their reply returns,
     * and every passport request sends the current value.
     */
    private String SSID = "";

    /**
     * Fetches an ssid from GET_SSID_PATH, with no parameters, and stores it before calling
     * afterInit. InitPar calls it only while SSID is empty.
     */
    private void RefreshSSID(final InitParHandler handler) {
        if (SSID.isEmpty() && SSID.isEmpty()) {
            this.get(GET_SSID_PATH, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        // A reply whose data lacks ssid throws JSONException and leaves SSID
                        // empty, so the next passport call asks for one again.
                        SSID = tmpData.data.getString("ssid");
                        handler.afterInit();
                    } catch (JSONException ex) {
                        OnFailure(ERR_CATCHEX_CODE, ex.getMessage());
                        handler.onInitFailure(ERR_CATCHEX_CODE, JSONFail + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    OnFailure(ERR_NETFAILURE_CODE, throwable.getMessage());
                    handler.onInitFailure(ERR_NETFAILURE_CODE, NETFail + throwable.getMessage());
                }
            });
        }
    }


    /**
     * Puts APPName followed by the digits of Time through MyGlobal.MD5, then puts that result
     * followed by APPKey through it again. Example with Time 1234: the inner input is APPName +
     * "1234". Each request sends in its time field the same TimeS it passes here.
     */
    public String GetVKey(long Time) {
        return MyGlobal.MD5(MyGlobal.MD5(APPName + Time) + APPKey);
    }

    /**
     * Runs InitPar so SSID and TimeS are ready, then posts the credentials with ssid, vkey, time
     * and app_name. On code 0 it builds a LoginInfo from the reply and also stores the returned
     * ssid in SSID, so later calls run under the logged-in session.
     */
    public void Login(final String UserName, final String PSW, final LoginResponseHandler tmpHandler) {

        InitPar(new InitParHandler() {

            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("username", UserName);
                tmpPar.add("password", PSW);
                // vkey and time are both read from TimeS inside afterInit, after the refresh, so
                // they always match each other.
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);

                post(LOGIN_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            String tmpStr = new String(bytes);
                            MyData tmpData = GetDateObj(tmpStr);
                            // A nonzero code is a refusal from the server. GetDateObj has already
                            // logged it, and the failure branch logs it again before telling the
                            // caller.
                            if (tmpData.code == 0) {
                                LoginInfo tmpLI = new LoginInfo();
                                tmpLI.ssid = tmpData.data.getString("ssid");
                                // SSID is replaced before the other fields are read, so a
                                // JSONException on a later field still leaves the new ssid in
                                // place.
                                SSID = tmpLI.ssid;
                                // member_id, sex and advance are read as strings from the reply
                                // and parsed into numbers here.
                                tmpLI.member_id =Integer.parseInt(tmpData.data.getString("member_id"));
                                tmpLI.member_lv_id = tmpData.data.getString("member_lv_id");
                                tmpLI.lv = tmpData.data.getString("lv");
                                tmpLI.user_name = tmpData.data.getString("user_name");
                                tmpLI.email = tmpData.data.getString("email");
                                tmpLI.mobile = tmpData.data.getString("mobile");
                                tmpLI.name = tmpData.data.getString("name");
                                tmpLI.area = tmpData.data.getString("area");
                                tmpLI.addr = tmpData.data.getString("addr");
                                tmpLI.sex = Integer.parseInt(tmpData.data.getString("sex"));
                                tmpLI.advance = Float.parseFloat(tmpData.data.getString("advance"));
                                tmpLI.account = tmpLI.new AccountInfo();
                                // account must be an object, or getJSONObject throws and the whole
                                // login is reported as a JSON failure. Its three keys are
                                // optional; an absent key leaves that account field as LoginInfo
                                // sets it.
                                JSONObject tmpAccount = tmpData.data.getJSONObject("account");
                                if (tmpAccount.has("mobile")) {
                                    tmpLI.account.mobile = tmpAccount.getString("mobile");
                                }
                                if (tmpAccount.has("local")) {
                                    tmpLI.account.local = tmpAccount.getString("local");
                                }
                                if (tmpAccount.has("email")) {
                                    tmpLI.account.email = tmpAccount.getString("email");
                                }

                                tmpHandler.onSuccess(tmpLI);
                            } else {
                                OnFailure(tmpData.code, tmpData.message);
                                tmpHandler.OnFailure(tmpData.code, APIFail + tmpData.message);
                            }
                        } catch (JSONException ex) {
                            String tmpMSG = ex.getMessage();
                            OnFailure(ERR_CATCHEX_CODE, tmpMSG);
                            tmpHandler.OnFailure(ERR_CATCHEX_CODE, JSONFail + tmpMSG);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        // The log line uses the HTTP status i as its code, while the caller
                        // receives ERR_NETFAILURE_CODE.
                        OnFailure(i, tmpMSG);
                        tmpHandler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });

            }

            @Override
            public void onInitFailure(int code, String message) {
                // Setup failed: the code and prefixed message from RefreshSSID or RefreshTime are
                // passed on unchanged.
                tmpHandler.OnFailure(code, message);
            }
        });
    }

    /**
     * Sends a logout request carrying the current session. SSID is not cleared here, so later
     * passport calls keep sending the same value.
     */
    public void Exit(final CallBackHandler Handler
    ) {
        InitPar(new InitParHandler() {

            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);

                get(EXIT_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // No try block is needed here: GetDateObj catches its own parse errors and
                        // returns code -1, which takes the failure branch.
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        if (tmpData.code == 0) {
                            Handler.onSuccess(tmpData.data);
                        } else {
                            OnFailure(tmpData.code, tmpData.message);
                            Handler.OnFailure(tmpData.code, APIFail + tmpData.message);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                Handler.OnFailure(code, message);
            }
        });
    }


    /**
     * Same signed envelope as Login plus password1 and vcode. On success the reply is read into a
     * LoginInfo exactly as Login does and SSID is replaced, so the new account's session is used
     * from then on.
     */
    public void Registe(final String Mobile, final String PSW, final String EnsurePSW, final String MSGCode, final LoginResponseHandler tmpHandler) {
        InitPar(new InitParHandler() {

            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                // The mobile number is sent in the username field.
                tmpPar.add("username", Mobile);
                tmpPar.add("password", PSW);
                tmpPar.add("password1", EnsurePSW);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);
                // The SMS code typed by the user goes in vcode, the same field name the image-code
                // check uses.
                tmpPar.add("vcode", MSGCode);

                post(REGISTER_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            String tmpStr = new String(bytes);
                            MyData tmpData = GetDateObj(tmpStr);
                            if (tmpData.code == 0) {
                                LoginInfo tmpLI = new LoginInfo();
                                tmpLI.ssid = tmpData.data.getString("ssid");
                                SSID = tmpLI.ssid;
                                tmpLI.member_id =Integer.parseInt(tmpData.data.getString("member_id"));
                                tmpLI.member_lv_id = tmpData.data.getString("member_lv_id");
                                tmpLI.lv = tmpData.data.getString("lv");
                                tmpLI.user_name = tmpData.data.getString("user_name");
                                tmpLI.email = tmpData.data.getString("email");
                                tmpLI.mobile = tmpData.data.getString("mobile");
                                tmpLI.name = tmpData.data.getString("name");
                                tmpLI.area = tmpData.data.getString("area");
                                tmpLI.addr = tmpData.data.getString("addr");
                                tmpLI.sex = Integer.parseInt(tmpData.data.getString("sex"));
                                tmpLI.advance = Float.parseFloat(tmpData.data.getString("advance"));
                                tmpLI.account = tmpLI.new AccountInfo();
                                JSONObject tmpAccount = tmpData.data.getJSONObject("account");
                                if (tmpAccount.has("mobile")) {
                                    tmpLI.account.mobile = tmpAccount.getString("mobile");
                                }
                                if (tmpAccount.has("local")) {
                                    tmpLI.account.local = tmpAccount.getString("local");
                                }
                                if (tmpAccount.has("email")) {
                                    tmpLI.account.email = tmpAccount.getString("email");
                                }

                                tmpHandler.onSuccess(tmpLI);
                            } else {
                                OnFailure(tmpData.code, tmpData.message);
                                tmpHandler.OnFailure(tmpData.code, APIFail + tmpData.message);
                            }
                        } catch (JSONException ex) {
                            String tmpMSG = ex.getMessage();
                            OnFailure(ERR_CATCHEX_CODE, tmpMSG);
                            tmpHandler.OnFailure(ERR_CATCHEX_CODE, JSONFail + tmpMSG);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        tmpHandler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });

            }

            @Override
            public void onInitFailure(int code, String message) {
                tmpHandler.OnFailure(code, message);
            }
        });
    }

    /**
     * Posts the new password twice with type reset under the current ssid. Unlike Registe, it
     * sends no vcode field.
     */
    public void ForgetPSW(final String Mobile, final String PSW, final String EnsurePSW, final CallBackHandler Handler)
    {
        InitPar(new InitParHandler() {

            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("mobile", Mobile);
                tmpPar.add("passwd", PSW);
                tmpPar.add("passwd_re", EnsurePSW);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);
                tmpPar.add("type", "reset");

                post(FORG_PASSWORD_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        if (tmpData.code == 0) {
                                Handler.onSuccess(tmpData.data);
                        } else {
                            OnFailure(tmpData.code, tmpData.message);
                            Handler.OnFailure(tmpData.code, APIFail + tmpData.message);
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }

                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                Handler.OnFailure(code, message);
            }
        });
    }


    /**
     * Changes the password of the account tied to the current ssid: the old password plus the new
     * one twice, with no user name sent.
     */
    public void ResetPSW(final String OldPSW,final String PSW, final String EnsurePSW, final CallBackHandler Handler)
    {
        InitPar(new InitParHandler() {

            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("old_passwd",OldPSW);
                tmpPar.add("passwd", PSW);
                tmpPar.add("passwd_re", EnsurePSW);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);

                post(REST_PASSWORD_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        if (tmpData.code == 0) {
                            Handler.onSuccess(tmpData.data);
                        } else {
                            OnFailure(tmpData.code, tmpData.message);
                            Handler.OnFailure(tmpData.code, APIFail + tmpData.message);
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }

                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                Handler.OnFailure(code, message);
            }
        });
    }


    /**
     * Sends only ssid, with no vkey or time, and hands the body to the handler as image data. The
     * image is tied to the ssid it was fetched under, which ValidateVCode sends back.
     */
    public void GetVCode(final IMGResponseHandler tmpHandler) {
        InitPar(new InitParHandler() {

            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                get(GET_VCODE_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // A short body is a JSON error reply rather than image data
                        if (bytes.length < 100) {
                            // Example: a 60-byte JSON error body is parsed for its code and
                            // message, while a 2000-byte body goes to onSuccess unparsed. A short
                            // body that is not JSON gets code -1 from GetDateObj.
                            String tmpStr = new String(bytes);
                            MyData tmpData = GetDateObj(tmpStr);
                            OnFailure(tmpData.code, tmpData.message);
                            tmpHandler.OnFailure(tmpData.code, APIFail + tmpData.message);
                            return;
                        }
                        tmpHandler.onSuccess(bytes);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        tmpHandler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                tmpHandler.OnFailure(code, message);
            }
        });
    }

    /**
     * Posts the mobile as username. Code 0 passes data to onSuccess; any other code, including -1
     * from an unreadable body, goes to OnFailure.
     */
    public void ValidateMobile(final String Mobile, final CallBackHandler Handler) {
        InitPar(new InitParHandler() {
            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("username", Mobile);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);

                post(VALIDATE_MOBILE_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        if (tmpData.code != 0) {
                            OnFailure(tmpData.code, tmpData.message);
                            Handler.OnFailure(tmpData.code, APIFail + tmpData.message);
                        } else {
                            Handler.onSuccess(tmpData.data);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                Handler.OnFailure(code, message);
            }
        });
    }

    /**
     * Sends the typed image code by GET, along with the ssid under which GetVCode fetched the
     * image.
     */
    public void ValidateVCode(final String VCode, final CallBackHandler Handler) {
        InitPar(new InitParHandler() {
            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);
                tmpPar.add("vcode", VCode);

                get(VALIDATE_VCODE_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        if (tmpData.code != 0) {
                            OnFailure(tmpData.code, tmpData.message);
                            Handler.OnFailure(tmpData.code, APIFail + tmpData.message);
                        } else {
                            Handler.onSuccess(tmpData.data);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                Handler.OnFailure(code, message);
            }
        });
    }

    /**
     * Type is sent as the type field unchanged; the other two SMS-code methods send their codes
     * back to the server.
     */
    public void GetMSGCode(final String Mobile, final String Type, final CallBackHandler Handler) {
        InitPar(new InitParHandler() {
            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);
                tmpPar.add("mobile", Mobile);
                tmpPar.add("type", Type);

                post(GET_MSGCODE_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        if (tmpData.code != 0) {
                            OnFailure(tmpData.code, tmpData.message);
                            Handler.OnFailure(tmpData.code, APIFail + tmpData.message);
                        } else {
                            Handler.onSuccess(tmpData.data);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                Handler.OnFailure(code, message);
            }
        });
    }

    /**
     * Checks an SMS code against the mobile it was sent to, with no type field.
     */
    public void ValidateMSGCode(final String Mobile, final String MSGCode, final CallBackHandler Handler) {
        InitPar(new InitParHandler() {
            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);
                tmpPar.add("vcode", MSGCode);
                tmpPar.add("mobile", Mobile);


                post(VALIDATE_MSGCODE_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        if (tmpData.code != 0) {
                            OnFailure(tmpData.code, tmpData.message);
                            Handler.OnFailure(tmpData.code, APIFail + tmpData.message);
                        } else {
                            Handler.onSuccess(tmpData.data);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                Handler.OnFailure(code, message);
            }
        });
    }

    /**
     * Same check as ValidateMSGCode but to a separate path and with type fixed to activation.
     */
    public void ValidateMSGCodeForForgetPSW(final String Mobile, final String MSGCode, final CallBackHandler Handler) {
        InitPar(new InitParHandler() {
            @Override
            public void afterInit() {
                RequestParams tmpPar = new RequestParams();
                tmpPar.add("ssid", SSID);
                tmpPar.add("vkey", "" + GetVKey(TimeS));
                tmpPar.add("time", "" + TimeS);
                tmpPar.add("app_name", APPName);
                tmpPar.add("type", "activation");
                tmpPar.add("vcode", MSGCode);
                tmpPar.add("mobile", Mobile);


                post(VALIDATE_MSGCODEForForgetPSW_PATH, tmpPar, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String tmpStr = new String(bytes);
                        MyData tmpData = GetDateObj(tmpStr);
                        if (tmpData.code != 0) {
                            OnFailure(tmpData.code, tmpData.message);
                            Handler.OnFailure(tmpData.code, APIFail + tmpData.message);
                        } else {
                            Handler.onSuccess(tmpData.data);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        String tmpMSG = throwable.getMessage();
                        OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                        Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
                    }
                });
            }

            @Override
            public void onInitFailure(int code, String message) {
                Handler.OnFailure(code, message);
            }
        });
    }

    /**
     * Never throws. A body that is not JSON, or lacks code or message, gives code -1 and the
     * exception text, and callers treat that as a failure because it is nonzero.
     */
    private MyData GetDateObj(String dataStr) {
        MyData result = new MyData();

        try {
            JSONObject tmpObj = new JSONObject(dataStr);
            result.code = tmpObj.getInt("code");
            result.message = tmpObj.getString("message");
            // Data that is neither an array nor an object (empty, null or a plain string, as in
            // many error replies) leaves data empty and keeps the code and message.
            String tmpStr = tmpObj.optString("data");
            // optString returns the data value as text. An array's text starts with [ and an
            // object's with {, and matches tests the whole string. Example: [1,2] fills dataArr,
            // {"a":1} fills data, and "ok" fills neither.
            String arrRegex = "^\\[.*\\]$";
            String objRegex = "^\\{.*\\}$";
            if (tmpStr.matches(arrRegex)) {
                result.dataArr = tmpObj.getJSONArray("data");
            } else if (tmpStr.matches(objRegex)) {
                result.data = tmpObj.getJSONObject("data");
            }
            // Every nonzero code is logged here, so callers that also call OnFailure log the same
            // refusal twice.
            if (result.code != 0) {
                OnFailure(result.code, result.message);
            }
        } catch (JSONException ex) {
            // -1 differs from the ERR_ constants, but callers compare only against 0, so it still
            // takes their failure branch.
            result.code = -1;
            result.message = ex.getMessage();
            OnFailure(ERR_CATCHEX_CODE, ex.getMessage());
        }

        return result;
    }

    /**
     * Passport endpoints; get and post join each one to MyGlobal.APIURL through getAbsoluteUrl.
     */
    private final String REGISTER_PATH = "/index.php/passport-api-userSignUp.html";
    private final String FORG_PASSWORD_PATH = "/index.php/passport-api-save_security.html";
    private final String VALIDATE_MSGCODEForForgetPSW_PATH="/index.php/passport-api-verify_vcode.html";
    private final String REST_PASSWORD_PATH="/index.php/passport-api-save_security1.html";

    private final String GET_SYSTEMTIME_PATH = "/index.php/passport-api-getApiTime.html";
    private final String GET_SSID_PATH = "/index.php/passport-api-getSsid.html";
    private final String GET_VCODE_PATH = "/index.php/passport-api-getVcode.html";
    private final String VALIDATE_VCODE_PATH = "/index.php/passport-api-checkvcode.html";
    private final String VALIDATE_MSGCODE_PATH = "/index.php/passport-api-checkPhoneVcode.html";
    private final String VALIDATE_MOBILE_PATH = "/index.php/passport-api-checkUserNameIsAvailable.html";
    private final String GET_MSGCODE_PATH = "/index.php/passport-api-send_vcode_sms.html";
    private final String LOGIN_PATH = "/index.php/passport-api-login.html";
    private final String EXIT_PATH = "/index.php/passport-api-logout.html";


    /**
     * Joins the path to the API base and issues a GET with the given parameters. RefreshTime and
     * RefreshSSID pass null parameters.
     */
    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * POST counterpart of get, used by passport calls that send credentials or codes.
     */
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    // 定义处理异常情况的常量
    private final int ERR_CATCHEX_CODE = -10001;
    /**
     * Code given to handlers for transport failures; ERR_CATCHEX_CODE above is given for replies
     * whose JSON could not be read.
     */
    private final int ERR_NETFAILURE_CODE = -10002;
    private final int ERR_UNKNOWED_CODE = -10003;

    /**
     * Relative paths must begin with a slash, as every path constant here does, because the base
     * is joined to them without one.
     */
    private String getAbsoluteUrl(String relativeUrl) {
        return MyGlobal.APIURL + relativeUrl;
    }


    /**
     * The one code handed to callers for every failure of an openapi call, and the log tag of
     * OnAPIFailure.
     */
    private static int APIERRCODE=9999;

    /**
     * Parsed openapi reply: rsp is the status and res the message. At most one of data, dataArr
     * and dataStr is set, according to the form of the data value.
     */
    private class APIData {
        public String rsp;
        public String res;
        public String dataStr;
        public JSONObject data;
        public JSONArray dataArr;

        /**
         * rsp "succ" means success. GetAPIDateObj sets rsp to "fail" when parsing fails, so rsp is
         * never null once it returns.
         */
        public boolean IsSuccess() {
            return rsp.compareTo("succ") == 0;
        }
    }

    // Signature for the openapi requests
    private String GetSign(Long tsLong) {
        // Puts the literal prefix, the timestamp digits, TOKEN and the timestamp again through
        // MyGlobal.MD5, then upper-cases the result. Example with ts 1234: the input is "mrfix" +
        // "1234" + TOKEN + "1234". Callers send the same tsLong as timestamp.
        return MyGlobal.MD5("mrfix" + tsLong + TOKEN + tsLong).toUpperCase();
    }

    /**
     * Same base URL as getAbsoluteUrl; openapi paths are joined to it in the same way.
     */
    private String getAPIAbsoluteUrl(String relativeUrl) {
        return MyGlobal.APIURL + relativeUrl;
    }

    //搜索商品列表
    private static String GET_PRODUCTSEARCH_PATH="/openapi/b2c.app.search/keyword";
    /**
     * Uses the device clock rather than TimeS and skips InitPar, so it needs no ssid. On a server
     * refusal it reports rsp, where the other openapi calls report res.
     */
    public void SearchProduct(String keyword,int page,int size, final CallBackHandler Handler) {
        // Seconds since the epoch; integer division drops the milliseconds, and the same value is
        // signed and sent.
        Long tsLong = System.currentTimeMillis() / 1000;
        String sign = GetSign(tsLong);

        RequestParams tmpPar = new RequestParams();
        tmpPar.add("sign", sign);
        tmpPar.add("keyword", keyword);
        tmpPar.add("timestamp", "" + tsLong);
        // apiv is fixed at 10 on every openapi request; page and limit are sent as given, with no
        // range check.
        tmpPar.add("apiv", "10");
        tmpPar.add("page", ""+page);
        tmpPar.add("limit",""+size);
        client.get(getAPIAbsoluteUrl(GET_PRODUCTSEARCH_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.rsp);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.rsp);
                } else {
                    Handler.onSuccess(tmpData.data);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    /**
     * A full URL built on MyGlobal.NEWSURL rather than a path, so it is passed straight to
     * client.get.
     */
    private static String GET_ARTICLESEARCH_PATH=MyGlobal.NEWSURL + "/index.php";
    /**
     * Sends no sign or timestamp, only the routing fields m, c and a plus the query and paging. On
     * success it passes the data array, which is null when the reply's data is not an array.
     */
    public void SearchArticle(String q,int page,int size, final DataArrCallBackHandler Handler) {
        RequestParams tmpPar = new RequestParams();
        tmpPar.add("m", "search");
        tmpPar.add("c", "index");
        tmpPar.add("a", "search");
        tmpPar.add("q", q);
        tmpPar.add("apiv", "10");
        tmpPar.add("page", ""+page);
        tmpPar.add("limit",""+size);
        client.get(GET_ARTICLESEARCH_PATH, tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.rsp);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.rsp);
                } else {
                    Handler.onSuccess(tmpData.dataArr);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //获取喜欢列表
    private static String GET_FAVORITELST_PATH="/openapi/b2c.app.favorite/getList";
    /**
     * Signed GET for one member's favorites. The member is identified only by member_id, with no
     * ssid.
     */
    public void GetFavoriteList(int Member_id, final DataArrCallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);

        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id", ""+Member_id);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");
        client.get(getAPIAbsoluteUrl(GET_FAVORITELST_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.dataArr);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //删除喜欢列表
    private static String DEL_FAVORITELST_PATH="/openapi/b2c.app.favoritedel/del";
    /**
     * Removal is sent as a signed GET carrying member_id and gnotify_id. On success the handler
     * receives the data object, which is null when the reply's data is not an object.
     */
    public void DeleteFavorite(int Member_id,int GNotifyID ,final CallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);
        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id", ""+Member_id);
        tmpPar.add("gnotify_id", ""+GNotifyID);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");

        client.get(getAPIAbsoluteUrl(DEL_FAVORITELST_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.data);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    /**
     * Signed GET returning the member's addresses as the data array.
     */
    private static String GET_ADDRESSLST_PATH="/openapi/b2c.app.memberAddr/ls";
    public void GetAddressList(int Member_id, final DataArrCallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);

        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id", ""+Member_id);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");
        client.get(getAPIAbsoluteUrl(GET_ADDRESSLST_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.dataArr);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //添加收货地址
    private static String ADD_ADDRESS_PATH="/openapi/b2c.app.modifyaddr/add";
    /**
     * Posts the full address with the signature. Every field is added as given, so the server
     * decides what is valid.
     */
    public void AddAddress(int Member_id,String name, String mobile, String zip,String area,String addr,final CallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);
        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id",""+Member_id);
        tmpPar.add("name", name);
        tmpPar.add("mobile", mobile);
        tmpPar.add("zip",zip);
        tmpPar.add("area",area);
        tmpPar.add("addr",addr);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");

        client.post(getAPIAbsoluteUrl(ADD_ADDRESS_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.data);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //修改收货地址
    private static String EDIT_ADDRESS_PATH="/openapi/b2c.app.modifyaddr/upaddr";
    /**
     * Same fields as AddAddress plus addr_id, which selects the address to overwrite.
     */
    public void EditAddress(int Member_id,int addr_id,String name, String mobile, String zip,String area,String addr,final CallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);
        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id",""+Member_id);
        tmpPar.add("name", name);
        tmpPar.add("addr_id",""+addr_id);
        tmpPar.add("mobile", mobile);
        tmpPar.add("zip",zip);
        tmpPar.add("area",area);
        tmpPar.add("addr",addr);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");

        client.post(getAPIAbsoluteUrl(EDIT_ADDRESS_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.data);
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //删除收货地址
    private static String DEL_ADDRESS_PATH="/openapi/b2c.app.delAddr/del";
    /**
     * Deletes by member_id and addr_id through a signed GET.
     */
    public void DeleteAddress(int member_id, int addr_id, final CallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);
        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id",""+member_id);
        tmpPar.add("addr_id",""+addr_id);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");

        client.get(getAPIAbsoluteUrl(DEL_ADDRESS_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.data);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //设置默认收货地址
    private static String SET_ADDRESS_DEFA="/openapi/b2c.app.modifyaddr/addrdef";
    /**
     * Marks addr_id as the member's default address through a signed GET.
     */
    public void SetDefaultAddress(int member_id, int addr_id, final CallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);
        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id",""+member_id);
        tmpPar.add("addr_id",""+addr_id);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");

        client.get(getAPIAbsoluteUrl(SET_ADDRESS_DEFA), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.data);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //查询余额
    private static String GET_ACCOUNTMONEY_PATH="/openapi/b2c.app.advance/balance";
    /**
     * The balance is expected as the data array; a reply whose data is an object reaches onSuccess
     * as null.
     */
    public void GetAccountMoney(int Member_id, final DataArrCallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);

        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id", ""+Member_id);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");
        client.get(getAPIAbsoluteUrl(GET_ACCOUNTMONEY_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.dataArr);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //获取优惠券列表
    private static String GET_COUPONLIST_PATH="/openapi/b2c.app.coupon/ls";
    /**
     * Signed GET returning the member's coupons as the data array.
     */
    public void GetCouponList(int Member_id, final DataArrCallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);

        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id", ""+Member_id);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");
        client.get(getAPIAbsoluteUrl(GET_COUPONLIST_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.dataArr);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //获取订单列表
    private static String GET_ORDERLST_PATH="/openapi/b2c.app.order/ls";
    /**
     * Signed GET returning the member's orders as the data array.
     */
    public void GetOrderList(int Member_id, final DataArrCallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);

        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id", ""+Member_id);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");
        client.get(getAPIAbsoluteUrl(GET_ORDERLST_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.dataArr);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    //获取订单详情
    private static String GET_ORDERDETAIL_PATH="/openapi/b2c.app.order/show";
    /**
     * order_id is sent as a string, unlike the numeric member and address ids. The detail is
     * expected as an array.
     */
    public void GetOrderDetail(int member_id,String order_id, final DataArrCallBackHandler Handler) {
        Long tsLong = System.currentTimeMillis() / 1000;

        String sign = GetSign(tsLong);

        RequestParams tmpPar = new RequestParams();
        tmpPar.add("member_id", ""+member_id);
        tmpPar.add("order_id", order_id);
        tmpPar.add("sign", sign);
        tmpPar.add("timestamp", "" + tsLong);
        tmpPar.add("apiv", "10");
        client.get(getAPIAbsoluteUrl(GET_ORDERDETAIL_PATH), tmpPar, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String tmpStr = new String(bytes);
                APIData tmpData = GetAPIDateObj(tmpStr);
                if (!tmpData.IsSuccess()) {
                    OnAPIFailure(tmpData.res);
                    Handler.OnFailure(APIERRCODE, APIFail + tmpData.res);
                } else {
                    Handler.onSuccess(tmpData.dataArr);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String tmpMSG = throwable.getMessage();
                OnFailure(ERR_NETFAILURE_CODE, tmpMSG);
                Handler.OnFailure(ERR_NETFAILURE_CODE, NETFail + tmpMSG);
            }
        });
    }

    /**
     * Never throws. Unlike GetDateObj it reads data with getString, so a reply without a data key
     * fails and becomes rsp "fail" carrying the exception text in res.
     */
    private APIData GetAPIDateObj(String dataStr) {
        APIData result = new APIData();

        try {
            JSONObject tmpObj = new JSONObject(dataStr);
            result.rsp = tmpObj.getString("rsp");
            result.res = tmpObj.getString("res");
            String tmpStr = tmpObj.getString("data");
            String arrRegex = "^\\[.*\\]$";
            String objRegex = "^\\{.*\\}$";

            // Example: data [ {...} ] fills dataArr, { ... } fills data, and any other text such
            // as "done" goes to dataStr.
            if (tmpStr.matches(arrRegex)) {
                result.dataArr = tmpObj.getJSONArray("data");
            } else if(tmpStr.matches(objRegex)){
                result.data = tmpObj.getJSONObject("data");
            }else{
                // Plain text data is kept in dataStr while data and dataArr stay null.
                result.dataStr = tmpObj.getString("data");
            }
            // A refusal is logged here, and callers log it again through OnAPIFailure.
            if (!result.IsSuccess()) {
                OnAPIFailure(result.res);
            }
        } catch (JSONException ex) {
            // Setting rsp to fail makes IsSuccess false, so callers take their failure branch with
            // the exception text in res.
            result.rsp = "fail";
            result.res = ex.getMessage();
            OnAPIFailure(ex.getMessage());
        }

        return result;
    }



    /**
     * Logs with APIERRCODE turned into text as the tag; it does not notify any handler.
     */
    public void OnAPIFailure(String ErrMSG) {
        Log.e(APIERRCODE+"", ErrMSG);
    }
}
