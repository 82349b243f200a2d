/*
 * Builds Retrofit for ApiService against UrlConstant.BASE_URL, with the RxJava2 call adapter and
 * the Gson converter, over an OkHttp client with 10-second timeouts. Each request first passes
 * through the header interceptor, which adds access-token from the ACache entry under Global.SID.
 * It then passes through the body-level logger, which masks that header.
 */
package com.galvomex.daycarprotect.api

import android.text.TextUtils
import com.galvomex.daycarprotect.App
import com.galvomex.daycarprotect.Global
import com.galvomex.daycarprotect.util.ACache
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager{

    val service: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getRetrofit().create(ApiService::class.java)
    }

    fun getApiService():ApiService{
        // This lazy delegate is local, so each call builds a new Retrofit and OkHttp client,
        // whereas service above is built once.
        val service: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            getRetrofit().create(ApiService::class.java)
        }
        return service
    }

     fun getRetrofit():Retrofit{
         var retrofit = Retrofit.Builder()
             .baseUrl(UrlConstant.BASE_URL)
             .client(getOkHttpClient())
             .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
             .addConverterFactory(GsonConverterFactory.create())
             .build()
        return retrofit
    }

    private fun getOkHttpClient(): OkHttpClient {
        val logInterceptor = HttpLoggingInterceptor()
        logInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // BODY level logs full request and response bodies, and redacting keeps the token value
        // out of those logs.
        logInterceptor.redactHeader("access-token")

        // The header interceptor comes before the logger, so the logged request already carries
        // access-token, which the logger then masks.
        return OkHttpClient.Builder()
            .addInterceptor(addHeaderInterceptor()) // token过滤

            .addInterceptor(logInterceptor) // 日志,所有的请求响应度看到
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    private fun addHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            // The token is read from the cache on every request, so a value stored later applies
            // without rebuilding the client; when it is missing, the header is still sent, with an
            // empty value.
            val requestBuilder = originalRequest.newBuilder()
                .header("access-token",
                    if(TextUtils.isEmpty(ACache.get(App.context).getAsString(Global.SID))) ""
                    else ACache.get(App.context).getAsString(Global.SID))

            val request = requestBuilder.build()
            chain.proceed(request)
        }
    }
}
