/*
 * Shows the user's agent membership tier and lets them pay to upgrade it. Each time the screen
 * resumes, it posts the uid to fetch the tier price list. The reply arrives in handler under
 * GET_VIP_CODE, and showVip stores the first entry in upVip and writes the price and rebate texts.
 * Tapping the upgrade button posts an order built from a timestamp and upVip's id. A 200 reply
 * under BUY_CODE then starts a WeChat payment with that same order number and amount, and a
 * success callback closes the screen.
 */
package com.wt.yc.probability.user.activity

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.info.Vip
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop2
import com.wt.yc.probability.wxapi.WXPayEntryActivity
import com.wt.yc.probability.wxutil.WXPay
import com.xin.lv.yang.utils.utils.HttpUtils

import java.util.ArrayList

import org.json.JSONObject

class UpgradeVipActivity : ProActivity() {

    /**
     * Tier offered for upgrade, taken from the first entry of the fetched list; buy does nothing
     * while it is still null, so the BUY_CODE branch can rely on it being set.
     */
    var upVip:Vip? = null
    var weiPay:WXPay ? = null
    /**
     * Written by buy and read by weiChatPay, so the payment carries the same order number the
     * server was sent.
     */
    var orderNum = ""
    /**
     * Both branches close the loading dialog opened by the matching request; the cast assumes
     * every message carries a String body.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when(msg.what){
            Config.BUY_CODE ->{
                removeLoadDialog()
                val jObj = JSONObject(result)
                val code = jObj.optInt("code")
                if(code ==200){
                    showToastShort("生成订单成功，正在支付!")
                  weiChatPay(upVip!!)
                }else{
                    val optString = jObj.optString("msg")
                    showToastShort(optString)
                }
            }
            Config.GET_VIP_CODE ->{
                removeLoadDialog()
                val jObj = JSONObject(result)
                val code = jObj.optInt("code")
                // Any other code only closes the dialog, leaving the previous price and texts on
                // screen.
                if(code == 200){
                    val data = jObj.optJSONObject("data")
                    // The list comes back as a JSON string nested under data.data, so it is parsed
                    // a second time with Gson; the TypeToken keeps the Vip element type through
                    // erasure.
                    val arrayStr = data.optString("data")

                    val typeToken = object : TypeToken<ArrayList<Vip>>() {}.type
                    val vips = gson!!.fromJson<ArrayList<Vip>>(arrayStr,typeToken)
                    showVip(vips)
                }
            }
        }

    }

    private fun showVip(vips: ArrayList<Vip>) {
        // An empty list leaves upVip unchanged, so the button keeps whatever price it showed
        // before.
        if(vips.size !=0){
            upVip = vips.get(0)
            val button = findViewById<Button>(R.id.btGoVip)
            button.text = ("去升级￥ "+ upVip!!.money + "元")
        }

        // Entries 3 to 6 hold the rebate amounts; a shorter list leaves the text as it was.
        if (vips.size < 7) return
        val str ="        VIP:推广一个VIP返"+ stringToInt(vips[3].money!!)+ "元，" +
                "推广一个高级VIP返" + stringToInt(vips[4].money!!)+"元\n" +
                "高级VIP:推广一个VIP返"+ stringToInt(vips[5].money!!) +"元，" +
                "推广一个高级VIP返"+ stringToInt(vips[6].money!!)+"元"
        val tvVipTi = findViewById<TextView>(R.id.tvVipTi)
        tvVipTi.text = (str)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upgrade_vip_layout)
       weiPay = WXPay(this)
        // "1" shows the upgrade button; "2" hides it because there is no higher tier; any other
        // value, including a missing extra, shows the button with an empty status line.
        val vip = intent.getStringExtra("vip")

        var user = ""
        when(vip){
            "1" ->{
                val ivVip = findViewById<ImageView>(R.id.imageViewVip)
                ivVip.setImageResource(R.drawable.vip)
                val btGoVip = findViewById<Button>(R.id.btGoVip)
                btGoVip.visibility = View.VISIBLE
                user ="您当前是VIP，可升级为高级VIP"
            }
            "2" ->{
                val ivVip = findViewById<ImageView>(R.id.imageViewVip)
                ivVip.setImageResource(R.drawable.vip_hight)

                val btGoVip = findViewById<Button>(R.id.btGoVip)
                btGoVip.visibility = View.GONE
                user ="您当前是高级VIP"
            }
            else ->{
                val ivVip = findViewById<ImageView>(R.id.imageViewVip)
                ivVip.setImageResource(R.drawable.vip)
                val btGoVip = findViewById<Button>(R.id.btGoVip)
                btGoVip.visibility = View.VISIBLE
                user = ""
            }
        }
        val tvUser = findViewById<TextView>(R.id.tvUserVip)
        tvUser.text = user
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "代理升级"
        val tvShare = findViewById<TextView>(R.id.tvShare)
        tvShare.text ="分享"
        initClick()

    }

    /**
     * Fetching here rather than in onCreate reloads prices whenever the screen returns to the
     * front, for example after the payment app closes.
     */
    override fun onResume() {
        super.onResume()
        getVip()
    }

    private fun getVip() {
        val obj = JSONObject()
        obj.put("uid",Share.getUid(this))
        // The reply is routed back through handler with GET_VIP_CODE, where the dialog shown next
        // is removed.
        HttpUtils.getInstance().postJson(Config.GET_VIP_MONEY_URL,obj.toString(),Config.GET_VIP_CODE,handler)
        showLoadDialog()
    }

    private fun initClick() {

        val ivBack = findViewById<ImageView>(R.id.imageBack)
        ivBack.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        val tvShare = findViewById<TextView>(R.id.tvShare)
        tvShare.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showShare()
            }
        })

        val btGoVip = findViewById<Button>(R.id.btGoVip)
        btGoVip.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                buy()
            }
        })

    }



    private fun buy() {
        if (upVip == null) return
        // For example, a timeStamp of 1500 and a tier id of 2 give the order number "1500-2".
        orderNum = "${weiPay!!.timeStamp}-${upVip!!.id}"
        val obj = JSONObject()
        obj.put("uid", Share.getUid(this))
        obj.put("type", upVip!!.id)
        obj.put("orderno", orderNum)
        // The reply comes back as BUY_CODE; on code 200 the handler moves on to weiChatPay.
        HttpUtils.getInstance().postJson(Config.BUY_VIP_URL,obj.toString(),Config.BUY_CODE,handler)
        showLoadDialog("升级中")
    }


    private fun weiChatPay(vipInfo: Vip) {
       // The price string is parsed here, so a value that is not a number throws
       // NumberFormatException.
       val money = vipInfo.money!!.toFloat()
        weiPay!!.tiOrder(money, orderNum,"购买VIP")
        // Only code 0 is handled; any other code leaves the screen open with no message.
        WXPayEntryActivity.setBack(object: WXPayEntryActivity.OnPayBack{
            override fun onPayBack(code: Int) {
                if(code ==0){
                    log("回调到此信息-------")
                    showToastShort("支付成功")
                    finish()
                }
            }

        })

    }


    private fun showShare(){
        val pop = SharePop2(this)
        // Dims the window while the popup is open; each callback below restores full alpha before
        // dismissing it.
        setAlpha(0.6f)
        pop.show(object:PopCallBackListener{
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.title ="分享"
                shareContent.content = resources.getString(R.string.app_name)
                shareContent.url = Share.getShareUrl(this@UpgradeVipActivity)
                shareContent.type =1
                Share.share(this@UpgradeVipActivity,shareContent,1)
                setAlpha(1f)
                pop.dismiss()
            }

            // Same content as onShareWeChat; only the last argument passed to Share.share differs.
            override fun onShareFriend() {
                val shareContent = ShareContent()
                shareContent.title ="分享"
                shareContent.content = resources.getString(R.string.app_name)
                shareContent.url = Share.getShareUrl(this@UpgradeVipActivity)
                shareContent.type =1
                Share.share(this@UpgradeVipActivity,shareContent,2)
                setAlpha(1f)
                pop.dismiss()
            }

            override fun onSaveOrCancel() {
                setAlpha(1f)
                pop.dismiss()
            }

        })

    }
}
