/*
 * Tracks which activity is in front by registering itself for its own lifecycle callbacks in
 * onCreate. It keeps one reference that is set on resume and cleared on destroy.
 * isCurrentMainActivity compares that reference with the class named by the package's launch
 * intent, and isDebugBuild reads the manifest's debuggable flag.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

// Application base: remembers the last resumed activity to tell whether the main activity is in front.
public class GameApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set only by the callbacks below. It is null until the first resume, and it keeps the last
     * resumed activity even after that activity pauses or stops.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here, before any activity exists, lets the field see every resume; without
        // this call isCurrentMainActivity would always return false.
        registerActivityLifecycleCallbacks(this);
    }

    public boolean isDebugBuild() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // True when the last resumed activity is the launcher activity (not an ad or another screen).
    public boolean isCurrentMainActivity() {
        // The intent is null when the package has no launcher activity; that case and a null
        // component both give false.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        return currentActivity != null && launch != null && launch.getComponent() != null
                && launch.getComponent().getClassName().equals(currentActivity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the field only when the destroyed activity is the remembered one, so destroying a
        // background activity keeps the front one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
