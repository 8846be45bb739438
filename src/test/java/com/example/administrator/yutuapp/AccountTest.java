/*
 * Robolectric tests that drive the account screens against a ShopServer obtained from
 * ShopTestSupport.freshShop before each test. Each test types and clicks through ShopTestSupport
 * helpers, then waits with waitFor or waitForToast, because replies arrive asynchronously. It
 * checks both the app's state (MyGlobal, SharedPrefsUtil, started intents) and the server's
 * (isLoggedIn, password, last codes). Covered are login and its errors, auto-login at start,
 * registration, the forgotten-password flow, settings and the update offer. MOBILE with PASSWORD
 * is a member the shop accepts.
 */
package com.example.administrator.yutuapp;

import static com.example.administrator.yutuapp.ShopTestSupport.MOBILE;
import static com.example.administrator.yutuapp.ShopTestSupport.PASSWORD;
import static com.example.administrator.yutuapp.ShopTestSupport.click;
import static com.example.administrator.yutuapp.ShopTestSupport.idleFor;
import static com.example.administrator.yutuapp.ShopTestSupport.loadedUrl;
import static com.example.administrator.yutuapp.ShopTestSupport.type;
import static com.example.administrator.yutuapp.ShopTestSupport.waitFor;
import static com.example.administrator.yutuapp.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The current test's shop; used to read its state and to break or change its answers.
     */
    private ShopServer shop;

    @Before
    public void setUp() {
        // Runs before every test, so each test works with the shop from a new freshShop call.
        shop = ShopTestSupport.freshShop();
    }

    @Test
    public void loginRefusesEmptyFieldsShowsServerMessageAndStoresAutoCredentials() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.Login_Ensure_Btn);
        waitForToast("用户名和密码不能为空");

        type(activity, R.id.Login_Name_ET, MOBILE);
        type(activity, R.id.Login_PSW_ET, "654321");
        click(activity, R.id.Login_Ensure_Btn);
        // A wrong password reaches the server, and its message comes back after the "API FAIL:"
        // prefix; nobody is logged in afterwards.
        waitForToast("API FAIL:用户名或密码错误");
        assertFalse(MyGlobal.getInstance().HasLogined());

        type(activity, R.id.Login_PSW_ET, PASSWORD);
        ((CheckBox) activity.findViewById(R.id.Login_Auto_CB)).setChecked(true);
        click(activity, R.id.Login_Ensure_Btn);
        waitFor(activity::isFinishing);
        // The session id the app now holds is one the shop accepts.
        assertTrue(shop.isLoggedIn(MyGlobal.getInstance().GetSSID()));
        assertTrue(SharedPrefsUtil.getValue(activity, "AutoTag", false));
        assertEquals(MOBILE, SharedPrefsUtil.getValue(activity, "Mobile", ""));
        assertEquals(PASSWORD, SharedPrefsUtil.getValue(activity, "PSW", ""));
    }

    @Test
    public void loginShowsAFailedSessionOrTimeRequestAndEndsTheLoading() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.Login_Name_ET, MOBILE);
        type(activity, R.id.Login_PSW_ET, PASSWORD);
        // HttpHelper's private SSID and TimeS fields are reached by reflection so each round can
        // reset them.
        Field ssid = HttpHelper.class.getDeclaredField("SSID");
        Field time = HttpHelper.class.getDeclaredField("TimeS");
        ssid.setAccessible(true);
        time.setAccessible(true);
        // Each pair is an API to break and the JSON field its reply then lacks, so the expected
        // toasts are "JSON FAIL:No value for ssid" and "…time".
        for (String[] api : new String[][] {{"getSsid", "ssid"}, {"getApiTime", "time"}}) {
            // As at a fresh start: no session and no server time yet
            ssid.set(HttpHelper.getInstance(), "");
            time.set(HttpHelper.getInstance(), 0L);
            // With the session and time reset, the login click has to fetch them and meets the
            // broken API.
            shop.breakApi(api[0]);
            click(activity, R.id.Login_Ensure_Btn);
            waitForToast("JSON FAIL:No value for " + api[1]);
            // After the failure the loading dialog must be closed, not left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void startLogsInWithStoredCredentialsAndHidesLoginPart() {
        // A bare Activity serves only as a Context for writing the preferences before MainActivity
        // starts.
        Activity prefs = Robolectric.buildActivity(Activity.class).get();
        SharedPrefsUtil.putValue(prefs, "AutoTag", true);
        SharedPrefsUtil.putValue(prefs, "Mobile", MOBILE);
        SharedPrefsUtil.putValue(prefs, "PSW", PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login finishes in the background after start, so the test waits for it and then
        // drains the main looper for the screen update.
        waitFor(() -> MyGlobal.getInstance().HasLogined());
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.findViewById(R.id.main_content);
        // A logged-in start hides the login part and shows the web view.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.Login_Part).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ZMXWV).getVisibility());
    }

    @Test
    public void failedAutoLoginLeavesTheLoginPartAndRunsEachWaitingHandlerOnce() {
        // AutoLoginHelper is a singleton, so its state carries over between the two InitPar calls
        // below.
        AutoLoginHelper helper = AutoLoginHelper.getInstance();
        int[] runs = {0};
        // Sets up an auto-login with a wrong password before MainActivity starts it.
        helper.InitPar(true, MOBILE, "654321");
        // The counter records how often this handler runs; the failed attempt must run it exactly
        // once.
        helper.SetCompleteHandler(helper.new CompleteHandler() {
            @Override
            public void onComplete() {
                runs[0]++;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // IsWaitting turns false when the attempt ends, whatever its result.
        waitFor(() -> !helper.IsWaitting());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyGlobal.getInstance().HasLogined());
        View page = activity.findViewById(R.id.main_content);
        assertEquals(View.VISIBLE, page.findViewById(R.id.Login_Part).getVisibility());
        assertEquals(1, runs[0]);

        helper.InitPar(true, MOBILE, PASSWORD);
        waitFor(() -> MyGlobal.getInstance().HasLogined());
        // The handler already ran for the failed attempt, so the later successful login leaves the
        // count at 1.
        assertEquals(1, runs[0]);
    }

    @Test
    public void registerChecksEachStepThenLogsTheNewMemberIn() {
        // A number the shop does not know yet, unlike MOBILE.
        String mobile = "13912345678";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ImageButton picture = register.findViewById(R.id.RE_Code_IMGB);
        // The picture code loads asynchronously, and clicking it must load a different drawable.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        Drawable first = picture.getDrawable();
        picture.performClick();
        waitFor(() -> picture.getDrawable() != first);
        View smsButton = register.findViewById(R.id.RE_MessageCode_BTN);
        type(register, R.id.RE_Mobile_TB, MOBILE);
        // Typing the mobile alone triggers the check, and the shop answers that MOBILE is already
        // registered.
        waitForToast("API FAIL:该手机号已被注册");
        type(register, R.id.RE_Mobile_TB, mobile);
        // A wrong picture code shows the error and keeps the SMS button disabled; lastPicCode then
        // reads the right code from the shop.
        type(register, R.id.RE_Code_TB, "????");
        waitForToast(register.getString(R.string.str_register_errvcode));
        assertFalse(smsButton.isEnabled());
        type(register, R.id.RE_Code_TB, shop.lastPicCode());
        waitFor(smsButton::isEnabled);
        smsButton.performClick();
        // The click sends an SMS code, which the shop records for this number.
        waitFor(() -> shop.lastSmsCode(mobile) != null);

        type(register, R.id.RE_MessageCode_TB, shop.lastSmsCode(mobile));
        click(register, R.id.RE_Next_Btn);
        // With the agreement box unticked, Next is refused with the agreement message.
        waitForToast(register.getString(R.string.str_register_agreement_f));
        ((CheckBox) register.findViewById(R.id.RE_Agree_CB)).setChecked(true);
        click(register, R.id.RE_Next_Btn);
        ShadowActivity shadowRegister = shadowOf(register);
        waitFor(() -> shadowRegister.peekNextStartedActivityForResult() != null);
        // Registration continues in RegisterForPSWActivity, started for a result with this intent.
        Intent next = shadowRegister.getNextStartedActivityForResult().intent;

        // Built from the captured intent, so it gets the extras the first screen passed.
        RegisterForPSWActivity password = Robolectric.buildActivity(RegisterForPSWActivity.class, next).setup().get();
        type(password, R.id.RE_PSW_TB, "abc123");
        type(password, R.id.RE_EnsurePSW_TB, "abc124");
        click(password, R.id.RE_Regist_Btn);
        // Mismatched entries, abc123 and abc124, show the mismatch message.
        waitForToast(password.getString(R.string.str_register_samepsw_f));
        type(password, R.id.RE_EnsurePSW_TB, "abc123");
        click(password, R.id.RE_Regist_Btn);
        waitFor(password::isFinishing);
        // The password screen reports RESULT_OK; handing that back to the first screen must finish
        // it and leave the new member logged in.
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        shadowRegister.receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        assertTrue(MyGlobal.getInstance().HasLogined());

        // A local logout followed by a login through the login screen proves the shop now holds
        // the new account with its password.
        MyGlobal.getInstance().AccountExit();
        assertLogsIn(mobile, "abc123");
    }

    @Test
    public void forgottenPasswordNeedsARegisteredMobileAndTheSmsCode() {
        ForgetPSWActivity forget = Robolectric.buildActivity(ForgetPSWActivity.class).setup().get();
        // An unknown number makes Next show str_forgetpsw_mobile_f.
        type(forget, R.id.FR_Phone_TB, "13700000000");
        click(forget, R.id.FR_Next_Btn);
        waitForToast(forget.getString(R.string.str_forgetpsw_mobile_f));
        type(forget, R.id.FR_Phone_TB, MOBILE);
        View smsButton = forget.findViewById(R.id.FR_MessageCode_BTN);
        waitFor(smsButton::isEnabled);
        smsButton.performClick();
        waitFor(() -> shop.lastSmsCode(MOBILE) != null);
        // Picks a code that surely differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        type(forget, R.id.FR_Code_TB, "000000".equals(shop.lastSmsCode(MOBILE)) ? "111111" : "000000");
        click(forget, R.id.FR_Next_Btn);
        waitForToast("API FAIL:短信验证码错误");
        type(forget, R.id.FR_Code_TB, shop.lastSmsCode(MOBILE));
        click(forget, R.id.FR_Next_Btn);
        waitFor(() -> shadowOf(forget).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(forget).getNextStartedActivityForResult().intent;

        RegisterForPSWActivity password = Robolectric.buildActivity(RegisterForPSWActivity.class, next).setup().get();
        type(password, R.id.RE_PSW_TB, "654321");
        type(password, R.id.RE_EnsurePSW_TB, "654321");
        click(password, R.id.RE_Regist_Btn);
        waitForToast("修改密码成功");
        assertTrue(password.isFinishing());
        // The shop's stored password is now the new one, and a fresh login with it works.
        assertEquals("654321", shop.password(MOBILE));
        assertLogsIn(MOBILE, "654321");
    }

    @Test
    public void settingsChangePasswordShowAboutAndLogOut() {
        // Sets up a logged-in member before the settings screen opens.
        ShopTestSupport.logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.ST_ResetPSW_LL);
        // Started activities are only recorded, so each target screen is built here from the
        // captured intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ResetPSWActivity.class.getName(), next.getComponent().getClassName());
        ResetPSWActivity reset = Robolectric.buildActivity(ResetPSWActivity.class, next).setup().get();
        type(reset, R.id.RPSW_OldPSW_TB, "000000");
        type(reset, R.id.RPSW_NewPSW_TB, "777777");
        type(reset, R.id.RPSW_EnsurePSW_TB, "777777");
        click(reset, R.id.FR_Ensure_Btn);
        // The server's wrong-old-password message follows the screen's own failure text.
        waitForToast("修改密码失败，API FAIL:原密码错误");
        type(reset, R.id.RPSW_OldPSW_TB, PASSWORD);
        click(reset, R.id.FR_Ensure_Btn);
        waitForToast("修改密码成功");
        assertEquals("777777", shop.password(MOBILE));

        click(settings, R.id.ST_About_LL);
        next = shadowOf(settings).getNextStartedActivity();
        AboutPage about = Robolectric.buildActivity(AboutPage.class, next).setup().get();
        String aboutUrl = loadedUrl(about.findViewById(R.id.ZMXWV));
        // The about page comes from /app/about.htm under the shop's base URL, and its content is
        // fetched to check it is the expected page.
        assertEquals(shop.baseUrl() + "/app/about.htm", aboutUrl);
        assertTrue(ShopTestSupport.fetch(aboutUrl).contains("汽配商城是一家专营汽车配件"));

        String ssid = MyGlobal.getInstance().GetSSID();
        // AutoTag is set on purpose, so the logout can be seen clearing it.
        SharedPrefsUtil.putValue(settings, "AutoTag", true);
        click(settings, R.id.ST_Exit_Btn);
        waitFor(settings::isFinishing);
        assertFalse(MyGlobal.getInstance().HasLogined());
        // The old session is ended on the shop too, not only in the app.
        assertFalse(shop.isLoggedIn(ssid));
        assertFalse(SharedPrefsUtil.getValue(settings, "AutoTag", true));
    }

    @Test
    public void startOffersANewerVersionOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // At the shop's initial version code, no offer appears within 1000 ms of idling.
        idleFor(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Version code 2 is above the installed one, so the next start must offer it.
        shop.setUpdateVersionCode(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is the resource text plus the versionName "2.0" from the shop.
        assertEquals(activity.getString(R.string.str_update_title) + " 2.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting starts a view intent at the shop's apk URL.
        assertEquals(shop.baseUrl() + "/app/yutuapp.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Logs in through a new LoginActivity and requires it to finish with a login set.
     */
    private void assertLogsIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.Login_Name_ET, mobile);
        type(login, R.id.Login_PSW_ET, password);
        click(login, R.id.Login_Ensure_Btn);
        waitFor(login::isFinishing);
        assertTrue(MyGlobal.getInstance().HasLogined());
    }

}
