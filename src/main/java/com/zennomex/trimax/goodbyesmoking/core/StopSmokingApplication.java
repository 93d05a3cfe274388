package com.zennomex.trimax.goodbyesmoking.core;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that have no context of their own, such as
 * Settings and AlarmScheduler.
 */
public class StopSmokingApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
