/*
 * Lists UserInfo records as rows showing an amount, a formatted time and a status label. Status 1,
 * 2 or 3 selects the label, and only status 3 reveals the tvSearch button. Clicking tvSearch calls
 * searchReson on the hosting TiRecordActivity with the holder's current position.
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
import com.wt.yc.probability.user.activity.TiRecordActivity
import com.xin.lv.yang.utils.utils.BitmapUtil
import kotlinx.android.synthetic.main.ti_record_item.view.*

class TiRecordAdapter(context: Context, list: ArrayList<UserInfo>) : ProBaseAdapter<UserInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.ti_record_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val user = list[position]

        vh.tvTiMoney.text = "金额: " + user.money + ""
        // A null create_time throws here, because of the !! operator.
        vh.tvTiTime.text = BitmapUtil.longToTime(user.create_time!!.toLong(), "yyyy年MM月dd日 HH:mm:ss")


        // The button is hidden first because holders are recycled; without this reset, a row that
        // once showed status 3 would keep the button visible for other statuses.
        vh.tvSearch.visibility = TextView.GONE
        // A status other than 1, 2 or 3 leaves tvTiState's text as it was before this bind.
        when (user.status) {
            1 -> {
                vh.tvTiState.text = "提现中"
            }
            2 -> {
                vh.tvTiState.text = "提现成功"

            }
            3 -> {
                vh.tvTiState.text = "提现失败"
                vh.tvSearch.visibility = TextView.VISIBLE

            }
        }
        // The listener is replaced on every bind. adapterPosition is read at click time, so it
        // tracks inserts and removals made after binding. The context must be a TiRecordActivity,
        // or the cast throws.
        vh.tvSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (context as TiRecordActivity).searchReson(vh.adapterPosition)

            }

        })



    }

    // Payload-based updates do nothing here.
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {



    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val tvTiMoney = view.tvTiMoney
        val tvTiTime = view.tvTiTime
        val tvTiState = view.tvTiState
        val tvSearch = view.tvSearch



    }


}
