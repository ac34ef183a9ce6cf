/*
 * Takes a link that the user types or pastes and passes it on to ShareNextActivity. The copy label
 * fills the field with whatever getClipStr returns. The next button checks the trimmed text, then
 * starts the next screen and closes this one.
 */
package com.wt.yc.probability.main.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProActivity
import kotlinx.android.synthetic.main.share_url_layout.*

class ShareUrlActivity : ProActivity() {
    override fun handler(msg: Message) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_url_layout)
        imageBack.setOnClickListener {
            finish()
        }
        tvTitle.text = "编辑链接分享"
        initClick()
    }

    private fun initClick() {
        buttonNext.setOnClickListener {
            val url = shareEditUrl.text.toString().trim()
            // Text is trimmed, so input made only of spaces fails this check.
            if (url != "") {
                val intent = Intent(this@ShareUrlActivity, ShareNextActivity::class.java)
                intent.putExtra("url", if (url.startsWith("http")) url else "http://" + url)
                intent.putExtra("code", 4)
                startActivity(intent)
                finish()
            } else {
                showToastShort("请输入或粘贴链接地址")
            }
        }
        tvCopy.setOnClickListener {
            shareEditUrl.setText(getClipStr(this))
        }
    }


}
