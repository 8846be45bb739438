/*
 * Registers empty shadows for TabHost and its TabSpec so Robolectric runs the framework's real tab
 * code, letting tests switch tabs with setCurrentTab and count TabWidget tabs.
 */
package com.example.administrator.yutuapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's fake TabHost and TabSpec, which keep tabs to themselves and leave the
 * TabWidget empty, so the framework's own tab code runs (robolectric.properties names them).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
