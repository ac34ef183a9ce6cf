// Stand-in for the utility library com.xin.lv.yang.utils: a drawn four-character captcha.
package com.xin.lv.yang.utils.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class ImageCode {

    private static final ImageCode INSTANCE = new ImageCode();
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private final Random random = new Random();
    private String code = "";

    public static ImageCode getInstance() {
        return INSTANCE;
    }

    /** The text drawn by the last createBitmap(). */
    public String getCode() {
        return code;
    }

    public Bitmap createBitmap() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        code = text.toString();
        Bitmap bitmap = Bitmap.createBitmap(200, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(46);
        paint.setFakeBoldText(true);
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            canvas.drawText(code.substring(i, i + 1), 18 + i * 45, 45 + random.nextInt(15), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 5; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(200), random.nextInt(70), random.nextInt(200), random.nextInt(70), paint);
        }
        return bitmap;
    }
}
