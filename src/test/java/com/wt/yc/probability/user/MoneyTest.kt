/*
 * Tests of the referral money centre. centre logs in, records one paid referral and any unpaid
 * ones, then walks from the user tab through NewMyVipActivity to TuiGetMoneyActivity. It returns
 * once the 109.50 withdrawable amount has loaded. One test checks dividend records and the paged
 * client list on both tabs. The other goes through a withdrawal from card checks to the backend's
 * refusal and the reason shown in the record list.
 */
package com.wt.yc.probability.user

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.*
import com.wt.yc.probability.*
import com.wt.yc.probability.main.home
import com.wt.yc.probability.main.next
import com.wt.yc.probability.main.popup
import com.wt.yc.probability.user.activity.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    /** The money centre as the app reaches it: 我的 → my level → its withdrawal figures; one paid referral's dividend shown. */
    private fun centre(phone: String, referred: String, vararg unpaid: String): TuiGetMoneyActivity {
        val token = loggedIn(phone)
        referral(token, referred)
        // The third argument false records these referrals as unpaid, so they appear as clients
        // but add no dividend.
        unpaid.forEach { referral(token, it, false) }
        val main = home()
        userTab(main).findViewById<View>(R.id.tuiLinear).performClick()
        val my = next(main, NewMyVipActivity::class.java)
        my.findViewById<View>(R.id.tiXianLinear).performClick()
        // Reaching the centre and clicking userLinear3 happen inside slowBackend's block.
        val c = slowBackend { next(my, TuiGetMoneyActivity::class.java).also { click(it, R.id.userLinear3) } }
        // 109.50 is the one paid referral's dividend; once it shows, the centre's figures have
        // loaded.
        idleUntil { c.findViewById<TextView>(R.id.getTvMoney).text == "109.50" }
        return c
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * The Activity form searches the whole window, so the ids may sit anywhere in it.
     */
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)

    @Test
    fun centreShowsDividendRecordsAndClientsByTab() {
        // One paid and sixteen unpaid referrals give 17 clients, with phones 13300001100 to
        // 13300001115 for the unpaid ones.
        val c = centre("13300000011", "13300000012", *Array(16) { "133000011%02d".format(it) })
        assertEquals("可提现:109.50元 已提现:0.00元", text(c, R.id.tvTiNo) + " " + text(c, R.id.tvTiFinish))
        c.findViewById<View>(R.id.userLinear2).performClick()
        val fen = next(c, FenRecordActivity::class.java).findViewById<RecyclerView>(R.id.fenRecyclerView)
        idleUntil { fen.adapter!!.itemCount == 1 }
        assertEquals("109.50 普通VIP", text(row(fen, 0), R.id.tvMoney) + " " + text(row(fen, 0), R.id.tvStyle))
        c.findViewById<View>(R.id.userLinear1).performClick()
        val client = next(c, ClientActivity::class.java)
        val rv = client.findViewById<RecyclerView>(R.id.clientRecyclerView)
        // Scrolls to the last row and calls every registered scroll listener's onScrolled
        // directly, read through reflection from RecyclerView's private mScrollListeners, to set
        // off the list's load-more check.
        fun more() {
            rv.scrollToPosition(rv.adapter!!.itemCount - 1); row(rv, rv.adapter!!.itemCount - 1)
            @Suppress("UNCHECKED_CAST")
            (RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(rv) as List<RecyclerView.OnScrollListener>)
                .forEach { it.onScrolled(rv, 0, 1) }
        }
        // The first page holds 16 of the 17 clients; more() brings in the 17th.
        idleUntil { rv.adapter!!.itemCount == 16 }
        // The paid referral is listed first and marked 代理; unpaid ones show 非代理.
        assertEquals("13300000012 代理", text(row(rv, 0), R.id.tvClientPhone) + " " + text(row(rv, 0), R.id.tvClientDl))
        assertEquals("非代理", text(row(rv, 1), R.id.tvClientDl))
        more()
        idleUntil { rv.adapter!!.itemCount == 17 }
        // The second tab lists only the single 代理 client, and asking for more gives 无更多数据 with the
        // count unchanged.
        client.findViewById<TabLayout>(R.id.clientTabLayout).getTabAt(1)!!.select()
        idleUntil { rv.adapter!!.itemCount == 1 }
        more()
        idleUntil { lastToast() == "无更多数据" }
        assertEquals(1, rv.adapter!!.itemCount)
    }

    @Test
    fun withdrawToANewCardAndReadTheRefusal() {
        val c = centre("13300000021", "13300000022")
        c.findViewById<View>(R.id.userLinear3).performClick()
        // TiMoneyActivity is built from the intent the centre started, so it gets that intent's
        // extras.
        val ctl = Robolectric.buildActivity(TiMoneyActivity::class.java, shadowOf(c).nextStartedActivity).setup()
        val ti = ctl.get()
        val amount = ti.findViewById<EditText>(R.id.etTiMoney)
        idleUntil { text(ti, R.id.tvAddTi) == "请添加银行卡" }
        ti.findViewById<View>(R.id.buttonTi).performClick()
        assertEquals("请输入提现金额", lastToast())
        amount.setText("10")
        ti.findViewById<View>(R.id.buttonTi).performClick()
        assertEquals("请选择提现的银行卡", lastToast())

        ti.findViewById<View>(R.id.bankLinear).performClick()
        val add = next(ti, AddBankActivity::class.java)
        val fields = listOf(R.id.etBankName to "张三", R.id.etBankNumber to "6222021234567890", R.id.etBankNumberAgain to "6222021234567891")
        // Each press shows the toast for the first missing field, and that field is then filled;
        // the last pair (0 to "") fills nothing because the bank is chosen from a popup.
        for ((msg, f) in listOf("请输入持卡人姓名", "请输入卡号", "请确认您输入的卡号", "请选择银行").zip(fields + (0 to ""))) {
            add.findViewById<View>(R.id.buttonAddBank).performClick()
            assertEquals(msg, lastToast())
            // The confirmation number differs from the card number in its last digit, which leads
            // to the 银行卡号输入错误 check below.
            if (f.first != 0) add.findViewById<EditText>(f.first).setText(f.second)
        }
        add.findViewById<View>(R.id.chooseBankLinear).performClick()
        // The bank list is ready once its progress dialog has closed.
        idleUntil { add.customProgressDialog?.isShowing == false }
        row(popup().contentView.findViewById(R.id.chooseRecyclerView), 0).performClick()
        assertEquals("中国工商银行", text(add, R.id.tvBank))
        add.findViewById<View>(R.id.buttonAddBank).performClick()
        assertEquals("银行卡号输入错误", lastToast())
        add.findViewById<EditText>(R.id.etBankNumberAgain).setText("6222021234567890")
        add.findViewById<View>(R.id.buttonAddBank).performClick()
        idleUntil { add.isFinishing }

        // Pausing and resuming makes TiMoneyActivity reload its cards, so the new card becomes
        // selectable.
        ctl.pause().resume()
        idleUntil { text(ti, R.id.tvAddTi) == "请选择银行卡" }
        ti.findViewById<View>(R.id.bankLinear).performClick()
        row(popup().contentView.findViewById(R.id.bankRecyclerView), 0).performClick()
        // The card is shown as the bank name plus the number's last four digits.
        assertEquals("中国工商银行(7890)", text(ti, R.id.tvAddTi))
        // A lone "." counts as no amount.
        amount.setText(".")
        ti.findViewById<View>(R.id.buttonTi).performClick()
        assertEquals("请输入提现金额", lastToast())
        amount.setText("200")
        ti.findViewById<View>(R.id.buttonTi).performClick()
        // 200 is more than the 109.50 balance.
        assertEquals("余额不足", lastToast())
        ti.findViewById<View>(R.id.tiAllLinear).performClick()
        // tiAllLinear fills in the whole balance.
        assertEquals("109.50", amount.text.toString())
        ti.findViewById<View>(R.id.buttonTi).performClick()
        idleUntil { ti.isFinishing }
        assertEquals("提现成功,等待审核中!", lastToast())

        // The backend refuses the pending withdrawal with status 3 and this reason.
        Stand.backend.review("13300000021", 3, "户名与卡号不符")
        val card = api("/app/user/bankcard", JSONObject()).getJSONArray("data").getJSONObject(0).getString("id")
        // Eight more withdrawals of 1 are made through the API, giving nine records in all; the
        // same refusal call follows.
        repeat(8) { api("/app/user/tixian", JSONObject().put("cardid", card).put("money", "1")) }
        Stand.backend.review("13300000021", 3, "户名与卡号不符")
        ti.findViewById<View>(R.id.tvShare).performClick()
        val records = next(ti, TiRecordActivity::class.java)
        val rv = records.findViewById<RecyclerView>(R.id.recordRecyclerView)
        idleUntil { rv.adapter!!.itemCount == 9 }
        assertEquals("提现失败", text(row(rv, 0), R.id.tvTiState))
        // The row's search button opens a dialog holding the refusal reason.
        row(rv, 0).findViewById<View>(R.id.tvSearch).performClick()
        assertEquals("户名与卡号不符", shadowOf(getLatestAlertDialog()).message)
        // scrolled in a short window, the failed first row's holder comes back for rows in progress
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(200, EXACTLY)); rv.layout(0, 0, 1080, 200)
        // Scrolls 60 times by 10 px through a 200 px viewport and collects the state text of every
        // visible row whose search button is visible, so a recycled holder that keeps the button
        // would show up here.
        val withSearch = (1..60).flatMap { rv.scrollBy(0, 10); (0 until rv.childCount).map { rv.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.tvSearch).visibility == View.VISIBLE }.map { text(it, R.id.tvTiState) } }
        assertEquals(setOf("提现失败"), withSearch.toSet())
    }
}
