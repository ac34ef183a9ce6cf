/*
 * Tests of two share paths: featured material reused as a template, and a shared link. The first
 * test drives ChooseActivity through its tabs and title popup, opens one material in
 * SCDetailsActivity and shares it. It then opens that material in the editor and checks that the
 * saved copy keeps its four item types and its cover. The second test walks ShareUrlActivity and
 * ShareNextActivity through each validation toast in order, until a camera cover lets the link be
 * stored.
 */
package com.wt.yc.probability.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.wt.yc.probability.*
import com.wt.yc.probability.R
import com.wt.yc.probability.idleUntil
import com.wt.yc.probability.lastToast
import com.wt.yc.probability.main.activity.*
import com.wt.yc.probability.main.pull
import com.xin.lv.yang.utils.utils.BitmapUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeaturedLinkTest {
    @Test
    fun featuredMaterialSharedAndUsedAsTemplate() {
        loggedIn("13600000011")
        val f = friend()
        click(f, R.id.tvShare); next(HelpActivity::class.java)
        // This ChooseActivity is built before its categories load; its title popup and
        // pull-to-refresh are used with no data, and the test only needs them not to throw.
        val early = Robolectric.buildActivity(ChooseActivity::class.java).create().get() // its categories not in yet
        click(early, R.id.tvChooseTitle); pull(early.findViewById(R.id.refreshView))
        click(f, R.id.shareLinear3)
        val ch = next(ChooseActivity::class.java)
        idleUntil { ch.contentList.size == 1 }
        assertEquals("早安问候", ch.findViewById<TextView>(R.id.tvChooseTitle).text)
        // Selecting the second tab reloads the list, whose first entry then becomes 节日快乐.
        ch.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idleUntil { ch.contentList[0].name == "节日快乐" }
        // Popup row 2 is a category with no sub-categories, so the refresh that follows leaves the
        // list empty.
        click(ch, R.id.tvChooseTitle); row(shadowOf(getApplication()).latestPopupWindow.contentView.findViewById(R.id.popRecyclerView), 2).performClick()
        pull(ch.findViewById(R.id.refreshView)); assertEquals(0, ch.contentList.size) // 其他 has no sub-categories
        click(ch, R.id.tvChooseTitle)
        row(shadowOf(getApplication()).latestPopupWindow.contentView.findViewById(R.id.popRecyclerView), 1).performClick()
        idleUntil { ch.contentList[0].name == "稳健理财" }
        row(ch.findViewById(R.id.chooseRecyclerView), 0).performClick()
        val sc = next(SCDetailsActivity::class.java)
        idleUntil { sc.findViewById<LinearLayout>(R.id.contentLinear).childCount == 2 }
        // shareLink is set once the share request returns.
        click(sc, R.id.btShare); idleUntil { sc.shareLink != "" }
        click(sc, R.id.btEdit)
        val ed = next(EditShareContentActivity::class.java)
        // The template is copied into the editor as four items, and resultId keeps the source
        // material's id.
        assertEquals(listOf(2, 3, 2, 3), ed.list.map { it.type })
        assertEquals("sc3", ed.resultId)
        click(ed, R.id.shareContentSave); idleUntil { ed.shareUserId != "" }
        // The saved copy takes the template's cover path.
        assertEquals("/static/sc3.png", myShare().getString("cover"))
        assertEquals(listOf(2, 3, 2, 3), types(ed.shareUserId))
    }

    @Test
    fun linkShareChecksItsFieldsThenRegistersTheLink() {
        loggedIn("13600000012")
        click(friend(), R.id.shareLinear2)
        val su = next(ShareUrlActivity::class.java)
        click(su, R.id.buttonNext); assertEquals("请输入或粘贴链接地址", lastToast())
        (getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("u", "example.com/a"))
        click(su, R.id.tvCopy); click(su, R.id.buttonNext)
        val nx = next(ShareNextActivity::class.java)
        assertEquals("http://example.com/a", nx.shareUrl)
        click(nx, R.id.shareNextSure); assertEquals("请输入分享介绍！！", lastToast())
        nx.findViewById<EditText>(R.id.etContentJieSao).setText("介绍")
        click(nx, R.id.shareNextSure); assertEquals("请输入分享标题！！", lastToast())
        nx.findViewById<EditText>(R.id.etClassifyTitle).setText("链接")
        click(nx, R.id.shareNextSure); assertEquals("请上传封面图！！", lastToast())
        // The PNG is written where BitmapUtil's camera output goes and is registered as media, so
        // the camera result resolves to it.
        BitmapUtil.getImageFile().apply { parentFile.mkdirs(); writeBytes(png("c.png").readBytes()); media(this) }
        click(nx, R.id.imagePic); popClick(R.id.btCamera)
        // The camera result carries no data; iconStr becomes non-empty once the cover has been
        // handled.
        result(nx, null); idleUntil { nx.iconStr != "" }
        click(nx, R.id.shareNextSure); idleUntil { lastToast() == "分享成功" }
        assertEquals(nx.shareUrl, myShare().getString("link"))
    }
}
