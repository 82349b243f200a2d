/*
 * RxJava observer base that sends responses with code 0 to doSuccess and turns non-zero codes and
 * thrown errors into a BaseServerBean for the onError(BaseServerBean) overload. Subclasses must
 * implement doSuccess and may override that overload to react to failures.
 */
package com.galvomex.daycarprotect.api

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.galvomex.daycarprotect.base.BaseServerBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

abstract class CommObserver<T>(var context: Context): Observer<T> where T : BaseServerBean {

    override fun onSubscribe(d: Disposable) {
        Log.i("lmj","onSubscribe")
    }

    override fun onNext(t: T) {
        // T is a BaseServerBean, not a Throwable, so a response with, say, code 1 goes straight to
        // the bean overload without any parsing.
        if (t.code !=0) onError(t)
        else doSuccess(t)
    }

    override fun onError(e: Throwable) {
        Log.i("lmj","onError"+e)
        var bean = BaseServerBean()
        try {
            // A null message becomes the string "null". A failure with no HTTP body reports code
            // -1; for an HttpException, the parsed error body replaces it, and the -1 bean stays
            // if parsing throws.
            bean.message = e.message.toString()
            bean.code = -1
            if (e is HttpException) {
                val gson = Gson()
                bean = gson.fromJson(e.response()!!.errorBody()!!.string(), BaseServerBean::class.java)
            }
        } catch (e1: Exception) {
        }
        onError(bean)
    }

    abstract fun doSuccess(t: T)

    override fun onComplete() {
        Log.i("lmj","onComplete")
    }

    open fun onError(error: BaseServerBean){
        when(error.code){
            0 , 1 -> {

            }
            else -> {
                if(!TextUtils.isEmpty(error.message)){
                    when(error.code){
                        401 -> {
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
