package com.galvomex.daycarprotect.base

/**
 * Common envelope of the server's JSON answers: code 0 means success, message explains a failure.
 * Open so response beans can add their payload; filled by Gson.
 */
open class BaseServerBean {
    /**
     * Defaults to 0, so a reply without a code field reads as success.
     */
    var code: Int = 0
    var message: String? = null
}
