/*
 * Shows each DataInfo as a row with a server picture and its name; taps reach the listener set on
 * the base class.
 */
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
import com.wt.yc.probability.info.DataInfo
import com.xin.lv.yang.utils.utils.ImageUtil

/**
 * The featured items of a sub-category: picture (icon, a path under Config.IP) and name.
 */
class ChooseAdapter(context: Context, list: ArrayList<DataInfo>) : ProBaseAdapter<DataInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.choose_item, parent, false))
    }

    /**
     * Left empty, so a change carrying payloads leaves the row as it was bound.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val info = list[position]
        // The address is Config.IP with info.icon appended as is, so icon must be a path relative
        // to it.
        ImageUtil.getInstance().loadRoundCircleImage(context, holder.chooseItemPic, Config.IP + info.icon, R.drawable.pic3, 6)
        holder.chooseItemName.text = info.name
    }

    /**
     * Both views are looked up once per holder, not on each bind.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val chooseItemPic: ImageView = view.findViewById(R.id.chooseItemPic)
        val chooseItemName: TextView = view.findViewById(R.id.chooseItemName)
    }
}
