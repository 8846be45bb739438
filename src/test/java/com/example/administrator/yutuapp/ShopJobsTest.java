/*
 * Drives the app's screens end to end under Robolectric against a local shop server, then checks
 * view texts, web view addresses, started intents and the server's stored data. Each test builds
 * activities or MainActivity fragments itself, clicks and types through their views, and when one
 * screen starts another for a result, it builds the started activity from the captured intent and
 * feeds its result intent back with receiveResult. Server answers arrive on other threads, so
 * tests poll with waitFor, which keeps idling the main looper until a view condition holds. setUp
 * resets the server and logs the app out before every test, and tests that need a member call
 * logIn first.
 */
package com.example.administrator.yutuapp;

import static com.example.administrator.yutuapp.ShopTestSupport.click;
import static com.example.administrator.yutuapp.ShopTestSupport.fetch;
import static com.example.administrator.yutuapp.ShopTestSupport.idleFor;
import static com.example.administrator.yutuapp.ShopTestSupport.loadedUrl;
import static com.example.administrator.yutuapp.ShopTestSupport.logIn;
import static com.example.administrator.yutuapp.ShopTestSupport.type;
import static com.example.administrator.yutuapp.ShopTestSupport.waitFor;
import static com.example.administrator.yutuapp.ShopTestSupport.waitForToast;
import static com.example.administrator.yutuapp.ShopTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorreria.WD_MyDisount_VM;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * An address outside the shop server, used to check that links to other hosts are loaded
     * unchanged, without the session parameter.
     */
    private static final String NEWS = "http://news.portal.example";
    /**
     * Set fresh in setUp; tests use baseUrl to build expected addresses and read or change server
     * data through it.
     */
    private ShopServer shop;

    @Before
    public void setUp() {
        // Resets the seed data and logs the app out, so every test starts from the same state
        // whatever ran before it.
        shop = ShopTestSupport.freshShop();
    }

    @Test
    public void homeAndCartLoadShopPagesAndLoggedOutUsersGetTheLoginPart() {
        MainActivity main = startMain();
        View home = shown(main).getView();
        // Logged out, the home fragment shows the login part; after logIn the cart tab hides it
        // with INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.Login_Part).getVisibility());
        assertEquals(shop.baseUrl() + "/index.php/wap/", loadedUrl(home.findViewById(R.id.ZMXWV)));
        home.findViewById(R.id.WD_Login_Btn).performClick();
        assertStarted(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        home.findViewById(R.id.WD_Regist_Btn).performClick();
        assertStarted(RegisterActivity.class, shadowOf(main).getNextStartedActivity());
        // The exit button asks for confirmation through an AlertDialog titled with str_ensureclose
        // instead of closing the app at once.
        home.findViewById(R.id.Global_Exit_Btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.str_ensureclose), shadowOf(dialog).getTitle().toString());

        // The login happens after MainActivity started; the cart tab, shown only afterwards, must
        // still see the session and put its SSID in the cart address.
        logIn();
        View cart = showTab(main, R.id.rbGouWuChe);
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.Login_Part).getVisibility());
        assertEquals(shop.baseUrl() + "/wap/cart.html?ssid=" + MyGlobal.getInstance().GetSSID(),
                loadedUrl(cart.findViewById(R.id.GWC_WebView)));
    }

    /**
     * xxhdpi means a density of 3, so the exact values 50 and 520 checked below show that
     * BuildProductView sets these sizes as raw pixels rather than scaling them.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void cartProductRowsKeepTheirPixelSizesOnADenseScreen() throws Exception {
        MainActivity main = startMain();
        View cart = showTab(main, R.id.rbGouWuChe);
        ((FragmentGouWuChe) shown(main)).BuildProductView(new JSONArray("[{product_id:'1',name:'米其林轮胎',g_price:'599.00',"
                + "small_pic:'',buy_count:'320',comments_count:'85',store:'40'}]"));
        // The row for the single product is child 0; its picture view has id 1, the same numbering
        // waitForPictures relies on for the first row.
        View row = ((ViewGroup) cart.findViewById(R.id.PSR_ProductLST_LL)).getChildAt(0);
        assertEquals(50, row.getPaddingLeft());
        assertEquals(520, row.findViewById(1).getLayoutParams().width);
    }

    @Test
    public void siteLinksCarryTheSessionAndAReloadAfterAnErrorShowsImages() {
        // Logging in first gives GetSSID a session, which the web view client adds to links on
        // shop pages.
        logIn();
        String ssid = MyGlobal.getInstance().GetSSID();
        // Any ContinuePayH5Activity will do here; only the WebViewClient of its web view is
        // exercised, called by hand through the shadow.
        ContinuePayH5Activity activity = Robolectric.buildActivity(ContinuePayH5Activity.class, payIntent("1")).setup().get();
        WebView web = webView(activity.findViewById(R.id.Pay_WebView));
        String page = shop.baseUrl() + "/index.php/wap/product-3.html";
        // Calling shouldOverrideUrlLoading plays a tapped link; a shop page with no query is
        // reloaded with ?ssid= and the session appended.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
        assertEquals(page + "?ssid=" + ssid, shadowOf(web).getLastLoadedUrl());
        // When the address already has a query the session is joined with & instead: page?a=1
        // becomes page?a=1&ssid= followed by the session.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?a=1");
        assertEquals(page + "?a=1&ssid=" + ssid, shadowOf(web).getLastLoadedUrl());
        // A link to another host gets no session and is loaded exactly as given.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NEWS + "/a.html");
        assertEquals(NEWS + "/a.html", shadowOf(web).getLastLoadedUrl());

        // A page that failed and is loaded again shows its images once it has finished
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net", page);
        ((ZMXWebView) activity.findViewById(R.id.Pay_WebView)).LoadUrl(page);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertFalse(web.getSettings().getBlockNetworkImage());
    }

    @Test
    public void productSearchPagesOnScrollingAndOpensThePickedProductInHome() throws InterruptedException {
        MainActivity main = startMain();
        Fragment home = shown(main);
        // The search button starts ProductSearchActivity for a result; Robolectric does not launch
        // it, so the test builds it from the captured intent.
        home.getView().findViewById(R.id.SY_Search_Btn).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class, searchIntent).setup().get();
        // With an empty keyword the results run past one page: 10 rows at first, 12 after one
        // scroll.
        type(search, R.id.PS_Search_TB, "");
        click(search, R.id.PS_Search_Btn);
        // Handing the search result back makes MainActivity start ProductSearchResultActivity for
        // a result, which is checked next.
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Intent resultIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertStarted(ProductSearchResultActivity.class, resultIntent);

        ProductSearchResultActivity results = Robolectric.buildActivity(ProductSearchResultActivity.class, resultIntent).setup().get();
        LinearLayout list = results.findViewById(R.id.PSR_ProductLST_LL);
        // The first page holds 10 rows; waitFor keeps the looper running until the server's answer
        // has been turned into rows.
        waitFor(() -> list.getChildCount() == 10);
        // texts flattens a row in layout order: name, buy count, comment count, stock and price.
        assertEquals(List.of("米其林轮胎 205/55R16", "320人购买", "85人评论", "有货", "¥599.00"), texts(list.getChildAt(0)));
        // The fourth text of a row is its stock; row 5 is out of stock.
        assertEquals("没货", texts(list.getChildAt(5)).get(3));
        // Pictures arrive after the rows are built; a row's first child is its ImageView, which
        // gets a drawable only once its image has come.
        waitFor(() -> ((ImageView) ((ViewGroup) list.getChildAt(9)).getChildAt(0)).getDrawable() != null);
        // Calls the loading pair from a non-main thread; once the worker has ended and the looper
        // has run what they posted, the latest dialog must not be showing, so the close has to
        // take effect after the show.
        Thread worker = new Thread(() -> {
            results.ShowLoading();
            results.CloseLoading();
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // scrollToEnd lets pending work settle, moves to the bottom and sends a touch move; the
        // list then asks for the next page and grows from 10 to 12 rows.
        scrollToEnd(results);
        waitFor(() -> list.getChildCount() == 12);
        // A second scroll after the last page must not add rows; 200 ms of idling gives an
        // unwanted page time to show up, and the count stays at 12.
        scrollToEnd(results);
        idleFor(200);
        assertEquals(12, list.getChildCount());

        // Row 11 is the 12th product; its result, fed back to MainActivity, loads product-12 in
        // the home fragment's web view.
        list.getChildAt(11).performClick();
        shadowOf(main).receiveResult(resultIntent, Activity.RESULT_OK, shadowOf(results).getResultIntent());
        assertEquals(shop.baseUrl() + "/index.php/wap/product-12.html", loadedUrl(home.getView().findViewById(R.id.ZMXWV)));
    }

    @Test
    public void productSearchKeepsTheLastFourKeywordsWithCountsAndCanClearThem() {
        ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        ((LinearLayout) search.findViewById(R.id.PS_HotSearch_TR)).getChildAt(1).performClick();
        assertEquals("机油", shadowOf(search).getResultIntent().getStringExtra("keyword"));
        // Each result screen records its keyword with a result count; five keywords are searched,
        // but only the newest four are kept, so 轮胎, the first one, drops out.
        for (String keyword : new String[] {"轮胎", "机油", "雨刷", "滤清器", "刹车"}) {
            Intent intent = new Intent().putExtra("keyword", keyword);
            ProductSearchResultActivity results = Robolectric.buildActivity(ProductSearchResultActivity.class, intent).setup().get();
            // Waiting for the first rows lets each search's answer arrive before the next result
            // screen is built.
            waitFor(() -> ((LinearLayout) results.findViewById(R.id.PSR_ProductLST_LL)).getChildCount() > 0);
        }

        // A newly built search screen reads the stored history, so its list reflects the searches
        // above.
        search = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        LinearLayout history = search.findViewById(R.id.PS_SearchResult_LL);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            rows.addAll(texts(history.getChildAt(i)));
        }
        // Each history row yields two texts, keyword and result count, with the oldest kept
        // keyword first.
        assertEquals(List.of("机油", "4个结果", "雨刷", "2个结果", "滤清器", "2个结果", "刹车", "1个结果"), rows);
        // Child 2 is the third history row, 滤清器; tapping it returns that keyword as the result.
        history.getChildAt(2).performClick();
        assertEquals("滤清器", shadowOf(search).getResultIntent().getStringExtra("keyword"));
        // Clearing empties the shown list and also the stored history, as the fresh search screen
        // built next confirms.
        click(search, R.id.PS_ClearResult_TV);
        assertEquals(0, history.getChildCount());
        search = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) search.findViewById(R.id.PS_SearchResult_LL)).getChildCount());

        ProductSearchResultActivity results = Robolectric.buildActivity(ProductSearchResultActivity.class,
                new Intent().putExtra("keyword", "轮胎")).setup().get();
        // The search button on a result screen sets RESEARCH_RESULTCODE as its result code instead
        // of searching there.
        click(results, R.id.PSR_Search_Btn);
        assertEquals(ProductSearchResultActivity.RESEARCH_RESULTCODE, shadowOf(results).getResultCode());
    }

    @Test
    public void articleTabsLoadTheirListingsAndAPickedArticleOpensInTheCurrentTab() {
        MainActivity main = startMain();
        View page = showTab(main, R.id.rbCheQu);
        TabHost tabs = page.findViewById(android.R.id.tabhost);
        // Tab i shows its listing in views[i], filtered by words[i]; tab 0 uses an empty query.
        int[] views = {R.id.CQ_ZMXWV1, R.id.CQ_ZMXWV2, R.id.CQ_ZMXWV3, R.id.CQ_ZMXWV4};
        String[] words = {"", "美女", "教程", "评测"};
        String[] listed = {"长途自驾前的检查清单", "车展美女与新车一览", "蓄电池亏电搭电教程", "三款无骨雨刷实测评测"};
        // Going from tab 3 down to tab 0 checks that switching to a tab, not only the first
        // showing, loads that tab's own web view.
        for (int i = 3; i >= 0; i--) {
            tabs.setCurrentTab(i);
            String url = loadedUrl(page.findViewById(views[i]));
            assertEquals(shop.baseUrl() + "/index.php?m=zixun&c=index&a=ls&q=" + words[i], url);
            // fetch asks the server for the listing directly, to check the articles behind the
            // address.
            String listing = fetch(url);
            assertTrue(listing.contains(listed[i]));
            // Only the unfiltered listing of tab 0 links content-18-1-1.html.
            assertEquals(i == 0, listing.contains("/content-18-1-1.html"));
        }
        // Tab 2 stays current, so the picked article is expected in CQ_ZMXWV3, the third tab's web
        // view.
        tabs.setCurrentTab(2);

        page.findViewById(R.id.CQ_Search_Btn).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class, searchIntent).setup().get();
        type(search, R.id.AS_Search_TB, "轮胎");
        click(search, R.id.AS_Search_Btn);
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Intent resultIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        ArticleSearchResultActivity results = Robolectric.buildActivity(ArticleSearchResultActivity.class, resultIntent).setup().get();
        LinearLayout list = results.findViewById(R.id.ASR_ArticleLST_LL);
        // The keyword 轮胎 matches two articles, one row each with the title as its only text.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("冬季轮胎保养指南"), texts(list.getChildAt(0)));
        assertEquals(List.of("新手如何挑选轮胎"), texts(list.getChildAt(1)));
        // Waits for the picture of the row about to be tapped, so no image load is still pending
        // when the screen returns.
        waitFor(() -> ((ImageView) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getDrawable() != null);
        list.getChildAt(1).performClick();
        // The returned article opens in the web view of the current tab rather than the first one.
        shadowOf(main).receiveResult(resultIntent, Activity.RESULT_OK, shadowOf(results).getResultIntent());
        View third = page.findViewById(R.id.CQ_ZMXWV3);
        assertEquals(shop.baseUrl() + "/content-18-5-1.html", loadedUrl(third));
        assertTrue(fetch(loadedUrl(third)).contains("<h1>新手如何挑选轮胎</h1>"));

        WebView web = webView(third);
        // The shadow reports that the web view can go back, so the back button must call goBack on
        // the current tab's web view once.
        shadowOf(web).setCanGoBack(true);
        page.findViewById(R.id.Global_Back_Btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        ArticleSearchResultActivity all = Robolectric.buildActivity(ArticleSearchResultActivity.class,
                new Intent().putExtra("keyword", "")).setup().get();
        LinearLayout rows = all.findViewById(R.id.ASR_ArticleLST_LL);
        // An empty keyword gives 10 rows first and 14 after one scroll.
        waitFor(() -> rows.getChildCount() == 10);
        scrollToEnd(all);
        waitFor(() -> rows.getChildCount() == 14);
        assertEquals(List.of("长途自驾前的检查清单"), texts(rows.getChildAt(13)));
        waitFor(() -> ((ImageView) ((ViewGroup) rows.getChildAt(13)).getChildAt(0)).getDrawable() != null);
        // The result count is stored per keyword in the ArticleSearchResult preferences; for the
        // empty keyword the stored text holds "":14.
        assertTrue(SharedPrefsUtil.getValue(all, "ArticleSearchResult", "").contains("\"\":14"));
    }

    @Test
    public void ordersLandInTheirTabsByPayStatusWithLoadingAndEmptyPlaceholders() {
        logIn();
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        TabHost tabs = orders.findViewById(android.R.id.tabhost);
        // expected[t] lists the order numbers of tab t in display order; tab 2 has none and must
        // show the empty placeholder instead.
        int[] contents = {R.id.WD_HasPayed_Content, R.id.WD_Waiting_Content, R.id.WD_HasEvaluated_Content, R.id.WD_Closed_Content};
        String[][] expected = {{"20240212153002", "20240301090003", "20240402113005"}, {"20240105100001", "20240318201504"}, {}, {"20240420170006"}};
        for (int tab = 0; tab < 4; tab++) {
            tabs.setCurrentTab(tab);
            LinearLayout content = orders.findViewById(contents[tab]);
            // Tab 0 starts loading when the activity is set up, so only the later tabs can be
            // caught showing the loading text right after the switch.
            if (tab > 0) {
                assertEquals(List.of(orders.getString(R.string.str_loading)), texts(content));
            }
            waitFor(() -> !texts(content).contains(orders.getString(R.string.str_loading)));
            if (expected[tab].length == 0) {
                assertEquals(List.of(orders.getString(R.string.str_emptydata)), texts(content));
            }
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < expected[tab].length; i++) {
                // The second text of each order row is its number, prefixed with 订单号：.
                ids.add(texts(content.getChildAt(i)).get(1));
            }
            List<String> want = new ArrayList<>();
            for (String id : expected[tab]) {
                want.add("订单号：" + id);
            }
            assertEquals(want, ids);
        }
    }

    @Test
    public void ordersShowTheErrorPlaceholderWhenTheServerRefuses() {
        // Without logIn the server refuses the order request; its message is shown after API FAIL:
        // and the first tab shows str_errordata.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        waitForToast("API FAIL:会员不存在");
        assertEquals(List.of(orders.getString(R.string.str_errordata)), texts(orders.findViewById(R.id.WD_HasPayed_Content)));
    }

    @Test
    public void continuePayingShowsTheOrderAndItsPayButtonOpensThePayCenter() {
        logIn();
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ((TabHost) orders.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        LinearLayout waiting = orders.findViewById(R.id.WD_Waiting_Content);
        // Waits for both rows and for the first one's 继续支付 button before clicking in it.
        waitFor(() -> waiting.getChildCount() == 2 && texts(waiting.getChildAt(0)).contains("继续支付"));
        // The view with id 4 in the first row starts ContinuePayActivity for that order.
        waiting.getChildAt(0).findViewById(4).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();

        ContinuePayActivity pay = Robolectric.buildActivity(ContinuePayActivity.class, intent).setup().get();
        waitFor(() -> "20240105100001".equals(text(pay, R.id.MOD_OrderID_LB)));
        assertEquals("张三", text(pay, R.id.MOD_UserName_LB));
        assertEquals("13800000000", text(pay, R.id.MOD_Phone_LB));
        assertEquals("北京 北京市 东城区 东直门内大街1号", text(pay, R.id.MOD_Address_LB));
        assertEquals(List.of("美孚1号全合成机油 5W-30 4L", "¥389.00", "*1", "曼牌机油滤清器", "¥39.00", "*2"),
                texts(pay.findViewById(R.id.MOD_Products_LL)));
        // The order time is formatted in the default time zone, so the expectation is built with
        // the same pattern rather than written as fixed text.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(1704420061000L)),
                text(pay, R.id.MOD_OrderData_LB));
        assertEquals("未支付", text(pay, R.id.MOD_OrderStatus_LB));
        // The real pay is the sum of the product lines: 389.00 × 1 + 39.00 × 2 = 467.00.
        assertEquals("¥467.00", text(pay, R.id.MOD_RealPay_LB));

        click(pay, R.id.MOD_Pay_Btn);
        intent = shadowOf(pay).getNextStartedActivity();
        ContinuePayH5Activity center = Robolectric.buildActivity(ContinuePayH5Activity.class, intent).setup().get();
        // The pay center address carries the order number in its path and the session as ssid.
        assertEquals(shop.baseUrl() + "/index.php/wap/paycenter-20240105100001-true.html?ssid=1",
                loadedUrl(center.findViewById(R.id.Pay_WebView)));
    }

    @Test
    public void favoritesTickedInEditModeAreDeletedAndTheListReloads() throws InterruptedException {
        logIn();
        MyFavoriteActivity favorites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        LinearLayout list = favorites.findViewById(R.id.MF_Favorite_Content);
        // Three rows and no tag on the first is the state the list is in once it has loaded.
        waitFor(() -> list.getChildCount() == 3 && list.getChildAt(0).getTag() == null);
        Thread.sleep(300); // the pictures come while the looper waits
        // Enters edit mode and ticks a row, then leaves tab 0 and comes back; the list must be
        // loaded again with three rows.
        click(favorites, R.id.MyFavoriteFuncBtn);
        list.getChildAt(1).performClick();
        TabHost tabs = favorites.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
        waitFor(() -> list.getChildCount() == 3 && list.getChildAt(0).getTag() == null);
        // Two more presses toggle the mode there and back; the list must again end up loaded with
        // three rows.
        click(favorites, R.id.MyFavoriteFuncBtn);
        click(favorites, R.id.MyFavoriteFuncBtn);
        waitFor(() -> list.getChildCount() == 3 && list.getChildAt(0).getTag() == null);
        assertEquals("米其林轮胎 205/55R16", texts(list.getChildAt(0)).get(0));
        assertTrue(texts(list.getChildAt(0)).contains("有货"));
        assertTrue(texts(list.getChildAt(2)).contains("没货"));
        // waitForPictures looks up the three ImageViews by ids 1, 11 and 21.
        waitForPictures(list, 3);

        click(favorites, R.id.MyFavoriteFuncBtn);
        // In edit mode the button reads str_delete, and tapping a row ticks or unticks it.
        assertEquals(favorites.getString(R.string.str_delete), text(favorites, R.id.MyFavoriteFuncBtn));
        waitForPictures(list, 3);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        // Row 1 is tapped a second time, so it is unticked again; rows 0 and 2 stay ticked.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        // Pressing delete removes the ticked rows 0 and 2 on the server and reloads, leaving one
        // RelativeLayout row and the button back at str_edit.
        click(favorites, R.id.MyFavoriteFuncBtn);
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0) instanceof android.widget.RelativeLayout);
        assertEquals("博世无骨雨刷 24寸+18寸", texts(list.getChildAt(0)).get(0));
        waitForPictures(list, 1);
        assertEquals(favorites.getString(R.string.str_edit), text(favorites, R.id.MyFavoriteFuncBtn));
        // The server side must hold only the favorite that was not ticked.
        JSONArray left = shop.favorites(ShopTestSupport.MOBILE);
        assertEquals(1, left.length());
        assertEquals("博世无骨雨刷 24寸+18寸", left.optJSONObject(0).optString("goods_name"));
    }

    @Test
    public void couponsSplitIntoUsableAndUsedAndTheDetailShowsTheStatus() {
        logIn();
        MyDiscountActivity coupons = Robolectric.buildActivity(MyDiscountActivity.class).setup().get();
        LinearLayout usable = coupons.findViewById(R.id.MD_CanUse_Content);
        // A built coupon row carries its WD_MyDisount_VM as tag; both usable coupons are awaited
        // by that.
        waitFor(() -> usable.getChildCount() == 2 && usable.getChildAt(0).getTag() instanceof WD_MyDisount_VM);
        assertEquals(List.of("优惠券", "满300减30", "编号：B300A", "状态：", "可使用"), texts(usable.getChildAt(0)));
        ((TabHost) coupons.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        LinearLayout used = coupons.findViewById(R.id.MD_HasUsed_Content);
        waitFor(() -> used.getChildCount() == 1 && used.getChildAt(0).getTag() instanceof WD_MyDisount_VM);
        // Tapping the used coupon starts MyDiscountDetailActivity, built next from the captured
        // intent.
        used.getChildAt(0).performClick();

        MyDiscountDetailActivity detail = Robolectric.buildActivity(MyDiscountDetailActivity.class,
                shadowOf(coupons).getNextStartedActivity()).setup().get();
        assertEquals("满100减10", text(detail, R.id.MDD_Title_LB));
        assertEquals("A100C", text(detail, R.id.MDD_Content1));
        assertEquals("已使用", text(detail, R.id.MDD_Content3));
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        // The validity period is the start and end day in the default time zone, joined with a
        // dash.
        assertEquals(day.format(new Date(1701360000000L)) + "-" + day.format(new Date(1719763199000L)), text(detail, R.id.MDD_Content2));
        assertEquals("订单满100元可用", text(detail, R.id.MDD_Content4));
    }

    @Test
    public void couponStatusIsUsableOnlyWhenEnabledValidAndUnused() {
        // Setting the fields one after another shows their precedence: used beats disabled, and
        // disabled beats valid.
        WD_MyDisount_VM coupon = new WD_MyDisount_VM();
        coupon.Isvalid = true;
        assertEquals("可使用", coupon.StatusStr());
        coupon.Disabled = true;
        assertEquals("已过期", coupon.StatusStr());
        coupon.UsedTimes = 1;
        assertEquals("已使用", coupon.StatusStr());
    }

    @Test
    public void accountShowsTheBalanceAndAnErrorPageAsAFailure() {
        logIn();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        waitFor(() -> "1250.50".equals(text(account, R.id.MAC_Balance_LB)));

        // breakApi makes the server fail the balance call, so a newly built account screen must
        // toast a message starting with API FAIL:.
        shop.breakApi("advance/balance");
        Robolectric.buildActivity(MyAccountActivity.class).setup();
        // String.valueOf turns a missing toast text into "null" so startsWith can be called before
        // any toast has appeared.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("API FAIL:"));
    }

    @Test
    public void helpCenterListsQuestionsAndOpensAnAnswer() {
        HelpPageActivity help = Robolectric.buildActivity(HelpPageActivity.class).setup().get();
        LinearLayout list = help.findViewById(R.id.HP_Content_LL);
        // Nine questions; row 3 is the fourth, so its title starts with 4. and its answer is
        // QuestionContentStrArr[3].
        assertEquals(9, list.getChildCount());
        list.getChildAt(3).performClick();
        HelpPageDetailActivity detail = Robolectric.buildActivity(HelpPageDetailActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals("4.轮胎能免费安装吗？安装流程是什么？", text(detail, R.id.HPD_Title_LB));
        assertEquals(help.QuestionContentStrArr[3], text(detail, R.id.HPD_Content_LB));
    }

    @Test
    public void addressesAreListedSetDefaultDeletedAddedAndEdited() {
        logIn();
        ManageAddrActivity manage = Robolectric.buildActivity(ManageAddrActivity.class, new Intent().putExtra("Type", 0)).setup().get();
        LinearLayout list = manage.findViewById(R.id.MA_AddressLST_LL);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("张三", "13800000000", "100010", "北京 北京市 东城区 东直门内大街1号", "选择为邮寄地址", "删除", "编辑"),
                texts(list.getChildAt(0)));
        assertEquals("上海 上海市 黄浦区 南京东路100号", texts(list.getChildAt(1)).get(3));

        // The view with id 15 in the second row makes it the default; the server's def_addr flags
        // become 0 and 1.
        list.getChildAt(1).findViewById(15).performClick();
        waitForToast(manage.getString(R.string.str_manageaddr_setdefaulsucc));
        assertEquals(List.of(0, 1), defaults());

        // The view with id 6 in the first row deletes it, and the list reloads with one row.
        list.getChildAt(0).findViewById(6).performClick();
        waitForToast(manage.getString(R.string.str_manageaddr_delsucc));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("李四", texts(list.getChildAt(0)).get(0));

        click(manage, R.id.MA_AddAddress_Btn);
        EditAddrActivity add = Robolectric.buildActivity(EditAddrActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        type(add, R.id.EA_Name_ET, "王五");
        type(add, R.id.EA_Mobile_ET, "13600000000");
        type(add, R.id.EA_PostCode_ET, "518000");
        type(add, R.id.EA_Detail_ET, "科技园1号");
        // The area picker opens one dialog per level, province, city and district; items 2, 1 and
        // 1 pick 广东, 深圳市 and 南山区.
        click(add, R.id.EA_AddressSel_TR);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("广东 深圳市 南山区", text(add, R.id.EA_Area_ET));
        click(add, R.id.EA_Save_Btn);
        waitFor(add::isFinishing);
        JSONArray addresses = shop.addresses(ShopTestSupport.MOBILE);
        // After the deletion one address is left, so the new one is at index 1; its area is stored
        // as mainland:广东:深圳市:南山区: with a trailing colon.
        assertEquals("mainland:广东:深圳市:南山区:", addresses.optJSONObject(1).optString("area"));

        manage = Robolectric.buildActivity(ManageAddrActivity.class, new Intent().putExtra("Type", 0)).setup().get();
        LinearLayout newList = manage.findViewById(R.id.MA_AddressLST_LL);
        waitFor(() -> newList.getChildCount() == 2);
        assertEquals("广东 深圳市 南山区 科技园1号", texts(newList.getChildAt(1)).get(3));
        ((ViewGroup) ((ViewGroup) newList.getChildAt(1)).getChildAt(1)).getChildAt(2).performClick();
        EditAddrActivity edit = Robolectric.buildActivity(EditAddrActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        // The edit screen turns the stored colon form back into the space-separated area text.
        assertEquals("广东 深圳市 南山区", text(edit, R.id.EA_Area_ET));
        type(edit, R.id.EA_Detail_ET, "科技园2号");
        click(edit, R.id.EA_Save_Btn);
        waitFor(edit::isFinishing);
        assertEquals("科技园2号", shop.addresses(ShopTestSupport.MOBILE).optJSONObject(1).optString("addr"));
        // Saving a changed detail must keep the stored area as it was.
        assertEquals("mainland:广东:深圳市:南山区:", shop.addresses(ShopTestSupport.MOBILE).optJSONObject(1).optString("area"));
    }

    @Test
    public void messagesOpenWithTheirTwoTabs() {
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        TabHost tabs = messages.findViewById(android.R.id.tabhost);
        assertEquals(2, tabs.getTabWidget().getTabCount());
        // Switching to tab 1 a second time must not add its content again: MM_Recommend_THC keeps
        // one child.
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(1);
        assertEquals(1, ((LinearLayout) messages.findViewById(R.id.MM_Recommend_THC)).getChildCount());
    }

    /**
     * The def_addr flag of each stored address in server order; optInt gives 0 where the field is
     * missing.
     */
    private List<Integer> defaults() {
        JSONArray addresses = shop.addresses(ShopTestSupport.MOBILE);
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < addresses.length(); i++) {
            result.add(addresses.optJSONObject(i).optInt("def_addr"));
        }
        return result;
    }

    /** Waits until the rows' pictures, with ids 1, 11, 21…, have come from the server. */
    private static void waitForPictures(ViewGroup list, int rows) {
        for (int i = 0; i < rows; i++) {
            // Row i's picture has id i * 10 + 1; the value is captured by the lambda on each pass.
            int id = i * 10 + 1;
            waitFor(() -> ((ImageView) list.findViewById(id)).getDrawable() != null);
        }
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by 3600 ms, running every message posted for within
        // that time before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        return main;
    }

    private static View showTab(MainActivity main, int button) {
        // Clicking the tab button swaps fragments; idling lets that change run before shown looks
        // up the fragment.
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main).getView();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment now in main_content; null before any has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static Intent payIntent(String orderId) {
        com.dorreria.Base_Order order = new com.dorreria.Base_Order();
        order.OrderID = orderId;
        // An order with only OrderID set, handed over as the VM extra with PAY_REQUESTCODE as
        // Type.
        return new Intent().putExtra("VM", order).putExtra("Type", MyOrderActivity.PAY_REQUESTCODE);
    }

    private static void assertStarted(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    private static void scrollToEnd(Activity results) {
        // Lets one second of looper time pass so that rows from earlier answers are in place
        // before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View scroll = results.findViewById(R.id.scrollView);
        // An offset far past any list height, to be at the bottom.
        scroll.scrollTo(0, 100000);
        // A touch move is sent after the scroll, so a handler that checks the scroll position on
        // touch sees the bottom.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The non-empty texts of the visible views under this one, in layout order. */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        // Empty TextViews add nothing, and visibility is not checked; a view's own text comes
        // before the texts of its children, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
