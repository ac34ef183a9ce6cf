/*
 * Shows an industry-picker screen: it sets a fixed title, makes the back image close the activity
 * and puts a MoreFragment into the fragmentContent container. The fragment gets code 1 before it
 * is added, and the activity ignores every message sent to its handler.
 */
package com.wt.yc.probability.main.activity

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.more.MoreFragment

/**
 * 全部行业分类页面
 */
class AllClassifyActivity : ProActivity() {

    /**
     * The body is empty, so any message routed to this activity's handler is dropped.
     */
    override fun handler(msg: Message) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.all_classify_layout)

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText("选择行业")

        val imageBack = findViewById<ImageView>(R.id.imageBack)
        imageBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        showSelectItem()

    }

    private fun showSelectItem() {
        val transaction = supportFragmentManager.beginTransaction()
        val moreFragment = MoreFragment()
        // code is set before the transaction adds the fragment, so the value is already there when
        // the fragment starts.
        moreFragment.code = 1
        transaction.add(R.id.fragmentContent, moreFragment)
        transaction.commit()
    }
}
