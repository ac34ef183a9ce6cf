/*
 * Tests of the main screen's three tabs and the user profile. They cover data shown after login,
 * profile buttons pressed before the profile loads, expired membership, a stale session, WeChat
 * binding, profile editing with a picked avatar, logout and the back-key exit prompt. Each test
 * logs in through helpers and then waits with idleUntil for backend replies before it asserts.
 * positive confirms the newest AlertDialog and lets pending work run.
 */
package com.wt.yc.probability.user

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.wt.yc.probability.*
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.main.home
import com.wt.yc.probability.main.next
import com.wt.yc.probability.main.fragment.MainPageFragment
import com.wt.yc.probability.more.MoreFragment
import com.wt.yc.probability.user.activity.EditUserActivity
import com.wt.yc.probability.user.activity.LoginActivity
import com.wt.yc.probability.user.activity.NewBuyVipActivity
import com.xin.lv.yang.utils.activity.PictureSelectorOneActivity
import com.xin.lv.yang.utils.utils.ImageCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun positive() { getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idleUntil { true } }

    @Test
    fun loginOpensTabsShowingBackendData() {
        val phone = Stand.account("13900000020", "pw")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etAccount).setText(phone)
        login.findViewById<EditText>(R.id.etPwd).setText("pw")
        // The captcha is entered as shown, without lower-casing, and login still succeeds.
        login.findViewById<EditText>(R.id.etYan).setText(ImageCode.getInstance().code)
        login.findViewById<View>(R.id.btLogin).performClick()
        idleUntil { login.isFinishing }
        val m = next(login, MainActivity::class.java)
        val home = tab<MainPageFragment>(m, R.id.menu1)
        // A new account's home tab shows zero clicks and zero people.
        idleUntil { home.text(R.id.tvTextTi) == "今日点击0次,本月0人" }
        val more = tab<MoreFragment>(m, R.id.menu2).findViewById<RecyclerView>(R.id.moewRecycler)
        idleUntil { more.adapter!!.itemCount == 3 }
        val me = tab<UserFragment>(m, R.id.menu3)
        idleUntil { me.text(R.id.tvAccount) == phone }
        // The displayed ID is the uid plus 100000, so uid 7 shows 100007.
        assertEquals((100000 + Share.getUid(m)).toString(), me.text(R.id.tvId))
        assertEquals("我的会员" to "当前分红 0.00 元", me.text(R.id.tvVip) to me.text(R.id.tvFenMoney))
    }

    @Test
    fun profileButtonsBeforeTheProfileArrives() {
        loggedIn("13900000027")
        val me = slowBackend {
            val m = home()
            val me = tab<UserFragment>(m, R.id.menu3)
            // All three buttons are clicked inside slowBackend's block, before the profile is
            // shown; the last click still opens NewBuyVipActivity.
            listOf(R.id.editUserRelative, R.id.imageViewEdit, R.id.getVipLinear).forEach { me.findViewById<View>(it).performClick() }
            assertEquals(NewBuyVipActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
            me
        }
        // The profile then still loads after those early clicks.
        idleUntil { me.text(R.id.tvAccount) == "13900000027" }
    }

    @Test
    fun expiredMembershipShowsRenewal() {
        loggedIn("13900000021")
        Stand.backend.expire("13900000021")
        val me = tab<UserFragment>(home(), R.id.menu3)
        idleUntil { me.text(R.id.tvVip) == "续费会员" }
    }

    @Test
    fun staleSessionLogsOut() {
        // Logging out on the backend invalidates the token before the app starts, so every request
        // the app then sends is rejected.
        Stand.post("/app/user/logout", JSONObject().put("token", loggedIn("13900000022")).toString())
        val m = home()
        // The main screen and its three tabs send five token requests; each 501 reply starts the launcher,
        // so the test waits for all of them rather than leave one to land in the next test's set-up.
        idleUntil { ShadowToast.shownToastCount() == 5 }
        // The session-expiry toast ends with uid cleared and the main screen finishing.
        assertEquals("登录已失效，请重新登录", lastToast())
        assertEquals(0, Share.getUid(m))
        assertEquals(true, m.isFinishing)
    }

    @Test
    fun profileBindsWeChat() {
        val token = loggedIn("13900000023", wx = false)
        val me = tab<UserFragment>(home(), R.id.menu3)
        idleUntil { me.text(R.id.tvWeChat) == "去绑定" }
        me.findViewById<View>(R.id.tvWeChat).performClick()
        positive()
        weChatAuth("wx23")
        // k is the hex of "wx23".hashCode(); the bound label shows 微信用户 plus k, and the stored
        // openid is "o_" plus k.
        val k = Integer.toHexString("wx23".hashCode())
        idleUntil { me.text(R.id.tvWeChat) == "微信用户$k" }
        // Once bound, the WeChat label no longer takes clicks.
        assertEquals(false, me.findViewById<View>(R.id.tvWeChat).isClickable)
        assertEquals("o_$k", user(token).getString("wx_openid"))
    }

    @Test
    fun editProfileWithPickedAvatar() {
        val token = loggedIn("13900000024")
        val m = home()
        val me = tab<UserFragment>(m, R.id.menu3)
        idleUntil { me.text(R.id.tvAccount) == "13900000024" }
        me.findViewById<View>(R.id.editUserRelative).performClick()
        // EditUserActivity is built from the intent the profile tab started.
        val edit = Robolectric.buildActivity(EditUserActivity::class.java, shadowOf(m).nextStartedActivity).setup().get()
        permissionsBrokenOff(edit)
        assertEquals("13900000024", edit.findViewById<EditText>(R.id.etPhone).text.toString())
        edit.findViewById<EditText>(R.id.etNick).setText("小明")
        edit.findViewById<EditText>(R.id.etEmail).setText("a@b.cn")
        edit.findViewById<View>(R.id.userHeadLinear).performClick()
        shadowOf(getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btPhoto).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(PictureSelectorOneActivity::class.java.name, pick.intent.component!!.className)
        val file = File.createTempFile("head", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picker returns the chosen file's path in EXTRA_RETURN_RESULT.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(Intent.EXTRA_RETURN_RESULT, file.path))
        // iconId is set once the avatar has been handled.
        idleUntil { edit.iconId != "" }
        edit.findViewById<View>(R.id.tvShare).performClick()
        idleUntil { edit.isFinishing }
        assertEquals("修改信息成功", lastToast())
        val u = user(token)
        // The stored icon path must start with /uploads/.
        assertEquals("小明 a@b.cn true", u.getString("nickname") + " " + u.getString("email") + " " + u.getString("icon").startsWith("/uploads/"))
    }

    @Test
    fun logoutReturnsToLogin() {
        val token = loggedIn("13900000025")
        val m = home()
        tab<UserFragment>(m, R.id.menu3).findViewById<View>(R.id.tvExit).performClick()
        positive()
        idleUntil { lastToast() == "退出成功" }
        assertEquals(0, Share.getUid(m))
        assertEquals(LoginActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        // After logout the backend answers the old token with code 501.
        assertEquals(501, Stand.post("/app/user/user", JSONObject().put("token", token).toString()).getInt("code"))
    }

    @Test
    fun backKeyAsksBeforeExit() {
        loggedIn("13900000026")
        val m = home()
        // The back key asks for confirmation; only the positive button finishes the main screen.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("是否退出?", shadowOf(getLatestAlertDialog()).message.toString())
        positive()
        assertEquals(true, m.isFinishing)
    }
}
