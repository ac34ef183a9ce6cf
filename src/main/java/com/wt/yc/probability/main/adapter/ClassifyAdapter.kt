/*
 * Lists the user's share categories by name; each row has edit and delete controls that call back
 * into the hosting ShareNextActivity with the row's current position.
 */
package com.wt.yc.probability.main.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.main.activity.ShareNextActivity

/**
 * The user's share categories in ShareNextActivity's drawer: a row tap picks one, the row's controls rename or
 * delete it through the host activity, which must be a ShareNextActivity.
 */
class ClassifyAdapter(context: Context, list: ArrayList<DataInfo>) : ProBaseAdapter<DataInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.classify_item, parent, false))
    }

    /**
     * Empty, so payload updates leave the row unchanged; changes must use the full notifications.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        holder.classifyItemName.text = list[position].name
        // Listeners are set again on every bind and read adapterPosition at tap time, so after a
        // row above is deleted the index sent is still current.
        holder.classifyItemEdit.setOnClickListener { (context as ShareNextActivity).editTextData(holder.adapterPosition) }
        // The adapter's context must be the ShareNextActivity itself; with any other context the
        // cast throws on tap.
        holder.classifyItemDelete.setOnClickListener { (context as ShareNextActivity).delete(holder.adapterPosition) }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val classifyItemName: TextView = view.findViewById(R.id.classifyItemName)
        val classifyItemEdit: TextView = view.findViewById(R.id.classifyItemEdit)
        val classifyItemDelete: TextView = view.findViewById(R.id.classifyItemDelete)
    }
}
