/*
 * Shows Info items as icon-and-label cells, with the selected cell drawn with a bordered
 * background. updateSelector sets the flag on each item so that only one item is true, then
 * rebinds all rows. onBindViewHolder turns the flag into the border.
 */
package com.wt.yc.probability.main.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.Info

//直接操作list, info本身就是引用（地址）
class PicTextAdapter(context: Context, list: ArrayList<Info>) : ProBaseAdapter<Info>(context, list) {


    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater!!.inflate(R.layout.pic_text_item, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads:List<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val itemLinearLayout = view.findViewById<LinearLayout>(R.id.itemLinearLayout)
        val itemImageView = view.findViewById<ImageView>(R.id.itemImageView)
        val itemTextView = view.findViewById<TextView>(R.id.itemTextView)
    }

    /**
     * Any index outside the list leaves every item unselected.
     */
    fun updateSelector(position: Int) {
        for ((index, info) in list!!.withIndex()) {
            info.isSelector = index == position
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list!![position]
        vh.itemImageView.setImageResource(info.intResPic)
        // An empty text falls back to the numeric size. For example, text "" with size 3 shows
        // "3".
        vh.itemTextView.text = if (info.text != "") info.text else info.size.toString()
        if (info.isSelector) {
            vh.itemLinearLayout.setBackgroundResource(R.drawable.bt_blue_kuang)
        } else {
            // Resource 0 removes the background, so a recycled row does not keep a previous item's
            // border.
            vh.itemLinearLayout.setBackgroundResource(0)
        }
    }
}
