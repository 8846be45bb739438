/*
 * Drives MainActivity under Robolectric, with ShopTestSupport.freshShop() called before every
 * test. One test pins when the splash image hides and checks that each bottom tab puts its own
 * fragment into main_content. The other checks that a first back press only shows a toast and a
 * second one raises the confirmation dialog.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        ShopTestSupport.freshShop();
    }

    @Test
    public void splashGivesWayToHomeAndEachTabShowsItsFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.MAIN_FirstPage_IV);
        // idleFor advances the main looper's clock and runs whatever falls due. After 3500 ms the
        // splash must still show and after 3600 ms it must be gone, so the hide delay lies between
        // those two bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(shown(activity) instanceof FragmentShouYe);

        // The two arrays are read pairwise by index. The home tab comes last, so the loop also
        // checks that going back to it after the other tabs shows FragmentShouYe again.
        int[] buttons = {R.id.rbCheQu, R.id.rbGouWuChe, R.id.rbWoDe, R.id.rbShouYe};
        Class<?>[] fragments = {FragmentCheQu.class, FragmentGouWuChe.class, FragmentWoDe.class, FragmentShouYe.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // The click may only post the fragment change, so the looper is drained before the
            // container is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(fragments[i].isInstance(shown(activity)));
        }
    }

    @Test
    public void backTwiceQuicklyAsksBeforeQuitting() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown is called directly, not dispatched through the window, so only the activity's
        // own key handling is tested. The first press must give the quit-tip toast and no dialog
        // yet.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.str_quittip), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // No looper time passes between the two presses, and this second press must open the
        // dialog titled with str_ensureclose.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.str_ensureclose), shadowOf(dialog).getTitle().toString());
    }

    /**
     * Gives the fragment now attached to the main_content container, or null when none is
     * attached.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
