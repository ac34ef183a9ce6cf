/*
 * An editing screen for a single text item: it reads an EditInfo extra, applies its text, size,
 * alignment, typeface style and colour to editText, lets the user change them, and returns the
 * choices as result extras. A radio group sets changeCode and refills the shared horizontal list
 * with size, alignment or style options, and change() reads changeCode to decide what a tapped
 * position means. A separate list picks the colour. The fields style, size, align, color, intColor
 * and stylePosition hold the current choices; they are seeded from the incoming info and read back
 * by saveShare.
 */
package com.wt.yc.probability.main.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.EditInfo
import com.wt.yc.probability.info.Info
import com.wt.yc.probability.main.adapter.ImageColorAdapter
import com.wt.yc.probability.main.adapter.PicTextAdapter
import kotlinx.android.synthetic.main.content_edit_layout.*

class ContentEditActivity : ProActivity() {
    override fun handler(msg: Message) {

        val obj = msg.obj as String
        when(msg.what){

        }
    }

    var info: EditInfo? = null
    var recyclerList = ArrayList<Info>()
    // Selects what a tap in editRecyclerView changes: 1 is size, 2 is alignment, 3 is style. It
    // starts as 1, but the list stays empty until a radio button is checked.
    var changeCode = 1
    var content: String = ""
    // Indexed by adapter position when changeCode is 1; for example, position 2 gives size 20.
    var textSizeList = arrayListOf(16, 18, 20, 22, 24, 26, 28)
    // The order matches the stylePosition codes in setEditText: 0 normal, 1 bold, 2 italic, 3
    // bold-italic.
    var styleList = arrayListOf("正常", "黑体", "斜体", "斜体-黑体")
    val colorList = arrayListOf(R.color.color_1, R.color.color_2, R.color.color_3,
            R.color.color_4, R.color.color_5, R.color.color_6,R.color.color_7)
    // Parallel to colorList by index, so chooseTextColor takes the hex string at the same position
    // as the tapped colour resource.
    val colorStr = arrayListOf("#3A3D3C", "#BFBFBF", "#1054B0", "#DA3414", "#F2BE09","#0EAE61","#8746FC")

    // The order matters to changeAlign: index 0 maps to START, 1 to END and 2 to
    // CENTER_HORIZONTAL.
    var duiList = arrayListOf("左对齐", "右对齐", "居中对齐")
    val duiPic = arrayListOf(R.drawable.text_qi, R.drawable.text_qi, R.drawable.text_qi)


    var style: String = styleList[0]
    var size: Int = 16
    var align: String = duiList[0]
    // Two colour forms are kept: color is a hex string and intColor is a colour resource id.
    // showTextColor prefers a nonzero intColor.
    var color: String = ""
    var intColor: Int = 0
    var stylePosition: Int = 0

    var adapter: PicTextAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_edit_layout)
        findViewById<TextView>(R.id.tvShare).text="保存"
        findViewById<TextView>(R.id.tvTitle).text="正文"

        // When the extra is missing, info stays null, the whole seeding block is skipped and the
        // field defaults remain.
        info = intent.getParcelableExtra("content")
        //字体颜色的获取
        color = info?.color ?: ""
        Log.i("result","color------${info?.color}")
        if (info != null) {
            //初始化尺寸
            content = info?.text!!
            stylePosition = info?.stylePosition!!
            // Size arrives as a string; null, "0" or empty keeps the default 16. For example, "22"
            // sets size to 22 and the text size to 22sp.
            if (info?.size != null && info?.size != "0" && info?.size != ""){
                size = info?.size!!.toInt()
                editText.textSize = info?.size!!.toFloat()
            }else{
                editText.textSize = size.toFloat()
            }

            when {
                // A non-empty value is stored in align even if it matches none of the three names;
                // in that case gravity keeps its layout default.
                info?.align != null && info?.align != "" -> {
                    align = info?.align!!
                    when (info?.align) {
                        "居中对齐" -> editText.gravity = Gravity.CENTER_HORIZONTAL
                        "左对齐" -> editText.gravity = Gravity.START
                        "右对齐" -> editText.gravity = Gravity.END
                    }
                }
            }



            // The text is set here, and the else branch below sets it again through setEditText.
            editText.setText(content)
            showTextColor()

            // A stored style name takes precedence; otherwise the numeric stylePosition picks the
            // typeface through setEditText.
            if (info?.style != null && info?.style != "") {
                style = info?.style!!
                when (info?.style) {
                    "正常" -> editText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
                    "黑体" -> editText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
                    "斜体" -> editText.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC)
                    "斜体-黑体" -> editText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC)
                    else -> editText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
                }
            } else {
                stylePosition = info?.stylePosition!!
                setEditText(content)
            }
        }


        initColor()
        initAdapter()
        initClick()
    }

    //显示字体颜色
    private fun showTextColor() {
        // A nonzero resource id wins, then a hex string other than empty or the literal "null",
        // then black. It is reached only when info is non-null, so info?.intColor is a real value
        // here.
        if (info?.intColor != 0) {
            intColor = info?.intColor!!
            editText.setTextColor(resources.getColor(info?.intColor!!))
        } else if (info?.color != null && info?.color != "" && info?.color != "null") {
            color = info?.color!!
            editText.setTextColor(Color.parseColor(info?.color!!))
        } else {
            editText.setTextColor(resources.getColor(R.color.black))
        }
    }

    private fun initAdapter() {
        editRecyclerView.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        adapter = PicTextAdapter(this, recyclerList)
        editRecyclerView.adapter = adapter
        // A tap first moves the highlight, then applies the value according to the current
        // changeCode.
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(pos: Int) {
                adapter!!.updateSelector(pos)
                change(pos)
            }

            override fun onLongClick(pos: Int) {

            }
        })
    }

    private fun change(pos: Int) {
        // For example, with changeCode 2 and pos 1, align becomes duiList[1] and gravity becomes
        // END.
        when (changeCode) {
            1 -> {
                size = textSizeList[pos]
                editText.textSize = size.toFloat()
            }
            2 -> {
                align = duiList[pos]
                changeAlign(align)
            }
            3 -> {
                style = styleList[pos]
                stylePosition = pos
                // Typed text is captured before setEditText re-sets the text, so edits survive the
                // typeface change.
                content = editText.text.toString()
                setEditText(content)
            }
        }
    }

    private fun changeAlign(align: String) {
        when (align) {
            duiList[0] -> editText.gravity = Gravity.START
            duiList[1] -> editText.gravity = Gravity.END
            duiList[2] -> editText.gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    /**
     *字体样式的修改
     */
    private fun setEditText(content: String) {
        // Any stylePosition outside 0..3 falls back to a normal typeface.
        when (stylePosition) {
            0 -> editText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
            1 -> editText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
            2 -> editText.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC)
            3 -> editText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC)
            else -> editText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
        }
        editText.setText(content)
    }


    //数据的初始化
    private fun initDuiText() {
        var list = ArrayList<Info>()
        duiList.forEachIndexed { index, s ->
            list.add(Info().apply {
                // The first entry is always marked selected, whatever the current align value is;
                // initTextSize and initStyle do the same.
                isSelector = index == 0
                text = s
                intResPic = duiPic[index]
            })
        }
        adapter!!.updateDataClear(list)
    }

    private fun initTextSize() {
        var list = ArrayList<Info>()
        textSizeList.forEachIndexed { index, size ->
            list.add(Info().apply {
                isSelector = index == 0
                // this.size targets the Info field, because the lambda parameter size shadows it.
                this.size = size
                intResPic = R.drawable.text_size
            })
        }
        adapter!!.updateDataClear(list)
    }

    private fun initStyle() {
        var list = ArrayList<Info>()
        styleList.forEachIndexed { index, s ->
            list.add(Info().apply {
                isSelector = index == 0
                text = s
                intResPic = R.drawable.text_style
            })
        }
        adapter!!.updateDataClear(list)
    }

    private fun initColor() {
        val arr = ArrayList<Info>()
        for (img in colorList) {
            arr.add(Info().apply {
                // No colour starts selected, so color and intColor keep their seeded values until
                // a tap.
                intResPic = img; isSelector = false
            })
        }
        colorRecycler.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        val colorAdapter = ImageColorAdapter(this, arr)
        colorRecycler.adapter = colorAdapter
        colorAdapter.getListener(object : ItemClickListener {
            override fun onLongClick(pos: Int) {

            }

            override fun onItemClick(pos: Int) {
                colorAdapter.updateSelector(pos)
                chooseTextColor(arr[pos], pos)
            }

        })
    }

    private fun chooseTextColor(it: Info, pos: Int) {
        // intColor stores the resource id, not the resolved ARGB value; showTextColor resolves it
        // again on the next load.
        editText.setTextColor(resources.getColor(it.intResPic))
        color = colorStr[pos]
        intColor = it.intResPic
    }

    private fun showChooseTextColor() {
        if (color != "") {
            editText.setTextColor(Color.parseColor(color))
        }
    }


    private fun initClick() {

        imageBack.setOnClickListener {
            finish()
        }

        tvShare.setOnClickListener {
            showInput()
            saveShare()
        }

        // Each button sets changeCode before refilling the list, so later taps are read against
        // the list just shown.
        styleRadioGroup.setOnCheckedChangeListener { radioGroup, checkId ->
            when (checkId) {
                R.id.rb1 -> {
                    changeCode = 3
                    initStyle()
                }
                R.id.rb2 -> {
                    changeCode = 1
                    initTextSize()
                }
                R.id.rb3 -> {
                    changeCode = 2
                    initDuiText()
                }
            }
        }

        //颜色选择
        imageColor.setOnClickListener {
            // Toggles the colour list between shown and gone.
            if (colorRecycler.visibility == View.VISIBLE) {
                colorRecycler.visibility = View.GONE
            } else {
                colorRecycler.visibility = View.VISIBLE
            }
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }


    // The result puts "content" as a plain String, while the incoming "content" extra is a
    // Parcelable EditInfo. "position" carries stylePosition, and "size" is sent as an Int.
    private fun saveShare() {
        val intent = Intent()
        intent.putExtra("content", editText.text.toString())
        intent.putExtra("style", style)
        intent.putExtra("size", size)
        intent.putExtra("align", align)
        intent.putExtra("color", color)
        intent.putExtra("intColor", intColor)
        intent.putExtra("position", stylePosition)
        setResult(Activity.RESULT_OK, intent)
        hideInPut(editText)
        finish()
    }


}
