/*
 * Declares one hook for handing lifecycle callbacks to an activity.
 */
package com.evravia.slideback.slide;

import android.app.Application;

public interface ActivityInterface {
    void setActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks onDestroy);
}
