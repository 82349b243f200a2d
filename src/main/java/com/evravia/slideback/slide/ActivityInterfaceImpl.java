/*
 * Activity base that adds itself to ActivityStackManager in onCreate and removes itself in
 * onDestroy, then passes the destruction to one optional callback set through
 * setActivityLifecycleCallbacks.
 */
package com.evravia.slideback.slide;

import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

class ActivityInterfaceImpl extends AppCompatActivity implements ActivityInterface {

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityStackManager.addToStack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.removeFromStack(this);
        // Only onActivityDestroyed is forwarded, and a later setter call replaces the earlier
        // callback.
        if (mActivityLifecycleCallbacks != null) mActivityLifecycleCallbacks.onActivityDestroyed(this);
    }

    @Override
    public void setActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks onDestroy) {
        mActivityLifecycleCallbacks = onDestroy;
    }
}
