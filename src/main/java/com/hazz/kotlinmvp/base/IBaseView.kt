package com.hazz.kotlinmvp.base

/**
 * What a screen offers its presenters and helpers: a loading dialog and short messages.
 */
interface IBaseView {

    fun showLoading()

    /**
     * Like showLoading(), but shows loadingText instead of the default text.
     */
    fun showLoading(loadingText: String)

    fun dismissLoading()

    fun toast(str: String)
}
