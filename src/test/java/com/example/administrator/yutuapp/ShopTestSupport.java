package com.example.administrator.yutuapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/**
 * Starts the stand-in shop server once per test sandbox and points the app at it through the
 * "yutuapp.server" setting, before any app class reads it.
 */
final class ShopTestSupport {
    private static ShopServer server;

    private ShopTestSupport() {
    }

    /** The server, with the seed state again and nobody logged in on the app's side. */
    static ShopServer freshShop() {
        if (server == null) {
            server = ShopServer.start(0);
            System.setProperty("yutuapp.server", server.baseUrl());
        }
        server.reset();
        MyGlobal.getInstance().AccountExit();
        return server;
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
