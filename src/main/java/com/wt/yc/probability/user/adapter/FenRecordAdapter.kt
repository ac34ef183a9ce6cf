/*
 * Fills fen_record_item rows from UserInfo entries with the creation date formatted as yyyy-MM-dd,
 * the nickname, the money string and a membership label derived from vip.
 */
package com.wt.yc.probability.user.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.UserInfo
import com.xin.lv.yang.utils.utils.BitmapUtil

class FenRecordAdapter(context: Context,list: ArrayList<UserInfo>):ProBaseAdapter<UserInfo>(context,list){
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(getInflater().inflate(R.layout.fen_record_item,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val info = list[position]
        // tvFenName receives the date, and create_time must be non-null and numeric or binding
        // throws.
        holder.tvFenName.text=BitmapUtil.longToTime(info.create_time!!.toLong(),"yyyy-MM-dd")
        holder.tvWeiChatNick.text=info.nickname
        holder.tvMoney.text=info.money
        // vip values 1 and 2 map to the two VIP labels; any other value, including null, falls to
        // the else label.
        holder.tvStyle.text=when{
            info.vip=="1"-> {
                "普通VIP"
            }
            info.vip=="2" -> {
                "高级VIP"
            }
            else ->{
                "非VIP"
            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    /**
     * Looks up the four TextViews once for each inflated row, so rebinding reuses them.
     */
    inner class VH(view: View):RecyclerView.ViewHolder(view){
        val tvFenName=view.findViewById<TextView>(R.id.tvFenName)
        val tvWeiChatNick=view.findViewById<TextView>(R.id.tvWeiChatNick)
        val tvStyle=view.findViewById<TextView>(R.id.tvStyle)
        val tvMoney=view.findViewById<TextView>(R.id.tvMoney)
    }
}
