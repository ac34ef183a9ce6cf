/*
 * Shows two analysis pages, DataAnalysisFragment and UserAnalysisFragment, in a ViewPager that is
 * linked both ways to a TabLayout. onCreate inflates the layout, then builds the pager adapter and
 * then attaches the click and tab listeners, so the views exist before any listener touches them.
 * The back icon closes the screen and the collect label opens CollectActivity.
 */
package com.wt.yc.probability.main.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.ProV4Fragment
import com.wt.yc.probability.main.fragment.DataAnalysisFragment
import com.wt.yc.probability.main.fragment.UserAnalysisFragment
import kotlinx.android.synthetic.main.scan_record_layout.*

class ScanRecordActivity() : ProActivity() {

    // Both fragments are created once with the activity, and the adapter hands out these same
    // instances by index, so position 0 is data analysis and position 1 is user analysis.
    val fragmentList: ArrayList<ProV4Fragment> = arrayListOf(DataAnalysisFragment(), UserAnalysisFragment())


    override fun handler(msg: Message) {
        val json = msg.obj as String
        val code = msg.what

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_record_layout)
        initTabViewPager()
        initClick()
    }

    private fun initTabViewPager() {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        viewPager.currentItem = 0
    }

    private fun initClick() {
        ivBack.setOnClickListener {
            finish()
        }
        tvCollect.setOnClickListener {
            startActivity(Intent(this@ScanRecordActivity, CollectActivity::class.java))
        }
        // Tabs move the pager, and swiping the pager selects the matching tab.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(dataTabLayout))
        // Only positions 0 and 1 are mapped, so a tab at any other position leaves the pager where
        // it is, and a null tab would throw on the non-null assertion.
        dataTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab!!.position) {
                    0 -> {
                        viewPager.currentItem = 0
                    }
                    1 -> {
                        viewPager.currentItem = 1
                    }
                }
            }
        })

    }
}
