/*
 * Callbacks SharePop1 sends for its two share buttons and its dismissal.
 */
package com.wt.yc.probability.view

interface PopCallBackListener {
    fun onShareWeChat()
    fun onShareFriend()
    fun onSaveOrCancel()
}
