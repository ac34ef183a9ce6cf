/*
 * Callback that carries a WeChat share's outcome back to the sharing screen.
 */
package com.wt.yc.probability.base

interface OnShareCallBackListener {

    /**
     * The WeChat share result, from WXEntryActivity: the SDK's errCode, 0 when the share went out.
     */
    fun onShare(code: Int)
}
