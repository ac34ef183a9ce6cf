/*
 * Shows Vip entries as rows with a nickname and a creation time formatted as "yyyy.MM.dd HH:mm".
 * Tapping the phone text hands that row's phone to callPhone on the hosting TuiGuangActivity.
 */
package com.wt.yc.probability.user.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.Vip
import com.wt.yc.probability.user.activity.TuiGuangActivity
import com.xin.lv.yang.utils.utils.BitmapUtil
import kotlinx.android.synthetic.main.tui_item.view.*

class TuiGuangAdapter(context: Context, list: ArrayList<Vip>) : ProBaseAdapter<Vip>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.tui_item, parent, false))
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val vip = list[position]

        vh.tvName.text = vip.nickname
        // A null create_time throws here, because of the !! operator.
        vh.tvTime.text = BitmapUtil.longToTime(vip.create_time!!.toLong(), "yyyy.MM.dd HH:mm")

        // The listener captures the vip bound in this call and is replaced on each rebind, so a
        // recycled holder dials its current row's phone. The context must be a TuiGuangActivity,
        // or the cast throws.
        vh.textViewPhone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (context as TuiGuangActivity).callPhone(vip.phone)
            }
        })

    }



    // Payload-based updates do nothing here.
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {



    }

    // tvName, tvTime and textViewPhone are looked up once per holder so that binds reuse them.
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val tvName = view.tvName
        val tvTime = view.tvTime
        val textViewPhone = view.textViewPhone



    }


}
