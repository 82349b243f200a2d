/*
 * Declares a single call: a POST that emits one AdsShowBean through RxJava.
 */
package com.galvomex.daycarprotect.api

import com.galvomex.daycarprotect.bean.AdsShowBean
import io.reactivex.Observable
import retrofit2.http.POST

interface ApiService {
     //获取广告
    @POST("cert/ad/android")
    fun requestAds():Observable<AdsShowBean>

}
