package com.wt.yc.probability.user

import android.app.Activity
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.wt.yc.probability.R
import com.wt.yc.probability.Stand
import com.wt.yc.probability.idleUntil
import com.wt.yc.probability.lastToast
import com.wt.yc.probability.user.activity.ForgetActivity
import com.wt.yc.probability.user.activity.LoginActivity
import com.wt.yc.probability.user.activity.RegisterActivity
import com.xin.lv.yang.utils.utils.ImageCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private val login by lazy { Stand.backend; Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    private fun <T : Activity> open(link: Int, c: Class<T>): T {
        login.findViewById<View>(link).performClick()
        return Robolectric.buildActivity(c, shadowOf(login).nextStartedActivity).setup().get()
    }
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.tap(id: Int): String? { findViewById<View>(id).performClick(); return lastToast() }

    /** Sends the phone code with the button, checks its countdown, returns the code the backend sent. */
    private fun sendCode(a: Activity, button: Int, phone: String): String {
        val b = a.findViewById<TextView>(button)
        b.performClick()
        idleUntil { lastToast() == "发送成功，请注意查收" }
        assertEquals("60 S" to false, b.text.toString() to b.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("重新发送" to true, b.text.toString() to b.isClickable)
        return Stand.backend.lastCode(phone)!!
    }

    @Test
    fun registerReturnsTheAccountToLogin() {
        val reg = open(R.id.tvRegister, RegisterActivity::class.java)
        reg.type(R.id.etTuiId, "100000")
        reg.type(R.id.etRegisterAccount, "13900000010")
        reg.type(R.id.etPhoneYan, sendCode(reg, R.id.btSendPhoneYan, "13900000010"))
        reg.type(R.id.etRegisterPwd, "pw")
        reg.findViewById<CheckBox>(R.id.pwdCheckBox).isChecked = true
        assertEquals(HideReturnsTransformationMethod.getInstance(), reg.findViewById<EditText>(R.id.etRegisterPwd).transformationMethod)
        reg.type(R.id.etRegisterYan, ImageCode.getInstance().code.toLowerCase())
        reg.tap(R.id.btRegister)
        idleUntil { reg.isFinishing }
        assertEquals("注册成功", lastToast())
        val req = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(req.intent, shadowOf(reg).resultCode, shadowOf(reg).resultIntent)
        assertEquals("13900000010", login.findViewById<EditText>(R.id.etAccount).text.toString())
    }

    @Test
    fun registerErrorsShowTheirMessages() {
        val reg = open(R.id.tvRegister, RegisterActivity::class.java)
        assertEquals("请输入电话号码", reg.tap(R.id.btSendPhoneYan))
        listOf(R.id.etTuiId to "100000", R.id.etRegisterAccount to "13900000011", R.id.etPhoneYan to "1", R.id.etRegisterPwd to "pw",
            R.id.etRegisterYan to "????").zip(listOf("请输入推荐人ID编号", "请输入账号", "请输入手机获取到的验证码", "请输入密码", "请输入图形验证码"))
            .forEach { (field, message) -> assertEquals(message, reg.tap(R.id.btRegister)); reg.type(field.first, field.second) }
        assertEquals("请输入正确的图形验证码", reg.tap(R.id.btRegister))
        reg.type(R.id.etRegisterYan, ImageCode.getInstance().code)
        reg.tap(R.id.btRegister)
        idleUntil { lastToast() == "验证码错误" }
        reg.type(R.id.etRegisterAccount, Stand.account("13900000012", "pw"))
        reg.tap(R.id.btSendPhoneYan)
        idleUntil { lastToast() == "该手机号已注册" }
    }

    @Test
    fun forgottenPasswordIsReset() {
        val phone = Stand.account("13900000013", "old")
        val forget = open(R.id.tvForgetPwd, ForgetActivity::class.java)
        forget.type(R.id.etMobile, phone)
        forget.type(R.id.etYanZhen, sendCode(forget, R.id.btSendYan, phone))
        forget.type(R.id.etPwd, "new")
        forget.type(R.id.etPwdAgain, "new")
        forget.tap(R.id.btSure)
        idleUntil { forget.isFinishing }
        assertEquals("修改成功", lastToast())
        assertEquals(200, Stand.post("/app/public/login", JSONObject().put("username", phone).put("password", "new").toString()).getInt("code"))
    }

    @Test
    fun forgetErrorsShowTheirMessages() {
        val forget = open(R.id.tvForgetPwd, ForgetActivity::class.java)
        assertEquals("请输入手机号码", forget.tap(R.id.btSendYan))
        listOf(R.id.etMobile to Stand.account("13900000014", "pw"), R.id.etYanZhen to "1", R.id.etPwd to "a", R.id.etPwdAgain to "b")
            .zip(listOf("请输入手机号码", "请输入短信验证码", "请输入密码", "请再次输入密码"))
            .forEach { (field, message) -> assertEquals(message, forget.tap(R.id.btSure)); forget.type(field.first, field.second) }
        assertEquals("两次密码不一样", forget.tap(R.id.btSure))
        forget.type(R.id.etPwdAgain, "a")
        forget.tap(R.id.btSure)
        idleUntil { lastToast() == "验证码错误" }
        forget.type(R.id.etMobile, "13900000015")
        forget.tap(R.id.btSendYan)
        idleUntil { lastToast() == "该手机号未注册" }
    }
}
