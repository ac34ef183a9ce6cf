/*
 * A bottom share popup with two share buttons and a save button, reported to a
 * PopCallBackListener. show stores the listener, then displays the window built in init. The share
 * buttons leave the popup open. Any dismissal, whether from the save button or a touch outside,
 * calls onSaveOrCancel.
 */
package com.wt.yc.probability.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.wt.yc.probability.R

class SharePop1(context: Context) : PopupWindow() {


    var callBack : PopCallBackListener? = null


    fun show(callBack: PopCallBackListener){
        this.callBack = callBack
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.share_pop1, null)
        val btShareWeiChat = view.findViewById<Button>(R.id.btShareWeiChat)
        val btShareFriend = view.findViewById<Button>(R.id.btShareFriend)
        val btSave = view.findViewById<Button>(R.id.btSave)
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())

        animationStyle = R.style.pop_anima
        contentView = view
        // The no-argument PopupWindow constructor starts with zero width and height, so the size
        // must be set here for the popup to show.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        btShareWeiChat.setOnClickListener {
            callBack?.onShareWeChat()
        }
        btShareFriend.setOnClickListener {
            callBack?.onShareFriend()
        }
        btSave.setOnClickListener {
            // dismiss() reports onSaveOrCancel through the listener below.
            dismiss()
        }
        setOnDismissListener {
            callBack?.onSaveOrCancel()
        }
    }
}
