// Stand-in for the utility library com.xin.lv.yang.utils: the ImageView used as a layout tag.
package com.xin.lv.yang.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
