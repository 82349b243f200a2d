package com.galvomex.daycarprotect.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live activities (added in onCreate, removed in onDestroy), used to close the whole app.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    /**
     * No locking, so it may only be used from one thread, as lifecycle callbacks are.
     */
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes the activity and finishes it unless it is already finishing (callers use this from onDestroy).
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.remove(activity);
        // isFinishing avoids a second finish for an activity already closing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivity() {
        // A copy is walked and the list cleared first, so finishActivity calls during the loop do
        // not touch the list being walked.
        List<Activity> all = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
