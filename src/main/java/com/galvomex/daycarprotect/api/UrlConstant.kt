package com.galvomex.daycarprotect.api

object UrlConstant{
    /**
     * Retrofit requires this base URL to end with a slash for relative paths to resolve.
     * The system property BASE_URL, when set, points the app at another ad server (tests use a local one).
     */
    val BASE_URL: String = System.getProperty("BASE_URL", "https://api.app.example/")

    /**
     * Terms pages differ only by their id query parameter.
     */
    const val BASE_URL_agree = "https://terms.app.example/h5?id=10010001"
    const val BASE_URL_agree2 = "https://terms.app.example/h5?id=10010002"

}
