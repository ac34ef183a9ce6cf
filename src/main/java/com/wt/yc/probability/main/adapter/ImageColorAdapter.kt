/*
 * Shows a row of image cells built from a list of Info items and highlights the one whose
 * isSelector flag is set. Selection works in two steps. updateSelector rewrites the flag on every
 * item, then asks for a full rebind. onBindViewHolder reads the flag to pick a background. The
 * first and last positions get their own drawables, and any other selected position gets a flat
 * color.
 */
package com.wt.yc.probability.main.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.Info
import com.xin.lv.yang.utils.view.CustomImageView

class ImageColorAdapter(context: Context, list: ArrayList<Info>) : ProBaseAdapter<Info>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater!!.inflate(R.layout.point_image, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    /**
     * Only the item whose index equals position ends up true. A position of -1 or one past the end
     * matches nothing, so every item is cleared.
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
        vh.customImageView.setImageResource(info.intResPic)
        if (info.isSelector) {
            // The branches are tried in order. In a one-item list, position 0 is also size - 1, so
            // it gets left_bg rather than right_bg.
            when (position) {
                0 -> {
                    vh.bgLinearLayout.setBackgroundResource(R.drawable.left_bg)
                }
                list!!.size - 1 -> {
                    vh.bgLinearLayout.setBackgroundResource(R.drawable.right_bg)
                }
                else -> {
                    vh.bgLinearLayout.setBackgroundColor(context!!.resources.getColor(R.color.bg_959DBF))
                }
            }
        } else {
            // Unselected rows are set to transparent explicitly because a recycled holder may
            // still carry a highlight from an earlier binding.
            vh.bgLinearLayout.setBackgroundColor(context!!.resources.getColor(android.R.color.transparent))
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val customImageView: CustomImageView = view.findViewById(R.id.customImageView)
        val bgLinearLayout: LinearLayout = view.findViewById(R.id.bgLinearLayout)
    }


}
