/*
 * Plain mutable holder, not Parcelable, with non-null defaults for every field.
 */
package com.wt.yc.probability.info

class Info {
    var text: String = ""
    var size: Int = 0
    var icon: String = ""
    var file: String = ""
    var isSelector: Boolean = false
    var intResPic: Int = 0
}
