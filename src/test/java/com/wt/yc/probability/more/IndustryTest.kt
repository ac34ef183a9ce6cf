/*
 * Covers the industries tab and the help pages. These are the industry grid, an industry's details
 * with text, video and share, the industry picker, and a help article with text and video.
 * mainScreen builds MainActivity directly, skipping the LoginActivity handoff, and OrphanTest uses
 * it too.
 */
package com.wt.yc.probability.more

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.wt.yc.probability.*
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.main.activity.AllClassifyActivity
import com.wt.yc.probability.main.activity.HelpActivity
import com.wt.yc.probability.user.activity.HelpDetailsActivity
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment.getApplication

fun mainScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

@RunWith(RobolectricTestRunner::class)
class IndustryTest {
    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun vis(a: android.app.Activity, id: Int) = a.findViewById<View>(id).visibility

    @Test
    fun industriesGridDetailVideoShareAndChoice() {
        loggedIn("13500000001")
        val main = mainScreen()
        val grid = main.findViewById<RecyclerView>(R.id.moewRecycler)
        idleUntil { grid.adapter!!.itemCount == 3 }
        row(grid, 1).performClick()
        val d = next(MoreDetailsActivity::class.java)
        idleUntil { text(d, R.id.tvTitle) == "教育培训" }
        // Each paragraph is indented by two full-width spaces and ends with a newline. This
        // industry has no video, so the video frame stays gone.
        assertEquals("　　让孩子爱上学习。\n　　新学期课程火热报名中。\n", text(d, R.id.tvContentDetails))
        assertEquals(View.GONE, vis(d, R.id.videoFrame))
        // The details reply is held back while share is tapped.
        val h = slowBackend { click(main, R.id.moreButton); next(MoreDetailsActivity::class.java).also { click(it, R.id.tvShare) } }
        // Once the held-back details arrive, the video frame shows and points at hy11.mp4.
        idleUntil { h.info != null }
        assertEquals(View.VISIBLE, vis(h, R.id.videoFrame))
        assertTrue(shadowOf(h.findViewById<android.widget.VideoView>(R.id.videoView)).videoPath.endsWith("/static/hy11.mp4"))
        click(h, R.id.imagePlay); assertEquals(View.VISIBLE, vis(h, R.id.videoFrameLayout))
        // The share link is filled in only after another tap, and it must point to /s/ on the
        // backend.
        click(h, R.id.tvShare); idleUntil { h.shareLink != "" }
        assertTrue(h.shareLink.startsWith(Stand.backend.url + "/s/"))
        val pop = shadowOf(getApplication()).latestPopupWindow
        pop.contentView.findViewById<View>(R.id.imageWeChat).performClick(); assertFalse(pop.isShowing)
        click(h, R.id.tvTitle)
        val all = next(AllClassifyActivity::class.java)
        assertEquals("选择行业", text(all, R.id.tvTitle))
        // When reached from the title, the list is retitled and relativeLayout is hidden. Picking
        // the third row sends that industry's id as the String extra "id".
        assertEquals(View.GONE, vis(all, R.id.relativeLayout))
        val g = all.findViewById<RecyclerView>(R.id.moewRecycler)
        idleUntil { g.adapter!!.itemCount == 3 }
        row(g, 2).performClick()
        assertEquals("13", shadowOf(all).nextStartedActivity.getStringExtra("id"))
    }

    @Test
    fun helpListOpensDetailWithPictureTextAndVideo() {
        loggedIn("13500000002")
        click(mainScreen(), R.id.linearLayout4)
        val help = next(HelpActivity::class.java)
        val list = help.findViewById<RecyclerView>(R.id.helpRecyclerView)
        idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals("如何新增分享内容", row(list, 0).findViewById<TextView>(R.id.tvHelpTitle).text)
        row(list, 0).performClick()
        val d = next(HelpDetailsActivity::class.java)
        idleUntil { text(d, R.id.tvTitle) == "如何新增分享内容" }
        assertTrue(text(d, R.id.tvTextContent).startsWith("首页点击新增分享"))
        assertEquals(View.VISIBLE, vis(d, R.id.videoFrame))
        // The help video URL is the backend base plus the static path. Playing it shows the video
        // layer and hides the play button.
        assertEquals(Stand.backend.url + "/static/help1.mp4", d.url)
        click(d, R.id.imagePlay)
        assertEquals(View.VISIBLE, vis(d, R.id.videoFrameLayout))
        assertEquals(View.GONE, vis(d, R.id.imagePlay))
    }
}
