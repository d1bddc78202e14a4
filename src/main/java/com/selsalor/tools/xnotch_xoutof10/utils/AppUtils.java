/*
 * Static helpers shared across the app, in a few groups: typed getters over a key-value preference
 * store, broadcast senders whose action strings other components listen for, permission and
 * system-state checks, image loading and blurring into an image view, device-admin locking and
 * removal, and parsers that turn delimited strings into AppItem lists. Most int and boolean
 * settings go through getIntPreference, which opens a new Tray AppPreferences on each call, so a
 * value written with setIntPreference is seen by the next getter call. The class keeps no instance
 * state; its fields are public key and action strings and touch-area limits.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.service.AdminReceiver;
import com.selsalor.tools.xnotch_xoutof10.service.HomeButtonAccessibility;
import com.selsalor.tools.xnotch_xoutof10.service.RemoteControllerService;
import com.selsalor.tools.xnotch_xoutof10.view.BounceInterpolator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Declared final and given only static members, so callers use it as a namespace, as in
 * AppUtils.lockScreen(context).
 */
public final class AppUtils {
    /**
     * Preference keys, broadcast actions and intent-extra keys. Senders and receivers must use
     * these exact strings, so changing a value cuts off receivers still registered for the old one
     * and makes getters miss values already stored under it.
     */
    public static String SHOW_DIALOG_NOTIFI_KEY = "com.selsalor.tools.xnotch_xoutof10.show_dialog_notifi";
    public static String SCREEN_SHOT_MUTE_KEY = "com.selsalor.tools.xnotch_xoutof10.screen_shot_mute";
    public static String BACKGROUND_PATH_KEY = "com.selsalor.tools.xnotch_xoutof10.background_path";
    public static String ACTIVE_MEDIA_PACKET_ACTION = "com.selsalor.tools.xnotch_xoutof10.PACKET_ACTIVE_MEDIA";
    public static String ACTIVE_MEDIA_COMPONENT_ACTION = "com.selsalor.tools.xnotch_xoutof10.COMPONENT_ACTIVE_MEDIA";
    public static String SHOW_BY_S8NAVIGATION_ACTION = "ACTION_SHOW_BY_S8NAVIGATION";
    public static String UPDATE_SONG_NAME_ACTION = "com.selsalor.tools.xnotch_xoutof10.action_update_song_name";
    public static String TRACK_NAME_KEY = "com.selsalor.tools.xnotch_xoutof10.trackName";
    public static String ARTIST_NAME_KEY = "com.selsalor.tools.xnotch_xoutof10.artistName";
    public static String ALBUM_ARTIST_NAME_KEY = "com.selsalor.tools.xnotch_xoutof10.albumArtistName";
    public static String ALBUM_NAME_KEY = "com.selsalor.tools.xnotch_xoutof10.albumName";
    public static String ALBUM_ART_URI_KEY = "com.selsalor.tools.xnotch_xoutof10.albumArtUri";
    public static String MUSIC_METADATA_KEY = "com.selsalor.tools.xnotch_xoutof10.music_metadata";
    public static String MUSIC_LIST_QUEUE_KEY = "com.selsalor.tools.xnotch_xoutof10.music_list_queue";
    public static String MUSIC_PLAYBACK_STATE_KEY = "com.selsalor.tools.xnotch_xoutof10.music_playback_state";
    public static String MUSIC_PLAYBACK_STATE_PRESS_KEY = "com.selsalor.tools.xnotch_xoutof10.music_playback_state_press";
    public static String COLLAPSE_CONTROL_KEY = "com.selsalor.tools.xnotch_xoutof10.colapse_control";
    public static String USE_MUSIC_DEFAULT_KEY = "com.selsalor.tools.xnotch_xoutof10.USE_MUSIC_DEFAULT";
    public static String STRING_SIGNATURE_KEY = "com.selsalor.tools.xnotch_xoutof10.STRING_SIGNATURE";
    public static String MUSIC_PLAYBACK_PLAY_QUEUE_ID_KEY = "com.selsalor.tools.xnotch_xoutof10.MUSIC_PLAYBACK_PLAY_QUEUE_ID";
    public static String MUSIC_PLAYBACK_NEXT_KEY = "com.selsalor.tools.xnotch_xoutof10.MUSIC_PLAYBACK_NEXT";
    public static String MUSIC_PLAYBACK_PREV_KEY = "com.selsalor.tools.xnotch_xoutof10.MUSIC_PLAYBACK_PREV";
    public static String MUSIC_PLAYBACK_PLAY_PAUSE_KEY = "com.selsalor.tools.xnotch_xoutof10.MUSIC_PLAYBACK_PLAY_PAUSE";
    public static String FIRST_CHOOSE_PLAYER_KEY = "com.selsalor.tools.xnotch_xoutof10.first_choose_player";
    public static String UPDATE_REQUIRE_KEY = "com.selsalor.tools.xnotch_xoutof10.update_require";
    public static String TOUCHABLE_UPDATE_POSITION_ACTION = "com.selsalor.tools.xnotch_xoutof10.action_touchable_update_position";
    public static String TOUCHABLE_UPDATE_HEIGHT_ACTION = "com.selsalor.tools.xnotch_xoutof10.action_touchable_update_height";
    public static String TOUCHABLE_UPDATE_WIDTH_ACTION = "com.selsalor.tools.xnotch_xoutof10.action_touchable_update_width";
    public static String TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION = "com.selsalor.tools.xnotch_xoutof10.action_touchable_update_dynamic_xy";
    public static String TOUCHABLE_UPDATE_DYNAMIC_XY_REAL_ACTION = "com.selsalor.tools.xnotch_xoutof10.action_touchable_update_dynamic_xy_real";
    public static String TOUCHABLE_UPDATE_MARGIN_ACTION = "com.selsalor.tools.xnotch_xoutof10.action_touchable_update_margin";
    public static String TOUCHABLE_UPDATE_PLUS_ACTION = "com.selsalor.tools.xnotch_xoutof10.action_touchable_update_plus";
    public static String KEYBOARD_ACTION = "com.selsalor.tools.xnotch_xoutof10.KEYBOARD";
    /**
     * Each DEFAULT lies within its matching MAX: 400 of 900 for width, 35 of 100 for height, 50 of
     * 100 for offset. These are plain static ints, so an assignment from any caller changes them
     * for the whole process.
     */
    public static int MAX_TOUCH_WIDTH = 900;
    public static int DEFAULT_TOUCH_WIDTH = 400;
    public static int MAX_TOUCH_HEIGHT = 100;
    public static int DEFAULT_TOUCH_HEIGHT = 35;
    public static int MAX_TOUCH_OFFSET = 100;
    public static int MAX_TOUCH_MARGIN = 100;
    public static int DEFAULT_TOUCH_OFFSET = 50;
    public static int DEFAULT_SWIPE_DISTANCE = 15;
    public static int DEFAULT_SWIPE_DISTANCE_FAR = 15;

    // Shows a scaled-down wallpaper, blurred with a stack blur of the given radius.
    public static void setBlurredWallpaper(Context context, AppCompatImageView view, int radius) {
        if (view != null) {
            Bitmap wallpaper = ((BitmapDrawable) WallpaperManager.getInstance(context).getDrawable()).getBitmap();
            // Shrinks the image to 200 px wide and keeps the aspect ratio. The height is
            // multiplied before it is divided, so integer division loses only the final fraction:
            // 1080x1920 gives 200x355. Blurring the small bitmap keeps both pass loops short.
            Bitmap scaled = Bitmap.createScaledBitmap(wallpaper, 200, wallpaper.getHeight() * 200 / wallpaper.getWidth(), false);
            // setPixels at the end needs a mutable bitmap, and this copy provides one whatever the
            // scaled bitmap's state.
            Bitmap blurred = scaled.copy(scaled.getConfig(), true);
            // A radius of zero or less sets a null bitmap on the view, which clears it rather than
            // showing the unblurred wallpaper.
            if (radius <= 0) {
                blurred = null;
            } else {
                int width = blurred.getWidth();
                int height = blurred.getHeight();
                int[] pixels = new int[width * height];
                blurred.getPixels(pixels, 0, width, 0, 0, width, height);
                int maxX = width - 1;
                int maxY = height - 1;
                int pixelCount = width * height;
                // div is the window size 2r+1. Each output is a weighted average whose weights
                // rise from 1 at the window edges to r+1 at the centre. The weights sum to
                // (r+1)^2, which is divSumSquared, because divSum = (div+1)>>1 = r+1.
                int div = radius + radius + 1;
                int[] reds = new int[pixelCount];
                int[] greens = new int[pixelCount];
                int[] blues = new int[pixelCount];
                int[] edgeOffsets = new int[Math.max(width, height)];
                int divSum = div + 1 >> 1;
                int divSumSquared = divSum * divSum;
                // A lookup table that replaces a division for every channel: entry s holds
                // s/(r+1)^2. A weighted sum never exceeds 255*(r+1)^2, so 256*(r+1)^2 entries
                // always cover it. For r=2 the weights are 1,2,3,2,1 (sum 9), the table has 2304
                // entries, and an all-white window sums to 2295, which maps to 255.
                int[] divTable = new int[divSumSquared * 256];
                for (int tableIndex = 0; tableIndex < divSumSquared * 256; tableIndex++) {
                    divTable[tableIndex] = tableIndex / divSumSquared;
                }
                // A circular buffer holding the div RGB triples currently in the window.
                // stackPointer marks the centre slot.
                int[][] stack = new int[div][3];
                int radiusPlusOne = radius + 1;
                int rowStart = 0;
                int index = 0;
                // Horizontal pass
                for (int y = 0; y < height; y++) {
                    int inBlue = 0;
                    int inRed = 0;
                    int outBlue = 0;
                    int outGreen = 0;
                    int outRed = 0;
                    int sumBlue = 0;
                    int sumGreen = 0;
                    int sumRed = 0;
                    int inGreen = 0;
                    for (int offset = -radius; offset <= radius; offset++) {
                        // index equals y*width here, because the previous row's inner loop
                        // advanced it exactly width times. The min/max clamp repeats the edge
                        // pixels when the radius is wider than the row; for example, width 3 with
                        // r 5 reuses columns 0 and 2.
                        int pixel = pixels[Math.min(maxX, Math.max(offset, 0)) + index];
                        int[] entry = stack[offset + radius];
                        // Only red, green and blue are taken. Alpha plays no part in the averages
                        // and is carried over from the original pixel in the vertical pass.
                        entry[0] = (0xff0000 & pixel) >> 16;
                        entry[1] = (0xff00 & pixel) >> 8;
                        entry[2] = pixel & 0xff;
                        int weight = radiusPlusOne - Math.abs(offset);
                        sumRed += entry[0] * weight;
                        sumGreen += entry[1] * weight;
                        sumBlue += weight * entry[2];
                        if (offset > 0) {
                            inRed += entry[0];
                            inGreen += entry[1];
                            inBlue += entry[2];
                        } else {
                            outRed += entry[0];
                            outGreen += entry[1];
                            outBlue += entry[2];
                        }
                    }
                    int stackPointer = radius;
                    // One sliding step: write the average; subtract out* from the sum, which
                    // lowers every left-side weight by one; drop the oldest entry from out*; add
                    // the incoming pixel to in* and to the sum; then move the entry that becomes
                    // the new centre from in* to out*. Each step costs the same whatever the
                    // radius.
                    for (int x = 0; x < width; x++) {
                        reds[index] = divTable[sumRed];
                        greens[index] = divTable[sumGreen];
                        blues[index] = divTable[sumBlue];
                        int nextRed = sumRed - outRed;
                        int nextGreen = sumGreen - outGreen;
                        int nextBlue = sumBlue - outBlue;
                        // Slot (stackPointer - r + div) % div holds the oldest window entry.
                        // Adding div keeps the operand non-negative before the modulo. The slot is
                        // then reused for the incoming pixel.
                        int[] entry = stack[(stackPointer - radius + div) % div];
                        int nextOutRed = outRed - entry[0];
                        int nextOutGreen = outGreen - entry[1];
                        int nextOutBlue = outBlue - entry[2];
                        // The column of the incoming pixel, clamped to the last column, is the
                        // same for every row. It is therefore computed on the first row only and
                        // cached.
                        if (y == 0) {
                            edgeOffsets[x] = Math.min(x + radius + 1, maxX);
                        }
                        // rowStart tracks y*width separately from index and advances only after
                        // each row is finished.
                        int pixel = pixels[edgeOffsets[x] + rowStart];
                        entry[0] = (0xff0000 & pixel) >> 16;
                        entry[1] = (0xff00 & pixel) >> 8;
                        entry[2] = pixel & 0xff;
                        int nextInRed = inRed + entry[0];
                        int nextInGreen = inGreen + entry[1];
                        int nextInBlue = inBlue + entry[2];
                        sumRed = nextRed + nextInRed;
                        sumGreen = nextGreen + nextInGreen;
                        sumBlue = nextBlue + nextInBlue;
                        stackPointer++;
                        stackPointer %= div;
                        int[] current = stack[stackPointer % div];
                        outRed = nextOutRed + current[0];
                        outGreen = nextOutGreen + current[1];
                        outBlue = nextOutBlue + current[2];
                        inRed = nextInRed - current[0];
                        inGreen = nextInGreen - current[1];
                        inBlue = nextInBlue - current[2];
                        index++;
                    }
                    rowStart += width;
                }
                // Vertical pass
                for (int x = 0; x < width; x++) {
                    int inBlue = 0;
                    int inRed = 0;
                    int outBlue = 0;
                    int outGreen = 0;
                    int outRed = 0;
                    int sumBlue = 0;
                    int sumGreen = 0;
                    int sumRed = 0;
                    // rowOffset starts r rows above the top edge, and max(0, rowOffset) clamps
                    // those positions to row 0.
                    int rowOffset = -radius * width;
                    int inGreen = 0;
                    for (int offset = -radius; offset <= radius; offset++) {
                        int position = Math.max(0, rowOffset) + x;
                        int[] entry = stack[offset + radius];
                        entry[0] = reds[position];
                        entry[1] = greens[position];
                        entry[2] = blues[position];
                        int weight = radiusPlusOne - Math.abs(offset);
                        sumRed = reds[position] * weight + sumRed;
                        sumGreen = greens[position] * weight + sumGreen;
                        sumBlue = blues[position] * weight + sumBlue;
                        if (offset > 0) {
                            inRed += entry[0];
                            inGreen += entry[1];
                            inBlue += entry[2];
                        } else {
                            outRed += entry[0];
                            outGreen += entry[1];
                            outBlue += entry[2];
                        }
                        // rowOffset stops advancing once offset reaches maxY, which clamps the
                        // bottom edge on short images. Tracing height 2 (maxY 1) with r 3, the
                        // seven window slots read rows 0,0,0,0,1,1,1.
                        if (offset < maxY) {
                            rowOffset += width;
                        }
                    }
                    int stackPointer = radius;
                    int target = x;
                    for (int y = 0; y < height; y++) {
                        // Keeps the original alpha byte and replaces RGB with the vertical
                        // averages. The result can go straight into pixels because this pass reads
                        // only the channel arrays.
                        pixels[target] = ~0xffffff & pixels[target] | divTable[sumRed] << 16 | divTable[sumGreen] << 8 | divTable[sumBlue];
                        int nextRed = sumRed - outRed;
                        int nextGreen = sumGreen - outGreen;
                        int nextBlue = sumBlue - outBlue;
                        int[] entry = stack[(stackPointer - radius + div) % div];
                        int nextOutRed = outRed - entry[0];
                        int nextOutGreen = outGreen - entry[1];
                        int nextOutBlue = outBlue - entry[2];
                        if (x == 0) {
                            // edgeOffsets is reused here, since the horizontal column indices are
                            // no longer needed. Each entry now holds a clamped row start (row
                            // index times width), computed for the first column and cached.
                            edgeOffsets[y] = Math.min(y + radiusPlusOne, maxY) * width;
                        }
                        int source = edgeOffsets[y] + x;
                        entry[0] = reds[source];
                        entry[1] = greens[source];
                        entry[2] = blues[source];
                        int nextInRed = inRed + entry[0];
                        int nextInGreen = inGreen + entry[1];
                        int nextInBlue = inBlue + entry[2];
                        sumRed = nextRed + nextInRed;
                        sumGreen = nextGreen + nextInGreen;
                        sumBlue = nextBlue + nextInBlue;
                        stackPointer++;
                        stackPointer %= div;
                        int[] current = stack[stackPointer];
                        outRed = nextOutRed + current[0];
                        outGreen = nextOutGreen + current[1];
                        outBlue = nextOutBlue + current[2];
                        inRed = nextInRed - current[0];
                        inGreen = nextInGreen - current[1];
                        inBlue = nextInBlue - current[2];
                        target += width;
                    }
                }
                // Writes the blurred pixels back, with the image width also used as the row
                // stride.
                blurred.setPixels(pixels, 0, width, 0, 0, width, height);
            }
            view.setImageBitmap(blurred);
        }
    }

    /**
     * Does nothing on a null view. Otherwise Glide loads imageUrl, center-crops it, and then
     * applies BlurTransformation with the given radius, in the order passed to bitmapTransform.
     * The raw placeholder resource shows while the image loads.
     */
    public static void loadBlurredImage(Context c, final AppCompatImageView view, String imageUrl, int radius) {
        if (view == null) {
            return;
        }
        Glide.with(c)
                .load(imageUrl)
                .placeholder(R.raw.a22)
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(c), new jp.wasabeef.glide.transformations.BlurTransformation(c, radius))
                .into(view);
    }

    /**
     * Same loading path as loadBlurredImage, without the blur.
     */
    public static void loadImage(Context c, AppCompatImageView view, String imageUrl) {
        if (view == null) {
            return;
        }
        Glide.with(c)
                .load(imageUrl).centerCrop()
                .placeholder(R.raw.a22).into(view);
    }


    /**
     * Boolean settings are stored as ints, where 1 means on. The default of 1 makes show_lock read
     * as on until some other value is written.
     */
    public static boolean isShowLock(Context context) {
        return getIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.show_lock", 1) == 1;
    }

    public static boolean isScreenShotMuted(Context context) {
        return getIntPreference(context, SCREEN_SHOT_MUTE_KEY, 1) == 1;
    }


    /**
     * Before Marshmallow, writing system settings needs only the manifest permission, so the check
     * passes. From Marshmallow on, the user grants it in system settings, and
     * Settings.System.canWrite reports the result.
     */
    public static boolean canWriteSystemSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(context);
    }

    /**
     * Relies on isServiceRunning and its substring match on class names.
     */
    public static boolean isHomeButtonAccessibilityRunning(Context context) {
        return isServiceRunning(context, HomeButtonAccessibility.class);
    }


    /**
     * Returns the hour and minute in 24-hour form, such as "09:05" or "21:30", formatted with the
     * default locale.
     */
    public static String getCurrentTime() {
        DateFormat f = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return f.format(new Date());
    }

    /**
     * The loaded animation keeps its resource timing but takes the project's BounceInterpolator,
     * built from the two values below.
     */
    public static void startBounceAnimation(View view, Context context) {
        final Animation myAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.bounce);
        double height = 0.4;
        double amplitude = 16;

        BounceInterpolator interpolator = new BounceInterpolator(height, amplitude);
        myAnim.setInterpolator(interpolator);
        view.startAnimation(myAnim);

    }


    /**
     * N_MR1 is API level 25.
     */
    public static boolean isNougatMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Resolves the HOME intent to the activity the system would launch by default and compares its
     * package name. Any exception, including a null ResolveInfo when nothing resolves, gives
     * false.
     */
    public static boolean isDefaultHomeApp(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);

            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String currentHomePackage = resolveInfo.activityInfo.packageName;

            if (currentHomePackage.equals(packageName)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Does nothing when no vibrator service is returned. The duration is in milliseconds.
     */
    public static void vibrate(Context context, int duration) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(duration);
        }
    }

    public static void openAppStorePage(Context context) {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a service, start the
        // activity. If no app handles market: URIs, the ActivityNotFoundException is swallowed and
        // nothing opens.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        try {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Uses the same launch pattern for any URL. An unhandled scheme ends in the swallowed
     * exception with no feedback to the user.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Scans up to 1000 running-service entries and matches when a running class name contains
     * serviceClass's fully qualified name. A class whose name merely extends that string therefore
     * matches too. From Android 8.0 on, getRunningServices reports only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000)) {
            if (service.service.getClassName().contains(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * The default of 0 makes this read false until 1 is written under the key.
     */
    public static boolean isProVersion(Context context) {
        return getIntPreference(context, "megavietbm_proversion@", 0) == 1;
    }

    public static boolean isDonated(Context context) {
        return getIntPreference(context, "megavietbm_donate@", 0) == 1;
    }

    /**
     * Sends the night-mode update action with an int extra of 0, stored under the action string
     * itself.
     */
    public static void sendNightModeUpdate(Context context) {
        Intent updateIntent = new Intent("com.selsalor.tools.xnotch_xoutof10.update_night_mode_color");
        updateIntent.putExtra("com.selsalor.tools.xnotch_xoutof10.update_night_mode_color", 0);
        context.sendBroadcast(updateIntent);
    }


    /**
     * A bare action with no extras. Any receiver registered for it gets the broadcast.
     */
    public static void sendRemoveBroadcast(Context context) {
        Intent updateIntent = new Intent("com.selsalor.tools.xnotch_xoutof10.remove");
        context.sendBroadcast(updateIntent);
    }

    public static void sendAddBroadcast(Context context) {
        Intent updateIntent = new Intent("com.selsalor.tools.xnotch_xoutof10.add");
        context.sendBroadcast(updateIntent);
    }

    /**
     * The action, the extra key and isDisabled's preference key are the same string. This method
     * only broadcasts the flag and stores nothing, so isDisabled reflects whatever was last
     * written with setIntPreference.
     */
    public static void sendDisableBroadcast(Context context, boolean isDisable) {
        Intent disableIntent = new Intent("com.selsalor.tools.xnotch_xoutof10.DISABLE2");
        disableIntent.putExtra("com.selsalor.tools.xnotch_xoutof10.DISABLE2", isDisable);
        context.sendBroadcast(disableIntent);

    }


    /**
     * Colours are packed ARGB ints, and white is returned until one is stored.
     */
    public static int getColor(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.COLOR", Color.WHITE);
    }


    public static int getNightColor(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.COLOR_NIGHT", 838844679);
    }

    public static int getVibrateDuration(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.VIBRATE2", 30);
    }

    public static int getBlurRatio(Context context) {
        return getIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.blur_ratio", 25);
    }

    /**
     * True while a call is in progress or the phone is ringing. Other modes, such as
     * MODE_IN_COMMUNICATION, give false.
     */
    public static boolean isAudioInCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_RINGTONE;
    }

    /**
     * The gesture getters return an int action code stored per gesture. Defaults differ by
     * gesture: 0 for taps, 10 for swipe up and down, 3 for left, 2 for right. Callers decide what
     * each code means.
     */
    public static int getTouchAction(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.TOUCH2", 0);
    }

    public static int getLongTouchAction(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH2", 0);
    }

    public static int getDoubleTouchAction(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH2", 0);
    }

    public static int getSwipeUpAction(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP2", 10);
    }

    public static int getSwipeUpFarAction(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_FAR2", 10);
    }

    /**
     * Returns false for a null context or a missing policy service. Otherwise it asks whether this
     * app's AdminReceiver is an active device admin.
     */
    public static boolean isAdminActive(Context context) {
        if (context == null) {
            return false;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager == null) {
            return false;
        }
        return devicePolicyManager.isAdminActive(new ComponentName(context, AdminReceiver.class));
    }

    /**
     * lockNow throws SecurityException unless this app is an active device admin, so callers check
     * isAdminActive first.
     */
    public static void lockScreen(Context context) {
        if (context == null) {
            return;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager == null) {
            return;
        }
        devicePolicyManager.lockNow();
    }

    /**
     * Deactivates the app's admin component only when it is currently active, so repeated calls
     * are harmless.
     */
    public static void removeDeviceAdmin(Context context) {
        if (context == null) {
            return;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, AdminReceiver.class);

        if (devicePolicyManager.isAdminActive(admin)) {
            devicePolicyManager.removeActiveAdmin(admin);
        }
    }

    public static int getSwipeLeftAction(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.SWIPE_LEFT", 3);
    }

    public static int getSwipeRightAction(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.SWIPE_RIGHT", 2);
    }

    public static int getSwipeDownAction(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.SWIPE_DOWN", 10);
    }

    public static int getAnimationMode(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.animation_mode", 0);
    }

    public static int getBackgroundMode(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.background_mode", 2);
    }

    public static int getCameraIssueFlash(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.camera_issue_flash", 0);
    }


    /**
     * A bare action broadcast. Receivers decide what to re-read when it arrives.
     */
    public static void sendSettingsBroadcast(Context context) {
        Intent intent = new Intent("com.selsalor.tools.xnotch_xoutof10.actions_settings");
        context.sendBroadcast(intent);
    }

    public static void sendCameraIssueBroadcast(Context context) {
        Intent intent = new Intent("com.selsalor.tools.xnotch_xoutof10.camera_issue");
        context.sendBroadcast(intent);
    }


    /**
     * Device admin is removed first because the platform will not uninstall a package while it is
     * an active device admin. Any failure to open the uninstall screen is swallowed.
     */
    public static void uninstallApp(Context context) {
        removeDeviceAdmin(context);

        try {

            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + context.getApplicationContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
        }

    }

    /**
     * The string counterpart of setIntPreference. It writes to the same Tray store through a new
     * AppPreferences instance.
     */
    public static void setStringPreference(Context context, String key, String stringValue) {
        net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(context);
        preferences.put(key, stringValue);
    }

    public static String getStringPreference(Context context, String key, String def) {
        net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(context);
        return preferences.getString(key, def);
    }


    /**
     * Carries the lock-screen setting as an int extra, under the action string as its key.
     */
    public static void sendLockScreenBroadcast(Context context, int showInLockScreen) {
        Intent updateIntent = new Intent("com.selsalor.tools.xnotch_xoutof10.show_in_lock_screen");
        updateIntent.putExtra("com.selsalor.tools.xnotch_xoutof10.show_in_lock_screen", showInLockScreen);

        context.sendBroadcast(updateIntent);
    }


    /**
     * Records are split on separator and fields on firstSeparator, in the order installTime,
     * title, packageName. Both separators are regular expressions for String.split, so "|" or "."
     * must be escaped. With ";" and ",", the string "12,Maps,a.b;;34,Mail,c.d" yields two items,
     * because the empty middle record is skipped. Fewer than three fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric first field throws NumberFormatException.
     * A package that is not installed only leaves icon unset, and the item is still added.
     */
    public static ArrayList<AppItem> parseItems(Context context, String firstSeparator, String separator, String str) {
        ArrayList<AppItem> arrItem = new ArrayList<AppItem>();


        String[] array = str.split(separator);

        for (int i = 0; i < array.length; i++) {
            if (!array[i].equals("")) {
                String[] arrayChild = array[i].split(firstSeparator);

                AppItem appItem = new AppItem();
                appItem.installTime = Integer.parseInt(arrayChild[0]);

                appItem.title = arrayChild[1];
                appItem.packageName = arrayChild[2];
                try {
                    appItem.icon = context.getPackageManager().getApplicationIcon(appItem.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                arrItem.add(appItem);
            }
        }

        return arrItem;
    }

    /**
     * Parses the same way as parseItems, but reads the string from PreferenceHelper under key
     * instead of taking it as a parameter. A missing key gives "", which splits to one empty
     * record and so returns an empty list.
     */
    public static ArrayList<AppItem> loadItems(Context context, String firstSeparator, String separator, String key) {
        ArrayList<AppItem> arrItem = new ArrayList<AppItem>();
        String str = PreferenceHelper.getString(context, key, "");

        String[] array = str.split(separator);

        for (int i = 0; i < array.length; i++) {
            if (!array[i].equals("")) {
                String[] arrayChild = array[i].split(firstSeparator);

                AppItem appItem = new AppItem();
                appItem.installTime = Integer.parseInt(arrayChild[0]);

                appItem.title = arrayChild[1];
                appItem.packageName = arrayChild[2];
                try {
                    appItem.icon = context.getPackageManager().getApplicationIcon(appItem.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                arrItem.add(appItem);
            }
        }

        return arrItem;
    }

    /**
     * Works like loadItems, but position records the index in the split array, counting skipped
     * empty records: ";12,A,p" gives one item with position 1. Trailing empty records are dropped
     * by split and are never counted.
     */
    public static ArrayList<AppItem> loadIndexedItems(Context context, String firstSeparator, String separator, String key) {
        ArrayList<AppItem> arrItem = new ArrayList<AppItem>();
        String str = PreferenceHelper.getString(context, key, "");

        String[] array = str.split(separator);

        for (int i = 0; i < array.length; i++) {
            if (!array[i].equals("")) {
                String[] arrayChild = array[i].split(firstSeparator);

                AppItem appItem = new AppItem();
                appItem.position = i;

                appItem.installTime = Integer.parseInt(arrayChild[0]);

                appItem.title = arrayChild[1];
                appItem.packageName = arrayChild[2];
                try {
                    appItem.icon = context.getPackageManager().getApplicationIcon(appItem.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                arrItem.add(appItem);
            }
        }

        return arrItem;
    }

    /**
     * Reads one record of four fields: installTime, versionName, title, packageName. Returns an
     * empty list when the stored string is empty and otherwise a list of exactly one item. Fields
     * past the fourth are ignored.
     */
    public static ArrayList<AppItem> loadSingleItem(Context context, String firstSeparator, String key) {
        ArrayList<AppItem> arrItem = new ArrayList<AppItem>();
        AppItem appItem = new AppItem();
        String str = PreferenceHelper.getString(context, key, "");
        if (!str.equals("")) {
            String[] arrayChild = str.split(firstSeparator);
            appItem.installTime = Integer.parseInt(arrayChild[0]);
            appItem.versionName = arrayChild[1];
            appItem.title = arrayChild[2];
            appItem.packageName = arrayChild[3];


            try {
                appItem.icon = context.getPackageManager().getApplicationIcon(appItem.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            arrItem.add(appItem);
        }
        return arrItem;
    }

    /**
     * Differs from canWriteSystemSettings before Marshmallow: it checks the WRITE_SETTINGS
     * manifest grant instead of returning true.
     */
    public static boolean hasWriteSettingsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(context);
        else
            return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Notification policy access exists only from Marshmallow on, so older versions report true.
     */
    public static boolean hasNotificationPolicyAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.isNotificationPolicyAccessGranted();
    }

    public static boolean isOverlayVisible(Context context) {
        return getIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.VISIBLE2", 1) == 1;
    }

    /**
     * Runtime permissions start at Marshmallow. Earlier versions grant them at install, so the
     * check returns true.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * Opens a chooser for any image content. The chosen image arrives in the activity's
     * onActivityResult under request code 12457, which the caller must match.
     */
    public static void openImagePicker(Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 12457);
    }

    public static boolean hasCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * On by default until 0 is written under the camera_issue key.
     */
    public static boolean isCameraIssueEnabled(Context context) {
        return getIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.camera_issue", 1) == 1;
    }


    /**
     * The secure setting lists enabled listeners as flattened component names joined by colons,
     * and a null value means none is enabled. The contains test looks for
     * RemoteControllerService's flattened name.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, RemoteControllerService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());

    }

    /**
     * Requires five grants: notification listener, storage, camera, overlay and write settings.
     * They are evaluated in that order, stopping at the first one missing.
     */
    public static boolean hasAllPermissions(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return isNotificationListenerEnabled(c) && hasStoragePermission(c) && hasCameraPermission(c) && Settings.canDrawOverlays(c) && Settings.System.canWrite(c);
    }

    public static boolean isDisabled(Context context) {
        return getIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.DISABLE2", 0) == 1;
    }

    /**
     * The central reader behind the setting getters. It creates a Tray AppPreferences for each
     * call and returns def when the key is absent.
     */
    public static int getIntPreference(Context context, String key, int def) {
        net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(context);
        return preferences.getInt(key, def);
    }

    public static void setIntPreference(Context context, String key, int intValue) {
        net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(context);
        preferences.put(key, intValue);
    }

    /**
     * Tries sources in order: the ART bitmap, then the ALBUM_ART bitmap, then ALBUM_ART_URI, or
     * ART_URI when that is empty, decoded through the content resolver. Returns null for null
     * metadata or when no source yields a bitmap. An IOException from opening the stream
     * propagates, and try-with-resources closes the stream either way.
     */
    public static Bitmap getAlbumArt(Context context, MediaMetadata data) throws IOException {
        if (data == null) {
            return null;
        }
        Bitmap result = data.getBitmap(MediaMetadata.METADATA_KEY_ART);

        if (result == null) {
            result = data.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        }

        if (result == null) {
            String uri = data.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
            if (android.text.TextUtils.isEmpty(uri)) {
                uri = data.getString(MediaMetadata.METADATA_KEY_ART_URI);
            }

            if (!android.text.TextUtils.isEmpty(uri)) {
                try (java.io.InputStream in = context.getContentResolver()
                        .openInputStream(android.net.Uri.parse(uri))) {
                    result = BitmapFactory.decodeStream(in);
                }
            }
        }

        return result;
    }

    /**
     * Returns 60 until another height is stored under the HEIGHT key.
     */
    public static int getPanelHeight(Context context) {
        return getIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.HEIGHT", 60);
    }

    public static int getLockMethod(Context c) {
        return getIntPreference(c, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 1);
    }

    public static boolean isHomeButtonEnabled(Context context) {
        return getIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.HOME_BUTTON2", 1) == 1;
    }

    public static boolean isAnimationEnabled(Context context) {
        return getIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.ANIM", 1) == 1;
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }
}
