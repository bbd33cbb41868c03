/*
 * Static view and screen measurements plus a Picasso transformation that crops images to a circle.
 * getViewSize and the screen getters report pixels. getVideoHeight derives a 16:9 height from the
 * screen size in the current orientation. CircleTransform turns a bitmap into a centred circular
 * one.
 */
package com.sydania.news.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.App;
import com.squareup.picasso.Transformation;

public final class ViewUtils
{
    private static final Size EMPTY_SIZE = new Size(0, 0);

    public static Size getViewSize(View view)
    {
        if (view == null) {
            return EMPTY_SIZE;
        }
        int width = view.getWidth();
        int height = view.getHeight();

        // A view not yet laid out reports 0, so explicit layout sizes fill in. MATCH_PARENT and
        // WRAP_CONTENT are negative, so they leave 0. Example: width 0 with lp.width 300 gives
        // 300, while MATCH_PARENT keeps 0.
        if (width == 0 || height == 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                width = Math.max(width, lp.width);
                height = Math.max(height, lp.height);
            }
        }
        return new Size(width, height);
    }

    public static int getScreenWidth() {
        Resources resources = App.getAppContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        Resources resources = App.getAppContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    // Height of a 16:9 video spanning the screen's short side
    public static int getVideoHeight() {
        Resources resources = App.getAppContext().getResources();
        int orientation = resources.getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: a portrait width of 1080 divided by 16/9 gives 607.5, truncated to 607.
            // Landscape or undefined orientation divides the height instead.
            return (int) (ViewUtils.getScreenWidth() / 1.7777778F);
        }
        return (int) (ViewUtils.getScreenHeight() / 1.7777778F);
    }

    public static class Size {
        public final int width;
        public final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class CircleTransform implements Transformation {

        @Override public Bitmap transform(Bitmap source)
        {
            // Example: a 400x300 source gives a 300 square cut from x=50, y=0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            if (squaredBitmap != source) {
                // Picasso expects the source to be recycled when a different bitmap is returned.
                // When createBitmap hands back the source itself, because it is already square, it
                // is kept for the shader and recycled further down instead.
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float radius = size/2f;
            canvas.drawCircle(radius, radius, radius, paint);

            // The square copy is needed only as the shader's pixels while drawing, so it is freed
            // once the circle is drawn.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override public String key()
        {
            // Picasso includes this key in its cache key, so circled and plain copies of the same
            // image are cached separately.
            return "circle";
        }
    }
}
