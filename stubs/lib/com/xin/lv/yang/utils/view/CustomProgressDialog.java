// Stand-in for the utility library com.xin.lv.yang.utils: a loading dialog with a spinner and a text.
package com.xin.lv.yang.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a spinner beside a text label that setText fills.
 */
public class CustomProgressDialog extends Dialog {

    private final TextView textView;

    public CustomProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(48, 36, 48, 36);
        layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setPadding(32, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
