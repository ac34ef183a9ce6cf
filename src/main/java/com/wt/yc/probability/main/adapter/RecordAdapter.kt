/*
 * Binds a list of DataInfo records into RecyclerView rows that all inflate one layout,
 * record_item, and show one of three looks picked by the adapter-wide code field: a record row
 * with counts and a more button, a compact timing row, or a user row with avatar, time and a chat
 * button. onBindViewHolder and the payload path onUpdateHolder both end in showData, which sets
 * the views for the chosen look, so code and type should be set before rows are bound. Image paths
 * not starting with "http" are prefixed with Config.IP before ImageUtil loads them. Clicks reach
 * the caller only through two optional listeners, which receive the holder's current adapter
 * position.
 */
package com.wt.yc.probability.main.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.DataInfo
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.ImageUtil

class RecordAdapter(context: Context, list: ArrayList<DataInfo>) : ProBaseAdapter<DataInfo>(context, list) {
    // 决定条目的显示样式：1、2 使用 linearOne，3 使用 frameLayoutThree
    var code = 1
    /**
     * Sub-style within a look: in look 1, type 1 shows visitor counts and any other value shows
     * clicks and read time; in look 2, type 3 shows read time as raw seconds and any other value
     * passes it through secondToMinute.
     */
    var type = 1

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the same layout whatever the viewType; the look is switched by visibility
        // in showData instead.
        val view = inflater.inflate(R.layout.record_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateView only ever returns VH.
        val vh = holder as VH
        showData(vh, list[position])
    }

    /**
     * Finds each child view once per holder; the first group is used by looks 1 and 2, the second
     * only by look 3.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val recordPic = view.findViewById(R.id.recordPic) as ImageView
        val recordName = view.findViewById(R.id.recordName) as TextView
        val recordMore = view.findViewById(R.id.recordMore) as ImageView
        val recordContent = view.findViewById(R.id.recordContent) as TextView
        val dayLinear = view.findViewById(R.id.dayLinear) as LinearLayout
        val linearOne = view.findViewById(R.id.linearOne) as LinearLayout
        val frameLayoutThree = view.findViewById(R.id.frameLayoutThree) as FrameLayout


        val ivUserPic = view.findViewById(R.id.ivUserPic) as ImageView
        val tvUserName = view.findViewById(R.id.tvUserName) as TextView
        val tvUserTime = view.findViewById(R.id.tvUserTime) as TextView
        val tvScanNum = view.findViewById(R.id.tvScanNum) as TextView
        val tvChat = view.findViewById(R.id.tvChat) as TextView
        val tvZhuanTi = view.findViewById(R.id.tvZhuanTi) as TextView
        val tvToday = view.findViewById(R.id.tvToday) as TextView


    }

    /**
     * Each branch sets the visibility of both containers first, because holders are recycled and
     * may last have shown the other look; a code outside 1 to 3 leaves the holder as it was.
     */
    private fun showData(vh: VH, info: DataInfo) {
        when (code) {
            1 -> {
                vh.linearOne.visibility = View.VISIBLE
                vh.frameLayoutThree.visibility = View.GONE

                vh.recordMore.visibility = View.VISIBLE
                vh.dayLinear.visibility = View.VISIBLE
                var title: String = ""
                var content: String = ""
                // The literal string "null" is filtered as well as null and empty, so such a title
                // shows as blank.
                if (info.title != null && info.title != "" && info.title != "null") {
                    title = info.title!!
                }
                if (info.content != null && info.content != "" && info.content != "null") {
                    content = info.content!!
                    if (content.startsWith("<p>\r\n\t")) {
                        content = content.replace("<p>\r\n\t", "")
                    }
                    if (content.startsWith("　　")) {
                        content.replace("　　", "")
                    }
                }
                vh.recordName.text = title
                if (type == 1) {
                    vh.recordContent.text = "今日" + info.today + "人，近七天" + info.week + "人，精准客户" + info.jzuser + "人"
                } else {
                    // readlong defaults to 0 when missing, so a record without a read time still
                    // formats.
                    vh.recordContent.text = "点击" + info.clicknum + "次，浏览" + secondToMinute(info.readlong ?: 0L)
                }
                // A missing cover or one of "", "null" or "0" counts as absent, and the icon is
                // used instead; a missing icon counts as "".
                if (info.cover != null && info.cover != "" && info.cover != "null" && info.cover != "0") {
                    var cover: String? = info.cover
                    // Example: a cover of "/img/a.png" becomes Config.IP + "/img/a.png", while a
                    // cover beginning with "http" is used as is.
                    var url = if (cover!!.startsWith("http")) cover else (Config.IP + cover)
                    ImageUtil.getInstance().loadRoundCircleImage(context, vh.recordPic, url, R.mipmap.logo_small, 6)
                } else {
                    var icon: String? = info.icon ?: ""
                    var url = if (icon!!.startsWith("http")) icon else (Config.IP + icon)
                    ImageUtil.getInstance().loadRoundCircleImage(context, vh.recordPic, url, R.mipmap.logo_small, 6)

                }
                // The listener is replaced on every bind and reads adapterPosition at click time,
                // so it reports the row's current position even after items shift; that value is
                // RecyclerView.NO_POSITION (-1) if the row has since been removed.
                vh.recordMore.setOnClickListener {
                    if(onMoreListener!=null){
                        onMoreListener!!.onMore(vh.adapterPosition)
                    }
                }


            }
            2 -> {
                vh.linearOne.visibility = View.VISIBLE
                vh.frameLayoutThree.visibility = View.GONE
                // A null cover turns into Config.IP + "", so the loader gets the bare prefix as
                // its URL.
                var url = if (info.cover.orEmpty().startsWith("http")) info.cover else (Config.IP + info.cover.orEmpty())
                ImageUtil.getInstance().loadRoundCircleImage(context, vh.recordPic, url, R.mipmap.logo_small, 6)

                vh.recordMore.visibility = View.GONE
                vh.dayLinear.visibility = View.GONE

                vh.recordName.textSize = 14f
                val text: String
                if (type == 3) {
                    // lasttime must be non-null here, since !! throws otherwise; type 3 prints
                    // readlong as plain seconds followed by 秒.
                    text = "时间" + BitmapUtil.longToTime(info.lasttime!!, "yyyy年MM月dd日  HH:mm") + "\n浏览时长" + (info.readlong ?: 0L) + "秒"
                } else {
                    text = "时间" + BitmapUtil.longToTime(info.lasttime!!, "yyyy年MM月dd日  HH:mm") + "\n浏览时长" + secondToMinute(info.readlong ?: 0L)
                }
                // 标签文字和末尾字符显示为灰色
                val spannableString = SpannableString(text)
                val labelSpan = ForegroundColorSpan(context.resources.getColor(R.color.gray))
                // Span 0 to 2 greys the "时间" label at the start.
                spannableString.setSpan(labelSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val unitSpan = ForegroundColorSpan(context.resources.getColor(R.color.gray))
                // Greys only the final character, which for type 3 is 秒 and otherwise is whatever
                // secondToMinute ends with.
                spannableString.setSpan(unitSpan, text.length - 1, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The first 长 is the one in 浏览时长, because the date part contains none; index - 4
                // to index + 1 then covers the newline plus 浏览时长, five characters.
                val index = text.indexOf("长")
                val readLabelSpan = ForegroundColorSpan(context.resources.getColor(R.color.gray))
                spannableString.setSpan(readLabelSpan, index - 4, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                // BufferType.SPANNABLE keeps the colour spans on the displayed text.
                vh.recordName.setText(spannableString, TextView.BufferType.SPANNABLE)
            }
            3 -> {
                vh.linearOne.visibility = View.GONE
                vh.frameLayoutThree.visibility = View.VISIBLE

                var pic: String
                if (info.avatar != null && info.avatar != "") {
                    // Avatar takes precedence over icon; a missing icon counts as "" when avatar
                    // is empty.
                    pic = if (info.avatar!!.startsWith("http")) info.avatar!! else (Config.IP + info.avatar!!)
                } else {
                    pic = if (info.icon.orEmpty().startsWith("http")) info.icon!! else (Config.IP + info.icon.orEmpty())
                }
                ImageUtil.getInstance().loadImageNoTransformation(context, vh.ivUserPic, R.mipmap.logo_small, pic)

                vh.tvUserName.text = info.nickname
                vh.tvScanNum.text = "点击" + info.clicknum + "次，浏览" + secondToMinute(info.readlong ?: 0L)
                // lasttime is turned into a string only to test whether it is present; when
                // absent, both time views are cleared so a recycled row shows no old time.
                val lastTime = info.lasttime?.toString() ?: ""
                if (lastTime != "") {
                    vh.tvUserTime.text = BitmapUtil.longToTime(lastTime.toLong(), "yyyy-MM-dd:HH:mm")

                    // Dividing currentTimeMillis by 1000 matches lasttime's unit, so lasttime is
                    // treated as seconds; if both format to the same yyyy-MM-dd day the row shows
                    // 今天, otherwise the HH:mm time.
                    if (BitmapUtil.longToTime(lastTime.toLong(), "yyyy-MM-dd") == BitmapUtil.longToTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd")) {
                        vh.tvToday.text = "今天"
                    } else {
                        vh.tvToday.text = BitmapUtil.longToTime(lastTime.toLong(), "HH:mm")
                    }
                } else {
                    vh.tvUserTime.text = ""
                    vh.tvToday.text = ""
                }

                // Only a record type of exactly 2 shows the 转发 tag; null or any other value hides
                // it.
                if (info.type != 2) {
                    vh.tvZhuanTi.visibility = View.GONE
                } else {
                    vh.tvZhuanTi.visibility = View.VISIBLE
                    vh.tvZhuanTi.text = "转发"
                }
                // Like the more button, this reports the holder's position at click time and does
                // nothing while no listener is set.
                vh.tvChat.setOnClickListener {
                    if (chatListener != null) {
                        chatListener!!.onChat(vh.adapterPosition)
                    }
                }

            }
            else -> {

            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Expects the first payload to be a Bundle; keys other than "data" are ignored, and a
        // "data" entry redraws the row from the parcelled DataInfo rather than from
        // list[position], which this method leaves unchanged.
        val bundle: Bundle = payloads[0] as Bundle
        var info: DataInfo
        for (key in bundle.keySet()) {
            when (key) {
                "data" -> {
                    info = bundle.getParcelable("data") as DataInfo
                    showData(holder as VH, info)
                }
            }
        }
    }


    /**
     * Optional; clicks on the more button are dropped while it is unset.
     */
    private var onMoreListener: OnMoreListener? = null
    fun setOnMoreListener(l: OnMoreListener) { onMoreListener = l }
    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda.
     */
    fun interface OnMoreListener {
        fun onMore(position: Int)
    }


    /**
     * Optional; chat clicks are dropped while it is unset.
     */
    private var chatListener: OnChatListener? = null
    fun setChatListener(l: OnChatListener) { chatListener = l }
    fun interface OnChatListener {
        fun onChat(position: Int)
    }


}
