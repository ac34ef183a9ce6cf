/*
 * A bottom popup menu that lists text actions and reports the tapped row index to a listener. show
 * picks one of five fixed label lists by code, builds a fresh adapter into the RecyclerView
 * created in init, then displays the window. Taps go through the adapter's ItemClickListener to
 * OnMoreClickListener.onItem. Any dismissal, from the cancel button or otherwise, ends in
 * onCancel.
 */
package com.wt.yc.probability.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProBaseAdapter

/**
 * 更多按钮弹窗
 */
class OnMorePop(val context: Context) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {


    /**
     * The position passed to onItem indexes whichever list is shown, so one index can mean
     * different actions: index 1 is 删除内容 here but 预览详情页 in arr.
     */
    val list = arrayListOf("分享内容", "删除内容", "预览详情页", "进入编辑页","收藏内容","查看收藏内容")
    val arr = arrayListOf("分享内容", "预览详情页", "进入编辑")
    val collectArr = arrayListOf("分享内容", "取消收藏", "预览详情页", "进入编辑")
    val collectFinishArr = arrayListOf("分享内容", "取消收藏", "预览详情页")
    val finishShareList = arrayListOf("分享内容", "删除内容", "预览详情页","收藏内容","查看收藏内容")

    /**
     * Set by show; onItem and onCancel go to whichever listener was passed last.
     */
    var back : OnMoreClickListener? = null
    var moreRecyclerView : RecyclerView? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.more_pop_layout, null)
        moreRecyclerView = contentView.findViewById(R.id.moreRecyclerView)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        //设置窗口外部不可触摸
        isOutsideTouchable = false

        moreRecyclerView!!.layoutManager = LinearLayoutManager(context)
        moreRecyclerView!!.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        animationStyle = R.style.pop_anima
        this.contentView= contentView
        //视图销毁时回调
        setOnDismissListener {
            dismiss()
            back?.onCancel()
        }
        // dismiss() reports onCancel through the listener above.
        tvCancel.setOnClickListener {
            dismiss()
        }
    }
    /**
     * Menu type chosen in show; any value outside 1-5 falls back to list.
     */
    var code = 1
    /**
     * code：菜单列表类型（1-5）
     * backListener：回调接口
     */
    fun show(code : Int,backListener: OnMoreClickListener) {
        this.back = backListener
        this.code = code
        // The adapter is rebuilt on each show, so a new code takes effect every time.
        initAdapter(moreRecyclerView)
        // 设置位置
        this.showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
    }



    private fun initAdapter(moreRecyclerView: RecyclerView?) {
        // For example, code 4 gives finishShareList, so tapping its third row calls onItem(2) for
        // 预览详情页.
        val adapter = MoreTextAdapter(context, when(code){
            1 -> list
            2 -> arr
            3 -> collectArr
            4 -> finishShareList
            5 -> collectFinishArr
            else -> list
        })
        moreRecyclerView!!.adapter = adapter
        adapter.getListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                // Does not dismiss the popup; the listener must close it if needed.
                back?.onItem(position)
            }

            override fun onLongClick(position: Int) {

            }

        })
    }





    inner class MoreTextAdapter(context: Context, list: ArrayList<String>) : ProBaseAdapter<String>(context, list) {
        override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vh = holder as VH
            val bean = list[position]
            vh.itemView.findViewById<TextView>(R.id.tvMoreItem).text = bean
        }

        override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.more_text_item, parent, false)
            return VH(view)
        }

        inner class VH(view: View) : RecyclerView.ViewHolder(view){

        }

    }


    /**
     * onItem gets the row index within the list chosen by show; onCancel follows any dismissal.
     */
    interface OnMoreClickListener{
        fun onItem(position: Int)
        fun onCancel()
    }

}
