package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * A small replacement for glide-transformations' BlurTransformation (Glide 3 line): blurs the
 * loaded bitmap with three passes of a box blur of the given radius in each direction, which comes
 * close to a Gaussian blur. Alpha is blurred along with the colour channels.
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3 && radius > 0; pass++) {
            blurLines(pixels, buffer, width, height, 1, width);
            blurLines(buffer, pixels, height, width, width, 1);
        }
        // A new bitmap is made on every call and pool goes unused, where the library first asks
        // the pool for a bitmap to reuse.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with the radius pixels on either side along one direction, repeating the
     * edge pixel past the ends. A line holds length pixels step apart; lines start lineStep apart.
     */
    private void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[start + Math.min(Math.max(i, 0), length - 1) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sum[0] / window) << 24 | (sum[1] / window) << 16
                        | (sum[2] / window) << 8 | sum[3] / window;
                add(sum, in[start + Math.min(i + radius + 1, length - 1) * step], 1);
                add(sum, in[start + Math.max(i - radius, 0) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
