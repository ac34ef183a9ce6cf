/*
 * Shows the signed-in user's membership level screen: share-count stats, a member card styled by
 * level, an expiry line and a list of entries. onCreate builds the layout and list, then getMyVip
 * posts the token and uid with the GET_MY_VIP_CODE tag. handler receives the reply, parses its
 * data field with gson into a VipInfo and hands it to showData. showData fills the counts and then
 * either hides the card area or loads the card image; only after that image arrives does it apply
 * colours, level texts, expiry and the star icon, while the list refresh runs right away.
 */
package com.wt.yc.probability.user.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.VipInfo
import com.wt.yc.probability.user.adapter.NewVipGetAdapter
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil
import com.xin.lv.yang.utils.utils.StatusBarUtil

import java.util.ArrayList

import org.json.JSONObject

class NewMyVipActivity : ProActivity() {

    /**
     * Built in initRecyclerView, which onCreate calls before getMyVip, so a reply normally finds
     * it set; showData still skips the list refresh while it is null.
     */
    var adapter :NewVipGetAdapter ?= null
    var textType: Typeface? = null

    /**
     * Only replies tagged GET_MY_VIP_CODE whose JSON code is 200 reach the screen; other tags and
     * codes are silently dropped. msg.obj must be non-null and hold JSON text, or toString or
     * JSONObject throws.
     */
    override fun handler(msg: Message) {
        val str = msg.obj.toString()
        when(msg.what){
            Config.GET_MY_VIP_CODE ->{
                val jsonObject = JSONObject(str)
                val code = jsonObject.optInt("code")
                when(code){
                    200 ->{
                        val data = jsonObject.optString("data")
                        // gson is inherited and must be set by the time a reply arrives, or the !!
                        // throws; an empty or absent data field yields a null VipInfo, which
                        // showData rejects.
                        val vipInfo = gson!!.fromJson<VipInfo>(data, VipInfo::class.java)
                        showData(vipInfo)
                    }
                }
            }
        }
    }

    /**
     * Each call reloads the font asset, overwrites the four stat texts and then branches on the
     * card path, so a repeated reply restyles the whole screen.
     */
    private fun showData(vipInfo:VipInfo?) {
        //自定义的内容字体
        textType = Typeface.createFromAsset(assets, "fonts/text.ttf")

        // A null VipInfo throws here, before any view changes.
        findViewById<TextView>(R.id.tvFinishTiXian).text = vipInfo!!.tixian
        findViewById<TextView>(R.id.tvNoFinishTiXian).text = vipInfo.w_tixian
        findViewById<TextView>(R.id.tvSheQunRenNum).text = vipInfo.community
        findViewById<TextView>(R.id.tvFenSiNum).text = vipInfo.straight

        // A card path ending in "logo.png" counts as having no card: both containers are hidden
        // and no image is loaded, so the colour, level-name, expiry and star updates in the
        // callback never run. A null member_card throws.
        if (vipInfo.member_card!!.endsWith("logo.png")){
            findViewById<LinearLayout>(R.id.relativeLayout).visibility = View.GONE
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.relativeLayout).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.VISIBLE
            Log.i("result", "result-------" + Config.IP+vipInfo.member_card)
            // The card URL is Config.IP followed by the relative member_card path; the load is
            // asynchronous, so the code after this else block runs before the callback.
            ImageUtil.getInstance().loadByDrawable(this, Config.IP+vipInfo.member_card,object :ImageUtil.OnGetBitmap{
                override fun getDrawable(drawable: Drawable?) {
                    // A failed load keeps the layout's background but the styling below still
                    // runs.
                    if (drawable != null) {
                        findViewById<LinearLayout>(R.id.relativeLayout).background = drawable
                    }
                    // Types 1 to 4 each set one palette for the six texts plus backgrounds for the
                    // expiry and count labels; any other type leaves the layout's colours
                    // unchanged.
                    when(vipInfo.member_type){ //1黑色   2灰色   3金色   4黄色
                        1 ->{
                            findViewById<TextView>(R.id.tvTwoNameTi).setTextColor(resources.getColor(R.color.color_1)) //剩余分享等级颜色
                            findViewById<TextView>(R.id.tvFirstText).setTextColor(resources.getColor(R.color.color_1)) //"当前等级"
                            findViewById<TextView>(R.id.tvVipLevelName).setTextColor(resources.getColor(R.color.color_1)) //当前名字
                            findViewById<TextView>(R.id.tvEndTime).setTextColor(resources.getColor(R.color.write)) //到期时间
                            findViewById<TextView>(R.id.tvTwoNameNumber).setTextColor(resources.getColor(R.color.write)) //人数
                            findViewById<TextView>(R.id.tvTwoNameNext).setTextColor(resources.getColor(R.color.color_1)) //"人可升至" 颜色

                            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.black_bg)
                            findViewById<TextView>(R.id.tvTwoNameNumber).setBackgroundColor(resources.getColor(R.color.color_1)) //人数背景
                        }
                        2 ->{
                            findViewById<TextView>(R.id.tvTwoNameTi).setTextColor(resources.getColor(R.color.write)) //剩余分享等级颜色
                            findViewById<TextView>(R.id.tvFirstText).setTextColor(resources.getColor(R.color.write)) //"当前等级"
                            findViewById<TextView>(R.id.tvVipLevelName).setTextColor(resources.getColor(R.color.write)) //当前名字
                            findViewById<TextView>(R.id.tvEndTime).setTextColor(resources.getColor(R.color.write)) //到期时间
                            findViewById<TextView>(R.id.tvTwoNameNumber).setTextColor(resources.getColor(R.color.color_9a)) //人数
                            findViewById<TextView>(R.id.tvTwoNameNext).setTextColor(resources.getColor(R.color.write)) //"人可升至" 颜色

                            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.gray_kuang)
                            findViewById<TextView>(R.id.tvTwoNameNumber).setBackgroundColor(resources.getColor(R.color.write)) //人数背景
                        }
                        3 ->{
                            findViewById<TextView>(R.id.tvTwoNameTi).setTextColor(resources.getColor(R.color.A885414)) //剩余分享等级颜色
                            findViewById<TextView>(R.id.tvFirstText).setTextColor(resources.getColor(R.color.A885414)) //"当前等级"
                            findViewById<TextView>(R.id.tvVipLevelName).setTextColor(resources.getColor(R.color.A885414)) //当前名字
                            findViewById<TextView>(R.id.tvEndTime).setTextColor(resources.getColor(R.color.write)) //到期时间
                            findViewById<TextView>(R.id.tvTwoNameNumber).setTextColor(resources.getColor(R.color.write)) //人数
                            findViewById<TextView>(R.id.tvTwoNameNext).setTextColor(resources.getColor(R.color.A885414)) //"人可升至" 颜色

                            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.color_9a_kuang)
                            findViewById<TextView>(R.id.tvTwoNameNumber).setBackgroundResource(R.drawable.color_9a_kuang) //人数背景
                        }
                        4 ->{
                            findViewById<TextView>(R.id.tvTwoNameTi).setTextColor(resources.getColor(R.color.AECD794)) //剩余分享等级颜色
                            findViewById<TextView>(R.id.tvFirstText).setTextColor(resources.getColor(R.color.AECD794)) //"当前等级"
                            findViewById<TextView>(R.id.tvVipLevelName).setTextColor(resources.getColor(R.color.AECD794)) //当前名字
                            findViewById<TextView>(R.id.tvEndTime).setTextColor(resources.getColor(R.color.write_bg)) //到期时间
                            findViewById<TextView>(R.id.tvTwoNameNumber).setTextColor(resources.getColor(R.color.write)) //人数
                            findViewById<TextView>(R.id.tvTwoNameNext).setTextColor(resources.getColor(R.color.AECD794)) //"人可升至" 颜色

                            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.color_9a_kuang)
                            findViewById<TextView>(R.id.tvTwoNameNumber).setBackgroundResource(R.drawable.color_9a_kuang) //人数背景
                        }
                    }

                    findViewById<TextView>(R.id.tvTwoNameTi).text = "还需分享: "
                    // A negative remaining count is shown as "0", e.g. user_number = -3 gives "0"
                    // and 5 gives "5".
                    var user_number = vipInfo.user_number
                    if (user_number >= 0){
                        findViewById<TextView>(R.id.tvTwoNameNumber).text = user_number.toString()
                    }else{
                        findViewById<TextView>(R.id.tvTwoNameNumber).text = "0"
                    }
                    findViewById<TextView>(R.id.tvTwoNameNext).text = " 人可升至 "+vipInfo.next_name

                    findViewById<TextView>(R.id.tvFirstText).text = "当前等级: "+vipInfo.name //第一个展示
                    findViewById<TextView>(R.id.tvVipLevelName).text = vipInfo.name //第一个展示等级名字

                    // "-1" means a lifetime member. Any other non-null value except "0" is parsed
                    // as a number and formatted; a non-numeric value makes toLong throw.
                    val expire_time = vipInfo.expire_time
                    if (expire_time != null && expire_time == "-1"){
                        findViewById<TextView>(R.id.tvEndTime).text = "终身会员"
                    }else if (expire_time != null && expire_time != "0"){
                        // expire_time is passed in the same unit as the fallback below, which
                        // divides the current milliseconds by 1000 to get seconds.
                        findViewById<TextView>(R.id.tvEndTime).text = BitmapUtil.longToTime(expire_time!!.toLong(),"yyyy-MM-dd")+" 到期" //过期时间
                    }else{
                        // A null or "0" expiry shows today's date with the expiry suffix.
                        findViewById<TextView>(R.id.tvEndTime).text = BitmapUtil.longToTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd")+" 到期"
                    }

                    // The level star is loaded from Config.IP plus grade_star into imageLevel.
                    ImageUtil.getInstance().loadImageNoTransformation(this@NewMyVipActivity, findViewById(R.id.imageLevel) as ImageView ,0,Config.IP+vipInfo.grade_star) //等级图标
                }

                override fun getBitmap(bitmap: Bitmap?) {
                }
            })
        }

        // The list is refreshed whether or not a card exists, and is left untouched when
        // profitList is null.
        if (vipInfo.profitList != null && adapter != null){
            adapter!!.updateDataClear(vipInfo.profitList!!)
        }
    }

    /**
     * The layout must be set before any findViewById, and the list must be built before getMyVip
     * so a fast reply has an adapter to fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.transparencyBar(this)
        setContentView(R.layout.my_vip_level_layout)
        findViewById<TextView>(R.id.tvTitle).text = "我的等级"
        intent.getStringExtra("vip")

        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
        initRecyclerView()
        getMyVip()

        // Opens the promotion screen; the VIP screen stays on the back stack.
        findViewById<TextView>(R.id.moreTuiGuang).setOnClickListener {
            val tuiguang = Intent(this@NewMyVipActivity, TuiGuangActivity::class.java)
            startActivity(tuiguang)
        }
        // Opens the withdrawal screen from the withdrawal row.
        findViewById<View>(R.id.tiXianLinear).setOnClickListener { startActivity(Intent(this, TuiGetMoneyActivity::class.java)) }
    }

    /**
     * Posts a JSON body with token and uid; the GET_MY_VIP_CODE tag is what lets handler match the
     * reply to this request.
     */
    private fun getMyVip(){
        val jsonObject = JSONObject()
        jsonObject.put("token",Share.getToken(this))
        jsonObject.put("uid",Share.getUid(this))
        HttpUtils.getInstance().postJson(Config.GET_MY_VIP_URL, jsonObject.toString(), Config.GET_MY_VIP_CODE,handler)
    }

    /**
     * Starts the list empty with a vertical layout; rows appear only once showData passes
     * profitList to the adapter.
     */
    private fun initRecyclerView(){
        findViewById<RecyclerView>(R.id.getRecyclerView).layoutManager = LinearLayoutManager(this)
        adapter = NewVipGetAdapter(this,ArrayList())
        findViewById<RecyclerView>(R.id.getRecyclerView).adapter = adapter
    }

}
