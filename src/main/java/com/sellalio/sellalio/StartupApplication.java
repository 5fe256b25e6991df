/*
 * Application subclass that initializes ServerHelper once at process start. It also counts resumed
 * activities through lifecycle callbacks, so any code can ask whether one of the app's screens is
 * in front.
 */
package com.sellalio.sellalio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sellalio.sellalio.server.ServerHelper;

/**
 * Creates the request queue at start and keeps whether one of the app's activities is in front.
 */
public class StartupApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Incremented on resume and decremented on pause; each pause follows its resume, so the count
     * returns to zero when no activity is in front.
     */
    private static int resumedActivities;

    public static boolean isActivityActive() {
        return resumedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServerHelper.initialize(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
