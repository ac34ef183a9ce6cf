/*
 * Shows the VIP purchase screen: it requests the user's VIP data, fills a two-column grid of cards
 * and a member card header from the reply, and takes the user through choosing a card, picking
 * Alipay or WeChat in a bottom popup, and paying. Network calls go through HttpUtils with a
 * request code, and the replies come back into handler, which dispatches on msg.what. Buying is a
 * chain: the popup stores chooseVip and alipayOrWeichat, createOrderNum asks for an order number,
 * and the order reply reads those two fields to start either a second Alipay request or a WeChat
 * order. A WeChat callback code of 0 from WXPayEntryActivity closes the screen, while Alipay
 * results only show a toast.
 */
package com.wt.yc.probability.user.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.Vip
import com.wt.yc.probability.info.VipInfo
import com.wt.yc.probability.user.adapter.ImageVipAdapter
import com.wt.yc.probability.wxapi.WXPayEntryActivity
import com.wt.yc.probability.wxutil.PayResult
import com.wt.yc.probability.wxutil.WXPay
import com.wt.yc.probability.wxutil.ZfbPay
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil
import com.xin.lv.yang.utils.utils.StatusBarUtil
import kotlinx.android.synthetic.main.new_buy_vip_layout.*
import org.json.JSONObject

/**
 * handler is overridden from ProActivity; showLoadDialog, removeLoadDialog, showToastShort,
 * setAlpha and gson are used here without being declared in this class.
 */
class NewBuyVipActivity : ProActivity() {


    /**
     * Backs the grid: it is handed to ImageVipAdapter in initRecyclerView and indexed by position
     * on item click, so the click lookup depends on this list holding the items the adapter shows.
     */
    val list = ArrayList<Vip>()
    /**
     * Created in initRecyclerView; showData dereferences it with !!, so initRecyclerView must run
     * before the VIP reply is handled.
     */
    var adapter: ImageVipAdapter? = null
    /**
     * Built in onCreate with this activity; the order reply sets payCode to 2 on it before calling
     * tiOrder.
     */
    var wxPay: WXPay? = null
    var zfbPay: ZfbPay? = null
    var vipInfo: VipInfo? = null
    //1是支付宝，2是微信
    var alipayOrWeichat = 2
    /**
     * The card picked in the popup; the order-number reply reads its price, so it must be set
     * before that reply arrives.
     */
    var chooseVip: Vip? = null
    var textType: Typeface? = null


    /**
     * setContentView must come before any synthetic view access such as tvTitle, and
     * initRecyclerView runs before getVip so the adapter exists when the reply reaches showData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //修改状态栏
        StatusBarUtil.transparencyBar(this)
        setContentView(R.layout.new_buy_vip_layout)
        wxPay = WXPay(this)
        zfbPay = ZfbPay()
        tvTitle.text = "升级说明"
        imageBack.setOnClickListener {
            finish()
        }
        initRecyclerView()
        tvUserDui.setOnClickListener {
            startActivity(Intent(this, ChangeVipActivity::class.java))
        }
        getVip()
        // 设置监听
        WXPayEntryActivity.setBack(object : WXPayEntryActivity.OnPayBack {
            override fun onPayBack(code: Int) {
                if (code == 0) {
                    finish()
                }
            }
        })
        nestScrollView.setOnScrollChangeListener(object :NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                Log.i("result","----------"+scrollY + "-------"+oldScrollY)

            }
        })
        // Tapping the member card opens NewMyVipActivity with the extra vip set to "1".
        relativeLayout.setOnClickListener {
            val intent=Intent(this,NewMyVipActivity::class.java)
            intent.putExtra("vip","1")
            startActivity(intent)
        }
        tvRule.setOnClickListener {
            showRule()
        }
    }

    private fun showRule() {
        // vipInfo is only set in showData, so before the VIP info has arrived there is no rule.
        if (vipInfo == null) return
        // The dialog shows a single image fetched from Config.IP followed by the upgrade_rules
        // path, so a path of "/rule.png" is loaded from Config.IP + "/rule.png".
        val builder=AlertDialog.Builder(this,R.style.dialog)
        val view=layoutInflater.inflate(R.layout.rule_layout,null)
        val imageView:ImageView=view.findViewById(R.id.ruleImageView)
        ImageUtil.getInstance().loadImageNoTransformation(this,imageView,0,Config.IP+(vipInfo!!.upgrade_rules))
        builder.setView(view).show()
    }

    /**
     * 获取vip列表数据
     */
    private fun getVip() {
        // Sends token and uid; the reply is handled under GET_VIP_CODE, where the loading dialog
        // shown below is removed either in the error branch or at the end of showData.
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        HttpUtils.getInstance().postJson(Config.GET_VIP_LIST_URL,
                json.toString(), Config.GET_VIP_CODE, handler)
        showLoadDialog("获取中")
    }


    private fun initBanner(imageUrl: ArrayList<String>?) {
    }

    /**
     * 初始化VipRecyclerView
     */
    private fun initRecyclerView() {
        // Nested scrolling is off so the grid scrolls with the surrounding NestedScrollView
        // instead of on its own.
        moreHuiRecyclerView.isNestedScrollingEnabled = false
        // Two columns, so cards sit in pairs: five cards fill three rows, with the last row half
        // empty.
        moreHuiRecyclerView.layoutManager = GridLayoutManager(this, 2)
        adapter = ImageVipAdapter(this, list)
        moreHuiRecyclerView.adapter = adapter
        adapter!!.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // A tap opens the payment popup for the card at that position.
                showBuyPopWindows(list[position])
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    /**
     * 初始化PopWindows  选择付款
     */
    private fun showBuyPopWindows(vip: Vip?) {
        // Stored before the popup opens because the order reply later needs the chosen card's
        // price.
        chooseVip = vip
        val view = layoutInflater.inflate(R.layout.buy_pop_layout, null)
        val alipayCheckBox: CheckBox = view.findViewById(R.id.alipayCheckBox)
        val weiChatPayCheckBox: CheckBox = view.findViewById(R.id.weiChatPayCheckBox)
        val buttonPay: Button = view.findViewById(R.id.buttonPay)
        val tvPopType: TextView = view.findViewById(R.id.tvPopType)
        val tvTi: TextView = view.findViewById(R.id.tvPopTi)
        val tvPopMoney: TextView = view.findViewById(R.id.tvPopMoney)
        // vip is dereferenced with !!, so a null card throws here; its title fills both the type
        // and tip labels, and its price is shown as given.
        tvPopType.text = vip!!.title
        tvTi.text = vip.title
        tvPopMoney.text = vip.price
        // The popup is focusable, and with isOutsideTouchable plus a non-null background drawable,
        // a touch outside it dismisses it.
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        pop.animationStyle = R.style.pop_anima
        pop.isOutsideTouchable =true
        pop.setBackgroundDrawable(BitmapDrawable())
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        // setAlpha(0.6f) applies while the popup is open, and the dismiss listener restores 1f
        // however the popup closes.
        setAlpha(0.6f)
        pop.setOnDismissListener {
            setAlpha(1f)
            pop.dismiss()
        }
        // The two boxes act as one radio group: checking one unchecks the other, but unchecking
        // can leave both empty, which buttonPay handles with a toast.
        alipayCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                weiChatPayCheckBox.isChecked = false

        }
        weiChatPayCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                alipayCheckBox.isChecked = false
        }
        // alipayOrWeichat is assigned before createOrderNum because that call sends it as type and
        // the order reply branches on it; the popup closes in every branch, including when no
        // method is chosen.
        buttonPay.setOnClickListener {
            if (alipayCheckBox.isChecked) {
                alipayOrWeichat = 1
                createOrderNum(vip.id)
                showLoadDialog("支付中")

            } else if (weiChatPayCheckBox.isChecked) {
                alipayOrWeichat = 2
                createOrderNum(vip.id)
                showLoadDialog("支付中")
            } else {
                showToastShort("请选择支付方式")
            }
            setAlpha(1f)
            pop.dismiss()
        }
    }

    /**
     * 创建订单号
     */
    private fun createOrderNum(vipId: String?) {
        // type carries 1 or 2 from alipayOrWeichat and cid carries the chosen card id; the reply
        // is handled under CREATE_ORDER_NUM_CODE.
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("cid", vipId)
        json.put("type", alipayOrWeichat)
        HttpUtils.getInstance().postJson(Config.CREATE_ORDER_NUM_URL, json.toString(),
                Config.CREATE_ORDER_NUM_CODE, handler)
    }

    /**
     * 微信支付
     */
    private fun weiChatPay(vipId: String) {
        val json = JSONObject()
        json.put("orderno", vipId)
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        HttpUtils.getInstance().postJson(Config.WEICHAT_PAY_URL,
                json.toString(), Config.WEICHAT_PAY_CODE, handler)

    }

    /**
     * 支付宝支付
     */
    private fun payByAlipay(vipId: String) {
        // The parameter receives the orderno returned for createOrderNum, and the server answers
        // with Alipay order info handled under PAY_BY_ALIPAY_CODE.
        val json = JSONObject()
        json.put("orderno", vipId)
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        HttpUtils.getInstance().postJson(Config.PAY_BUY_ALIPAY_URL,
                json.toString(), Config.PAY_BY_ALIPAY_CODE, handler)
    }

    /**
     * Dispatches replies by msg.what; each branch parses msg.obj as JSON text and treats code 200
     * as success.
     */
    override fun handler(msg: Message) {
        when (msg.what) {
            Config.CREATE_ORDER_NUM_CODE -> {
                val result = msg.obj.toString()
                // The loading dialog opened by buttonPay is removed before parsing, so it closes
                // whether the order succeeds or fails.
                removeLoadDialog()
                val json = JSONObject(result)
                if (json.optInt("code") == 200) {
                    val data = json.optJSONObject("data")
                    // For example, {"code":200,"data":{"orderno":"A1"}} gives vipNumCode "A1",
                    // which feeds either the Alipay request or the WeChat order.
                    val vipNumCode = data.optString("orderno")
                    if (alipayOrWeichat == 1) {
                        payByAlipay(vipNumCode)
                    } else if (alipayOrWeichat == 2) {

                        // The WeChat amount is the chosen card's price parsed to Float, so "30.00"
                        // becomes 30.0f; chooseVip and price are both dereferenced with !!.
                        wxPay!!.payCode = 2
                        wxPay!!.tiOrder(chooseVip!!.price!!.toFloat(), vipNumCode, "VIP购买")
                    }
                } else {
                    val message = json.optString("msg")
                    showToastShort(message)
                }

            }
            Config.WEICHAT_PAY_CODE -> {
            }
            Config.PAY_BY_ALIPAY_CODE -> {
                val result = msg.obj.toString()
                val json = JSONObject(result)
                if (json.optInt("code") == 200) {
                    // Here data is the order info string, passed straight to ZfbPay.pay.
                    val orderInfo = json.optString("data")
                    // The result Handler runs on the main looper so it can show toasts, and 5678
                    // is the what value passed to pay and matched below.
                    ZfbPay.pay(this, orderInfo, object : Handler(Looper.getMainLooper()) {
                        override fun handleMessage(msg: Message?) {
                            super.handleMessage(msg)
                            if (msg!!.what == 5678) {
                                val resultMap = msg.obj as Map<String, String>
                                // The raw result map is wrapped in PayResult to read resultStatus;
                                // any status other than the success value is reported as a user
                                // cancel.
                                val payResult = PayResult(resultMap)
                                val resultInfo = payResult.result
                                val resultStatus = payResult.resultStatus
                                // 判断resultStatus 为9000则代表支付成功
                                if (resultStatus == "9000") {
                                    showToastShort("支付成功")
                                } else {
                                    showToastShort("用户取消")
                                }
                            }
                        }
                    }, 5678)
                }
            }
            Config.GET_VIP_CODE -> {
                val result = msg.obj.toString()
                val json = JSONObject(result)
                if (json.optInt("code") == 200) {
                    val data = json.optString("data")
                    // gson is used with !!, and the parsed VipInfo goes to showData, which removes
                    // the loading dialog at its end.
                    val vipInfo = gson!!.fromJson(data, VipInfo::class.java)
                    showData(vipInfo)
                } else {
                    removeLoadDialog()
                    showToastShort(json.optString("msg"))
                }
            }
        }
    }

    /**
     * Forces fontScale back to 1 on every call, so a system font scale of 1.3 is reset and sp text
     * keeps its designed size; when the scale is already 1, the configuration is left untouched.
     */
    override fun getResources(): Resources {
        val res = super.getResources()//防止系统字体影响
        val config = res?.configuration
        if (config != null && config.fontScale != 1f) {//非默认值
            config.fontScale = 1f
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }

    /**
     * 填充数据
     */
    private fun showData(vipInfo: VipInfo?) {
        this.vipInfo = vipInfo
        textType = Typeface.createFromAsset(assets, "fonts/text.ttf")
        // Both member_card_list and member_card must be non-null here, because each is
        // dereferenced with !!.
        val memberCardList = vipInfo!!.member_card_list
        adapter!!.updateDataClear(memberCardList!!)
        // A member_card path ending in "logo.png" hides the card, its tip and vipFragment; any
        // other path shows them.
        if (vipInfo.member_card!!.endsWith("logo.png")) {
            tvTi.visibility = View.GONE
            relativeLayout.visibility = View.GONE
            vipFragment.visibility=View.GONE
        } else {
            relativeLayout.visibility = View.VISIBLE
            tvTi.visibility = View.VISIBLE
            vipFragment.visibility=View.VISIBLE
        }
        ImageUtil.getInstance().loadByBitmap(this, Config.IP + vipInfo.member_card,
                object : ImageUtil.OnGetBitmap {

                    override fun getDrawable(drawable: Drawable?) {

                    }

                    // The card is scaled to width scanW, which is w minus dp_20, keeping the
                    // bitmap's ratio: with w at 1080, dp_20 at 60 px and a 600x300 bitmap, scanW
                    // is 1020 and height is 300*1020/600 = 510. Multiplying before dividing keeps
                    // integer precision.
                    override fun getBitmap(bitmap: Bitmap?) {
                        val bWidth = bitmap!!.width
                        val bHeight = bitmap.height
                        val scanW = w - resources.getDimension(R.dimen.dp_20).toInt()
                        val height = bHeight*scanW / bWidth
                        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(scanW,
                                height)
                        params.addRule(RelativeLayout.CENTER_IN_PARENT)
                        relativeLayout.layoutParams = params
                        relativeLayout.background=BitmapDrawable(bitmap)
                        // Each member_type from 1 to 4 picks its own text colours and backgrounds;
                        // any other value leaves them as they were.
                        when (vipInfo.member_type) {
                            1 -> {
                                tvTwoNameTi.setTextColor(resources.getColor(R.color.color_1))
                                tvFirstText.setTextColor(resources.getColor(R.color.color_1))
                                tvVipLevelName.setTextColor(resources.getColor(R.color.color_1))
                                tvEndTime.setTextColor(resources.getColor(R.color.write))
                                tvTwoNamePersonNum.setTextColor(resources.getColor(R.color.write))
                                tvTwoNextName.setTextColor(resources.getColor(R.color.color_1))
                                tvEndTime.setBackgroundResource(R.drawable.black_bg)
                                tvTwoNamePersonNum.setBackgroundColor(resources.getColor(R.color.color_1))
                            }
                            2 -> {
                                tvTwoNameTi.setTextColor(resources.getColor(R.color.write))
                                tvFirstText.setTextColor(resources.getColor(R.color.write))
                                tvVipLevelName.setTextColor(resources.getColor(R.color.write))
                                tvEndTime.setTextColor(resources.getColor(R.color.write))
                                tvTwoNamePersonNum.setTextColor(resources.getColor(R.color.color_9a))
                                tvTwoNextName.setTextColor(resources.getColor(R.color.write))
                                tvEndTime.setBackgroundResource(R.drawable.gray_kuang)
                                tvTwoNamePersonNum.setBackgroundColor(resources.getColor(R.color.write))
                            }
                            3 -> {
                                tvTwoNameTi.setTextColor(resources.getColor(R.color.A885414))
                                tvFirstText.setTextColor(resources.getColor(R.color.A885414))
                                tvVipLevelName.setTextColor(resources.getColor(R.color.A885414))
                                tvEndTime.setTextColor(resources.getColor(R.color.write))
                                tvTwoNamePersonNum.setTextColor(resources.getColor(R.color.write))
                                tvTwoNextName.setTextColor(resources.getColor(R.color.A885414))
                                tvEndTime.setBackgroundResource(R.drawable.color_9a_kuang)
                                tvTwoNamePersonNum.setBackgroundResource(R.drawable.color_9a_kuang)
                            }
                            4 -> {
                                tvTwoNameTi.setTextColor(resources.getColor(R.color.AECD794))
                                tvFirstText.setTextColor(resources.getColor(R.color.AECD794))
                                tvVipLevelName.setTextColor(resources.getColor(R.color.AECD794))
                                tvEndTime.setTextColor(resources.getColor(R.color.write_bg))
                                tvTwoNamePersonNum.setTextColor(resources.getColor(R.color.write))
                                tvTwoNextName.setTextColor(resources.getColor(R.color.AECD794))
                                tvEndTime.setBackgroundResource(R.drawable.color_9a_kuang)
                                tvTwoNamePersonNum.setBackgroundResource(R.drawable.color_9a_kuang)
                            }
                        }
                        tvTwoNameTi.text = "还需分享: "
                        val userNumber = vipInfo.user_number
                        // A negative user_number is shown as "0".
                        if (userNumber >= 0) {
                            tvTwoNamePersonNum.text = userNumber.toString()
                        } else {
                            tvTwoNamePersonNum.text = "0"
                        }
                        val nextName = " 人可升至 ${vipInfo.next_name}"
                        tvTwoNextName.text = nextName
                        val firstText = "当前等级: ${vipInfo.name}"
                        tvFirstText.text = firstText
                        tvVipLevelName.text = vipInfo.name
                        // An expire_time of "-1" marks a lifetime member. A null or "0" falls back
                        // to the current time in seconds, so the label shows today's date as the
                        // expiry. Any other value is parsed as a Long and formatted as yyyy-MM-dd.
                        var endTime = vipInfo.expire_time
                        if (endTime != null && endTime == "-1") {
                            tvEndTime.text = "终身会员"
                        } else if (endTime != null && endTime != "0") {
                            val time = BitmapUtil.longToTime(endTime.toLong(), "yyyy-MM-dd")
                            tvEndTime.text = "$time" + " 到期"
                        } else {
                            endTime = (System.currentTimeMillis()/1000).toString()
                            val time = BitmapUtil.longToTime(endTime.toLong(), "yyyy-MM-dd")
                            tvEndTime.text = "$time" + " 到期"
                        }
                        // The explanation image is requested only after the card bitmap has
                        // arrived; it keeps its aspect ratio at a width of w minus dp_32.
                        ImageUtil.getInstance().loadByBitmap(this@NewBuyVipActivity, Config.IP+vipInfo.explain, object : ImageUtil.OnGetBitmap{
                            override fun getBitmap(bitmap: Bitmap?) {
                                val bWidth = bitmap!!.width
                                val bHeight = bitmap.height
                                val width = w - resources.getDimension(R.dimen.dp_32).toInt()
                                val height = width * bHeight / bWidth
                                imageVipBg.layoutParams=LinearLayout.LayoutParams(width,height)
                                imageVipBg.setImageBitmap(bitmap)
                            }

                            override fun getDrawable(drawable: Drawable?) {
                            }

                        })
                    }
                })
        // The star image is requested right after the card load is started, not inside its
        // callback.
        ImageUtil.getInstance().loadImageNoTransformation(this, imageLevel,
                0, Config.IP + vipInfo.grade_star)
        // Closes the loading dialog from getVip on the success path.
        removeLoadDialog()
    }


}
