/*
 * Adapter for Tencent location-search results. Each row shows the result's title, its address and
 * a radio button that is checked only at the position held in selected. Load-more support comes
 * from LoadMoreModule.
 */
package com.galvomex.daycarprotect.ui.adapter

import android.content.Context
import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.lbssearch.`object`.result.SearchResultObject
import com.galvomex.daycarprotect.R

class BaiDuSearchAddrListAdapter(context: Context) :
    BaseQuickAdapter<SearchResultObject.SearchResultData, BaseViewHolder>(R.layout.item_searchaddr, null),
    LoadMoreModule {
    var mContext: Context;
    /**
     * Starts at -1, so no row is checked until a caller sets a position.
     */
    var selected=-1;
    init {
        mContext=context;
    }
    override fun convert(helper: BaseViewHolder, searchResultData: SearchResultObject.SearchResultData) {
        // The check is made against adapterPosition at bind time, so after changing selected, the
        // old and new rows must be notified before they redraw.
        helper.getView<RadioButton>(R.id.rb).isChecked=selected==helper.adapterPosition
        helper.setText(R.id.tvTitle, searchResultData.title)
        helper.setText(R.id.tvDetail, searchResultData.address)

    }
}
