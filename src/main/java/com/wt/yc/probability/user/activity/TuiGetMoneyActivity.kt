/*
 * Shows the user's money figures and fetches them again each time the screen resumes, by posting
 * uid and token to the user-info endpoint. The reply reaches handler under Config.GET_USER_INFO;
 * on code 200 its data is parsed into UserInfo and passed to showUserInfo. showUserInfo keeps the
 * object in userInfo and writes three amounts into text views, reading null, empty or "null"
 * strings as 0. The click listeners set in onCreate open other screens. The withdrawal entry reads
 * the stored balance, so it does nothing until a first load has succeeded.
 */
package com.wt.yc.probability.user.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.UserInfo
import com.xin.lv.yang.utils.utils.HttpUtils
import org.json.JSONObject

class TuiGetMoneyActivity : ProActivity() {

    var userInfo: UserInfo? = null

    /**
     * Only the user-info reply is handled. A non-200 code leaves the views and userInfo as they
     * were.
     */
    override fun handler(msg: Message) {
        val res = msg.obj as String
        when (msg.what) {
            Config.GET_USER_INFO -> {
                val json = JSONObject(res)
                val code = json.optInt("code")
                if (code == 200) {
                    val data = json.optString("data")
                    showUserInfo(gson!!.fromJson(data, UserInfo::class.java))
                }
            }
        }
    }

    private fun showUserInfo(user: UserInfo?) {
        userInfo = user
        // The balance is read here but parsed only after the dividend amount has been shown.
        var balance = user!!.balance

        var fenhong = user.fenhong

        var ffenhong = 0f
        var fbalance = 0f

        // A string such as "12.5" becomes 12.5f. A null, empty or "null" value keeps the 0f
        // default.
        if (fenhong != null) {
            if (fenhong != "" && fenhong != "null") {
                ffenhong = fenhong.toFloat()
            }
        }

        findViewById<TextView>(R.id.getTvMoney).text = floatToString(ffenhong)

        // Balance follows the same rule: a missing value, an empty string or "null" means 0.
        if (balance != null && balance != "" && balance != "null") {
            fbalance = balance.toFloat()
        }

        // Withdrawn total, parsed with the same null, empty and "null" rule before both labels are
        // set.
        var tixian = user.tixian
        var float_tixian = 0f
        if (tixian != null) {
            if (tixian != "" && tixian != "null") {
                float_tixian = tixian.toFloat()
            }
        }

        findViewById<TextView>(R.id.tvTiNo).text = "可提现:" + floatToString(fbalance) + "元"
        findViewById<TextView>(R.id.tvTiFinish).text = "已提现:" + floatToString(float_tixian) + "元"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.tui_get_layout)
        initClick()
    }

    /**
     * Fetching in onResume rather than onCreate refreshes the amounts every time the user returns
     * from a screen this one opened.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    private fun getUserInfo() {
        val json = JSONObject()
        json.put("uid", Share.getUid(this))
        json.put("token", Share.getToken(this))
        // Passing handler with Config.GET_USER_INFO routes the reply into the matching branch of
        // handler.
        HttpUtils.getInstance()
            .postJson(Config.GET_USER_INFO_URL, json.toString(), Config.GET_USER_INFO, handler)
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.userBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.userLinear1).setOnClickListener {
            var intent = Intent(this, ClientActivity::class.java)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.userLinear2).setOnClickListener {
            var intent = Intent(this, FenRecordActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.userLinear3).setOnClickListener {
            // Taps before the first successful load are ignored, because userInfo is still null.
            if (userInfo == null) return@setOnClickListener
            var intent = Intent(this, TiMoneyActivity::class.java)
            // The raw balance string is forwarded, with "0" only when it is null. An empty or
            // "null" string is passed as it is.
            intent.putExtra("money", userInfo!!.balance ?: "0")
            startActivity(intent)
        }
    }
}
