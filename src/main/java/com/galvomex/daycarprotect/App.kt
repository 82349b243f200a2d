/*
 * Application subclass that in onCreate stores itself in the companion's context, which throws if
 * read before that, and fetches the Tencent location manager into mLocationManager.
 */
package com.galvomex.daycarprotect

import android.app.Application
import com.tencent.map.geolocation.TencentLocationManager
import kotlin.properties.Delegates

class App : Application() {

    companion object {
        var mLocationManager: TencentLocationManager? = null //腾讯定位
        var context: App by Delegates.notNull()
            private set
        val reqcodechooseContact = 10690

    }

    override fun onCreate() {
        super.onCreate()
        context = this
        initLocation()
    }

    fun initLocation() {
        mLocationManager = TencentLocationManager.getInstance(this)
    }


}
