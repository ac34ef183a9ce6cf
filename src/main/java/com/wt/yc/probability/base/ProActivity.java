/*
 * Base for the app's screens: it registers each screen in App.activityList for its lifetime, loads
 * the saved uid and token on create, and routes every reply posted to its handler through a shared
 * filter before the subclass's handler(Message) sees it. A 501 reply on any screen ends the
 * session: the saved login is cleared, the launcher screen is started on a fresh task and every
 * tracked screen is finished. It also bundles helpers for toasts, one reusable loading dialog, the
 * soft keyboard, the clipboard, time and number formatting, tab indicator width and the storage
 * and camera permission requests.
 */
package com.wt.yc.probability.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.wt.yc.probability.App;
import com.wt.yc.probability.user.activity.BuyActivity;
import com.wt.yc.probability.view.CustomPop;
import com.xin.lv.yang.utils.view.CustomProgressDialog;
import com.xin.lv.yang.utils.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public abstract class ProActivity extends AppCompatActivity {

    public Handler handler = new ProHandler(this);
    public Gson gson = new Gson();
    public String token = "";
    public int uid;
    public int w;
    public InputMethodManager inPutManager;
    public CustomProgressDialog customProgressDialog;

    /**
     * Runs on the main looper. Like ProV4Fragment's: "" and "null" (failed requests) are dropped, a JSON reply with
     * code 501 logs out; everything else, countdown ticks included (their obj is not a 501 reply), reaches handler().
     */
    static class ProHandler extends Handler {

        /**
         * Held weakly so a reply that arrives after the screen is gone does not keep it in memory;
         * such replies are dropped.
         */
        private final WeakReference<ProActivity> weak;

        ProHandler(ProActivity activity) {
            super(Looper.getMainLooper());
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProActivity activity = weak.get();
            String result = (String) msg.obj;
            if (activity == null || result.equals("") || result.equals("null")) return;
            JSONObject json = null;
            try {
                // Any text that parses as a JSON object is checked for code 501; other text, such
                // as a bare number, skips the check and goes straight to handler().
                json = new JSONObject(result);
            } catch (JSONException e) {
                // not a JSON object: handed on as it is
            }
            if (json != null && json.optInt("code") == 501) {
                activity.showToastShort(json.optString("msg"));
                // Cleared before the relaunch, so the new screen starts with no saved uid or
                // token.
                Share.Companion.clearUidOrToken(activity);
                // The launcher intent is started before App.exit runs; exit finishes only the
                // screens tracked at that moment, so the new launcher screen, created later,
                // survives.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                App.Companion.exit();
            } else {
                activity.handler(msg);
            }
        }
    }

    /**
     * Receives every message ProHandler lets through, on the main thread.
     */
    public abstract void handler(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; App.exit and App.finishIndexActivity rely on this
        // list.
        App.activityList.add(this);
        // uid and token are read once here; a later login or logout does not update a screen that
        // is already open.
        uid = Share.Companion.getUid(this);
        token = Share.Companion.getToken(this);
        // Screen width in pixels, read once at creation.
        w = getWindowManager().getDefaultDisplay().getWidth();
        inPutManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.activityList.remove(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public Gson getGson() {
        return gson;
    }

    public String getToken() {
        return token;
    }

    public int getH() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    public void log(String message) {
        Log.i("result", message);
    }

    public void showToastShort(String str) {
        CustomToast.showToast(this, Gravity.CENTER, 0, str);
    }

    public void showLoadDialog() {
        showLoadDialog("加载中");
    }

    /** One dialog is created and reused; later calls only change its text. */
    public void showLoadDialog(String string) {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this);
        }
        customProgressDialog.setText(string);
        customProgressDialog.show();
    }

    public void removeLoadDialog() {
        // Does nothing when no dialog was made yet or it is already hidden.
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    public void setAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    public void hideInPut(View view) {
        inPutManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showInput() {
        // Toggles, so a call while the keyboard is showing hides it.
        inPutManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The clipboard's text, "" when it is empty. */
    public String getClipStr(Context context) {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item is read, turned into text whatever its type.
        return clip == null ? "" : clip.getItemAt(0).coerceToText(context).toString();
    }

    /** 将秒转为分秒, as ProV4Fragment: 170 gives "2分50秒", 60 gives "60秒". ProBaseAdapter's rows use it too. */
    public static String secondToMinute(float second) {
        // Strictly greater: exactly 60 stays in seconds. For 170, 170/60 is 2.83, cut to 2
        // minutes, and 170 % 60 is 50.0, formatted as 50, giving 2分50秒.
        if (second > 60f) {
            return (int) (second / 60) + "分" + stringToInt(String.valueOf(second % 60)) + "秒";
        }
        return stringToInt(String.valueOf(second)) + "秒";
    }

    public static String secondToMinute(int second) {
        return secondToMinute((float) second);
    }

    public static String stringToInt(String str) {
        // Formats with no decimals, rounding half to even: "50.0" gives "50", "2.5" gives "2". The
        // String must parse as a BigDecimal.
        return new DecimalFormat("#0").format(new BigDecimal(str));
    }

    public String floatToString(float f) {
        // Always two decimals: 3.14159 gives 3.14, and 2 gives 2.00.
        return new DecimalFormat("#0.00").format(f);
    }

    public boolean checkNet() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return info != null && info.isConnected();
    }

    /** Gives each tab of the strip the given left and right margins (dip), so the indicator is as narrow. */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        try {
            // The strip of tab views is a private TabLayout field reached by name; if the library
            // has no such field, the stack trace is printed and the tabs stay as they are.
            Field field = TabLayout.class.getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout strip = (LinearLayout) field.get(tabs);
            // Converted to pixels for this display: 10 dip at density 3 is 30 px.
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, getResources().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, getResources().getDisplayMetrics());
            for (int i = 0; i < strip.getChildCount(); i++) {
                // Width 0 with weight 1 gives every tab an equal share of the strip, narrowed by
                // the margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                strip.getChildAt(i).setLayoutParams(params);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /** Callers read the three results in this order. */
    public void checkCamera() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CustomPop.CAMERA_PERMISSION_CODE);
    }

    public void checkPhoto(int requestCode) {
        // The answer arrives in onRequestPermissionsResult under the caller's requestCode.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * The login reply 202 (VIP needed): the server's message, and a button to BuyActivity with joupCode = a
     * (BuyActivity goes on to MainActivity after paying when joupCode is 1).
     */
    public void showBuyVip(final int a, int code, String msg) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
                .setPositiveButton("购买VIP", (dialog, which) -> {
                    Intent intent = new Intent(this, BuyActivity.class);
                    // a travels as the joupCode extra, so the caller decides where BuyActivity
                    // goes after payment.
                    intent.putExtra("joupCode", a);
                    startActivity(intent);
                })
                .setNegativeButton("取消", null).show();
    }
}
