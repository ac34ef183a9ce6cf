/*
 * A ViewPager whose user swiping is off unless isCanScroll is true; code can still change pages.
 */
package com.wt.yc.probability.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

// 禁止Viewpager滑动
class CustomViewPager : ViewPager {

    var isCanScroll: Boolean = false

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, smoothScroll)
    }

    override fun setCurrentItem(item: Int) {
        // Jumps straight to the page without the sliding animation.
        super.setCurrentItem(item,false)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When false, super is skipped, so the pager never takes touches from its children.
        return isCanScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isCanScroll && super.onTouchEvent(ev)
    }


}
