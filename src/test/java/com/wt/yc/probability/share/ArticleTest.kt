/*
 * Robolectric tests that drive the article editor from the friend screen through saving,
 * previewing, publishing and re-editing, then check what the Stand backend stored through items
 * and myShare. The top-level helpers stand in for user input: dialog fills and confirms the newest
 * AlertDialog, text runs one full ContentEditActivity round trip, and media answers every media
 * URI with one file. Steps inside each test depend on order. A save must have finished, shown by a
 * non-empty shareUserId, before preview or share buttons behave as saved. Each helper that reads a
 * started activity consumes it, so it has to follow the click that started it.
 */
package com.wt.yc.probability.share

import android.Manifest.permission.*
import android.app.Activity
import android.app.AlertDialog
import android.content.*
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.wt.yc.probability.*
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.main.activity.*
import com.wt.yc.probability.wxapi.WXEntryActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File

/**
 * Works only on a dialog whose layout holds R.id.editText, so it must be called straight after the
 * click that opened that dialog.
 */
fun dialog(text: String) = ShadowAlertDialog.getLatestAlertDialog().let {
    it.findViewById<EditText>(R.id.editText).setText(text); it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
}
/** Opens ContentEditActivity from the editor's last request, types text, saves, hands the result back. */
fun text(ed: Activity, s: String, style: (ContentEditActivity) -> Unit = {}) {
    // Consumes the editor's pending request, so text must come right after the click that asked
    // for ContentEditActivity; a second call with no new click finds nothing.
    val req = shadowOf(ed).nextStartedActivityForResult.intent
    // The content editor is built from the same intent, so it sees any extras the editor sent,
    // such as the existing text when a row is clicked.
    val ce = Robolectric.buildActivity(ContentEditActivity::class.java, req).setup().get()
    // style runs after the text is typed and before the save click, so callers can pick options on
    // the same screen.
    ce.findViewById<EditText>(R.id.editText).setText(s); style(ce)
    click(ce, R.id.tvShare)
    // The result is delivered under the original request intent so the editor's onActivityResult
    // matches it to the right request.
    shadowOf(ed).receiveResult(req, Activity.RESULT_OK, shadowOf(ce).resultIntent)
}
/** The device's media store: any picked item resolves to file; files the camera writes are scanned. */
fun media(file: File) = ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
    override fun onCreate() = true
    override fun call(m: String, a: String?, e: android.os.Bundle?) = android.os.Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1")) }
    // Ignores the URI, projection and selection and always returns one row whose _data is the
    // given file, so any media URI the app resolves maps to that file.
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(file.path)) }
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}.apply { attachInfo(getApplication(), android.content.pm.ProviderInfo().apply { authority = "media" }) })
/**
 * Maps the stored item list of the article with this id to its type numbers; the first test below
 * expects [2, 3, 4] after adding text, an image and a video.
 */
fun types(id: String) = items(id).let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("type") } }

@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    /**
     * Every caller gets the same starting article: a title, one two-line text block and one picked
     * PNG, in that order.
     */
    private fun newArticle(phone: String): EditShareContentActivity {
        loggedIn(phone)
        click(friend(), R.id.shareLinear1)
        val ed = next(EditShareContentActivity::class.java)
        permissionsBrokenOff(ed)
        ed.findViewById<EditText>(R.id.editTitle).setText("标题")
        click(ed, R.id.contentLinear); text(ed, "第一段\n第二行")
        click(ed, R.id.picLinear); popClick(R.id.btPhoto); pick(ed, png("a.png"))
        // Picking the image completes asynchronously; two entries means the text block and the
        // image are both in the list.
        idleUntil { ed.list.size == 2 }
        return ed
    }

    /** A new article saved, then its share popup's button (WeChat friend or moments) opening ShareNextActivity. */
    private fun savedAndShared(phone: String, button: Int): ShareNextActivity {
        val ed = newArticle(phone)
        // shareUserId is filled only when the save reply arrives, and only then may the share
        // popup's button be pressed.
        click(ed, R.id.shareContentSave); idleUntil { ed.shareUserId != "" }
        popClick(button)
        return next(ShareNextActivity::class.java)
    }

    @Test
    fun newArticleSavesTextImageVideoInOrder() {
        val ed = newArticle("13600000001")
        val video = File(getApplication().cacheDir, "v.mp4").apply { writeBytes(ByteArray(64)) }
        media(video)
        // The video URI resolves through the media provider registered just above to v.mp4.
        click(ed, R.id.videoLinear); result(ed, Intent().setData(Uri.parse("content://media/external/video/media/1")))
        idleUntil { ed.list.size == 3 }
        val first = ed.list[2].picid
        // Clicking the video row and picking again replaces that video in place, so the list keeps
        // three entries and only picid changes.
        row(ed.findViewById(R.id.contentRecyclerView), 2).performClick(); result(ed, Intent().setData(Uri.parse("content://media/x/1")))
        idleUntil { ed.list[2].picid != first }
        click(ed, R.id.titleLinear)
        // The title block is styled inside ContentEditActivity before saving; the size and colour
        // chosen here are the "20 #DA3414" checked at the end.
        text(ed, "标题") { click(it, R.id.rb2); row(it.findViewById(R.id.editRecyclerView), 2).performClick(); row(it.findViewById(R.id.colorRecycler), 3).performClick() }
        click(ed, R.id.shareContentSave)
        idleUntil { ed.shareUserId != "" }
        assertEquals(listOf(2, 3, 4), types(ed.shareUserId))
        // A newline typed in the text block is stored as "<br />".
        assertEquals("第一段<br />第二行", items(ed.shareUserId).getJSONObject(0).getString("text"))
        assertEquals(ed.list[2].picid, items(ed.shareUserId).getJSONObject(2).getString("picid"))
        // The article's cover equals the text field stored for the second item.
        assertEquals(items(ed.shareUserId).getJSONObject(1).getString("text"), myShare().getString("cover"))
        // After a successful save the save button is relabelled 分享.
        assertEquals("分享", ed.findViewById<TextView>(R.id.shareContentSave).text)
        assertEquals("20 #DA3414", myShare().let { it.getString("size") + " " + it.getString("color") })
    }

    @Test
    fun rowsRebindAfterPlayAndDeletesAndADoubleTap() {
        // Starting list is text, image; two videos and a third text block are then appended,
        // giving five entries.
        val ed = newArticle("13600000005")
        media(File(getApplication().cacheDir, "v.mp4").apply { writeBytes(ByteArray(64)) })
        // it is 0 and then 1, so the waits expect 3 and then 4 entries.
        repeat(2) { click(ed, R.id.videoLinear); result(ed, Intent().setData(Uri.parse("content://media/external/video/media/1"))); idleUntil { ed.list.size == 3 + it } }
        click(ed, R.id.contentLinear); text(ed, "第三段")
        val rv = ed.findViewById<RecyclerView>(R.id.contentRecyclerView)
        fun at(i: Int, id: Int) = row(rv, i).findViewById<View>(id)
        // Deleting the video that is playing makes the next video slide into row 2.
        at(2, R.id.imagePlay).performClick(); at(2, R.id.imageDelete).performClick()
        val play = at(2, R.id.imagePlay).visibility
        at(2, R.id.imageDelete).performClick()
        // That rebound row must show its play button and keep its video frame hidden, rather than
        // carry over the deleted row's playing state.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(play, at(2, R.id.videoFrameLayout).visibility))
        // Of the two quick taps only one deletion may happen. Starting from [text, image, text],
        // one deletion leaves [2, 3].
        at(2, R.id.imageDelete).run { performClick(); performClick() }
        assertEquals(listOf(2, 3), ed.list.map { it.type })
    }

    @Test
    fun editorErrorsAndPreviewAfterSave() {
        loggedIn("13600000002")
        click(friend(), R.id.shareLinear1)
        val ed = next(EditShareContentActivity::class.java)
        // Checks run in this order: title first, then body content, then the saved state for
        // preview.
        click(ed, R.id.shareContentSave); assertEquals("请输入标题", lastToast())
        ed.findViewById<EditText>(R.id.editTitle).setText("标题")
        click(ed, R.id.shareContentSave); assertEquals("请添加正文数据", lastToast())
        click(ed, R.id.contentLinear); text(ed, "正文")
        click(ed, R.id.shareScan); assertEquals("请保存数据", lastToast())
        click(ed, R.id.shareContentSave); idleUntil { ed.shareUserId != "" }
        // Preview is allowed once the save has returned; the preview screen shows the single text
        // block.
        click(ed, R.id.shareScan)
        val sc = next(SCDetailsActivity::class.java)
        idleUntil { sc.findViewById<android.widget.LinearLayout>(R.id.contentLinear).childCount == 1 }
        // Any edit after saving marks the article unsaved again, so preview is refused until the
        // next save.
        row(ed.findViewById(R.id.contentRecyclerView), 0).performClick(); text(ed, "改")
        click(ed, R.id.shareScan); assertEquals("请保存数据", lastToast())
        click(ed, R.id.picLinear); popClick(R.id.btPhoto); pick(ed, png("b.png")); idleUntil { ed.list.size == 2 }
        row(ed.findViewById(R.id.contentRecyclerView), 0).performClick(); text(ed, "") // deletes the text
        val old = ed.list[0].picid
        // Clicking an image row reopens the photo popup and replaces that image, so the list stays
        // at one entry with a new picid.
        row(ed.findViewById(R.id.contentRecyclerView), 0).performClick(); popClick(R.id.btPhoto); pick(ed, png("c.png"))
        idleUntil { ed.list[0].picid != old }
        assertEquals(1, ed.list.size)
    }

    @Test
    fun publishWithCategoriesThenWeChatCallback() {
        val nx = savedAndShared("13600000003", R.id.btShareWeiChat)
        assertEquals("标题", nx.findViewById<EditText>(R.id.etClassifyTitle).text.toString())
        // An empty category name is refused with a toast.
        click(nx, R.id.chooseClassify); click(nx, R.id.tvAddClassify); dialog("")
        idleUntil { lastToast() == "请输入内容" }
        click(nx, R.id.tvAddClassify); dialog("客户"); idleUntil { nx.classifyList.size == 1 }
        val rv = nx.findViewById<RecyclerView>(R.id.addClassifyRecycler)
        // The edit button on a category row renames it through the same dialog helper.
        row(rv, 0).findViewById<View>(R.id.classifyItemEdit).performClick(); dialog("老客户")
        idleUntil { nx.classifyList[0].name == "老客户" }
        // Tapping the row selects that category as the article's label.
        row(rv, 0).performClick()
        assertEquals("老客户", nx.findViewById<TextView>(R.id.tvClassify).text)
        nx.findViewById<EditText>(R.id.etContentJieSao).setText("介绍")
        click(nx, R.id.shareNextSure); idleUntil { lastToast() == "保存成功" }
        assertEquals("介绍", myShare().getString("content"))
        // Deleting the only category empties the list.
        click(nx, R.id.chooseClassify); row(rv, 0).findViewById<View>(R.id.classifyItemDelete).performClick()
        idleUntil { nx.classifyList.isEmpty() }
        // A WeChat SDK response with errCode 0 reports a successful send.
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(SendMessageToWX.Resp().apply { errCode = 0 })
        // The share screen finishes only after a delay, so the main looper is advanced 200 ms
        // before checking.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        assertEquals(true, nx.isFinishing)
    }

    @Test
    fun editExistingArticleKeepsItsId() {
        loggedIn("13600000004")
        // The article is created through the API, so the editor below starts from backend data
        // rather than UI steps.
        val id = api("/App/User/addarticle", JSONObject().put("title", "旧").put("content", "摘要")
            .put("data", org.json.JSONArray().put(JSONObject().put("type", 2).put("text", "旧文")))).getJSONObject("data").getString("id")
        // The stored share record becomes the DataInfo extra; code 1 opens the editor on that
        // existing article.
        val info = Gson().fromJson(myShare().toString(), DataInfo::class.java)
        val ed = Robolectric.buildActivity(EditShareContentActivity::class.java,
            Intent(getApplication(), EditShareContentActivity::class.java).putExtra("data", info).putExtra("code", 1)).setup().get()
        idleUntil { ed.list.size == 1 }
        row(ed.findViewById(R.id.contentRecyclerView), 0).performClick(); text(ed, "新文")
        click(ed, R.id.shareContentSave); idleUntil { lastToast() == "保存成功" }
        // Saving writes into the same article id instead of making a new one.
        assertEquals("新文", items(id).getJSONObject(0).getString("text"))
        // With an id the backend does not know, the editor shows one entry holding the summary.
        info.id = "999"
        val gone = Robolectric.buildActivity(EditShareContentActivity::class.java,
            Intent(getApplication(), EditShareContentActivity::class.java).putExtra("data", info).putExtra("code", 1)).setup().get()
        idleUntil { gone.list.size == 1 }
        assertEquals("摘要", gone.list[0].text)
        row(gone.findViewById(R.id.contentRecyclerView), 0).performClick(); text(gone, "新摘要")
        // Editing that entry replaces its text rather than adding a second entry.
        assertEquals(listOf("新摘要"), gone.list.map { it.text })
    }

    @Test
    fun momentsShareSavesTheTextItSends() {
        val nx = savedAndShared("13600000005", R.id.btShareFriend)
        nx.findViewById<EditText>(R.id.etContentJieSao).setText("介绍")
        click(nx, R.id.shareNextSure); idleUntil { lastToast() == "保存成功" }
        // The content saved on the backend equals the text the share screen holds in dataInfo for
        // sending.
        assertEquals(nx.dataInfo!!.content, myShare().getString("content"))
    }
}
