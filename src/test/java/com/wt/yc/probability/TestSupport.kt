package com.wt.yc.probability

import android.os.Looper
import backend.Backend
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** One backend replacement per class loader; it points the app's settings at itself before Config loads. */
object Stand {
    val backend: Backend by lazy { Backend.start() }

    fun post(path: String, body: String): JSONObject {
        val c = URL(backend.url + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        c.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** Registers an account through the backend's own paths, referred by its root user. */
    fun account(phone: String, password: String, wx: Boolean = true): String {
        post("/app/public/yzm", JSONObject().put("phone", phone).put("type", 1).toString())
        post("/app/public/reg", JSONObject().put("username", phone).put("password", password)
            .put("idno", "100000").put("yzm", backend.lastCode(phone)).toString())
        if (wx) backend.bindWx(phone, "o_$phone")
        return phone
    }
}

/** Runs the main looper until cond holds, while the app's HTTP threads answer. */
fun idleUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The WeChat app's part of a sign-in: its SendAuth answer, handed to WXEntryActivity as the SDK hands it on. */
fun weChatAuth(code: String, errCode: Int = 0) = org.robolectric.Robolectric.buildActivity(com.wt.yc.probability.wxapi.WXEntryActivity::class.java)
    .create().get().onResp(com.tencent.mm.opensdk.modelmsg.SendAuth.Resp().also { it.code = code; it.errCode = errCode })
