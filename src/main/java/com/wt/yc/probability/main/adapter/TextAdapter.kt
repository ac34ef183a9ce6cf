/*
 * Shows a list of strings as text cells and sets each cell's width when it is bound, so that
 * spanCount cells share the width from getW, each less a fixed margin.
 */
package com.wt.yc.probability.main.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter

/**
 * spanCount is the column count and must be non-zero.
 */
class TextAdapter(context: Context, list: ArrayList<String>, val spanCount: Int) : ProBaseAdapter<String>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = inflater.inflate(R.layout.text_item, parent, false)
        return VH(root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        vh.textItem.text = list[position]
        // Item width: screen width split into `spanCount` columns, minus the margin
        val w = getW(context) / spanCount - context.resources.getDimension(R.dimen.dp_40)
        // getDimension returns pixels as a Float, so w is a Float. For example, a width of 1080
        // with spanCount 3 and a 120 px margin gives 360 - 120 = 240, and toInt() drops any
        // fraction.
        vh.textItem.layoutParams = LinearLayout.LayoutParams(w.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }


    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val textItem: TextView = view.findViewById(R.id.textItem)
    }
}
