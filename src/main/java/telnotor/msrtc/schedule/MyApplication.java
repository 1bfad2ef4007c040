/*
 * Tracks which activity is currently resumed in the static appActivity, updating it from
 * application-wide lifecycle callbacks; it is null while no activity is resumed.
 */
package telnotor.msrtc.schedule;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps appActivity at the activity in front, where UpdateReceiver shows its bar.
 */
public class MyApplication extends Application {

    /**
     * The callbacks below set it on the main thread; readers must expect null.
     */
    public static Activity appActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                appActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the one held, so a newer activity that
                // was already resumed is not erased.
                if (appActivity == activity) {
                    appActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
