/*
 * A MediaController subclass that adds no behavior of its own.
 */
package com.wt.yc.probability.view

import android.content.Context
import android.widget.MediaController

class MyMediaController(context: Context) : MediaController(context) {

}
