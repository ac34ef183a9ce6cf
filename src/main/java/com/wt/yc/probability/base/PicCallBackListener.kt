package com.wt.yc.probability.base

import com.wt.yc.probability.info.Info

/**
 * Single callback that hands an Info object to its listener.
 */
interface PicCallBackListener {

    fun onPicCallBack(info: Info)
}
