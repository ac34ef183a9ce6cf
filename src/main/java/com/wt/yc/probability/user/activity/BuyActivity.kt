/*
 * Loads the user's VIP prices and a promo video from the server, shows them on two purchase
 * buttons, and starts an in-app payment when a non-member taps a button. onCreate calls getVip,
 * whose reply reaches handler as GET_VIP_CODE; that reply fills url and vip, starts the inline
 * player through initVideoPlay and sets the prices through showVip. A buy tap calls setOrder and
 * then buy, whose reply comes back as BUY_CODE; a 200 there leads to weiChatPay, which asks WXPay
 * for an order and registers the callback that finishes the flow. chooseVip, orderNum and buyCode
 * are set at tap time and read later by handler and the payment callback, so the tap must always
 * come before those replies.
 */
package com.wt.yc.probability.user.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.App
import com.wt.yc.probability.MainActivity
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.OnShareCallBackListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.info.Vip
import com.wt.yc.probability.main.activity.PlayVideoViewActivity
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop2
import com.wt.yc.probability.wxapi.WXEntryActivity
import com.wt.yc.probability.wxapi.WXPayEntryActivity
import com.wt.yc.probability.wxutil.WXPay
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * ProActivity supplies the shared handler that HttpUtils posts replies to, plus the dialog, toast,
 * log and network helpers used here.
 */
class BuyActivity : ProActivity() {
    /**
     * Full video address, Config.IP plus the server path; it stays empty until the VIP reply
     * arrives, and the payment-failure path reloads the thumbnail only when it is non-empty.
     */
    var url = ""
    /**
     * Membership level from the server: 0 lets both buttons purchase, 1 marks the VIP button
     * finished, 2 marks both.
     */
    var vip = 0
    /**
     * Resume position in milliseconds, used by seekTo when the play overlay is tapped.
     */
    var playIndex = 0
    /**
     * Set in setOrder before the order request, and read by handler once the server accepts the
     * order.
     */
    var chooseVip: Vip? = null
    var buyVip1: Vip? = null
    var buyVip2: Vip? = null
    var weiPay: WXPay? = null
    var firstFrameTask: FirstFrameTask? = null
    /**
     * Timestamp digits followed by the Vip id, e.g. timestamp 12345 and id "3" give "123453".
     */
    var orderNum = ""
    /**
     * Read from the launching intent with default 2; 1 sends the user to MainActivity after
     * payment, any other value to UpgradeVipActivity.
     */
    var joupCode = 2
    /**
     * Set by the button tap just before setOrder; after payment it picks which button to re-enable
     * and is passed on as the "vip" extra.
     */
    var buyCode = 1//1代表buyvip  2代表 buyhigvip
    /**
     * 处理消息
     */
    override fun handler(msg: Message) {
        // Both request codes deliver the response body as JSON text in msg.obj.
        val result = msg.obj as String
        when (msg.what) {
            Config.BUY_CODE -> {
                val objectResult = JSONObject(result)
                // A 200 only means the server recorded the order; payment then starts for the Vip
                // that setOrder stored.
                if (objectResult.optInt("code")== 200) {
                    weiChatPay(chooseVip!!)
                } else {
                    val msgResult = objectResult.optString("msg")
                    // On rejection both buttons become clickable again, whichever one was tapped.
                    removeLoadDialog()
                    showToastShort(msgResult)
                    var upData = findViewById<View>(R.id.btVip) as Button
                    upData.isClickable = true
                    upData = findViewById<View>(R.id.btHightVip) as Button
                    upData.isClickable = true
                }
            }
            Config.GET_VIP_CODE -> {
                removeLoadDialog()
                val objectResult = JSONObject(result)
                if (objectResult.optInt("code")== 200) {
                    val data = objectResult.optJSONObject("data")
                    // The server returns a relative path, so Config.IP is prepended.
                    url = Config.IP + data.optString("video")
                    vip = data.optInt("vip")
                    initVideoPlay()
                    val temp = data.optString("data")
                    // The nested "data" field is a JSON array string; the TypeToken keeps the Vip
                    // element type through Gson's generic erasure.
                    val vipList = gson!!.fromJson<ArrayList<Vip>>(temp, object : TypeToken<ArrayList<Vip>>() {}.type)
                    showVip(vipList)
                }
            }
        }
    }

    /**
     * 通过接口显示价格
     *
     * @param vipList
     */
    private fun showVip(vipList: ArrayList<Vip>) {
        // Indices up to 6 are read below, so a list with fewer than 7 entries leaves the buttons
        // with their layout text and background.
        if (vipList.size < 7) return
        // Entry 2 prices the VIP button and entry 1 the higher-level button.
        buyVip1 = vipList[2]
        buyVip2 = vipList[1]
        var buyButton = findViewById<View>(R.id.btVip) as Button
        buyButton.text = "VIP ￥ " + buyVip1!!.money
        buyButton = findViewById<Button>(R.id.btHightVip)
        buyButton.text = "高级VIP ￥" + buyVip2!!.money
        // Levels other than 1 and 2 leave the default button styling.
        when (vip) {
            1 -> findViewById<Button>(R.id.btVip).setBackgroundResource(R.drawable.bt_buy_finish)
            2 -> {
                findViewById<Button>(R.id.btVip).setBackgroundResource(R.drawable.bt_buy_finish)
                findViewById<Button>(R.id.btHightVip).setBackgroundResource(R.drawable.bt_buy_finish)
                findViewById<Button>(R.id.btHightVip).setTextColor(getResources().getColor(R.color.bg))
                findViewById<Button>(R.id.btVip).setTextColor(getResources().getColor(R.color.bg))
            }
        }
        // Entries 3 and 4 give the rebate amounts for a VIP promoter, entries 5 and 6 those for a
        // higher-level promoter, each passed through stringToInt.
        val s: String = "        VIP:推广一个VIP返" + stringToInt(vipList[3].money!!) + "元，推广一个高级VIP返" + stringToInt(vipList[4].money!!) + "元\n" +
                "高级VIP:推广一个VIP返" + stringToInt(vipList[5].money!!) + "元，推广一个高级VIP返" + stringToInt(vipList[6].money!!) + "元"
        val jiSao: TextView = findViewById<View>(R.id.tvVipJiSao) as TextView
        jiSao.text = s
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.buy_layout)
        val share: TextView = findViewById<View>(R.id.tvShare) as TextView
        share.text = "分享"
        val buy: TextView = findViewById<View>(R.id.tvTitle) as TextView
        buy.text = "购买指引"
        log("获取到的用户id----------------" + Share.getUid(this))
        joupCode = intent.getIntExtra("joupCode", 2)
        // Listeners are attached before prices arrive; a buy tap before then reaches setOrder with
        // null and does nothing.
        initClick()
        weiPay = WXPay(this)
        // Without a network only a toast is shown and no price or video is loaded.
        if (checkNet()) getVip() else showToastShort("网络不可用")
    }

    /**
     * 获取最新价格
     */
    private fun getVip() {
        val map = JSONObject()
        map.put("uid", Share.getUid(this))
        HttpUtils.getInstance()
                .postJson(Config.GET_VIP_MONEY_URL, map.toString(),
                        Config.GET_VIP_CODE, handler)
        // The dialog is removed in the GET_VIP_CODE branch whatever code the server returns.
        showLoadDialog()
    }

    private fun initVideoPlay() {
        getFirstPic()
        // The inline VideoView plays through App's proxy URL, while the thumbnail and the
        // full-screen player get the raw url.
        var proxyUrl = App.getProxy(this).getProxyUrl(url)
        findViewById<VideoView>(R.id.videoView).setVideoPath(proxyUrl)
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer?) {
                // On completion only the play overlay comes back; playIndex is not reset, so the
                // next play seeks to the last saved position.
                findViewById<ImageView>(R.id.imagePlay)!!.visibility = View.VISIBLE
            }

        })
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer?) {
            }
        })
        // A tap pauses the inline video, saves its position and opens the full-screen player from
        // that point with request code 1234.
        findViewById<VideoView>(R.id.videoView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<VideoView>(R.id.videoView).pause()
                var image=findViewById<ImageView>(R.id.imagePlay)
                image.setVisibility(View.VISIBLE)
                playIndex = findViewById<VideoView>(com.wt.yc.probability.R.id.videoView).currentPosition
                var intent = Intent(this@BuyActivity, PlayVideoViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("indexTime", playIndex)
                startActivityForResult(intent, 1234)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The full-screen player's "time" extra (0 if absent) becomes the resume point for the
        // next overlay tap.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            playIndex = data!!.getIntExtra("time", 0)
        }
    }

    private fun getFirstPic() {
        firstFrameTask = FirstFrameTask()
        // Frame 0 of the video is loaded into the background image; the drawable callback hides
        // that image if playback has already started and shows it otherwise.
        ImageUtil.getInstance().loadVideoScreenshot(this, url, findViewById<View>(R.id.imageViewBg) as ImageView, 0, object : ImageUtil.OnGetBitmap {
            override fun getBitmap(bitmap: Bitmap?) {}
            override fun getDrawable(d: Drawable?) {
                if (findViewById<VideoView>(R.id.videoView).isPlaying) findViewById<ImageView>(R.id.imageViewBg)!!
                        .visibility = View.GONE else findViewById<ImageView>(R.id.imageViewBg)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageViewBg).setImageDrawable(d)
            }
        })
    }

    /**
     * 初始化监听
     */
    private fun initClick() {
        findViewById<ImageView>(R.id.imageBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Playback is stopped before finishing so the player is released.
                findViewById<VideoView>(R.id.videoView).stopPlayback()
                finish()
            }
        })
        findViewById<TextView>(R.id.tvShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showShare()
            }
        })
        findViewById<ImageView>(R.id.imagePlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<ImageView>(R.id.imagePlay).visibility = View.GONE
                findViewById<ImageView>(R.id.imageViewBg).visibility = View.GONE
                // The frame is shown and the video seeks to playIndex before start, so playback
                // resumes where it was last paused or returned.
                findViewById<FrameLayout>(R.id.videoFrameLayout).visibility = View.VISIBLE

                findViewById<VideoView>(R.id.videoView).seekTo(playIndex)
                findViewById<VideoView>(R.id.videoView).start()
            }
        })
        findViewById<Button>(R.id.btVip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only non-members purchase here; members are sent to UpgradeVipActivity with
                // their level as a string.
                when (vip) {
                    0 -> {
                        buyCode = 1
                        setOrder(buyVip1)
                    }
                    else -> {
                        var intent = Intent(this@BuyActivity, UpgradeVipActivity::class.java)
                        intent.putExtra("vip", vip.toString())
                        startActivity(intent)
                    }
                }

            }
        })
        findViewById<Button>(R.id.btHightVip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (vip) {
                    0 -> {
                        buyCode = 2
                        setOrder(buyVip2)
                    }
                    else -> {
                        var intent = Intent(this@BuyActivity, UpgradeVipActivity::class.java)
                        intent.putExtra("vip", vip.toString())
                        startActivity(intent)
                    }
                }
            }
        })
    }

    /**
     * 生成订单号
     */
    private fun setOrder(vipInfo: Vip?) {
        // Null when prices never loaded or the list was shorter than 7.
        if (vipInfo == null) return
        chooseVip = vipInfo
        orderNum = weiPay!!.timeStamp.toString() + vipInfo!!.id
        if (firstFrameTask != null) {
            // A thumbnail task still running is cancelled before the order request goes out.
            if (firstFrameTask!!.status != AsyncTask.Status.FINISHED) firstFrameTask!!.cancel(true)
        }
        // The Vip id is sent as the order "type".
        buy(vipInfo.id!!, orderNum)
    }

    /**
     * 调用微信支付
     */
    private fun weiChatPay(vipInfo: Vip) {
        // The money string is parsed as Float, so non-numeric money throws NumberFormatException
        // here.
        weiPay!!.tiOrder(java.lang.Float.parseFloat(vipInfo.money!!), orderNum, "购买VIP")
        // The callback is registered statically right after tiOrder; code 0 counts as success and
        // any other value as failure.
        WXPayEntryActivity.setBack(object : WXPayEntryActivity.OnPayBack {
            override fun onPayBack(code: Int) {
                removeLoadDialog()
                log("回调到此信息--code-----$code")
                if (code == 0) {
                    // The purchase flag is saved before navigating away and finishing.
                    Share.saveIsBuy(this@BuyActivity, true)
                    showToastShort("支付成功")
                    if (joupCode == 1) {
                        val intent = Intent(this@BuyActivity, MainActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@BuyActivity, UpgradeVipActivity::class.java)
                        intent.putExtra("vip", buyCode.toString())
                        startActivity(intent)
                    }
                    finish()
                } else {
                    // On failure the thumbnail is reloaded when url is known, and only the button
                    // matching buyCode is re-enabled.
                    if (url != "") getFirstPic()
                    when (buyCode) {
                        1 -> {
                            val buy = findViewById<View>(R.id.btVip) as Button
                            buy.isClickable = true
                        }
                        2 -> {
                            val buy = findViewById<View>(R.id.btHightVip) as Button
                            buy.isClickable = true
                        }
                    }
                }
            }
        })
    }

    /**
     * 购买vip
     *
     * @param type
     * @param out_trade_no
     */
    private fun buy(type: String, out_trade_no: String) {
        // Request body: user id, the Vip id as type and the generated order number.
        val map = JSONObject()
        map.put("uid", Share.getUid(this))
        map.put("type", type)
        map.put("orderno", out_trade_no)
        HttpUtils.getInstance()
                .postJson(Config.BUY_VIP_URL, map.toString(), Config.BUY_CODE,
                        handler)
        // This dialog stays up until the rejection branch of handler or the payment callback
        // removes it.
        showLoadDialog("购买中")
    }

    private fun showShare() {
        val shareUrl:String = Share.getShareUrl(this)
        val pop = SharePop2(this)
        // The window is dimmed while the popup shows; onSaveOrCancel sets it back to 1.0.
        setAlpha(0.6f)
        pop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val content = ShareContent()
                content.type = 1
                content.title = "分享"
                content.content = resources.getString(R.string.app_name)
                content.url = shareUrl
                // The final argument, 1 here and 2 in onShareFriend, selects the share target in
                // Share.share.
                Share.share(this@BuyActivity, content, 1)
                pop.dismiss()
            }

            override fun onShareFriend() {
                val content = ShareContent()
                content.type = 1
                content.content = resources.getString(R.string.app_name)
                content.title = "分享"
                content.url = shareUrl
                Share.share(this@BuyActivity, content, 2)
                pop.dismiss()
            }

            override fun onSaveOrCancel() {
                setAlpha(1.0f)
                pop.dismiss()
            }
        })
        // An empty listener replaces any share callback registered earlier, so share results are
        // ignored on this screen.
        WXEntryActivity.setOnShareCallBack(object : OnShareCallBackListener {
            override fun onShare(code: Int) {}
        })
    }

    companion object {
        /**
         * Reads a frame from url[0] in the background with an empty header map, releases the
         * retriever, and on the main thread passes the bitmap to onGetBitmap if one is set; a null
         * frame throws at result!!.
         */
        class FirstFrameTask : AsyncTask<String, Int, Bitmap>() {
            var onGetBitmap: OnGetBitMapListener? = null
            override fun doInBackground(vararg url: String): Bitmap {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(url[0], HashMap())
                val bitmap = retriever.frameAtTime
                retriever.release()
                return bitmap
            }

            override fun onPostExecute(result: Bitmap?) {
                super.onPostExecute(result)
                if (onGetBitmap != null) {
                    onGetBitmap!!.getBitmap(result!!)
                }
            }

        }
    }

    /**
     * Callback type used by FirstFrameTask to deliver the decoded frame.
     */
    interface OnGetBitMapListener {
        fun getBitmap(bitMap: Bitmap)
    }
}
