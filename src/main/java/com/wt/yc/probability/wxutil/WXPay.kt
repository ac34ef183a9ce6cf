/*
 * Wraps the WeChat SDK for one activity: it registers the app, starts the sign-in, fetches OAuth
 * tokens and profiles over HTTP, and places payments. A payment first POSTs a signed XML order to
 * WeChat Pay and pulls the prepay id from the reply. It then signs a second set of fields and
 * hands the request to the WeChat app on the UI thread.
 */
package com.wt.yc.probability.wxutil

import android.app.Activity
import android.os.Handler
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wt.yc.probability.base.Config
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID

/**
 * WeChat sign-in and WeChat Pay. Each OAuth call GETs its address off the main thread and posts the JSON reply
 * String to the handler as obj with the given what ("" when the request failed).
 */
class WXPay(val activity: Activity) {

    companion object {
        const val APP_ID = "YOUR_WX_APP_ID"
        const val APP_SECRET = "YOUR_WX_APP_SECRET"
        const val MCH_ID = "YOUR_WX_MCH_ID"
        const val API_KEY = "YOUR_WX_API_KEY"
        /**
         * System properties override the two service roots, so a test can point them at a local
         * server; when unset, the public WeChat hosts are used.
         */
        val API: String = System.getProperty("probability.wx.api") ?: "https://api.weixin.qq.com"
        val PAY: String = System.getProperty("probability.wx.pay") ?: "https://api.mch.weixin.qq.com"
    }

    val api: IWXAPI = WXAPIFactory.createWXAPI(activity, APP_ID, false)

    var payCode = 1

    /**
     * Unix seconds.
     */
    val timeStamp: Long
        get() = System.currentTimeMillis() / 1000

    init {
        // Registered as the object is built, before any sendReq here.
        api.registerApp(APP_ID)
    }

    /**
     * The result comes back to WXEntryActivity.
     */
    fun weixinLogin() {
        val req = SendAuth.Req()
        // This scope lets the token fetch profile fields through getUserInfo.
        req.scope = "snsapi_userinfo"
        req.state = "probability"
        api.sendReq(req)
    }

    /**
     * The reply holds access_token, expires_in, refresh_token, openid (MainActivity reads it as what 1234).
     */
    fun getAccessToken(code: String, what: Int, handler: Handler?) {
        get("$API/sns/oauth2/access_token?appid=$APP_ID&secret=$APP_SECRET&code=$code&grant_type=authorization_code", what, handler)
    }

    fun refreshAccountToken(refreshToken: String, what: Int, handler: Handler?) {
        get("$API/sns/oauth2/refresh_token?appid=$APP_ID&grant_type=refresh_token&refresh_token=$refreshToken", what, handler)
    }

    /**
     * The reply holds openid, nickname, headimgurl, unionid.
     */
    fun getUserInfo(accessToken: String, openid: String, what: Int, handler: Handler?) {
        get("$API/sns/userinfo?access_token=$accessToken&openid=$openid", what, handler)
    }

    private fun get(url: String, what: Int, handler: Handler?) {
        Thread {
            // Any I/O failure becomes "", which the handlers treat as a failed request; with a
            // null handler the reply is dropped.
            val reply = try {
                URL(url).readText()
            } catch (e: IOException) {
                ""
            }
            handler?.obtainMessage(what, reply)?.sendToTarget()
        }.start()
    }

    /**
     * WeChat Pay's unified order for money (yuan) under orderNo, then the signed PayReq to the WeChat app; the
     * result comes back to WXPayEntryActivity.
     */
    fun tiOrder(money: Float, orderNo: String, body: String) {
        Thread {
            // A sorted map, so the signature and the XML list the keys in ascending order.
            // total_fee is in fen, rounded: 12.34 yuan gives 1234.
            val params = sortedMapOf("appid" to APP_ID, "mch_id" to MCH_ID, "nonce_str" to nonce(), "body" to body,
                    "out_trade_no" to orderNo, "total_fee" to Math.round(money * 100).toString(),
                    "spbill_create_ip" to "127.0.0.1", "notify_url" to Config.IP, "trade_type" to "APP")
            // The signature covers every field but itself; sign is added afterwards and so ends up
            // in the XML.
            params["sign"] = sign(params)
            val xml = params.entries.joinToString("", "<xml>", "</xml>") { "<${it.key}>${it.value}</${it.key}>" }
            val reply = try {
                val connection = URL("$PAY/pay/unifiedorder").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8")
                connection.outputStream.use { it.write(xml.toByteArray()) }
                connection.inputStream.bufferedReader().readText()
            } catch (e: IOException) {
                ""
            }
            val req = PayReq()
            req.appId = APP_ID
            req.partnerId = MCH_ID
            // Takes the text between the prepay_id tags, with or without a CDATA wrapper; when
            // nothing matches, as with the "" of a failed POST, prepayId is left null.
            req.prepayId = Regex("<prepay_id>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</prepay_id>").find(reply)?.groupValues?.get(1)
            req.packageValue = "Sign=WXPay"
            // A fresh nonce and timestamp for the app-side signature, which covers these six
            // fields in sorted key order.
            req.nonceStr = nonce()
            req.timeStamp = timeStamp.toString()
            req.sign = sign(sortedMapOf("appid" to req.appId, "partnerid" to req.partnerId, "prepayid" to req.prepayId,
                    "package" to req.packageValue, "noncestr" to req.nonceStr, "timestamp" to req.timeStamp))
            // sendReq is posted to the UI thread because this code runs on the worker thread.
            activity.runOnUiThread { api.sendReq(req) }
        }.start()
    }

    private fun nonce() = UUID.randomUUID().toString().replace("-", "")

    /**
     * WeChat Pay's MD5 signature: the sorted key=value pairs, then the merchant key.
     */
    private fun sign(params: Map<String, String?>): String {
        val text = params.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$API_KEY"
        // MD5 of the UTF-8 text, each of the 16 bytes written as two uppercase hex digits, 32
        // characters in all; for example, appid A and body B are signed as appid=A&body=B&key=
        // followed by the merchant key.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }
}
