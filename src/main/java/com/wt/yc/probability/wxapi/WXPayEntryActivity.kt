/*
 * Receives WeChat Pay's result, passes its errCode to the last registered OnPayBack, and closes.
 */
package com.wt.yc.probability.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wt.yc.probability.wxutil.WXPay

/**
 * WeChat calls this screen back with a payment result; errCode 0 means paid.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /**
         * Static, so the listener the paying screen sets before paying reaches this separately
         * started screen.
         */
        private var payBack: OnPayBack? = null

        fun setBack(listener: OnPayBack) {
            payBack = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes its own API instance for APP_ID; the SDK then calls onResp with the result.
        WXAPIFactory.createWXAPI(this, WXPay.APP_ID).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        payBack?.onPayBack(resp.errCode)
        // Closes whether or not a listener was set.
        finish()
    }

    interface OnPayBack {
        fun onPayBack(code: Int)
    }
}
