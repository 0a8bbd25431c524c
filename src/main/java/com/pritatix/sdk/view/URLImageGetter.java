/*
 * Supplies images for Html rendering into one TextView. Each call returns a URLDrawable at once:
 * for a base64 data URI it is filled on the spot, otherwise after a background download. Either
 * way the TextView's text is set again so it lays out the new image. Every image is drawn in the
 * same box, from the screen width.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class URLImageGetter implements Html.ImageGetter {
    Context context;
    private int mHeight;
    private int mWidth;
    /**
     * A single worker thread, so downloads run one at a time in request order.
     */
    ExecutorService pool = Executors.newSingleThreadExecutor();
    TextView tv_image;

    public URLImageGetter(TextView textView, Context context) {
        this.tv_image = textView;
        this.context = context;
        this.mWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 60;
        // The width is the screen width minus 60 px, and the height keeps a 1240:1753 ratio. For
        // example, a 1080 px screen gives 1020 by 1441 (1020*1753/1240 truncated).
        this.mHeight = (this.mWidth * 1753) / 1240;
    }

    public Drawable getDrawable(final String source) {
        final URLDrawable urlDrawable = new URLDrawable();
        // Data URIs are decoded inline on the calling thread; everything else is treated as a URL
        // to fetch.
        if (source.matches("data:image.*base64.*")) {
            byte[] bytes = Base64.decode(source.replaceAll("data:image.*base64", ""), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(this.context.getResources(), bitmap);
            bitmapDrawable.setBounds(0, 0, this.mWidth, this.mHeight);
            urlDrawable.setDrawable(bitmapDrawable);
            urlDrawable.setBounds(0, 0, this.mWidth, this.mHeight);
            this.tv_image.invalidate();
            // Setting the same text again makes the TextView lay out the spans again, using the
            // drawable's new bounds.
            this.tv_image.setText(this.tv_image.getText());
        } else {
            this.pool.execute(new Runnable() {
                public void run() {
                    Log.e("matl", ">>>>>>>>>>>>>线程名: " + Thread.currentThread().getName() + "  url: " + source);
                    try {
                        InputStream content = (InputStream) new URL(source).getContent();
                        // Returns null when the stream can't be decoded as an image; the posted
                        // task checks for this.
                        final Drawable drawable = Drawable.createFromResourceStream(URLImageGetter.this.context.getResources(), null, content, "src", null);
                        // Views may only be changed on the UI thread, so the update is posted to
                        // the TextView.
                        URLImageGetter.this.tv_image.post(new Runnable() {
                            public void run() {
                                if (drawable == null) { // 数据无法解码为图片
                                    return;
                                }
                                drawable.setBounds(0, 0, URLImageGetter.this.mWidth, URLImageGetter.this.mHeight);
                                urlDrawable.setDrawable(drawable);
                                urlDrawable.setBounds(0, 0, URLImageGetter.this.mWidth, URLImageGetter.this.mHeight);
                                URLImageGetter.this.tv_image.invalidate();
                                URLImageGetter.this.tv_image.setText(URLImageGetter.this.tv_image.getText());
                            }
                        });
                        // A bad URL or an I/O error is printed, and the placeholder is then never
                        // filled.
                        content.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Returned before any download finishes; it is filled later through setDrawable.
        return urlDrawable;
    }
}
