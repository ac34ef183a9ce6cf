// Stand-in for the utility library com.xin.lv.yang.utils: a short toast at a given gravity.
package com.xin.lv.yang.utils.view;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showToast(Context context, int gravity, int yOffset, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
