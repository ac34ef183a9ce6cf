/*
 * Activity that runs only the base ProActivity setup and ignores every handler message it
 * receives.
 */
package com.wt.yc.probability.main.activity

import android.os.Bundle
import android.os.Message
import com.wt.yc.probability.base.ProActivity

class VipTeachActivity : ProActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun handler(msg: Message) {
    }
}
