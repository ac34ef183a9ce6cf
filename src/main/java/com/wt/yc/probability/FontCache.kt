/*
 * Loads typefaces from the app's assets by file name and keeps each in a per-instance map for
 * reuse; a failed load returns null and caches nothing.
 */
package com.wt.yc.probability

import android.content.Context
import android.graphics.Typeface

class FontCache {

    private val fontCache = HashMap<String, Typeface>()

    fun getTypeface(fontname: String, context: Context): Typeface? {
        var typeface = fontCache[fontname]
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.assets, fontname)
            } catch (e: Exception) {
                return null
            }
            fontCache[fontname] = typeface!!
        }
        return typeface
    }
}
