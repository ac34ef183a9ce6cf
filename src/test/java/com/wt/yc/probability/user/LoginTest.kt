package com.wt.yc.probability.user

import android.widget.Button
import android.widget.EditText
import com.wt.yc.probability.MainActivity
import com.wt.yc.probability.R
import com.wt.yc.probability.Stand
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.idleUntil
import com.wt.yc.probability.lastToast
import com.wt.yc.probability.user.activity.LoginActivity
import com.xin.lv.yang.utils.utils.ImageCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private fun login(account: String, password: String, captcha: String? = null): LoginActivity {
        Stand.backend
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etAccount).setText(account)
        activity.findViewById<EditText>(R.id.etPwd).setText(password)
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
        assertEquals(Share.getToken(activity).isNotEmpty(), true)
    }

    @Test
    fun wrongPasswordAndCaptchaShowMessages() {
        val phone = Stand.account("13800000002", "pw2")
        login(phone, "pw2", "????")
        assertEquals("图形验证码错误", lastToast())
        val activity = login(phone, "bad")
        idleUntil { lastToast() != "图形验证码错误" }
        assertEquals(false, activity.isFinishing)
    }
}
