/*
 * Screen that sends the user from a menu of rows to other activities: one of several share-content
 * editors, a URL share screen, a chooser, or the help screen. It makes no requests, so the handler
 * override only reads the message fields and acts on none. onCreate sets the layout, sets the two
 * title-bar texts and then calls initClick. The layout must contain every ID looked up there, or
 * findViewById returns null and setting its listener fails.
 */
package com.wt.yc.probability.main.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProActivity

class FriendActivity:ProActivity(){
    override fun handler(msg: Message) {
        val data = msg.obj as String
        val code = msg.what
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_friend_layout)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "新增分享内容"
        val tvShare = findViewById<TextView>(R.id.tvShare)
        tvShare.text = "帮助"

        initClick()
    }

    /**
     * Rows 1 and 4 pass an Int extra "code" of 3 to their editors, rows 2 and 3 start their
     * targets with no extras, and tvShare opens HelpActivity.
     */
    private fun initClick() {
        findViewById<ImageView>(R.id.imageBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.tvShare).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                startActivity(Intent(this@FriendActivity,HelpActivity::class.java))
            }

        })

        findViewById<LinearLayout>(R.id.shareLinear1).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@FriendActivity,EditShareContentActivity::class.java)
                // The value is put as an Int, so the receiver must read it with getIntExtra rather
                // than as a String.
                intent.putExtra("code",3)
                startActivity(intent)
            }

        })

        findViewById<LinearLayout>(R.id.shareLinear2).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                startActivity(Intent(this@FriendActivity,ShareUrlActivity::class.java))
            }

        })
        // putExtra returns the same Intent, so this one-line chain matches the two-step form used
        // for row 1.
        findViewById<LinearLayout>(R.id.shareLinear4).setOnClickListener {
            startActivity(Intent(this@FriendActivity, TextPicShareActivity::class.java).putExtra("code", 3))
        }
        findViewById<LinearLayout>(R.id.shareLinear3).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                startActivity(Intent(this@FriendActivity,ChooseActivity::class.java))
            }

        })

    }
}
