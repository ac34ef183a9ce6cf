/*
 * Fills client_item rows from UserInfo entries with the nickname, the phone, a running number, the
 * formatted creation date and an agent-status label chosen from the vip field.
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

class ClientAdapter(context: Context,list: ArrayList<UserInfo>):ProBaseAdapter<UserInfo>(context,list){
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(getInflater().inflate(R.layout.client_item,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val info = list[position]
        holder.tvClientNick.text=info.nickname
        holder.tvClientPhone.text=info.phone
        // The number comes from the position, so position 0 shows 1, and the numbers shift when
        // items are inserted or removed.
        holder.tvClientNum.text=(position+1).toString()
        // create_time must be non-null and parse as a Long, otherwise !! or toLong throws during
        // binding.
        holder.tvClientTime.text=BitmapUtil.longToTime(info.create_time!!.toLong(),"yyyy-MM-dd")
        // Only the string 1 selects the first label; every other value, null included, gets the
        // second.
        if(info.vip=="1"){
            holder.tvClientDl.text="代理"
        }else{
            holder.tvClientDl.text="非代理"
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(view: View):RecyclerView.ViewHolder(view){
        val tvClientNum=view.findViewById<TextView>(R.id.tvClientNum)
        val tvClientNick=view.findViewById<TextView>(R.id.tvClientNick)
        val tvClientPhone=view.findViewById<TextView>(R.id.tvClientPhone)
        val tvClientTime=view.findViewById<TextView>(R.id.tvClientTime)
        val tvClientDl=view.findViewById<TextView>(R.id.tvClientDl)
    }

}
