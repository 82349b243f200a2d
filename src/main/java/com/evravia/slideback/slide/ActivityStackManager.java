package com.evravia.slideback.slide;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities in creation order: added in onCreate, removed in onDestroy.
 */
public class ActivityStackManager {

    /**
     * Static and never pruned except by removeFromStack, so an activity that skips onDestroy stays
     * referenced here.
     */
    private static final List<Activity> STACK = new ArrayList<>();

    public static void addToStack(Activity activity) {
        STACK.add(activity);
    }

    public static void removeFromStack(Activity activity) {
        STACK.remove(activity);
    }
}
