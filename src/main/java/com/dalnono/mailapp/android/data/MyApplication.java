package com.dalnono.mailapp.android.data;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for FoundationAPI, which opens the database with it.
 */
public class MyApplication extends Application {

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
