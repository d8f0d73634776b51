package com.dradelin.util;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; gives the application context to code that has no activity at hand.
 */
public class AidianApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
