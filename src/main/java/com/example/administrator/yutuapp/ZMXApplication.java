/*
 * Application subclass whose only content is one global static flag.
 */
package com.example.administrator.yutuapp;

import android.app.Application;

/**
 * The application class named in the manifest. mOnBackTag, while set, keeps the tab pages from
 * loading again when they start.
 */
public class ZMXApplication extends Application {
    /**
     * Static, so it is shared by the whole process and starts as false again whenever the process
     * restarts.
     */
    public static boolean mOnBackTag = false;
}
