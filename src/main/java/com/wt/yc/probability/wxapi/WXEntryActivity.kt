/*
 * Receives WeChat's answer to a sign-in or share request. A failed sign-in or any share result is
 * reported to the registered listener, and the screen closes at once. A granted sign-in runs two
 * requests through WXPay, first for the access token and then for the user's profile. Each reply
 * comes back to the handler, which reports the profile and closes the screen.
 */
package com.wt.yc.probability.wxapi

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.wt.yc.probability.base.OnBackTextListener
import com.wt.yc.probability.base.OnShareCallBackListener
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.wxutil.WXPay
import org.json.JSONObject

/**
 * WeChat calls this screen back with a login (SendAuth) or share result. A granted login is turned into the
 * user's openid, unionid, access token, nickname and picture through WXPay's OAuth calls before it is reported.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /**
         * Static, so a listener set before WeChat opens still receives the result on this newly
         * started screen; it is never cleared here, and the last one set wins.
         */
        private var backText: OnBackTextListener? = null
        private var shareCallBack: OnShareCallBackListener? = null

        fun setOnBackText(listener: OnBackTextListener) {
            backText = listener
        }

        fun setOnShareCallBack(listener: OnShareCallBackListener) {
            shareCallBack = listener
        }
    }

    var wxPay: WXPay? = null
    /**
     * Saved from the token reply, because the profile reply does not carry it.
     */
    var accessToken = ""

    // 1: the access token reply, 2: the user info reply; a failed request ("") is reported as an error (-1)
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            if (msg!!.obj == "") {
                backText?.get(BaseResp.ErrCode.ERR_COMM, "", "", "", "", "")
                finish()
                return
            }
            val json = JSONObject(msg.obj as String)
            if (msg.what == 1) {
                accessToken = json.optString("access_token")
                // The next request's reply returns to this same handler with what 2.
                wxPay!!.getUserInfo(accessToken, json.optString("openid"), 2, this)
            } else {
                backText?.get(0, json.optString("openid"), json.optString("unionid"), accessToken,
                        json.optString("nickname"), json.optString("headimgurl"))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxPay = WXPay(this)
        // Hands WeChat's intent to the SDK, which calls onResp below.
        wxPay!!.api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // kept for MainActivity's token chain (what 1234)
                Share.saveWeiChatCode(this, resp.code)
                wxPay!!.getAccessToken(resp.code, 1, handler)
                // The screen stays open until the handler's chain has reported.
                return
            }
            backText?.get(resp.errCode, "", "", "", "", "")
        } else {
            shareCallBack?.onShare(resp.errCode)
        }
        finish()
    }
}
