/*
 * Starts an Alipay payment on a worker thread and posts its result back through the caller's
 * Handler.
 */
package com.wt.yc.probability.wxutil

import android.app.Activity
import android.os.Handler
import com.alipay.sdk.app.PayTask

class ZfbPay {

    companion object {
        /**
         * Hands orderInfo to the Alipay SDK off the main thread, then posts what with the SDK's result Map as obj.
         */
        fun pay(activity: Activity, orderInfo: String, handler: Handler, what: Int) {
            Thread {
                val result = PayTask(activity).payV2(orderInfo, true)
                // obj is the SDK's Map, read through PayResult.
                handler.obtainMessage(what, result).sendToTarget()
            }.start()
        }
    }
}
