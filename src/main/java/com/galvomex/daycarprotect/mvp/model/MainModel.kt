/*
 * Requests ad display data from RetrofitManager's service and applies SchedulerUtils.ioToMain()
 * before handing the Observable to callers.
 */
package com.galvomex.daycarprotect.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.galvomex.daycarprotect.api.RetrofitManager
import com.galvomex.daycarprotect.bean.AdsShowBean
import io.reactivex.Observable

class MainModel {

    fun requestAds(): Observable<AdsShowBean> =
        RetrofitManager.service.requestAds().compose(SchedulerUtils.ioToMain())

}
