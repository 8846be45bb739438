/*
 * Holds the one shop server and the helpers the tests use to drive screens against it. freshShop
 * must run before any app class reads the server setting, and it resets the data and login for
 * each test; logIn signs in the seed member through the app's own HttpHelper. Server answers come
 * on other threads, so waitFor and idleFor keep running the main looper while they wait, and the
 * other helpers read or set views, including the WebView nested in a ZMXWebView.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.model.LoginInfo;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/**
 * Starts the stand-in shop server once per test sandbox and points the app at it through the
 * "yutuapp.server" setting, before any app class reads it.
 */
public final class ShopTestSupport {
    /**
     * The seed member's login, also used to read that member's data from the server.
     */
    static final String MOBILE = "13800000000";
    static final String PASSWORD = "123456";
    private static ShopServer server;

    private ShopTestSupport() {
    }

    /** The server, with the seed state again and nobody logged in on the app's side. */
    static ShopServer freshShop() {
        if (server == null) {
            server = ShopServer.start(0);
            // Set only on the first start: later tests reuse the same server and address.
            System.setProperty("yutuapp.server", server.baseUrl());
        }
        // reset puts the seed data back and AccountExit clears the app's login, so no test sees
        // another's changes.
        server.reset();
        MyGlobal.getInstance().AccountExit();
        return server;
    }

    /** Logs the seed member in the way the login screen does. */
    static void logIn() {
        HttpHelper hh = HttpHelper.getInstance();
        // LoginResponseHandler is an inner class of HttpHelper, so it is created through the
        // instance.
        hh.Login(MOBILE, PASSWORD, hh.new LoginResponseHandler() {
            @Override
            public void onSuccess(LoginInfo li) {
                MyGlobal.getInstance().AccountLogined(li);
            }

            @Override
            public void OnFailure(int code, String message) {
                fail(message);
            }
        });
        // The login answers on another thread; waitFor runs the looper until the callback has
        // recorded it.
        waitFor(() -> MyGlobal.getInstance().HasLogined());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The WebView that a ZMXWebView holds after its loading and error containers. */
    static WebView webView(View zmxWebView) {
        return (WebView) ((ViewGroup) ((ViewGroup) zmxWebView).getChildAt(0)).getChildAt(2);
    }

    static String loadedUrl(View zmxWebView) {
        return shadowOf(webView(zmxWebView)).getLastLoadedUrl();
    }

    /** The page at the address, asked for the way a web view asks for it. */
    static String fetch(String url) {
        // toASCIIString percent-encodes the Chinese query words before URL opens the connection.
        try (InputStream in = new URL(URI.create(url).toASCIIString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // After ten seconds without the condition, fail ends the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs what has been posted to the main thread, then sleeps 20 ms to give
            // the server threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while, for answers that are expected not to come. */
    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // A loop with no sleep that keeps idling the looper until the time is up.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
