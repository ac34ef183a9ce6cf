package com.wt.yc.probability.main.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.UserInfo
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.ImageUtil

class RecordDetailsAdapter(context: Context, list: ArrayList<UserInfo>) : ProBaseAdapter<UserInfo>(context, list) {
    private var chatListener: OnChatListener? = null
    fun setChatListener(l: OnChatListener) { chatListener = l }
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = inflater.inflate(R.layout.record_details_item, parent, false)
        return VH(root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        var userPic: String
        val avatar = info.avatar
        // Falls back to the icon when no avatar is set; relative paths are prefixed with the server address
        if (avatar == null || avatar == "") {
            // A missing icon counts as "".
            val icon = info.icon ?: ""
            userPic = if (icon.startsWith("http")) {
                icon
            } else {
                Config.IP + icon
            }
        } else {
            userPic = if (avatar.startsWith("http")) {
                avatar
            } else {
                Config.IP + avatar
            }
        }
        ImageUtil.getInstance().loadImageNoTransformation(context, vh.ivUserPic, R.mipmap.logo, userPic)
        vh.tvUserName.text = info.nickname
        // A missing readlong counts as 0 seconds.
        vh.tvScanNum.text = "点击" + info.clicknum + "次，浏览" + secondToMinute(info.readlong?.toFloatOrNull() ?: 0f)
        val lasttime = info.lasttime
        // When lasttime is null or empty, both time views are cleared, so a recycled holder shows
        // none of its previous row's times.
        if (lasttime != null && lasttime != "") {
            vh.tvUserTime.text = BitmapUtil.longToTime(lasttime.toLong(), "yyyy-MM-dd HH:mm")
            // lasttime is read as Unix seconds, and it is today when its date is today's. toLong()
            // throws NumberFormatException on non-numeric text.
            if (BitmapUtil.longToTime(lasttime.toLong(), "yyyy-MM-dd") == BitmapUtil.longToTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd")) {
                vh.tvToday.text = "今天"
            } else {
                vh.tvToday.text = BitmapUtil.longToTime(lasttime.toLong(), "HH:mm")
            }
        } else {
            vh.tvUserTime.text = ""
            vh.tvToday.text = ""
        }
        // Only type 2 sets the "转发" label. Every other type hides the view.
        if (info.type != 2) {
            vh.tvZhuanTi.visibility = View.GONE
        } else {
            vh.tvZhuanTi.visibility = View.VISIBLE
            vh.tvZhuanTi.text = "转发"
        }
        // The holder's position is read at click time, so the index stays current after inserts or
        // removals. It is -1 if the row is already gone.
        vh.tvChat.setOnClickListener {
            if (chatListener != null) {
                chatListener!!.onChat(vh.adapterPosition)
            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivUserPic: ImageView = view.findViewById(R.id.ivUserPic)
        val tvUserName: TextView = view.findViewById(R.id.tvUserName)
        val tvUserTime: TextView = view.findViewById(R.id.tvUserTime)
        val tvScanNum: TextView = view.findViewById(R.id.tvScanNum)
        val tvChat: TextView = view.findViewById(R.id.tvChat)
        val tvZhuanTi: TextView = view.findViewById(R.id.tvZhuanTi)
        val tvToday: TextView = view.findViewById(R.id.tvToday)
    }


    interface OnChatListener {
        fun onChat(position: Int)
    }
}
