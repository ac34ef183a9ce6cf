// Stand-in for the utility library com.xin.lv.yang.utils: the EditText used as a layout tag.
package com.xin.lv.yang.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordEditText extends EditText {

    public PasswordEditText(Context context) {
        super(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
