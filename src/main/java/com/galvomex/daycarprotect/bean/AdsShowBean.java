package com.galvomex.daycarprotect.bean;

import com.galvomex.daycarprotect.base.BaseServerBean;

/**
 * Answer of the splash advert request (cert/ad/android).
 */
public class AdsShowBean extends BaseServerBean {
    /**
     * Null when the reply has no data object.
     */
    public Data data;

    /**
     * Static so Gson can build it without an outer AdsShowBean.
     */
    public static class Data {
        /**
         * "0" or "2": no advert, "1": the app's own image advert.
         */
        public String thirdAdType;
        /**
         * Image URL of the own advert.
         */
        public String adImg;
        /**
         * Countdown of the own advert, in seconds.
         */
        public int second;
        /**
         * Link opened when the own advert is tapped (the name MineAdsBean keeps it under).
         */
        public String linksUrl;
    }
}
