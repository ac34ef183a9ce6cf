/*
 * Drives the home screen end to end under Robolectric against Stand.backend. A saved login lets
 * LoginActivity hand on to MainActivity, and each test then taps views and checks toasts, dialogs,
 * popups, started intents or stored backend values. The top-level helpers are also used by
 * RecordTest: article seeds content, home and next follow activity starts, frag and popup find
 * what a tap produced, and pull fires a refresh. Each test logs in with its own phone number, so
 * backend data never overlaps between tests.
 */
package com.wt.yc.probability.main

import android.app.Activity
import android.content.*
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.*
import android.widget.*
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.wt.yc.probability.*
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.main.activity.*
import com.wt.yc.probability.main.fragment.*
import com.wt.yc.probability.more.MoreFragment
import com.wt.yc.probability.user.UserFragment
import com.wt.yc.probability.view.SharePop1
import com.wt.yc.probability.user.activity.LoginActivity
import com.wt.yc.probability.wxapi.WXEntryActivity
import org.json.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A text article of mine, saved through the editor's backend path; returns its id. */
fun article(token: String, title: String): Int = Stand.post("/app/user/addarticle", JSONObject().put("token", token).put("title", title)
    .put("icon", "").put("data", JSONArray().put(JSONObject().put("type", 2).put("text", "正文$title"))).toString())
    .getJSONObject("data").getString("id").toInt()

/** The app's start with a saved session: LoginActivity hands on to MainActivity. */
fun home(): MainActivity = next(Robolectric.buildActivity(LoginActivity::class.java).create().get(), MainActivity::class.java)

/**
 * Takes the intent the last activity started and fails unless it targets c. It then builds c from
 * that same intent and runs it through create, start and resume, so the extras reach it.
 */
fun <T : Activity> next(from: Activity, c: Class<T>): T {
    val i = shadowOf(from).nextStartedActivity
    assertEquals(c.name, i.component!!.className)
    return Robolectric.buildActivity(c, i).setup().get()
}

/**
 * Returns the view of the first attached fragment of type F. The !! throws if that fragment has
 * not created its view yet.
 */
inline fun <reified F : Fragment> frag(a: FragmentActivity): View =
    a.supportFragmentManager.fragments.first { it is F }.view!!

/**
 * Returns the popup the application showed most recently, so after a tap the caller reads the
 * popup that tap opened.
 */
fun popup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

/**
 * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly. This is
 * the callback a pull-down gesture would fire, reached without simulating any touch.
 */
fun pull(v: SwipeRefreshLayout) = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.get(v).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun homeShowsCountsAndVideoResumesWhereThePlayerStopped() {
        // Three visits from two visitors (v1 twice, v2 once) must show as 3 clicks today and 2
        // people this month.
        val id = article(loggedIn("13700000001"), "a")
        Stand.backend.visit(id, "v1", "甲", 30); Stand.backend.visit(id, "v1", "甲", 10); Stand.backend.visit(id, "v2", "乙", 5)
        val main = home()
        val page = frag<MainPageFragment>(main)
        idleUntil { page.findViewById<TextView>(R.id.tvTextTi).text.toString() == "今日点击3次,本月2人" }
        val video = page.findViewById<VideoView>(R.id.videoView)
        // The home page passes the inline video's position on to the full-screen player, so
        // seeking to 4000 ms must arrive as the indexTime extra.
        video.seekTo(4000)
        video.performClick()
        val req = shadowOf(main).nextStartedActivityForResult
        assertEquals(4000, req.intent.getIntExtra("indexTime", 0))
        assertTrue(req.intent.getStringExtra("url")!!.endsWith("/static/intro.mp4"))
        // The player is built from the exact intent the home page sent. It is moved to 9000 ms
        // before going back, so its result carries the new position.
        val player = Robolectric.buildActivity(PlayVideoViewActivity::class.java, req.intent).setup().get()
        player.findViewById<VideoView>(R.id.playVideoView).seekTo(9000)
        player.findViewById<View>(R.id.imageBack).performClick()
        // Handing the player's result code and intent back to MainActivity is what lets the home
        // page resume at 9000 instead of 4000.
        shadowOf(main).receiveResult(req.intent, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        page.findViewById<View>(R.id.imagePlay).performClick()
        assertEquals(9000, video.currentPosition)
        assertEquals(View.VISIBLE, video.visibility)
    }

    @Test
    fun inviteLinkGoesToWeChatFromHomeIndustriesAndProfile() {
        loggedIn("13700000002")
        val main = home()
        // The invite link ends in /r/ followed by uid plus 100000, so uid 7 gives /r/100007. The
        // test waits until that link has been stored.
        idleUntil { Share.getShareUrl(main).endsWith("/r/" + (100000 + Share.getUid(main))) }
        frag<MainPageFragment>(main).findViewById<View>(R.id.imageShare).performClick()
        popup().contentView.findViewById<View>(R.id.imageWeChat).performClick()
        assertFalse(popup().isShowing)
        // Choosing WeChat stores 1 as the pending share-or-login state. The response with errCode
        // 0, WeChat's success code, then produces the success toast.
        assertEquals(1, Share.getShareOrLogin(main))
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        wx.onResp(SendMessageToWX.Resp().apply { errCode = 0 })
        assertEquals("分享成功", lastToast())
        frag<MoreFragment>(main).findViewById<View>(R.id.imageShare).performClick()
        popup().contentView.findViewById<View>(R.id.btShareFriend).performClick()
        assertFalse(popup().isShowing)
        // Confirming the profile tab's dialog first leaves a SharePop1 showing. The test waits for
        // a different popup to replace it before tapping imageWeFriend.
        tab<UserFragment>(main, R.id.menu3).findViewById<View>(R.id.imageGetHong).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { popup() !is SharePop1 }
        popup().contentView.findViewById<View>(R.id.imageWeFriend).performClick()
        assertFalse(popup().isShowing)
    }

    @Test
    fun backOnTheMainScreenAsksBeforeLeaving() {
        loggedIn("13700000004")
        val main = home()
        // A full back press needs both the down and the up event. Until the dialog is confirmed,
        // the activity must stay open.
        for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) main.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK))
        assertFalse(main.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { main.isFinishing }
    }

    @Test
    fun settingsLoadCheckAndSaveThresholdsAndClearCache() {
        val token = loggedIn("13700000003")
        val main = home()
        frag<MainPageFragment>(main).findViewById<View>(R.id.imageSet).performClick()
        val set = next(main, SetActivity::class.java)
        val num = set.findViewById<EditText>(R.id.editNum)
        val time = set.findViewById<EditText>(R.id.editTime)
        // The thresholds come from the backend, so the test waits for 3 and 60 before checking
        // them.
        idleUntil { num.text.toString() == "3" }
        assertEquals("60", time.text.toString())
        val save = set.findViewById<View>(R.id.tvShare)
        // A click count of 0 is refused with the same prompt as a missing count.
        num.setText("0"); save.performClick()
        assertEquals("请输入点击次数", lastToast())
        // With a valid count of 2, an empty reading time is the next field refused.
        num.setText("2"); time.setText(""); save.performClick()
        assertEquals("请输入阅读时间", lastToast())
        time.setText("30"); save.performClick()
        idleUntil { set.isFinishing }
        assertEquals("修改成功", lastToast())
        // The saved values are read back from the backend, not from the screen: clicknum 2 and
        // readlong 30 join to 2/30.
        val u = user(token)
        assertEquals("2/30", u.getString("clicknum") + "/" + u.getString("readlong"))
        set.findViewById<View>(R.id.buttonClear).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the clear opens a second dialog. Comparing by identity tells it apart from
        // the confirmation that was just pressed.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() !== ask }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
