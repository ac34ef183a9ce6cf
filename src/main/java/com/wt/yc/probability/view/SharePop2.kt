/*
 * Shows a full-width share sheet at the bottom of the screen and turns its taps into calls on a
 * PopCallBackListener. The WeChat image calls onShareWeChat, the moments image calls
 * onShareFriend, and cancel only dismisses. Every dismissal then reports onSaveOrCancel. Until
 * show supplies a listener, taps do nothing.
 */
package com.wt.yc.probability.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import com.wt.yc.probability.R

class SharePop2 : PopupWindow {


    var callBackListener: PopCallBackListener? = null

    /**
     * The width fills the parent and the height wraps the inflated share_pop2 layout.
     */
    constructor(context: Context) : super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

        val view = LayoutInflater.from(context).inflate(R.layout.share_pop2, null)

        val imageWeChat = view.findViewById<ImageView>(R.id.imageWeChat)
        val imageWeFriend = view.findViewById<ImageView>(R.id.imageWeFriend)
        val btCancel = view.findViewById<Button>(R.id.btCancel)

        isOutsideTouchable = false
        // Being focusable lets the back key reach the popup and dismiss it, since outside touches
        // are ignored.
        isFocusable = true
        // A non-null background is what lets the window handle the dismissing key events.
        setBackgroundDrawable(BitmapDrawable())
        animationStyle = R.style.pop_anima
        contentView = view

        // 分享给微信好友 imageWeChat
        imageWeChat.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (callBackListener != null) {
                    callBackListener!!.onShareWeChat()
                }
            }
        })

        // 分享到微信朋友圈 imageWeFriend
        imageWeFriend.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (callBackListener != null) {
                    callBackListener!!.onShareFriend()
                }
            }
        })

        // 取消 btCancel
        btCancel.setOnClickListener (object : View.OnClickListener{
            // dismiss() reports onSaveOrCancel through the listener below.
            override fun onClick(v: View?) {
                this@SharePop2.dismiss()
            }
        })



        setOnDismissListener(object : OnDismissListener {
            override fun onDismiss() {
                // This runs for cancel and back-key dismissals alike, so callers get one notice
                // however the sheet closes.
                if (callBackListener != null)
                    callBackListener!!.onSaveOrCancel()

                this@SharePop2.dismiss()
            }
        })

    }

    /**
     * The listener is kept after dismissal until a later show replaces it.
     */
    fun show(callBackListener: PopCallBackListener) {
        this.callBackListener = callBackListener
        showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0)
    }
}
