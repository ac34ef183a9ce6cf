/*
 * Tests the browse-record screens behind the home page's first tile. They cover my shares with
 * search, paging and a per-row menu, favourites, all visitors of my shares, one share's visitors
 * and one visitor's browsing. Data is seeded straight on the backend through article and be.visit.
 * Lists are then laid out at a fixed size so their rows exist as child views. The counts show 16
 * rows per page, with more loaded either by scrolling a short list to its end or by the add-more
 * button.
 */
package com.wt.yc.probability.main

import android.app.Activity
import android.content.*
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.*
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.inputmethod.EditorInfo
import android.widget.*
import com.wt.yc.probability.*
import com.wt.yc.probability.main.activity.*
import com.wt.yc.probability.main.fragment.*
import org.json.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RecordTest {
    private val be get() = Stand.backend

    /**
     * Opens browse records from the home page's linearLayout1 and follows the started
     * ScanRecordActivity.
     */
    private fun scan(): ScanRecordActivity = home().let {
        frag<MainPageFragment>(it).findViewById<View>(R.id.linearLayout1).performClick(); next(it, ScanRecordActivity::class.java)
    }

    /**
     * Measures the list at exactly 1000 by h pixels and lays it out, so the RecyclerView binds and
     * attaches its rows. The default height of 20000 is tall enough for every row in these tests
     * to become a child.
     */
    private fun rows(rv: RecyclerView, h: Int = 20000): List<View> {
        rv.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(h, EXACTLY)); rv.layout(0, 0, 1000, h)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Taps row i of the menu popup. As the toasts and screens in these tests show, 0 shares, 1
     * deletes or uncollects, 2 previews, 4 collects and 5 opens favourites.
     */
    private fun pick(i: Int) = rows(popup().contentView.findViewById(R.id.moreRecyclerView))[i].performClick()
    private fun count(rv: RecyclerView) = rv.adapter!!.itemCount
    /**
     * A 600-pixel layout leaves rows off screen. Scrolling far past the end then reaches the
     * bottom, where the next page is asked for.
     */
    private fun loadMore(rv: RecyclerView) { rows(rv, 600); rv.scrollBy(0, 100000) }
    /**
     * Search runs on the keyboard's send action, not on a text change.
     */
    private fun search(e: EditText, key: String) { e.setText(key); e.onEditorAction(EditorInfo.IME_ACTION_SEND) }
    private fun visitors(scan: ScanRecordActivity): View {
        // The second tab holds UserAnalysisFragment, which lists all visitors.
        scan.findViewById<TabLayout>(R.id.dataTabLayout).getTabAt(1)!!.select(); return frag<UserAnalysisFragment>(scan)
    }
    /**
     * Renames through the tvChat dialog of row i: the name goes into chatEditName and btSure
     * confirms.
     */
    private fun rename(rv: RecyclerView, i: Int, name: String) {
        rows(rv)[i].click(R.id.tvChat)
        ShadowAlertDialog.getLatestAlertDialog().run { findViewById<EditText>(R.id.chatEditName).setText(name); findViewById<View>(R.id.btSure).performClick() }
    }

    @Test
    fun mySharesSearchRefreshAndPages() {
        val token = loggedIn("13700000010")
        // Creates 17 articles, s1 to s17. Only s17 is visited, by v1 three times for 90 seconds in
        // all and by v2 once for 5 seconds.
        val ids = (1..17).map { article(token, "s$it") }
        listOf(40L, 30L, 20L).forEach { be.visit(ids.last(), "v1", "甲", it) }
        be.visit(ids.last(), "v2", "乙", 5)
        val f = frag<DataAnalysisFragment>(scan())
        val rv = f.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page holds 16 of the 17, newest first. The top row is s17, with 2 people
        // today, 2 in seven days and 1 precise customer.
        idleUntil { count(rv) == 16 }
        assertEquals("s17 今日2人，近七天2人，精准客户1人", rows(rv)[0].let { it.text(R.id.recordName) + " " + it.text(R.id.recordContent) })
        search(f.findViewById(R.id.editSearch), "s1")
        // "s1" matches s1 and s10 to s17, so 9 rows fit on one page. Loading more therefore adds
        // nothing and shows the no-more toast.
        idleUntil { count(rv) == 9 }
        loadMore(rv); idleUntil { lastToast() == "无更多数据" }
        assertEquals(9, count(rv))
        f.findViewById<EditText>(R.id.editSearch).setText("none"); f.click(R.id.imageSure)
        idleUntil { lastToast() == "无数据" }
        // A search with no match gives the no-data toast. Pulling to refresh then returns the
        // unfiltered first page of 16, and the next page adds the 17th.
        pull(f.findViewById(R.id.refreshView))
        idleUntil { count(rv) == 16 }
        loadMore(rv)
        idleUntil { count(rv) == 17 }
        loadMore(rv)
        idleUntil { lastToast() == "无更多数据" }
    }

    @Test
    fun rowMenuCollectsDeletesSharesPreviewsAndOpensFavourites() {
        val token = loggedIn("13700000011")
        listOf("m1", "m2", "m3").forEach { article(token, it) }
        val scan = scan()
        val rv = frag<DataAnalysisFragment>(scan).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { count(rv) == 3 }
        // Collecting the top row m3 takes it off the list, so m2 moves up. Deleting m2 then leaves
        // only m1.
        rows(rv)[0].click(R.id.recordMore); pick(4)
        idleUntil { lastToast() == "收藏成功" }
        assertEquals("m2", rows(rv)[0].text(R.id.recordName))
        rows(rv)[0].click(R.id.recordMore); pick(1)
        idleUntil { lastToast() == "删除成功" }
        assertEquals(listOf("m1"), rows(rv).map { it.text(R.id.recordName) })
        rows(rv)[0].click(R.id.recordMore); pick(0)
        popup().contentView.click(R.id.btShareWeiChat)
        assertFalse(popup().isShowing)
        rows(rv)[0].click(R.id.recordMore); pick(2)
        // Preview opens SCDetailsActivity with the title and the single text block that article
        // saved as 正文 plus the title.
        val sc = next(scan, SCDetailsActivity::class.java)
        val content = sc.findViewById<LinearLayout>(R.id.contentLinear)
        idleUntil { content.childCount == 1 }
        assertEquals("m1 正文m1", sc.text(R.id.tvTitle) + " " + content.getChildAt(0).text(R.id.tvTitleEdit))
        rows(rv)[0].click(R.id.recordMore); pick(5)
        // The favourites screen lists m3, the one collected above.
        val crv = next(scan, CollectActivity::class.java).findViewById<RecyclerView>(R.id.collectRecyclerView)
        idleUntil { count(crv) == 1 }
        assertEquals("m3", rows(crv)[0].text(R.id.recordName))
    }

    @Test
    fun collectedAndDeletedRowsStayAwayAfterLoadMore() {
        val token = loggedIn("13700000015")
        (1..34).forEach { article(token, "k$it") }
        // With 34 articles spread over three pages, k34 is collected and k33 deleted. The next
        // page must neither repeat a row nor bring either of them back.
        val rv = frag<DataAnalysisFragment>(scan()).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { count(rv) == 16 }
        rows(rv)[0].click(R.id.recordMore); pick(4); idleUntil { lastToast() == "收藏成功" }
        rows(rv)[0].click(R.id.recordMore); pick(1); idleUntil { lastToast() == "删除成功" }
        loadMore(rv)
        idleUntil { count(rv) > 14 }
        val names = rows(rv).map { it.text(R.id.recordName) }
        assertEquals(names.distinct(), names)
        assertFalse(names.contains("k34") || names.contains("k33"))
    }

    @Test
    fun visitorPagesStayWholeAfterClearedSearchAndRename() {
        val id = article(loggedIn("13700000016"), "w")
        (1..17).forEach { be.visit(id, "w$it", "访$it", 1) }
        val scan = scan()
        val f = visitors(scan)
        val rv = f.findViewById<RecyclerView>(R.id.recordRecyclerView)
        // Seventeen visitors of one share: 16 on the first page and the 17th after loading more.
        idleUntil { count(rv) == 16 }
        loadMore(rv); idleUntil { count(rv) == 17 }
        search(f.findViewById(R.id.userEditSearch), "访2")
        // The visitor search filters at once with no wait, and clearing the text shows all 17
        // again.
        assertEquals(listOf("访2"), rows(rv).map { it.text(R.id.tvUserName) })
        f.findViewById<EditText>(R.id.userEditSearch).setText("")
        assertEquals(17, count(rv))
        rename(rv, 0, "新名")
        idleUntil { lastToast() == "修改成功" && rows(rv).any { it.text(R.id.tvUserName) == "新名" } }
        // After a rename the list is reloaded from the first page, so it holds 16 rows again.
        assertEquals(16, count(rv))
    }

    @Test
    fun allVisitorsByTypeSortAndNicknameWithTotalsAndRename() {
        val id = article(loggedIn("13700000012"), "u")
        // o1 visits twice for 100 and 50 seconds, o2 once for 5 through o1's link, and o3 once for
        // 200.
        be.visit(id, "o1", "张三", 100); be.visit(id, "o1", "张三", 50); be.visit(id, "o2", "李四", 5, "o1"); be.visit(id, "o3", "王五", 200)
        val scan = scan()
        val f = visitors(scan)
        val rv = f.findViewById<RecyclerView>(R.id.recordRecyclerView)
        idleUntil { count(rv) == 3 }
        // Totals: 3 people, 4 clicks and 100+50+5+200 = 355 seconds, shown as 5分55秒.
        assertEquals("3人 4次点击 5分55秒", listOf(R.id.tvUserNum1, R.id.tvUserNum2, R.id.tvUserNum3).joinToString(" ") { f.text(it) })
        val r = rows(rv)[0]
        // 张三 (o1) adds up to 2 clicks and 150 seconds, which is 2分30秒. The row shows the 转发 mark
        // because o2 came through o1.
        assertEquals("张三 点击2次，浏览2分30秒 转发", listOf(R.id.tvUserName, R.id.tvScanNum, R.id.tvZhuanTi).joinToString(" ") { r.text(it) })
        f.click(R.id.tvTimeLen)
        // Sorting by time length puts 王五's 200 seconds first. 张三 moves to second and keeps the
        // mark.
        idleUntil { count(rv) == 3 && rows(rv)[0].text(R.id.tvUserName) == "王五" }
        assertEquals(View.VISIBLE, rows(rv)[1].findViewById<View>(R.id.tvZhuanTi).visibility)
        f.click(R.id.rb2)
        // rb2 narrows the list to one visitor, and rb1 brings all three back.
        idleUntil { count(rv) == 1 }
        f.click(R.id.rb1)
        idleUntil { count(rv) == 3 }
        search(f.findViewById(R.id.userEditSearch), "李")
        assertEquals(listOf("李四"), rows(rv).map { it.text(R.id.tvUserName) })
        f.findViewById<EditText>(R.id.userEditSearch).setText("")
        assertEquals(3, count(rv))
        rename(rv, 0, "老王")
        idleUntil { lastToast() == "修改成功" && rows(rv)[0].text(R.id.tvUserName) == "老王" }
        rows(rv)[0].click(R.id.tvChat)
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btCopy).performClick()
        // The dialog's copy button puts the visitor's current name, after the rename, on the
        // clipboard.
        assertEquals("老王", (scan.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
    }

    @Test
    fun oneSharesVisitorsPagesAndOneVisitorsBrowsing() {
        val token = loggedIn("13700000013")
        val id = article(token, "d"); article(token, "e")
        (1..17).forEach { be.visit(id, "p$it", "客$it", it.toLong()) }
        // Visitors p1 to p17 stay 1 to 17 seconds each. p1 then returns for 150 seconds, and q
        // arrives through p1 for 30.
        be.visit(id, "p1", "客1", 150); be.visit(id, "q", "转客", 30, "p1")
        val scan = scan()
        val rv = frag<DataAnalysisFragment>(scan).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { count(rv) == 2 }
        // The list runs newest first, so row 0 is e, which has no visits and gives the no-data
        // toast. Row 1 is d.
        rows(rv)[0].performClick()
        next(scan, RecordDetailsActivity::class.java)
        idleUntil { lastToast() == "暂无数据" }
        rows(rv)[1].performClick()
        val det = next(scan, RecordDetailsActivity::class.java)
        val drv = det.findViewById<RecyclerView>(R.id.recordRecyclerView)
        idleUntil { count(drv) == 16 }
        // Totals for d: 17 visitors plus q make 18 people, 17+1+1 = 19 clicks, and 153+150+30 =
        // 333 seconds, which is 5分33秒.
        assertEquals("d 18人 19次点击 5分33秒", listOf(R.id.tvTitle, R.id.tvNum1, R.id.tvNum2, R.id.tvNum3).joinToString(" ") { det.text(it) })
        det.click(R.id.tvAddMore)
        // Add-more brings in the last 2 of the 18. A further tap turns the button into the
        // no-more-data text.
        idleUntil { count(drv) == 18 }
        det.click(R.id.tvAddMore)
        idleUntil { det.text(R.id.tvAddMore) == "无更多数据" }
        rename(drv, 1, "老客")
        idleUntil { lastToast() == "修改成功" && rows(drv).any { it.text(R.id.tvUserName) == "老客" } }
        assertEquals(16, count(drv))
        det.click(R.id.rb2)
        // rb2 leaves one row, 客1, which the next steps open. Renaming it to an empty name is
        // refused with the nickname prompt.
        idleUntil { count(drv) == 1 }
        rename(drv, 0, "")
        assertEquals("请输入昵称", lastToast())
        rows(drv)[0].performClick()
        val usr = next(det, RecordUserActivity::class.java)
        val urv = usr.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { count(urv) == 1 }
        // 客1 visited one share, d: 2 clicks and 1+150 = 151 seconds, or 2分31秒. The header repeats
        // the same figures as 1 person, 2 clicks and 2分31秒.
        assertEquals("客1 d 点击2次，浏览2分31秒 1人 2次点击 2分31秒", listOf(R.id.tvTitle).map { usr.text(it) }.plus(rows(urv)[0].let { listOf(it.text(R.id.recordName), it.text(R.id.recordContent)) })
            .plus(listOf(R.id.tvReadNum, R.id.tvReadLiu, R.id.tvReadTime).map { usr.text(it) }).joinToString(" "))
        rows(urv)[0].click(R.id.recordMore); pick(4)
        idleUntil { lastToast() == "收藏成功" && !usr.customProgressDialog.isShowing }
        rows(urv)[0].click(R.id.recordMore); pick(0)
        popup().contentView.click(R.id.imageWeChat)
        assertFalse(popup().isShowing)
        val tabs = usr.findViewById<TabLayout>(R.id.suTabLayout)
        tabs.getTabAt(1)!!.select()
        // Tab 1 lists 客1's two visits. Tab 2 lists 转客, the one visitor who came through 客1.
        idleUntil { count(urv) == 2 && usr.text(R.id.recordClickNum) == "点击2次" }
        tabs.getTabAt(2)!!.select()
        idleUntil { count(urv) == 1 && rows(urv)[0].text(R.id.tvUserName) == "转客" }
        // A new visit r through q, followed by a refresh, turns on the forwarded mark on 转客's row.
        be.visit(id, "r", "再转", 10, "q"); pull(usr.findViewById(R.id.searchRefreshView))
        idleUntil { count(urv) == 1 && rows(urv)[0].findViewById<View>(R.id.tvZhuanTi).visibility == View.VISIBLE }
    }

    @Test
    fun favouritesSearchShareAndUncollect() {
        val token = loggedIn("13700000014")
        listOf("甲文", "乙文").map { article(token, it) }.forEach {
            // Both articles are collected directly on the backend before the screen opens.
            Stand.post("/app/user/add_collection", JSONObject().put("token", token).put("id", it).toString())
        }
        val scan = scan()
        scan.findViewById<View>(R.id.tvCollect).performClick()
        val c = next(scan, CollectActivity::class.java)
        val rv = c.findViewById<RecyclerView>(R.id.collectRecyclerView)
        idleUntil { count(rv) == 2 }
        search(c.findViewById(R.id.edKeyWord), "甲")
        idleUntil { count(rv) == 1 }
        // An empty search brings both favourites back.
        search(c.findViewById(R.id.edKeyWord), "")
        idleUntil { count(rv) == 2 }
        // A long press asks before uncollecting, and after confirming one row is left.
        rows(rv)[0].performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { lastToast() == "取消收藏成功" && count(rv) == 1 }
        rows(rv)[0].click(R.id.recordMore); pick(0)
        popup().contentView.click(R.id.btShareFriend)
        popup().contentView.click(R.id.btSave)
        assertFalse(popup().isShowing)
        rows(rv)[0].click(R.id.recordMore); pick(1)
        // Menu index 1 removes the last favourite, and refreshing the empty list gives the no-data
        // toast.
        idleUntil { count(rv) == 0 }
        pull(c.findViewById(R.id.refreshView))
        idleUntil { lastToast() == "无数据" }
    }
}
