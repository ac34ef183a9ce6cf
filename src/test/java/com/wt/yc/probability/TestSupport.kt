/*
 * Helpers shared by the screen tests: a lazily started backend with JSON posting and account
 * creation, and a main-looper driver that waits for background HTTP replies. Further shortcuts log
 * in, step through started activities, tap views and rows, answer pickers and read back shares.
 * Login state lives in the top-level token, which api adds to every request.
 */
package com.wt.yc.probability

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import backend.Backend
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.main.activity.FriendActivity
import com.wt.yc.probability.view.CustomPop
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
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
        // The reply must be a JSON object; an HTTP error status makes inputStream throw.
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** Registers an account through the backend's own paths, referred by its root user. */
    fun account(phone: String, password: String, wx: Boolean = true): String {
        // Asks for a code first, so the backend records one that lastCode can return for the
        // registration.
        post("/app/public/yzm", JSONObject().put("phone", phone).put("type", 1).toString())
        post("/app/public/reg", JSONObject().put("username", phone).put("password", password)
            .put("idno", "100000").put("yzm", backend.lastCode(phone)).toString())
        // The bound openid is o_ followed by the phone.
        if (wx) backend.bindWx(phone, "o_$phone")
        return phone
    }
}

/** Runs block while the backend holds its replies back, as a slow network does; they come after it. */
fun <T> slowBackend(block: () -> T): T = synchronized(Stand.backend) { block() }

/** Permission requests broken off: the system answers the pickers' camera, photo and video requests with no results. */
fun permissionsBrokenOff(a: Activity) = listOf(CustomPop.CAMERA_PERMISSION_CODE, CustomPop.PHOTO_PERMISSION_CODE, CustomPop.VIDEO_PREMISSION).forEach { a.onRequestPermissionsResult(it, arrayOf(), intArrayOf()) }

/** Runs the main looper until cond holds, while the app's HTTP threads answer; a list still reloading may throw meanwhile. */
fun idleUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // An exception from cond counts as false until the deadline and is rethrown after it; a
        // false past the deadline fails with "timed out".
        if (runCatching(cond).getOrElse { if (System.currentTimeMillis() >= end) throw it else false }) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // The pause lets the app's HTTP threads make progress; with the default 10000 ms the loop
        // runs about 500 rounds at most.
        Thread.sleep(20)
    }
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The WeChat app's part of a sign-in: its SendAuth answer, handed to WXEntryActivity as the SDK hands it on. */
fun weChatAuth(code: String, errCode: Int = 0) = org.robolectric.Robolectric.buildActivity(com.wt.yc.probability.wxapi.WXEntryActivity::class.java)
    .create().get().onResp(com.tencent.mm.opensdk.modelmsg.SendAuth.Resp().also { it.code = code; it.errCode = errCode })

/** A logged-in session made at the backend, saved as LoginActivity saves it (loggedIn returns its token), and the steps the screen tests share. */
var token = ""
/**
 * Puts the current token into j itself before posting, so the caller's j is changed.
 */
fun api(path: String, j: JSONObject) = Stand.post(path, j.put("token", token).toString())
fun loggedIn(phone: String, wx: Boolean = true): String {
    Stand.account(phone, "pw", wx)
    val d = loginReply(phone)
    token = d.getString("token")
    // Saved through Share as the app does, so screens built later find them in onCreate.
    Share.saveUid(getApplication(), d.getInt("uid")); Share.saveToken(getApplication(), token)
    // Granting these lets the picture pickers skip their permission requests.
    shadowOf(getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    return token
}
/** The backend's login reply data (token, uid) for phone's password "pw", and its profile of token's user. */
fun loginReply(phone: String) = Stand.post("/app/public/login", JSONObject().put("username", phone).put("password", "pw").toString()).getJSONObject("data")
fun user(token: String) = Stand.post("/app/user/user", JSONObject().put("token", token).toString()).getJSONObject("data")
/** The main screen's tab of the bottom item, once its fragment has a view. */
inline fun <reified F : Fragment> tab(m: MainActivity, item: Int): View {
    m.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = item
    // Waits until a fragment of type F is attached with a view; the first such fragment's view is
    // returned.
    idleUntil { m.supportFragmentManager.fragments.any { it is F && it.view != null } }
    return m.supportFragmentManager.fragments.first { it is F }.view!!
}
fun <T : Activity> next(c: Class<T>): T {
    var i: Intent
    // Intents for other classes are taken off the queue and lost; an empty queue yields null, and
    // the assignment throws.
    do i = shadowOf(getApplication()).nextStartedActivity while (i.component?.className != c.name)
    // The screen is built from the captured intent, so its extras arrive as the app sent them.
    return Robolectric.buildActivity(c, i).setup().get()
}
fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
fun row(rv: RecyclerView, i: Int): View {
    // Measures and lays out the list at 1080 by 1920 so that visible rows get holders; a row
    // outside that area has none, and the !! throws.
    rv.measure(1080 or (1 shl 30), 1920 or (1 shl 30)); rv.layout(0, 0, 1080, 1920)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}
fun popClick(id: Int) = shadowOf(getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
fun friend(): FriendActivity {
    // Taps linearLayout2 on a freshly built main screen, which starts FriendActivity.
    Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.linearLayout2).performClick()
    return next(FriendActivity::class.java)
}
fun png(name: String) = File(getApplication().cacheDir, name).apply {
    // Writes a small PNG so the pickers have a real file to read.
    outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}
/**
 * Answers the last activity a started for a result with RESULT_OK and data.
 */
fun result(a: Activity, data: Intent?) = shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
/**
 * Wraps the file's Uri in a one-item EXTRA_RETURN_RESULT list.
 */
fun pick(a: Activity, f: File) = result(a, Intent().putParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT, arrayListOf(Uri.fromFile(f))))
fun items(id: String) = api("/App/Public/fxdetail", JSONObject().put("id", id)).getJSONArray("data")
/**
 * The first object in the data of page 1 of /app/user/myfx.
 */
fun myShare() = api("/app/user/myfx", JSONObject().put("page", 1)).getJSONArray("data").getJSONObject(0)
