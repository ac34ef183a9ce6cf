/*
 * Shows the phone-change layout with its title and a back button that finishes the activity.
 * handler is empty, so no network reply is processed on this screen.
 */
package com.wt.yc.probability.user.activity

import android.os.Bundle
import android.os.Message
import android.widget.ImageView
import android.widget.TextView
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProActivity

class UpdatePhoneActivity : ProActivity() {
    override fun handler(msg: Message) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_phone_layout)
        val tvTitle = findViewById<TextView>(R.id.tvTitle).apply {
            text = "修改手机号"
        }
        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }

    }
}
