/*
 * Fills vip_get_item rows from Vip records, showing each record's mobile and price and its
 * create_time formatted as a "yyyy.MM.dd" date through BitmapUtil.longToTime. There are no click
 * handlers, and payload updates do nothing.
 */
package com.wt.yc.probability.user.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.Vip
import com.xin.lv.yang.utils.utils.BitmapUtil
import kotlinx.android.synthetic.main.vip_get_item.view.*

class NewVipGetAdapter(context: Context, list: ArrayList<Vip>) : ProBaseAdapter<Vip>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.vip_get_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val vip = list[position]

        vh.tvGetName.text = vip.mobile
        // A null create_time throws here, because of the !! operator.
        vh.tvGetTime.text = BitmapUtil.longToTime(vip.create_time!!.toLong(), "yyyy.MM.dd")
        vh.tvGetMoney.text = vip.price


    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    // imgVipGet, tvGetName, tvGetTime and tvGetMoney are looked up once per holder so that binds
    // reuse them.
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {


        val imgVipGet = view.imgVipGet
        val tvGetName = view.tvGetName
        val tvGetTime = view.tvGetTime
        val tvGetMoney = view.tvGetMoney

    }


}
