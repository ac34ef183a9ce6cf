/*
 * Binds Vip entries to help_item rows, showing each name as the title. Each row also gets a
 * background image and a caption, drawn at random from two paired lists.
 */
package com.wt.yc.probability.user.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.Vip

class HelpAdapter(context: Context,list: ArrayList<Vip>):ProBaseAdapter<Vip>(context,list){
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(getInflater().inflate(R.layout.help_item,parent,false))
    }

    /**
     * picId and textArr are indexed together, so they must keep the same length and order.
     */
    val picId = arrayListOf(R.drawable.help_pic, R.drawable.help_1)
    val textArr = arrayListOf("图文分享","功能概要")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val vip = list[position]
        holder.tvHelpTitle.text=vip.name
        // pick one of the two pictures with its caption at random
        val i = (Math.random()*2).toInt()
        holder.imgPic.setBackgroundResource(picId[i])
        holder.imgPic.text=textArr[i]
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }
    inner class VH(view: View): RecyclerView.ViewHolder(view){
        val imgPic=view.findViewById<TextView>(R.id.imgPic)
        val tvHelpTitle=view.findViewById<TextView>(R.id.tvHelpTitle)
    }
}
