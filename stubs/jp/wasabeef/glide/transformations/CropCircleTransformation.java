package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * A small replacement for glide-transformations' CropCircleTransformation (Glide 3 line): cuts the
 * centre square out of the loaded bitmap and keeps only the circle inside it. Outside the circle
 * the pixels are transparent, with a one-pixel soft edge.
 */
public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int[] pixels = new int[size * size];
        toTransform.getPixels(pixels, 0, size, (toTransform.getWidth() - size) / 2, (toTransform.getHeight() - size) / 2, size, size);
        float radius = size / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float distance = (float) Math.hypot(x + 0.5f - radius, y + 0.5f - radius);
                float cover = Math.min(1f, Math.max(0f, radius - distance + 0.5f));
                int pixel = pixels[y * size + x];
                pixels[y * size + x] = (int) ((pixel >>> 24) * cover) << 24 | (pixel & 0xffffff);
            }
        }
        // A new bitmap is made on every call and pool goes unused, where the library first asks
        // the pool for one to reuse.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, size, 0, 0, size, size);
        return result;
    }

    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }
}
