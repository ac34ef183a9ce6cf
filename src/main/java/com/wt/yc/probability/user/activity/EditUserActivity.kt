/*
 * Lets the user edit their profile (nickname, phone, email and avatar) and save it to the server.
 * onCreate fills the form from a UserInfo passed in the intent and wires the buttons. Picking an
 * avatar goes through showPop, a permission request if needed, then onActivityResult, which
 * uploads the image. The upload response stores the server's image id in iconId, which save later
 * sends. Both network calls report back through handler, matched on msg.what, and each clears the
 * loading dialog shown when it started.
 */
package com.wt.yc.probability.user.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.view.CustomPop
import com.xin.lv.yang.utils.activity.PictureSelectorOneActivity
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil

import java.io.File

import org.json.JSONObject

class EditUserActivity : ProActivity() {

    /**
     * The image picked or taken for the avatar; set in onActivityResult before the upload and read
     * again when the upload response arrives.
     */
    var chooseHeadFile: File? = null
    /**
     * Recreated on every showPop call; the callbacks use this field, so they act on the popup that
     * is currently shown.
     */
    lateinit var pop: CustomPop
    /**
     * Image id returned by a successful upload; it stays empty until then, and save sends whatever
     * value it holds as "icon".
     */
    var iconId = ""

    /**
     * Dispatches the JSON responses of the save and upload requests; a code other than 200 closes
     * the dialog and does nothing else.
     */
    override fun handler(msg: Message) {
        val data: String = msg.obj as String
        when (msg.what) {
            Config.EDIT_USER_INFO -> {
                removeLoadDialog()
                val obj: JSONObject = JSONObject(data)
                val code: Int = obj.optInt("code")
                if (code == 200) {
                    showToastShort("修改信息成功")
                    finish()
                }
            }
            Config.UPLOAD_CODE -> {
                removeLoadDialog()
                val obj: JSONObject = JSONObject(data)
                val code: Int = obj.optInt("code")
                if (code == 200) {
                    // Keeps the server id for save; the avatar view is then drawn from the local
                    // chooseHeadFile path.
                    iconId = obj.optString("id")
                    val pic = obj.optString("pic")
                    ImageUtil.getInstance()
                            .loadCircleImage(this, findViewById(R.id.imageView), chooseHeadFile!!.absolutePath, R.drawable.head)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_user_layout)

        var tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "修改资料"
        var tvShare = findViewById<TextView>(R.id.tvShare)
        tvShare.text = "保存"

        initClick()

        log("intent-------" + intent)
        val data: UserInfo? = intent.getParcelableExtra("userInfo")
        if (null != data) {
            // An icon starting with "http" is used as is; a relative one such as "/img/a.png" gets
            // Config.IP prefixed; null, "" or the text "null" becomes an empty path with
            // R.mipmap.logo as the fallback.
            val icon = if (data.icon != null && data.icon != "" && data.icon != "null") {
                if (data.icon!!.startsWith("http")) {
                    data.icon
                } else {
                    Config.IP + data.icon
                }
            } else {
                ""
            }
            ImageUtil.getInstance()
                    .loadCircleImage(this, findViewById(R.id.imageView), icon, R.mipmap.logo)
            findViewById<EditText>(R.id.etNick).setText(data.nickname)
            findViewById<EditText>(R.id.etPhone).setText(data.phone)
            findViewById<EditText>(R.id.etEmail).setText(data.email)
        }
    }

    private fun initClick() {
        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            //保存
            save()
        }
        findViewById<LinearLayout>(R.id.userHeadLinear).setOnClickListener {
            //修改头像
            showPop()
        }
        findViewById<LinearLayout>(R.id.updateLinearLayout).setOnClickListener {
            //修改信息
            startActivity(Intent(this, UpdatePhoneActivity::class.java))
        }
        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
    }

    /**
     * Sends all four fields together, so the phone and email are sent even when unchanged; the
     * result arrives in handler under Config.EDIT_USER_INFO.
     */
    private fun save() {
        var obj: JSONObject = JSONObject()
        obj.put("uid", uid)
        obj.put("token", token)
        obj.put("phone", findViewById<EditText>(R.id.etPhone).getText().toString())
        obj.put("nickname", findViewById<EditText>(R.id.etNick).getText().toString())
        obj.put("icon", iconId)
        obj.put("email", findViewById<EditText>(R.id.etEmail).getText().toString())
        HttpUtils.getInstance().postJson(Config.EDIT_USER_INFO_URL, obj.toString(),
                Config.EDIT_USER_INFO, getHandler())
        showLoadDialog("保存中")
    }

    /**
     * Dims the window to 0.6 while the popup is open; every callback dismisses it and restores
     * alpha 1.
     */
    private fun showPop() {
        pop = CustomPop(this)
        //展示pop
        setAlpha(0.6f)
        pop.show(object : CustomPop.OnCheckListener {
            override fun onCamera() {
                // When the check passes, the camera starts at once; otherwise three permissions
                // are requested and the flow resumes in onRequestPermissionsResult.
                if (pop.checkCameraPremission()) {
                    startActivityForResult(BitmapUtil
                            .requestCamera(this@EditUserActivity), CustomPop.CAMERA_CODE);
                } else {
                    ActivityCompat.requestPermissions(this@EditUserActivity,
                            arrayOf(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), CustomPop.CAMERA_PERMISSION_CODE
                    )
                }
                pop.dismiss()
                //取消遮罩层
                setAlpha(1f)

            }

            override fun onPhoto() {

                // Same pattern as the camera, but it asks for two storage permissions and opens
                // the picture selector.
                if (pop.checkPhotoPremission()) {
                    startActivityForResult(Intent(this@EditUserActivity, PictureSelectorOneActivity::class.java),
                            CustomPop.PHOTO_CODE)
                } else {
                    ActivityCompat.requestPermissions(this@EditUserActivity, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), CustomPop.PHOTO_PERMISSION_CODE)
                }
                pop.dismiss()
                //取消遮罩层
                setAlpha(1f)

            }

            override fun onClose() {
                pop.dismiss()
                //取消遮罩层
                setAlpha(1f)
            }

        })
    }

    /**
     * Continues the request only if every permission was granted. For example, camera granted but
     * storage denied gives grantResults [0, -1, -1], and nothing is started.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) {
            if (grantResults.size == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                //获取到权限
                startActivityForResult(BitmapUtil
                        .requestCamera(this), CustomPop.CAMERA_CODE);
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) {
            if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(this, PictureSelectorOneActivity::class.java),
                        CustomPop.PHOTO_CODE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so a failed pick leaves chooseHeadFile and
        // iconId unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CustomPop.CAMERA_CODE) {
                //拍摄
                chooseHeadFile = BitmapUtil.getImageFile()
                if (chooseHeadFile!!.exists()) {
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL
                            , chooseHeadFile!!.absolutePath,
                            Config.UPLOAD_CODE, getHandler())

                    showLoadDialog("上传中")
                }
            } else if (requestCode == CustomPop.PHOTO_CODE) {
                if (null != data) {
                    //选择系统图库
                    val imageString = data.getStringExtra(Intent.EXTRA_RETURN_RESULT)
                    chooseHeadFile = File(imageString)
                    if (chooseHeadFile!!.exists()) {
                        HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL
                                , chooseHeadFile!!.absolutePath,
                                Config.UPLOAD_CODE, getHandler())
                        showLoadDialog("上传中")
                    }
                }
            }
        }
    }
}
