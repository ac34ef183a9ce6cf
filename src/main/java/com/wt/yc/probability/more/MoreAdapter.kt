/*
 * Shows a list of DataInfo records as rows from the more_item layout, each with a rounded icon
 * loaded from Config.IP plus the record's icon path, a name, and an optional content line. The
 * base adapter supplies inflater, context and list. Views are looked up once per VH and filled by
 * position in onBindViewHolder; onUpdateHolder is empty, so updates routed through it change
 * nothing.
 */
package com.wt.yc.probability.more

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

class MoreAdapter(context: Context,list: ArrayList<DataInfo>):ProBaseAdapter<DataInfo>(context,list){

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.more_item, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateView only ever returns VH.
        holder as VH
        var info  = list[position]

        ImageUtil.getInstance().loadRoundCircleImage(
                context, holder.moreImgItemPic, Config.IP + info.icon,
                R.drawable.pic3, 6
        )

        holder.moreItemName.text = info.name

        // Only an exactly empty string hides the line. Both branches set visibility because
        // recycled rows keep the previous record's state.
        if(info.content != ""){
            holder.moreTvItemTi.visibility=View.VISIBLE
            holder.moreTvItemTi.text = info.content
        }else{
            holder.moreTvItemTi.visibility=View.GONE
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val moreImgItemPic: ImageView
        val moreItemName: TextView
        val moreTvItemTi:TextView
        init {
            moreImgItemPic=view.findViewById(R.id.moreImgItemPic)
            moreItemName=view.findViewById(R.id.moreItemName)
            moreTvItemTi=view.findViewById(R.id.moreTvItemTi)
        }

    }
}
