/*
 * Plain mutable holder for share parameters; all fields nullable, type defaulting to 1.
 */
package com.wt.yc.probability.info

class ShareContent {
    var type: Int? = 1
    var title: String? = ""
    var content: String? = ""
    var url: String? = ""
    var picUrl: String? = ""
    var imageUrl: String? = ""
    var video: String? = ""
    var music: String? = ""
}
