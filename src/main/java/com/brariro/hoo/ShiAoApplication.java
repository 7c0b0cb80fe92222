/*
 * Keeps the application context in a static field from onCreate on, so static helpers such as
 * ToastUtils can reach resources, and gives WorkManager a default configuration when it
 * initialises itself through this class.
 */
package com.brariro.hoo;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The app's Application: holds the application context for code that has none at hand
 * (preferences, the database, resources). appContext is set in onCreate, before any screen
 * or PreferenceImpl.instance is touched.
 * WorkManager is initialised on demand through Configuration.Provider (no manifest merging here,
 * so its startup provider is not registered).
 */
public class ShiAoApplication extends Application implements Configuration.Provider {
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // activity alive; before this line appContext is null.
        appContext = getApplicationContext();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
