package com.example.administrator.yutuapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.time.Duration;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.MAIN_FirstPage_IV).getVisibility());
        System.out.println("GRAPHICS " + org.robolectric.annotation.GraphicsMode.class);
    }
}
