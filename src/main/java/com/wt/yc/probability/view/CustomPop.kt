/*
 * Bottom popup with camera, album and cancel buttons; show() records the OnCheckListener that
 * receives the choice, and onClose when the popup goes away. Its companion holds the request codes
 * that the picture screens and ProActivity's permission requests share, and two helpers report
 * whether the needed permissions are already granted.
 */
package com.wt.yc.probability.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.ActivityCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.wt.yc.probability.R

/**
 * Bottom popup choosing where a picture comes from: camera, album, or cancel.
 */
class CustomPop(val context: Context) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * Each code must stay distinct, since the result callbacks tell the requests apart by it.
     */
    companion object {
        const val CAMERA_CODE = 101
        const val PHOTO_CODE = 102
        const val ZOOM_CODE = 103
        const val CAMERA_PERMISSION_CODE = 104
        const val PHOTO_PERMISSION_CODE = 105
        const val VIDEO_PREMISSION = 106
    }

    var checkListener: OnCheckListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_pop_layout, null)
        // Focusable, so the back key and outside taps dismiss the popup.
        isFocusable = true
        setBackgroundDrawable(BitmapDrawable())
        animationStyle = R.style.pop_anima
        contentView = view
        // The listener is asserted non-null: the buttons must only be tapped after show() has set
        // it.
        view.findViewById<Button>(R.id.btCamera).setOnClickListener { checkListener!!.onCamera() }
        view.findViewById<Button>(R.id.btPhoto).setOnClickListener { checkListener!!.onPhoto() }
        view.findViewById<Button>(R.id.btClose).setOnClickListener { dismiss() }
        // Cancel, back and outside taps all report onClose, which restores the window alpha.
        setOnDismissListener { checkListener!!.onClose() }
    }

    fun show(checkListener: OnCheckListener) {
        this.checkListener = checkListener
        // Anchored on its own content view at the bottom of the window, spanning the full width.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * The three permissions checkCamera() asks for.
     */
    fun checkCameraPremission(): Boolean {
        return granted(Manifest.permission.CAMERA) && granted(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun checkPhotoPremission(): Boolean {
        // True only when both storage permissions are granted.
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun granted(permission: String) =
            ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    interface OnCheckListener {
        fun onCamera()
        fun onPhoto()
        fun onClose()
    }
}
