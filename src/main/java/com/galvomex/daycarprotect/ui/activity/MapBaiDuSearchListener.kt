/*
 * Handles a Tencent search response for MapBaiDuActivity. On failure it hides the loading
 * indicator and shows the message as a long toast. On success it casts the result to
 * SearchResultObject and, when data is present, replaces the activity's address list on the UI
 * thread.
 */
package com.galvomex.daycarprotect.ui.activity

import android.widget.Toast
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.result.SearchResultObject

class MapBaiDuSearchListener(private val activity: MapBaiDuActivity) : HttpResponseListener<BaseObject> {
    override fun onFailure(code: Int, message: String, error: Throwable) {

        try {
            activity.dismissLoading()
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }catch (e:Exception){
        }

    }

    override fun onSuccess(code: Int, result: BaseObject) {
        try {
            activity.dismissLoading()
        }catch (e:Exception){

        }
        var searchResult = result  as SearchResultObject

        if(searchResult.data == null) return;
        activity.runOnUiThread {
            activity.dismissLoading()
            // Unlike the callback in doSearchQuery, this keeps the adapter's current selected
            // index.
            activity.searchAddrListAdapter!!.data.clear()
            activity.searchAddrListAdapter!!.setNewData(searchResult.data)
        }
    }
}
