/*
 * Reads the status, result and memo entries of that Map; each is null when its key is absent.
 */
package com.wt.yc.probability.wxutil

/**
 * The Alipay SDK's result Map: resultStatus "9000" means paid.
 */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus = rawResult["resultStatus"]
    val result = rawResult["result"]
    val memo = rawResult["memo"]
}
