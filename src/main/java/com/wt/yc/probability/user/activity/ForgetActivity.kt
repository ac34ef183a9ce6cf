/*
 * Screen for resetting a password by phone number. One button posts the number to SEND_YAN_URL and
 * starts a 60-step Time countdown. The other checks four inputs and posts them to FORGET_PWD_URL.
 * Server replies and countdown ticks both come back through the handler override, keyed by
 * msg.what, so the codes given to HttpUtils and Time must match the when branches.
 */
package com.wt.yc.probability.user.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.xin.lv.yang.utils.net.Time
import com.xin.lv.yang.utils.utils.HttpUtils
import kotlinx.android.synthetic.main.forget_layout.*
import org.json.JSONException
import org.json.JSONObject

class ForgetActivity : ProActivity() {
    @SuppressLint("SetTextI18n")
    @Throws(JSONException::class)
    override fun handler(msg: Message) {
        val data = msg.obj as String
        when (msg.what) {
            Config.FORGET_PWD_CODE -> {
                removeLoadDialog()
                val json = JSONObject(data)
                // optInt gives 0 when code is missing, so only an explicit 200 counts as success;
                // anything else shows the server's msg text.
                if (json.optInt("code") == 200) {
                    showToastShort("修改成功")
                    finish()
                } else {
                    val msg = json.optString("msg")
                    showToastShort(msg)
                }
            }
            Config.SEND_YAN_CODE -> {
                removeLoadDialog()
                val json = JSONObject(data)
                if (json.optInt("code") == 200) {
                    showToastShort("发送成功，请注意查收")
                } else {
                    val msg = json.optString("msg")
                    showToastShort(msg)
                }
            }
            // 1234 is the tag handed to Time in initClick. Any arg1 above zero is shown with an S
            // suffix, so 45 gives "45 S". Zero or less restores the label and re-enables the
            // button that initClick disabled.
            1234 -> {
                val time = msg.arg1
                if (time > 0) {
                    btSendYan.text = "$time S"
                } else {
                    btSendYan.text = "重新发送"
                    btSendYan.isClickable = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forget_layout)
        imageBack.setOnClickListener { finish() }
        tvTitle.text = "忘记密码"
        initClick()
    }

    private fun initClick() {
        btSendYan!!.setOnClickListener {
            val phone = etMobile!!.text.toString()
            if (phone != "") {
                // Disabling clicks before the countdown starts blocks a second send until the 1234
                // branch turns clicks back on.
                btSendYan!!.isClickable = false
                Time(60, 1234, handler).start()
                sendYan(phone)
            } else {
                showToastShort("请输入手机号码")
            }
        }
        btSure.setOnClickListener {
            val phone = etMobile.text.toString()
            val yan = etYanZhen.text.toString()
            val pwd = etPwd.text.toString()
            val againPwd = etPwdAgain.text.toString()
            // The checks run in this order and only the first failure is reported. The request is
            // built only when all four fields are filled and both passwords match.
            if (phone == "") {
                showToastShort("请输入手机号码")
            } else if (yan == "") {
                showToastShort("请输入短信验证码")
            } else if (pwd == "") {
                showToastShort("请输入密码")
            } else if (againPwd == "") {
                showToastShort("请再次输入密码")
            } else if (pwd != againPwd) {
                showToastShort("两次密码不一样")
            } else {
                val json = JSONObject()
                json.put("mobile", phone)
                json.put("password", pwd)
                // At this point againPwd always equals pwd, so the same value goes out under both
                // keys.
                json.put("t_password", againPwd)
                json.put("yzm", yan)
                HttpUtils.getInstance().postJson(Config.FORGET_PWD_URL, json.toString(), Config.FORGET_PWD_CODE, handler)
                // The dialog is dismissed in the FORGET_PWD_CODE branch of handler when the reply
                // arrives.
                showLoadDialog("找回中")
            }
        }
    }

    private fun sendYan(phone: String) {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("type", 2)
        HttpUtils.getInstance().postJson(Config.SEND_YAN_URL, json.toString(), Config.SEND_YAN_CODE, handler)
        showLoadDialog("正在发送")
    }
}
