// Stand-in for the utility library com.xin.lv.yang.utils: a countdown posted to a Handler once a second.
package com.xin.lv.yang.utils.net;

import android.os.Handler;

public class Time {

    private final int seconds;
    private final int what;
    private final Handler handler;

    public Time(int seconds, int what, Handler handler) {
        this.seconds = seconds;
        this.what = what;
        this.handler = handler;
    }

    /** Posts what with arg1 = seconds left, from seconds now down to 0; obj is "{}" as receivers read every obj as a JSON String. */
    public void start() {
        for (int left = seconds; left >= 0; left--) {
            handler.sendMessageDelayed(handler.obtainMessage(what, left, 0, "{}"), (seconds - left) * 1000L);
        }
    }
}
