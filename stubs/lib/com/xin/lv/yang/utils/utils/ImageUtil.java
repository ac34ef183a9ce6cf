// Stand-in for the utility library com.xin.lv.yang.utils: image loading through Glide.
package com.xin.lv.yang.utils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public class ImageUtil {

    public interface OnGetBitmap {
        void getBitmap(Bitmap bitmap);

        void getDrawable(Drawable dd);
    }

    private static final ImageUtil INSTANCE = new ImageUtil();

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    private static RequestOptions options(int res) {
        return new RequestOptions().placeholder(res).error(res);
    }

    public void loadRoundCircleImage(Context context, ImageView imageView, String url, int res, int radius) {
        Glide.with(context).load(url).apply(options(res).transform(new RoundedCorners(radius))).into(imageView);
    }

    public void loadImageNoTransformation(Context context, ImageView imageView, int res, String url) {
        Glide.with(context).load(url).apply(options(res).dontTransform()).into(imageView);
    }

    public void loadCircleImage(Context context, ImageView imageView, String url, int res) {
        Glide.with(context).load(url).apply(options(res).circleCrop()).into(imageView);
    }

    public void loadByBitmap(Context context, String url, OnGetBitmap listener) {
        loadByBitmap(context, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }

    /** getBitmap is called only with a loaded bitmap. */
    public void loadByBitmap(Context context, String url, int w, int h, OnGetBitmap listener) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>(w, h) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.getBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public void loadByDrawable(Context context, String url, OnGetBitmap listener) {
        toDrawable(Glide.with(context).load(url), listener);
    }

    /** The frame at frameTime (microseconds) goes to getDrawable while imageView is still shown; the caller puts it in the view. */
    public void loadVideoScreenshot(Context context, String url, ImageView imageView, long frameTime, OnGetBitmap listener) {
        toDrawable(Glide.with(context).load(url).apply(RequestOptions.frameOf(frameTime)), new OnGetBitmap() {
            public void getBitmap(Bitmap bitmap) {
            }

            public void getDrawable(Drawable dd) {
                if (imageView.isAttachedToWindow()) listener.getDrawable(dd);
            }
        });
    }

    /** getDrawable gets the loaded drawable, or null when the load failed. */
    private void toDrawable(RequestBuilder<Drawable> builder, OnGetBitmap listener) {
        builder.into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                listener.getDrawable(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.getDrawable(errorDrawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
