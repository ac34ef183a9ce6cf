/*
 * Lets the user build or revise a shareable article as an ordered list of EditInfo items, shown in
 * a RecyclerView under a styled title field; types 1 and 2 are text, 3 is an image and 4 is a
 * video. Every action first stores a numeric code in `type`, then starts a picker, the camera or
 * ContentEditActivity. The result comes back through onActivityResult and is uploaded with
 * HttpUtils. The server reply arrives in handler, which reads `type` to decide whether to append,
 * insert at indexPosition or replace. `list` backs the adapter and `moreList` is kept in step with
 * it, so both must change at the same index. Saving posts the title and all items as JSON, and a
 * successful reply turns the save button into a share button and opens the share popup.
 */
package com.wt.yc.probability.main.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.EditInfo
import com.wt.yc.probability.main.adapter.EditAdapter
import com.wt.yc.probability.view.CustomPop
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop1
import com.xin.lv.yang.utils.activity.PictureSelectorActivity
import com.xin.lv.yang.utils.adapter.AdapterCallBack
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class EditShareContentActivity : ProActivity() {
    /**
     * Image-source popup created by chooseImage; any successful activity result dismisses it and
     * restores the window alpha.
     */
    var pop: CustomPop? = null
    /**
     * Launch mode read from the "code" extra: 1 reopens a saved article by id, 2 builds one from
     * passed pictures; it is forwarded unchanged to ShareNextActivity.
     */
    var joupCode = 0
    lateinit var adapter: EditAdapter
    /**
     * Target index for insertions and replacements, set by an item tap or by showInsert to the
     * slot after the tapped item.
     */
    var indexPosition = 0
    /**
     * True while the screen holds unsaved changes. Preview is refused until a successful save
     * clears it, and a cancelled child screen also clears it.
     */
    var isEdit = false
    val VIDEO_CODE = 555
    /**
     * When true, the save button opens the share popup instead of saving again.
     */
    var isShare = false
    var resultLink = ""
    /**
     * Server id of the article. It stays empty until the first save, and a non-empty value makes
     * save send it so the existing article is updated.
     */
    var shareUserId = ""
    /**
     * Id and URL of the latest uploaded or loaded picture; they are sent as the article icon and
     * passed on when sharing.
     */
    var resultId = ""
    var resultPicStr = ""
    /**
     * Last formatting returned by ContentEditActivity in showData; 12 is the size used when none
     * comes back.
     */
    var style = ""
    var size = 12
    var align = ""
    var color = ""
    var intColor = 0
    /**
     * Pending action code read by handler and showData: 1 append image, 2 append video, 3 replace
     * image, 4 replace video, 5 edit text item, 6 insert image, 7 insert video, 8 and 9 insert
     * text, 10 edit title row, 11 append text.
     */
    var type = 1
    /**
     * Item type given to text returned from ContentEditActivity: the tapped item's type, 1 for the
     * title row or 2 for new body text.
     */
    var checkType = 0
    /**
     * Formatting of the title row. It is filled from the title field on demand and sent as the
     * article's align, size, style and color.
     */
    var titleData: EditInfo? = null
    /**
     * `list` is the adapter's data and `moreList` mirrors it; both must get the same add, insert
     * and remove at the same index, because the diff callbacks compare the two.
     */
    val list = ArrayList<EditInfo>()
    val moreList = ArrayList<EditInfo>()
    lateinit var insertDialog: Dialog
    var shareData: DataInfo? = null
    /**
     * Receives HttpUtils replies: msg.what names the request, msg.obj holds the JSON text, and a
     * "code" of 200 means success.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when (msg.what) {
            Config.UPLOAD_CODE -> {
                //上传返回值
                removeLoadDialog()
                val json = JSONObject(obj)
                // A non-200 upload reply changes nothing and asks the user to upload again.
                if (json.optInt("code") == 200) {
                    showToastShort("上传成功")
                    val iconid = json.optString("id")
                    val iconStr = json.optString("pic")
                    // For gallery uploads, msg.arg1 carries the index sent with the upload, so
                    // each reply finds its own local path in picPathList.
                    when (type) {
                        1 -> addImage(msg.arg1, iconid, iconStr)
                        2 -> addVideo(iconid, iconStr)
                        3 -> updatePic(msg.arg1, iconid, iconStr)
                        4 -> updateVideo(iconid, iconStr)
                        // Inserts reuse the position chosen earlier; insertData turns type 6 into
                        // an image item and type 7 into a video item.
                        6 -> insertData(iconid, iconStr, type)
                        7 -> insertData(iconid, iconStr, type)
                    }
                    showToastShort("上传成功")
                } else {
                    showToastShort("请重新上传")
                }
            }
            Config.ADD_SHARE_ARTICLE_CODE -> {
                //保存/编辑文章
                removeLoadDialog()
                val json = JSONObject(obj)
                if (json.optInt("code") == 200) {
                    // Storing the id makes later saves update this article, and the link enables
                    // preview and sharing.
                    val jsonObject = json.optJSONObject("data")
                    shareUserId = jsonObject.optString("id")//创建分享用户的id
                    resultLink = jsonObject.optString("link")//保存成功后返回的数据，用于分享，扫码请求数据等操作

                    // Switching to share mode means the next button press opens the share popup
                    // instead of posting again.
                    findViewById<TextView>(R.id.shareContentSave).text = "分享"
                    isShare = true
                    isEdit = false
                    showChooseShare()
                }
                // The server message is shown whether or not the save succeeded.
                showToastShort(json.optString("msg"))
            }
            Config.GET_SHARE_DETAILS_BY_ID_CODE -> {
                //通过id获取文章数据
                removeLoadDialog()
                val json = JSONObject(obj)
                if (json.optInt("code") == 200) {
                    val datas = json.optString("data")
                    // The data field is a JSON array of EditInfo, parsed through a Gson TypeToken
                    // so the generic list type survives erasure.
                    val dataList = gson!!.fromJson<ArrayList<EditInfo>>(datas, object : TypeToken<ArrayList<EditInfo>>() {}.type)
                    // Adding to moreList as well as the adapter keeps the two lists the same
                    // length.
                    moreList.addAll(dataList)
                    adapter.updateData(dataList)
                } else {
                    //数据请求失败
                    addHangContent()
                }
            }
        }
    }

    /**
     * Fallback when the detail request fails: shows the stored article content as one unformatted
     * body item (type 2) in both lists. It does nothing when shareData is null.
     */
    private fun addHangContent() {
        if (shareData != null) {
            val data = shareData!!.content
            val editInfo = EditInfo()
            editInfo.text = data!!
            editInfo.align = ""
            editInfo.type = 2
            editInfo.size = ""
            editInfo.style = ""
            editInfo.color = ""
            moreList.add(editInfo)
            adapter.updateDataInfo(editInfo)
        }
    }

    /**
     * 显示分享界面
     */
    private fun showChooseShare() {
        // The window is dimmed to 0.6 while the popup shows and is restored to 1 only through
        // onSaveOrCancel.
        val share = SharePop1(this)
        setAlpha(0.6f)
        share.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                toShare(1)
            }

            override fun onShareFriend() {
                toShare(2)
            }

            override fun onSaveOrCancel() {
                share.dismiss()
                setAlpha(1f)
            }
        })
    }

    /**
     * Hands the saved article to ShareNextActivity; code 1 or 2 tells which share target was
     * picked. The summary takes its title from the first item, and its content from the second
     * item when `list` has more than one, otherwise from the first. The first item is read without
     * a size check, so at least one item must exist. This activity finishes after starting the
     * next one.
     */
    private fun toShare(code: Int) {
        val intent = Intent(this, ShareNextActivity::class.java)
        intent.putExtra("resultId", shareUserId)
        intent.putExtra("url", resultLink)
        intent.putExtra("code", joupCode)
        intent.putExtra("friendShare", code)
        val editInfo = adapter.list[0]
        val dataInfo = DataInfo()
        dataInfo.name = findViewById<EditText>(R.id.editTitle).text.toString()
        dataInfo.title = editInfo!!.text
        if (list.size > 1) {
            dataInfo.content = adapter.list[1]!!.text
        } else {
            dataInfo.content = editInfo!!.text
        }
        dataInfo.iconPath = resultPicStr
        dataInfo.picid = resultId
        intent.putExtra("userInfo", dataInfo)
        startActivity(intent)
        finish()
    }

    /**
     * Maps the upload action to an item type (6 to image 3, 7 to video 4) and inserts at
     * indexPosition. For example, choosing insert-image below item 2 sets indexPosition to 3, and
     * the picture lands there. The uploaded id is stored in text and the URL in iconStr.
     */
    private fun insertData(iconId: String?, iconStr: String?, type: Int) {
        val editInfo = EditInfo()
        if (type == 6) {
            editInfo.type = 3
        } else if (type == 7) {
            editInfo.type = 4
        }
        editInfo.text = iconId!!
        editInfo.iconStr = iconStr!!
        moreList.add(indexPosition, editInfo)
        adapter.insertData(editInfo, indexPosition)
    }

    /**
     * Replaces the tapped video with the newly uploaded one, then lets the adapter diff `list`
     * (old) against `moreList` (new).
     */
    private fun updateVideo(iconId: String?, iconStr: String?) {
        val editInfo = EditInfo()
        editInfo.type = 4
        editInfo.icon = iconStr!!
        editInfo.text = iconId!!
        editInfo.picid = iconId
        editInfo.indexVideo = indexVideoPath
        // Removing and re-adding at the same index keeps moreList the same length as list, so
        // positions in the diff callbacks pair up one to one.
        moreList.removeAt(indexPosition)
        moreList.add(indexPosition, editInfo)
        adapter.update(moreList, object : AdapterCallBack<EditInfo>(list, moreList) {
            // Every position counts as the same item with changed content, so each row gets a
            // change call. Only the row whose text (the uploaded id) differs gets the addVideo
            // payload; the others get null, which DiffUtil treats as a full rebind.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return true
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return false
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val bundle = Bundle()
                val oldInfo = list[oldItemPosition]
                val newInfo = moreList[newItemPosition]
                return if (newInfo!!.text != oldInfo!!.text) {
                    bundle.putParcelable("addVideo", newInfo)
                    bundle
                } else {
                    null
                }
            }
        })
    }

    /**
     * Appends a video item that keeps the local file path chosen in onActivityResult alongside the
     * server id and URL.
     */
    private fun addVideo(iconId: String?, iconStr: String?) {
        val editInfo = EditInfo()
        editInfo.text = iconId!!
        editInfo.type = 4
        editInfo.picid = iconId
        editInfo.iconStr = iconStr!!
        editInfo.indexVideo = indexVideoPath
        moreList.add(editInfo)
        adapter.updateDataInfo(editInfo)
    }

    /**
     * Appends an uploaded picture and makes it the article icon. The local path is picPathList at
     * the reply's index for gallery picks (chooseCameraOrPhoto 2), or cameraPath for camera shots.
     * With three photos picked, replies 0, 1 and 2 each append one item, and the icon ends up as
     * whichever reply is handled last.
     */
    private fun addImage(position: Int, iconId: String?, iconStr: String?) {
        resultId = iconId!!
        resultPicStr = iconStr!!

        //图片添加
        val editInfo = EditInfo()
        editInfo.text = iconId
        editInfo.picid = iconId
        editInfo.type = 3
        editInfo.iconStr = iconStr
        val localPath: String
        if (chooseCameraOrPhoto == 2) {
            localPath = picPathList[position]
        } else {
            localPath = cameraPath
        }
        editInfo.indexPath = localPath
        moreList.add(editInfo)
        adapter.updateDataInfo(editInfo)
    }

    /**
     * Uses the same local-path lookup as addImage, but replaces the item at indexPosition instead
     * of appending, and leaves the article icon unchanged.
     */
    private fun updatePic(position: Int, iconId: String?, url: String) {
        //图片修改
        val editInfo = EditInfo()
        editInfo.type = 3
        editInfo.iconStr = url
        editInfo.text = iconId!!
        editInfo.picid = iconId
        val localPath: String
        if (chooseCameraOrPhoto == 2) {
            localPath = picPathList[position]
        } else {
            localPath = cameraPath
        }
        editInfo.indexPath = localPath
        moreList.removeAt(indexPosition)
        moreList.add(indexPosition, editInfo)
        adapter.update(moreList, object : AdapterCallBack<EditInfo>(list, moreList) {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return true
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return false
            }

            // Unlike updateVideo, a Bundle is returned for every row; it holds addIcon only where
            // the id changed and is empty elsewhere.
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val bundle = Bundle()
                val oldInfo = list[oldItemPosition]
                val newInfo = moreList[newItemPosition]
                if (newInfo!!.text != oldInfo!!.text) {
                    bundle.putParcelable("addIcon", newInfo)
                }
                return bundle
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_share_content_layout)
        // The adapter must exist before showInfo or showScDetails fill it, and click handlers are
        // attached last.
        initContentAdapter()
        joupCode = intent.getIntExtra("code", 0)
        // Any other code opens an empty editor.
        when (joupCode) {
            1 -> {
                val dataInfo = intent.getParcelableExtra<DataInfo>("data")
                if (dataInfo != null) {
                    showInfo(dataInfo) //标题行
                }
            }
            2 -> {
                val dataInfo = intent.getParcelableExtra<DataInfo>("data")
                val dataList = intent.getParcelableArrayListExtra<DataInfo>("picList")
                showScDetails(dataInfo, dataList)
            }
        }
        initClick()
    }

    /**
     * 标题行数据获取
     */
    private fun showInfo(dataInfo: DataInfo) {
        // Reopening a saved article: the title formatting goes to the title field, and the id and
        // link are kept so saves update it and preview works. The body is then requested from the
        // server, and the reply lands in handler.
        resultLink = dataInfo.link!!
        val editInfo = EditInfo()
        editInfo.text = dataInfo.title!!
        editInfo.style = dataInfo.style
        editInfo.size = dataInfo.size
        editInfo.align = dataInfo.align
        editInfo.color = dataInfo.color
        editInfo.content = dataInfo.title!!
        showTitleText(editInfo)
        shareData = dataInfo
        shareUserId = dataInfo.id!!
        getContentById(dataInfo.id)
    }

    private fun getContentById(id: String?) {
        //请求数据
        val json = JSONObject()
        // Posts {"id": id}; the reply is handled under GET_SHARE_DETAILS_BY_ID_CODE, which falls
        // back to addHangContent on failure.
        json.put("id", id)
        HttpUtils.getInstance().postJson(Config.GET_SHARE_DETAILS_BY_ID_URL, json.toString(), Config.GET_SHARE_DETAILS_BY_ID_CODE, handler)
    }

    /**
     * 初始化内容列表
     */
    private fun initContentAdapter() {
        findViewById<RecyclerView>(R.id.contentRecyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter is built on `list`, which the rest of the activity also edits directly.
        adapter = EditAdapter(this, list)
        findViewById<RecyclerView>(R.id.contentRecyclerView).adapter = adapter

        adapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // A tap records the position and routes by item type. Text opens
                // ContentEditActivity (type 5, later replaced in xiuDataInfo), while images and
                // videos reopen the pickers (types 3 and 4, replaced after upload); other types do
                // nothing.
                indexPosition = position
                isEdit = true
                isShare = false
                findViewById<TextView>(R.id.shareContentSave).text = "保存"
                val editInfo = list[position]
                checkType = editInfo!!.type
                when (editInfo!!.type) {
                    2, 1 -> {
                        type = 5
                        val intent = Intent(this@EditShareContentActivity, ContentEditActivity::class.java)
                        intent.putExtra("content", editInfo)
                        startActivityForResult(intent, 3456)
                    }
                    3 -> {
                        type = 3
                        chooseImage()
                    }
                    4 -> {
                        type = 4
                        chooseVideo()
                    }
                    else -> {
                    }
                }
            }

            override fun onLongClick(position: Int) {

            }
        })
    }


    /**
     * 显示插入数据
     */
    private fun showInsert(position: Int) {
        // New content goes after the tapped item; for example, a tap on position 2 inserts at 3.
        indexPosition = position + 1
        val insertLayout = layoutInflater.inflate(R.layout.insert_layout, null)
        val insertInputTitle = insertLayout.findViewById<LinearLayout>(R.id.insertInputTital)
        val insertInputContent = insertLayout.findViewById<LinearLayout>(R.id.insertInputContent)
        val insertInputImage = insertLayout.findViewById<LinearLayout>(R.id.insertInputImage)
        val insertInputVideo = insertLayout.findViewById<LinearLayout>(R.id.insertInputVideo)

        val insert = AlertDialog.Builder(this)
        insert.setTitle("插入").setView(insertLayout)
        insertDialog = insert.create()
        insertDialog.show()
        // Both text options send an empty EditInfo to ContentEditActivity, and showData inserts
        // the result at indexPosition for type 8 or 9.
        insertInputTitle.setOnClickListener {
            type = 8
            isEdit = true
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
            val intent = Intent(this@EditShareContentActivity, ContentEditActivity::class.java)
            intent.putExtra("content", EditInfo())
            startActivityForResult(intent, 3456)
            insertDialog.dismiss()
        }
        insertInputContent.setOnClickListener {
            type = 9
            isEdit = true
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
            val intent = Intent(this@EditShareContentActivity, ContentEditActivity::class.java)
            intent.putExtra("content", EditInfo())
            startActivityForResult(intent, 3456)
            insertDialog.dismiss()
        }
        insertInputImage.setOnClickListener {
            type = 6
            isEdit = true
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
            chooseImage()
            insertDialog.dismiss()
        }
        insertInputVideo.setOnClickListener {
            type = 7
            chooseVideo()
            insertDialog.dismiss()
            isEdit = true
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
        }
    }


    /**
     * 显示数据
     */
    private fun showScDetails(dataInfo: DataInfo?, dataList: ArrayList<DataInfo>) {
        // Builds items from passed pictures: each DataInfo adds its content as body paragraphs,
        // followed by one image item.
        findViewById<EditText>(R.id.editTitle).setText(dataInfo!!.name)
        val dataInfoList = ArrayList<EditInfo>()
        for (info in dataList) {
            //正文
            val content = info.content!!
            // The split prefers blank lines. "A\r\n\r\nB" gives A and B, and "A\r\nB" also gives A
            // and B, but "A\r\nB\r\n\r\nC" splits only on the blank line, giving "A\r\nB" and C.
            // Text with no CRLF stays one item.
            if (content.contains("\r\n\r\n")) {
                val contents = content.split("\r\n\r\n")
                for (paragraph in contents) {
                    val editInfo = EditInfo()
                    editInfo.text = paragraph
                    editInfo.type = 2
                    dataInfoList.add(editInfo)
                }
            } else if (content.contains("\r\n")) {
                val contents = content.split("\r\n")
                for (paragraph in contents) {
                    val editInfo = EditInfo()
                    editInfo.text = paragraph
                    editInfo.type = 2
                    dataInfoList.add(editInfo)
                }
            } else {
                val editInfo = EditInfo()
                editInfo.text = content
                editInfo.type = 2
                dataInfoList.add(editInfo)
            }
            //图片
            val editInfo = EditInfo()
            editInfo.text = info.iconid!!
            editInfo.iconStr = info.icon!!
            editInfo.picid = info.iconid!!
            editInfo.type = 3
            dataInfoList.add(editInfo)
        }
        // The first picture becomes the article icon; with an empty list the icon stays as it was.
        if (dataList.size!=0){
            resultId = dataList[0]!!.iconid!!
            resultPicStr = dataList[0]!!.icon!!
        }
        moreList.addAll(dataInfoList)
        adapter.updateData(dataInfoList)
    }

    private fun initClick() {
        // Returning false lets the EditText still handle the touch; touching it only marks the
        // article as changed.
        findViewById<EditText>(R.id.editTitle).setOnTouchListener { v, event ->
            isEdit = true
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
            false
        }
        //编辑标题行
        findViewById<LinearLayout>(R.id.titleLinear).setOnClickListener {
            findViewById<ImageView>(R.id.imageEdit1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageEdit2).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit3).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit4).visibility = View.GONE
            type = 10
            isEdit = true
            checkType = 1
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
            val intent = Intent(this, ContentEditActivity::class.java)
            // Without stored formatting, the title row starts from the current title text.
            if (titleData == null) {
                titleData = EditInfo()
                titleData!!.text = findViewById<EditText>(R.id.editTitle).text.toString()
            }
            intent.putExtra("content", titleData)
            startActivityForResult(intent, 3456)
        }
        //添加正文
        findViewById<LinearLayout>(R.id.contentLinear).setOnClickListener {
            findViewById<ImageView>(R.id.imageEdit1).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageEdit3).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit4).visibility = View.GONE
            isEdit = true
            // Type 11 falls to the append branch in showData, so new body text goes to the end of
            // the list.
            type = 11
            checkType = 2
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
            val intent = Intent(this, ContentEditActivity::class.java)
            intent.putExtra("content", EditInfo())
            startActivityForResult(intent, 3456)

        }
        //选择图片
        findViewById<LinearLayout>(R.id.picLinear).setOnClickListener {
            findViewById<ImageView>(R.id.imageEdit1).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit2).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit3).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageEdit4).visibility = View.GONE
            isEdit = true
            // Types 1 and 2 make the upload reply append rather than replace.
            type = 1
            checkType = 3
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
            chooseImage()
        }
        //选择视频
        findViewById<LinearLayout>(R.id.videoLinear).setOnClickListener {
            findViewById<ImageView>(R.id.imageEdit1).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit2).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit3).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit4).visibility = View.VISIBLE
            isEdit = true
            type = 2
            checkType = 4
            isShare = false
            findViewById<TextView>(R.id.shareContentSave).text = "保存"
            chooseVideo()
        }
        //返回
        findViewById<ImageView>(R.id.shareImgBack).setOnClickListener {
            finish()
        }
        //文章保存
        findViewById<TextView>(R.id.shareContentSave).setOnClickListener {
            // After a successful save the same button shares; any later edit turns it back into a
            // save button.
            if (isShare) {
                showChooseShare()
            } else {
                save()
            }
        }
        //预览
        findViewById<TextView>(R.id.shareScan).setOnClickListener {
            // Preview needs a server link and no unsaved edits, and it shows the article by
            // shareUserId.
            if (resultLink != "" && !isEdit) {
                if (titleData == null) {
                    titleData = EditInfo()
                    titleData!!.text = findViewById<EditText>(R.id.editTitle).text.toString()
                }
                val intent = Intent(this, SCDetailsActivity::class.java)
                intent.putExtra("code", 3)
                intent.putExtra("shareUserId", shareUserId)
                intent.putExtra("titleData", titleData)
                startActivity(intent)
            } else {
                showToastShort("请保存数据")
            }
        }
    }


    /**
     * 保存/编辑
     */
    private fun save() {
        // Requires a title and at least one item. Text items are sent with their formatting, image
        // and video items send only type and picid, and other types send the type alone. The id is
        // included only for an article already saved, and the reply is handled in handler under
        // ADD_SHARE_ARTICLE_CODE.
        var content = ""
        val title = findViewById<EditText>(R.id.editTitle).text.toString()

        if (title == "") {
            showToastShort("请输入标题")
        } else {
            if (list.size!=0){
                val json = JSONObject()
                val editInfo = list[0]
                // The top-level content field comes from the second item and is sent only when
                // there are more than two items.
                if (list.size > 2) {
                    content = list[1].text
                    json.put("content", content)
                }
                if (shareUserId != "") { //是编辑
                    json.put("id", shareUserId)
                }
                json.put("token", token)
                json.put("title", title)
                json.put("icon", resultId)
                if (titleData != null) {
                    json.put("align", titleData!!.align)
                    json.put("size", titleData!!.size)
                    json.put("style", titleData!!.style)
                    json.put("color", titleData!!.color)
                }
                val array = JSONArray()
                for (info in list) {
                    val itemJson = JSONObject()
                    itemJson.put("type", info!!.type)
                    when (info!!.type) {
                        3, 4 -> itemJson.put("text", info!!.picid)
                        2, 1 -> {
                            // For example, "a\nb" is sent as "a<br />b".
                            itemJson.put("text", info!!.text.replace("\n", "<br />"))
                            itemJson.put("align", info!!.align)
                            itemJson.put("size", info!!.size)
                            itemJson.put("style", info!!.style)
                            itemJson.put("color", info!!.color)
                        }
                    }
                    array.put(itemJson)
                }
                json.put("data", array)
                HttpUtils.getInstance().postJson(Config.ADD_SHARE_ARTICLE_URL, json.toString(), Config.ADD_SHARE_ARTICLE_CODE, handler)
                showLoadDialog("保存中")
            }else{
                showToastShort("请添加正文数据")
            }
        }
    }

    /**
     * 2 means the pending image came from the gallery and 1 from the camera; addImage and
     * updatePic choose the local path by it.
     */
    var chooseCameraOrPhoto = 1
    /**
     * Local paths of gallery picks in selection order, indexed by the index sent with each upload.
     */
    val picPathList = ArrayList<String>()
    var cameraPath = ""
    /**
     * Local path of the last picked video, stored with the item once its upload reply arrives.
     */
    var indexVideoPath = ""
    private fun chooseVideo() {
        // The old path is cleared first so a previous video's path is not reused. Without read
        // permission, the request goes through checkPhoto with VIDEO_PREMISSION, and
        // onRequestPermissionsResult opens the picker once it is granted.
        indexVideoPath = ""
        if (checkPhotoPremission()) {
            val pictureIntent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(pictureIntent, VIDEO_CODE) // 跳转到相册
        } else {
            checkPhoto(CustomPop.VIDEO_PREMISSION)
        }
    }


    /**
     * 判断手机内读取存储权限
     */
    private fun checkPhotoPremission(): Boolean {
        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
    }

    /*************************选择图片******************************/
    private fun chooseImage() {
        // Paths from earlier picks are dropped so reply indexes match only this selection.
        picPathList.clear()
        cameraPath = ""
        pop = CustomPop(this)
        setAlpha(0.6f)
        pop!!.show(object : CustomPop.OnCheckListener {
            override fun onCamera() {
                //拍照
                chooseCameraOrPhoto = 1
                // Without permission, checkCamera is called, and onRequestPermissionsResult opens
                // the camera when CAMERA_PERMISSION_CODE comes back granted.
                if (pop!!.checkCameraPremission()) {
                    //已获取权限
                    startActivityForResult(BitmapUtil.requestCamera(this@EditShareContentActivity), CustomPop.CAMERA_CODE)
                } else {
                    //未获取权限
                    checkCamera()
                }
            }

            override fun onPhoto() {
                //选照片
                chooseCameraOrPhoto = 2
                if (pop!!.checkPhotoPremission()) {
                    //已获取权限
                    val intent = Intent(this@EditShareContentActivity, PictureSelectorActivity::class.java)
                    startActivityForResult(intent, CustomPop.PHOTO_CODE)
                } else {
                    //未获取权限
                    checkPhoto(CustomPop.PHOTO_PERMISSION_CODE)
                }
            }

            override fun onClose() {
                pop!!.dismiss()
                setAlpha(1f)
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch restarts the action that was waiting on permission, but only when every
        // requested permission is granted: three for the camera, two for photos and for video. A
        // different count or any denial does nothing.
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) {
            //相机权限
            if (grantResults.size == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(BitmapUtil.requestCamera(this@EditShareContentActivity), CustomPop.CAMERA_CODE)
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) {
            //照片权限
            if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this@EditShareContentActivity, PictureSelectorActivity::class.java)
                startActivityForResult(intent, CustomPop.PHOTO_CODE)
            }
        } else if (requestCode == CustomPop.VIDEO_PREMISSION) {
            //视频权限
            if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                val pictureIntent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pictureIntent, VIDEO_CODE) // 跳转到相册
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any successful result closes the image popup first, while a cancel only clears isEdit.
        if (resultCode == RESULT_OK) {
            if (pop != null) {
                pop!!.dismiss()
                setAlpha(1f)
            }
            if (requestCode == CustomPop.CAMERA_CODE) {
                //拍照返回
                val imgFile = BitmapUtil.getImageFile()
                if (imgFile.exists()) {
                    cameraPath = imgFile.absolutePath
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, imgFile.absolutePath, Config.UPLOAD_CODE, handler)
                    showLoadDialog("上传中")
                } else {
                    showToastShort("请重新拍摄")
                }
            } else if (requestCode == CustomPop.ZOOM_CODE) {
                //获取剪切图片
                val imgFile = BitmapUtil.getImageFile()
                log("--------" + data!!.data + "-------" + imgFile.absolutePath)
                log("--------" + imgFile.exists())
                if (imgFile.exists()) {
                    // Cropped images upload from the same BitmapUtil file, and cameraPath is not
                    // updated here.
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, imgFile.absolutePath, Config.UPLOAD_CODE, handler)
                    showLoadDialog("上传中")
                } else {
                    showToastShort("请重新拍摄")
                }
            } else if (requestCode == CustomPop.PHOTO_CODE) { //选择照片
                // Each selected picture is uploaded separately with its index, so every reply can
                // find its local path in picPathList by that index.
                val resultPicList = data!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_RETURN_RESULT)
                for (index in 0 until resultPicList.size) {
                    val uriPicPath = resultPicList[index].path
                    picPathList.add(uriPicPath)
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, uriPicPath, Config.UPLOAD_CODE, index, handler)//index为当前选中图片的数组标记
                    showLoadDialog("上传中")
                }
            } else if (requestCode == VIDEO_CODE) { //视频返回
                if (data != null) {
                    val uri = data?.data!!
                    log("-------uri-------" + uri.path)
                    // The picked video's file path is read from the MediaStore DATA column; the
                    // cursor is closed whether or not a row was found.
                    val cursor = contentResolver.query(uri, null, null, null, null)

                    if (cursor != null && cursor.moveToNext()) {
                        val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                        val videoFile = File(path)
                        indexVideoPath = videoFile.absolutePath
                        log("文件是否存在-------" + videoFile.exists())
                        HttpUtils.getInstance().postVideoWithProgress(Config.UPLOAD_VIDEO_URL, videoFile.absolutePath, Config.UPLOAD_CODE, handler,
                                object : HttpUtils.ProgressListener {
                                    override fun onProgress(total: Long, progress: Long, completed: Boolean) {
                                        log("总大小-------$total")
                                    }
                                })
                        showLoadDialog("上传中")
                    }
                    if (cursor != null) {
                        cursor.close()
                    }
                }
            } else if (requestCode == 3456) {
                //返回信息
                showData(data!!)
            }
        } else {
            // A cancelled child screen is treated as leaving nothing changed, so isEdit is
            // cleared.
            isEdit = false
        }
    }

    private fun showData(data: Intent) {
        // Turns ContentEditActivity's reply into an item whose type is checkType, then routes on
        // `type`. Types 8 and 9 insert at indexPosition, 10 restyles the title field and keeps the
        // formatting in titleData, and 5 replaces or deletes the tapped item. Anything else, such
        // as 11, appends.
        val content = data.getStringExtra("content")
        style = data.getStringExtra("style")
        // Size arrives as an int (default 12) but is stored on the item as text.
        size = data.getIntExtra("size", 12)
        align = data.getStringExtra("align")
        color = data.getStringExtra("color")
        intColor = data.getIntExtra("intColor", 0)
        val position = data.getIntExtra("position", 0)
        val editInfo = EditInfo()
        editInfo.text = content
        editInfo.style = style
        editInfo.size = size.toString()
        editInfo.align = align
        editInfo.color = color
        editInfo.content = content
        editInfo.intColor = intColor
        editInfo.stylePosition = position
        editInfo.type = checkType
        log("checkType---------$checkType")
        when (type) {
            8 -> {//标题
                moreList.add(indexPosition, editInfo)
                adapter.insertData(editInfo, indexPosition)
            }
            9 -> {
                moreList.add(indexPosition, editInfo)
                adapter.insertData(editInfo, indexPosition)
            }
            10 -> {
                titleData = editInfo
                showTitleText(editInfo)
            }
            5 -> xiuDataInfo(editInfo, indexPosition)
            else -> {
                moreList.add(editInfo)
                adapter.updateDataInfo(editInfo)
            }
        }
    }


    /**
     *
     * 展示标题行数据
     *
     * @param editInfo
     */
    private fun showTitleText(editInfo: EditInfo) {
        // Applies stored formatting to the title field. A size of null, "" or "0" keeps the
        // current size; otherwise it is parsed as sp, so "18" gives 18sp. Color prefers a non-zero
        // resource id in intColor, then a parsable color string such as "#FF0000", and otherwise
        // falls back to black.
        val content = editInfo.content
        if (editInfo.size != null && editInfo.size != "0" && editInfo.size != "") {
            val textSize = java.lang.Float.parseFloat(editInfo.size!!)
            findViewById<EditText>(R.id.editTitle).textSize = textSize
        }
        val color = editInfo.color
        if (editInfo.intColor != 0) {
            findViewById<EditText>(R.id.editTitle).setTextColor(resources.getColor(editInfo.intColor))
        } else if (color != null && color != "" && color != "null" && color != "0") {
            findViewById<EditText>(R.id.editTitle).setTextColor(Color.parseColor(color))
        } else {
            findViewById<EditText>(R.id.editTitle).setTextColor(resources.getColor(R.color.black))
        }
        val align = editInfo.align
        // Align and style accept only the editor's label strings. An unknown align label leaves
        // gravity as it was, while an unknown style label falls back to normal monospace.
        if (align != null && align != "" && align != "0") {
            align?.let {
                when (align) {
                    "左对齐" -> findViewById<EditText>(R.id.editTitle).gravity = Gravity.START
                    "居中对齐" -> findViewById<EditText>(R.id.editTitle).gravity = Gravity.CENTER_HORIZONTAL
                    "右对齐" -> findViewById<EditText>(R.id.editTitle).gravity = Gravity.END
                }
            }
        }

        findViewById<EditText>(R.id.editTitle).setText(content)
        val style = editInfo.style
        if (style != null && style != "" && style != "0") {
            style?.let {
                when (style) {
                    "正常" -> findViewById<EditText>(R.id.editTitle).setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
                    "黑体" -> findViewById<EditText>(R.id.editTitle).setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
                    "斜体" -> findViewById<EditText>(R.id.editTitle).setTypeface(Typeface.MONOSPACE, Typeface.ITALIC)
                    "斜体-黑体" -> findViewById<EditText>(R.id.editTitle).setTypeface(Typeface.MONOSPACE, Typeface
                            .BOLD_ITALIC)
                    else -> findViewById<EditText>(R.id.editTitle).setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
                }
            }
        } else {
            findViewById<EditText>(R.id.editTitle).setText(content)
        }
    }

    /**
     * 数据替换
     */
    private fun xiuDataInfo(editInfo: EditInfo, indexPosition: Int) {
        // Edits `list` in place and notifies only the affected row, instead of diffing both lists
        // as updatePic does.
        log("size-------------" + moreList!!.size)
        // Text that comes back empty deletes the item from `list`, `moreList` and the adapter.
        // Otherwise the item replaces the entry at the same position in both `list` and `moreList`.
        if (editInfo.text != null && editInfo.text != "") {
            moreList.removeAt(indexPosition)
            moreList.add(indexPosition, editInfo)
            list.removeAt(indexPosition)
            list.add(indexPosition, editInfo)
            adapter.notifyItemChanged(indexPosition)
        } else {
            list!!.removeAt(indexPosition)
            moreList.removeAt(indexPosition)
            adapter.notifyItemRemoved(indexPosition)
        }

    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches that no view consumed reach here and hide the keyboard for the title field.
        hideInPut(findViewById<EditText>(R.id.editTitle))
        return super.onTouchEvent(event)
    }

}
