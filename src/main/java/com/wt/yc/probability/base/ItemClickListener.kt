/*
 * Callback for an item tapped or long-pressed, identified by position.
 */
package com.wt.yc.probability.base

interface ItemClickListener {

    fun onItemClick(position: Int)

    fun onLongClick(position: Int)
}
