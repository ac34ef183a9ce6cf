package com.wt.yc.probability.user

import android.Manifest.permission.CALL_PHONE
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import com.tencent.mm.opensdk.modelpay.PayResp
import com.wt.yc.probability.*
import com.wt.yc.probability.main.home
import com.wt.yc.probability.main.next
import com.wt.yc.probability.main.popup
import com.wt.yc.probability.user.activity.*
import com.wt.yc.probability.wxapi.WXPayEntryActivity
import com.xin.lv.yang.utils.utils.ImageCode
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

/** phone, registered with the invitation id of token's user; its order for card 1 paid at the backend when paid. */
fun referral(token: String, phone: String, paid: Boolean = true) {
    val idno = user(token).getString("idno")
    Stand.post("/app/public/yzm", JSONObject().put("phone", phone).put("type", 1).toString())
    Stand.post("/app/public/reg", JSONObject().put("username", phone).put("password", "pw").put("idno", idno).put("yzm", Stand.backend.lastCode(phone)).toString())
    if (!paid) return
    val t = loginReply(phone).getString("token")
    Stand.backend.markPaid(Stand.post("/app/upgrade/buy_order", JSONObject().put("token", t).put("cid", "1").put("type", 1).toString()).getJSONObject("data").getString("orderno"))
}

/** The 我的 tab of the main screen, once its profile has come from the backend. */
fun userTab(main: MainActivity): View =
    tab<UserFragment>(main, R.id.menu3).also { v -> idleUntil { v.findViewById<TextView>(R.id.tvAccount).text.isNotEmpty() } }

/** The buy screen as UserFragment opens it (its rule tapped before its cards arrive), its cards loaded. */
fun buyScreen(): NewBuyVipActivity {
    val main = home()
    userTab(main).findViewById<View>(R.id.getVipLinear).performClick()
    val buy = slowBackend { next(main, NewBuyVipActivity::class.java).also { click(it, R.id.tvRule) } }
    idleUntil { buy.findViewById<RecyclerView>(R.id.moreHuiRecyclerView).adapter!!.itemCount == 2 }
    return buy
}

/** Taps card i and pays with the checkbox box (none when 0); returns the order then made. */
fun payCard(buy: NewBuyVipActivity, i: Int, box: Int): String? {
    val before = Stand.backend.lastOrder()
    row(buy.findViewById(R.id.moreHuiRecyclerView), i).performClick()
    val pop = popup().contentView
    if (box != 0) pop.findViewById<CheckBox>(box).isChecked = true
    pop.findViewById<Button>(R.id.buttonPay).performClick()
    if (box != 0) idleUntil { Stand.backend.lastOrder() != before && !buy.customProgressDialog.isShowing }
    return Stand.backend.lastOrder()
}

/** WeChat's answer to a payment left unpaid (user cancelled). */
fun weChatUnpaid() = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = -2 })

@RunWith(RobolectricTestRunner::class)
class VipTest {
    @Test
    fun buyVipByAlipayAnswersUnpaid() {
        val token = loggedIn("13300000001")
        val buy = buyScreen()
        payCard(buy, 0, 0)
        assertEquals("请选择支付方式", lastToast())
        row(buy.findViewById(R.id.moreHuiRecyclerView), 1).performClick()
        assertEquals("998", popup().contentView.findViewById<TextView>(R.id.tvPopMoney).text)
        val order = payCard(buy, 0, R.id.alipayCheckBox)
        idleUntil { lastToast() == "用户取消" }
        val reply = Stand.post("/app/upgrade/weixcallback", JSONObject().put("token", token).put("orderno", order).toString())
        assertEquals("订单未支付", reply.getString("msg"))
    }

    @Test
    fun buyVipByWeChatAnswersUnpaidAndRedeemCodeIsRefused() {
        loggedIn("13300000002")
        val buy = buyScreen()
        payCard(buy, 1, R.id.weiChatPayCheckBox)
        weChatUnpaid()
        assertFalse(buy.isFinishing)
        buy.findViewById<View>(R.id.tvUserDui).performClick()
        val change = next(buy, ChangeVipActivity::class.java)
        change.findViewById<Button>(R.id.buttonChange).performClick()
        assertEquals("请输入兑换码", lastToast())
        change.findViewById<EditText>(R.id.textViewDuiNum).setText("VIP2024")
        change.findViewById<Button>(R.id.buttonChange).performClick()
        idleUntil { getLatestAlertDialog()?.isShowing == true }
        val d = getLatestAlertDialog()
        assertEquals("兑换失败", d.findViewById<TextView>(R.id.tvChangeType).text)
        assertEquals("兑换码无效", d.findViewById<TextView>(R.id.tvChangeTi).text)
        d.findViewById<View>(R.id.tvSure).performClick()
        assertFalse(d.isShowing || change.isFinishing)
    }

    @Test
    fun myLevelEarningsAndPromotionsWithCalls() {
        val token = loggedIn("13300000003")
        referral(token, "13300000004")
        val buy = buyScreen()
        Stand.backend.markPaid(payCard(buy, 1, R.id.alipayCheckBox)!!)
        buy.findViewById<View>(R.id.relativeLayout).performClick()
        val my = next(buy, NewMyVipActivity::class.java)
        val profits = my.findViewById<RecyclerView>(R.id.getRecyclerView)
        idleUntil { profits.adapter!!.itemCount == 1 && my.findViewById<TextView>(R.id.tvEndTime).text == "终身会员" }
        assertEquals("当前等级: VIP会员", my.findViewById<TextView>(R.id.tvFirstText).text)
        assertEquals("2", my.findViewById<TextView>(R.id.tvTwoNameNumber).text)
        assertEquals("13300000004 109.50", row(profits, 0).let {
            "${it.findViewById<TextView>(R.id.tvGetName).text} ${it.findViewById<TextView>(R.id.tvGetMoney).text}" })
        my.findViewById<View>(R.id.moreTuiGuang).performClick()
        val tui = next(my, TuiGuangActivity::class.java)
        val list = tui.findViewById<RecyclerView>(R.id.myLianRecyclerView)
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals("1", tui.findViewById<TextView>(R.id.tvFs).text)
        row(list, 0).findViewById<View>(R.id.textViewPhone).performClick()
        assertEquals(1234, shadowOf(tui).lastRequestedPermission.requestCode)
        tui.onRequestPermissionsResult(1234, arrayOf(CALL_PHONE), intArrayOf(PERMISSION_DENIED))
        assertEquals("请开启拨打电话权限", lastToast())
        shadowOf(getApplication()).grantPermissions(CALL_PHONE)
        row(list, 0).findViewById<View>(R.id.textViewPhone).performClick()
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        val call = shadowOf(tui).nextStartedActivity
        assertEquals(Intent.ACTION_CALL + " tel:13300000004", "${call.action} ${call.data}")
    }

    @Test
    fun expiredLoginBuysAndUpgradesUnpaid() {
        val phone = Stand.account("13300000005", "pw")
        Stand.backend.expire(phone)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun buyFromLogin(): BuyActivity {
            login.findViewById<EditText>(R.id.etAccount).setText(phone)
            login.findViewById<EditText>(R.id.etPwd).setText("pw")
            login.findViewById<EditText>(R.id.etYan).setText(ImageCode.getInstance().code.toLowerCase())
            login.findViewById<Button>(R.id.btLogin).performClick()
            idleUntil { getLatestAlertDialog()?.isShowing == true }
            getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idleUntil { true }
            return slowBackend { next(login, BuyActivity::class.java).also { click(it, R.id.btVip); click(it, R.id.btHightVip) } }
        }
        val buy = buyFromLogin()
        val vip = buy.findViewById<Button>(R.id.btVip)
        idleUntil { vip.text == "VIP ￥ 365" }
        val before = Stand.backend.lastOrder()
        vip.performClick()
        idleUntil { Stand.backend.lastOrder() != before }
        idleUntil { weChatUnpaid(); !buy.customProgressDialog.isShowing }
        assertFalse(buy.isFinishing)
        vip.performClick(); vip.performClick() // a double tap sends one order number twice
        idleUntil { lastToast() == "订单号已存在" }
        assertFalse(buy.customProgressDialog.isShowing)
        Stand.backend.markPaid(Stand.backend.lastOrder()!!)
        Stand.backend.expire(phone)
        val again = buyFromLogin()
        idleUntil { again.findViewById<Button>(R.id.btVip).text == "VIP ￥ 365" }
        again.findViewById<Button>(R.id.btVip).performClick()
        val up = slowBackend { next(again, UpgradeVipActivity::class.java).also { click(it, R.id.btGoVip) } }
        assertEquals("您当前是VIP，可升级为高级VIP", up.findViewById<TextView>(R.id.tvUserVip).text)
        val go = up.findViewById<Button>(R.id.btGoVip)
        idleUntil { go.text == "去升级￥ 600元" }
        go.performClick()
        idleUntil { lastToast() == "生成订单成功，正在支付!" }
        weChatUnpaid()
        assertFalse(up.isFinishing)
    }
}
