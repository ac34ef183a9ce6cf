/*
 * Login screen tests against the Stand backend: a successful login, captcha and password errors,
 * an expired account that is offered VIP purchase, and WeChat binding at login. login fills
 * account, password and captcha, then presses the button. loginBindingWeChat adds the binding
 * prompt and a simulated WeChat auth reply, with err -2 standing for the user cancelling. Results
 * are read from toasts, dialogs, started activities and Share's stored uid and token.
 */
package com.wt.yc.probability.user

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.wt.yc.probability.MainActivity
import com.wt.yc.probability.R
import com.wt.yc.probability.Stand
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.idleUntil
import com.wt.yc.probability.lastToast
import com.wt.yc.probability.loginReply
import com.wt.yc.probability.main.next
import com.wt.yc.probability.tab
import com.wt.yc.probability.user
import com.wt.yc.probability.user.activity.BuyActivity
import com.wt.yc.probability.user.activity.LoginActivity
import com.wt.yc.probability.weChatAuth
import com.xin.lv.yang.utils.utils.ImageCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private fun login(account: String, password: String, captcha: String? = null): LoginActivity {
        Stand.backend
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etAccount).setText(account)
        activity.findViewById<EditText>(R.id.etPwd).setText(password)
        // Without an explicit captcha the current ImageCode is used, lower-cased, so the check
        // passes; passing "????" makes it fail on purpose.
        activity.findViewById<EditText>(R.id.etYan).setText(captcha ?: ImageCode.getInstance().code.toLowerCase())
        activity.findViewById<Button>(R.id.btLogin).performClick()
        return activity
    }

    @Test
    fun loginOpensMainScreen() {
        val phone = Stand.account("13800000001", "pw1")
        val activity = login(phone, "pw1")
        idleUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A successful login leaves a non-empty token in Share.
        assertEquals(Share.getToken(activity).isNotEmpty(), true)
    }

    @Test
    fun wrongPasswordAndCaptchaShowMessages() {
        val phone = Stand.account("13800000002", "pw2")
        login(phone, "pw2", "????")
        // The captcha is checked locally, so its toast is there at once with no waiting.
        assertEquals("图形验证码错误", lastToast())
        val activity = login(phone, "bad")
        // The password error comes back from the backend asynchronously, so the test waits for the
        // toast to change.
        idleUntil { lastToast() != "图形验证码错误" }
        assertEquals("账号或密码错误", lastToast())
        assertEquals(false, activity.isFinishing)
    }

    /**
     * Waits until the newest dialog is actually showing before returning it.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog().also { idleUntil { it.isShowing } }

    @Test
    fun expiredAccountGetsBuyVipPrompt() {
        val phone = Stand.account("13900000001", "pw")
        Stand.backend.expire(phone)
        val activity = login(phone, "pw")
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("您的使用时间已到期，请购买VIP", shadowOf(dialog()).message.toString())
        // After the expiry reply the password field has been cleared.
        assertEquals("", activity.findViewById<EditText>(R.id.etPwd).text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val buy = shadowOf(activity).nextStartedActivity
        assertEquals(BuyActivity::class.java.name, buy.component!!.className)
        // BuyActivity is started with joupCode 1.
        assertEquals(1, buy.getIntExtra("joupCode", 0))
    }

    private fun loginBindingWeChat(phone: String, code: String, err: Int = 0): LoginActivity {
        ShadowAlertDialog.reset() // so the wait below is for this login's dialog, not an earlier one
        val activity = login(Stand.account(phone, "pw", wx = false), "pw")
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("请绑定微信?", shadowOf(dialog()).message.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        // Delivers the simulated WeChat auth result with this code and error value.
        weChatAuth(code, err)
        return activity
    }

    @Test
    fun cancelledWeChatBindingKeepsTheLoginScreen() {
        val activity = loginBindingWeChat("13900000005", "wx5", -2)
        // Share's uid stays 0, which means no login was stored.
        assertEquals(0, Share.getUid(activity))
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun weChatBoundAtLoginStaysWithItsAccount() {
        val activity = loginBindingWeChat("13900000002", "wx2")
        idleUntil { activity.isFinishing }
        assertEquals("绑定成功", lastToast())
        val main = next(activity, MainActivity::class.java) // its start offers the saved, already used code again
        tab<UserFragment>(main, R.id.menu3).findViewById<View>(R.id.tvExit).performClick() // A logs out
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { lastToast() == "退出成功" }
        // A second account tries to bind the same WeChat, which the backend refuses with the
        // conflict toast.
        val other = loginBindingWeChat("13900000004", "wx2.2") // the same WeChat, signing in again
        idleUntil { lastToast() == "该微信被其他账号绑定,请更换微信重新绑定!!" }
        assertEquals(0, Share.getUid(other))
        assertEquals(false, other.isFinishing)
        // The first account still holds the openid built from "wx2" as "o_" plus the hex of its
        // hashCode.
        assertEquals("o_" + Integer.toHexString("wx2".hashCode()), user(loginReply("13900000002").getString("token")).getString("wx_openid"))
    }
}
