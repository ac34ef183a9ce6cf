// Stand-in for the utility library com.xin.lv.yang.utils: time formatting and the camera's output file.
package com.xin.lv.yang.utils.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil {

    /** time is in Unix seconds. */
    public static String longToTime(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time * 1000));
    }

    public static File getImageFile() {
        return new File(Environment.getExternalStorageDirectory(), "camera_image.jpg");
    }

    public static Intent requestCamera(Activity activity) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getImageFile()));
    }
}
