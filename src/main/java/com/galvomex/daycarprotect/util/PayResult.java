/*
 * Copies the resultStatus, result and memo entries of an Alipay result map into final fields when
 * it is built, and the getters return them unchanged.
 */
package com.galvomex.daycarprotect.util;

import java.util.Map;

/**
 * Alipay pay result: the SDK's result map, read by key.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map gives three null fields, and so does a missing key. The map itself is not
        // kept, so later changes to it are not seen.
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    /** "9000" means paid. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
