/*
 * Runs the quick-settings and music panel that the accessibility service shows. The constructor
 * registers a broadcast receiver, and `bindViews` then finds every view, makes this object the
 * click, long-click, touch and slider listener, and draws the current airplane, network, ringer,
 * rotation, brightness and volume state into icons and sliders. After that, broadcasts and user
 * input flow through the receiver and the `onClick`, `onLongClick`, `onTouch` and slider
 * callbacks. These write system settings, send media-key broadcasts or launch apps. The active
 * media package and component live in shared preferences. The receiver, `sendMediaKey` and
 * `playbackStateChanged` all read and rewrite them. Most actions end in `closePanel`, which hands
 * the screen back to the service's buttons.
 */
package com.selsalor.tools.xnotch_xoutof10.service;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.glomadrian.grav.GravView;
import com.ohoussein.playpause.PlayPauseView;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.adapter.MusicTrackAdapter;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xnotch_xoutof10.b.FlashlightController;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.model.MusicInfo;
import com.selsalor.tools.xnotch_xoutof10.utils.CameraReleaseTask;
import com.selsalor.tools.xnotch_xoutof10.utils.TorchOnTask;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.ScreenUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.RecyclerTouchListener;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.view.BounceInterpolator;
import com.selsalor.tools.xnotch_xoutof10.view.CustomLayout;
import com.selsalor.tools.xnotch_xoutof10.view.CustomScrollView;
import com.selsalor.tools.xnotch_xoutof10.view.CustomText;
import com.selsalor.tools.xnotch_xoutof10.view.MyViewBG;
import com.selsalor.tools.xnotch_xoutof10.view.MyViewBG2;
import com.selsalor.tools.xnotch_xoutof10.view.MyViewBGTorch;
import com.selsalor.tools.xnotch_xoutof10.view.SpeedyLinearLayoutManager;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;

/**
 * One instance serves as the listener for every control in the panel, so each callback dispatches
 * on the view id. The slider interfaces report percentages from 0 to 100, which this class turns
 * into stream volumes and screen brightness.
 */
final class NotchControlPanel implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        CustomLayout.OnAppLaunchListener, MyViewBG.MainSliderListener,
        MyViewBG2.SubSliderListener, MyViewBGTorch.StrobeSliderListener {

    HomeButtonAccessibility service;
    AudioManager audioManager;
    CustomLayout appLayout;
    LinearLayout mainLayout;
    RelativeLayout screenOffLayout, soundConfigLayout, brightnessConfigLayout;
    RelativeLayout torchConfigLayout;
    MyViewBG2 ringtoneVolume, mediaVolume, notificationVolume, systemVolume, brightnessControl;
    MyViewBGTorch torchControl;
    /**
     * Reloaded on every use from the "arr_app_audio" list. Element 0 is the saved default audio
     * app, and an empty list means none has been chosen.
     */
    ArrayList<AppItem> audioApps;
    private String extraKey = "choose_app_default";
    private ArrayList<AppItem> calculatorApps, cameraApps;
    /**
     * Static, so every instance shares the same main brightness and volume sliders.
     * `updateBrightnessIcon` and `updateVolumeIcon` always act on these, not on a parameter.
     */
    private static MyViewBG brightnessBar, volumeBar;
    /**
     * Static camera handle used only by the legacy torch path in `onClick`. It is opened when the
     * torch turns on and is handed to `CameraReleaseTask` when it turns off.
     */
    private static Camera camera;
    /**
     * Created in `bindViews` and replaced by the camera_issue broadcast. It is set to null by
     * `stopStrobe`, so every use checks for null or relies on the camera-issue setting being on.
     */
    private FlashlightController strobeController;
    private GravView gravView;
    private ImageView airplaneIcon, soundModeIcon, mobileDataIcon, wifiIcon, bluetoothIcon;
    private ImageView rotateIcon, nightModeIcon, autoBrightnessIcon, strobeIcon, flashIcon;
    private LinearLayout autoButton;
    private TextView songNameView, albumTitleView, songNameView2, albumTitleView2;
    private Vibrator vibrator;
    private CustomScrollView scrollView;
    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    private RecyclerView queueView;
    private MusicTrackAdapter queueAdapter;
    private RelativeLayout musicLayout, backMusicLayout;
    private SpeedyLinearLayoutManager queueLayoutManager;
    /**
     * Torch state for the legacy path only. It flips on each tap and is never read back from the
     * hardware, so it can drift if the camera is used elsewhere.
     */
    private boolean flashOn;
    /**
     * Cached screen brightness mode, refreshed by `updateAutoBrightnessIcon`. The auto-brightness
     * toggle decides its new mode from this cache, not from a fresh read, and it starts at 0.
     */
    private int brightnessMode = 0;
    private String logTag = "NotiController";
    /**
     * Six timeout buttons. Index i-1 holds option i, and the stored option 0 means no timeout is
     * selected.
     */
    TextView[] timerViews = new TextView[6];
    CustomText songNameCustom, albumTitleCustom;
    CustomText songNameText, albumTitleText;
    ImageView albumImage, defaultMusicIcon, albumArt;
    PlayPauseView playPauseAudio, playPauseMain;
    SeekBar volumeSeekBar;
    /**
     * The queue list shown in the RecyclerView. `bindViews` creates it empty, and the queue
     * broadcast replaces it with the received list.
     */
    ArrayList<MusicInfo> queueItems;
    /**
     * Track metadata from the last song-name broadcast. It is rebuilt from intent extras each time
     * rather than updated in place.
     */
    MusicInfo currentMusic;

    /**
     * Caches the Wi-Fi, Bluetooth and audio services and starts listening for broadcasts at once.
     * View fields are assigned later by `bindViews`, and the receiver's view updates rely on that
     * having run first.
     */
    NotchControlPanel(HomeButtonAccessibility service) {
        this.service = service;

        wifiManager = (WifiManager) this.service.getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

        // One filter covers system state changes (airplane, Wi-Fi, Bluetooth, connectivity,
        // configuration) as well as the app's own music, collapse and camera-issue actions. All of
        // them are handled by the single receiver below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction(AppUtils.UPDATE_SONG_NAME_ACTION);
        intentFilter.addAction(AppUtils.MUSIC_LIST_QUEUE_KEY);
        intentFilter.addAction(AppUtils.MUSIC_PLAYBACK_STATE_KEY);
        intentFilter.addAction(AppUtils.MUSIC_PLAYBACK_STATE_PRESS_KEY);
        intentFilter.addAction(AppUtils.USE_MUSIC_DEFAULT_KEY);
        intentFilter.addAction(AppUtils.COLLAPSE_CONTROL_KEY);
        intentFilter.addAction("com.selsalor.tools.xnotch_xoutof10.camera_issue");
        // The receiver is a field initialised before the constructor body runs, so it is already
        // non-null when it is registered here.
        this.service.registerReceiver(receiver, intentFilter);
    }

    /**
     * Dispatches each broadcast by action string into icon refreshes, music metadata and queue
     * updates, torch controller resets, or closing the panel. Actions with no branch, such as the
     * configuration change, fall through with no effect.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        // Runs on the main thread, so it touches views directly. Each branch refreshes only the
        // state its action concerns, rather than redrawing the whole panel.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both the intent and its action are checked before the string comparisons, because
            // `action.equals` on a null action would throw.
            if (intent == null)
                return;

            String action = intent.getAction();

            if (action == null) {
                return;
            }

            // A connectivity change re-reads the active network type instead of trusting extras,
            // so the icon always reflects the network in use at this moment.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                updateMobileDataIcon();
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                updateWifiIcon(wifiManager.isWifiEnabled());
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                updateBluetoothIcon(bluetoothAdapter.isEnabled());
            } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                // The airplane broadcast's extras are ignored. The setting itself is read back, so
                // the icon matches the stored value even if broadcasts arrive out of order.
                if (isAirplaneModeOn()) {
                    airplaneIcon.setImageResource(R.drawable.ic_air_ena);
                } else {
                    airplaneIcon.setImageResource(R.drawable.ic_air);
                }
            }
            // Camera Issue
            else if (action.equals("com.selsalor.tools.xnotch_xoutof10.camera_issue")) {
                // When the camera-issue option turns on, any existing controller is released
                // before a new one is built, so two controllers never hold the flash at once.
                // Turning the option off releases and clears the controller.
                if (AppUtils.isCameraIssueEnabled(service)) {
                    if (strobeController != null) strobeController.release();
                    strobeController = new FlashlightController(service);
                } else {
                    stopStrobe();
                }
            }
            else if (action.equals(AppUtils.UPDATE_SONG_NAME_ACTION)) {
                // A fresh `MusicInfo` is built on every broadcast. Extras missing from the intent
                // come back null and are shown as the unknown string below.
                currentMusic = new MusicInfo();
                currentMusic.title = intent.getStringExtra(AppUtils.TRACK_NAME_KEY);
                currentMusic.artist = intent.getStringExtra(AppUtils.ARTIST_NAME_KEY);
                currentMusic.albumName = intent.getStringExtra(AppUtils.ALBUM_NAME_KEY);
                currentMusic.albumArtist = intent.getStringExtra(AppUtils.ALBUM_ARTIST_NAME_KEY);
                currentMusic.albumArtUri = intent.getStringExtra(AppUtils.ALBUM_ART_URI_KEY);
                // The queue is re-scrolled first. `findCurrentQueueIndex` matches on the stored
                // track-name preference, not on `currentMusic`, so the scroll position depends on
                // that preference.
                refreshQueue();

                // This block updates the second music panel (the `_2` views), and the next block
                // updates the main panel in the same way. Each is skipped while its text views are
                // still null before `bindViews`.
                if (songNameCustom != null && albumTitleCustom != null && currentMusic != null) {
                    songNameCustom.setText(currentMusic.title);
                    if (TextUtils.isEmpty(currentMusic.title)) {
                        songNameCustom.setText(service.getString(R.string.unknown));
                    }
                    albumTitleCustom.setText(currentMusic.artist);
                    if (TextUtils.isEmpty(currentMusic.artist)) {
                        albumTitleCustom.setText(service.getString(R.string.unknown));
                    }
                    // Glide loads the album art cropped to a circle. It writes nothing to the disk
                    // cache and shows `ic_list_on` while loading or when the URI is null.
                    Glide.with(service)
                            .load(currentMusic.albumArtUri)
                            .bitmapTransform(new CropCircleTransformation(service))
                            .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_list_on).dontAnimate().into(albumArt);
                    // The icon of the active media app is looked up by its stored package. If that
                    // package can't be found, the badge is hidden instead of showing a stale icon.
                    try {
                        String packageName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                        Drawable drawable = service.getPackageManager().getApplicationIcon(packageName);
                        defaultMusicIcon.setBackground(drawable);
                        defaultMusicIcon.setVisibility(View.VISIBLE);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        defaultMusicIcon.setVisibility(View.INVISIBLE);
                    }
                }
                // Mirrors the block above for `songNameText`, `albumTitleText` and `albumImage`.
                // Both blocks share the single `defaultMusicIcon` view.
                if (songNameText != null && albumTitleText != null && currentMusic != null) {
                    songNameText.setText(currentMusic.title);
                    if (TextUtils.isEmpty(currentMusic.title)) {
                        songNameText.setText(service.getString(R.string.unknown));
                    }
                    albumTitleText.setText(currentMusic.artist);
                    if (TextUtils.isEmpty(currentMusic.artist)) {
                        albumTitleText.setText(service.getString(R.string.unknown));
                    }
                    Glide.with(service)
                            .load(currentMusic.albumArtUri)
                            .bitmapTransform(new CropCircleTransformation(service))
                            .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_list_on).dontAnimate().into(albumImage);

                    try {
                        String packageName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                        Drawable drawable = service.getPackageManager().getApplicationIcon(packageName);
                        defaultMusicIcon.setBackground(drawable);
                        defaultMusicIcon.setVisibility(View.VISIBLE);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        defaultMusicIcon.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (action.equals(AppUtils.MUSIC_LIST_QUEUE_KEY)) {
                // The received list replaces the field, but the adapter keeps its own reference
                // until `refreshQueue` passes the new list through `setTracks`.
                queueItems = intent.getParcelableArrayListExtra(AppUtils.MUSIC_LIST_QUEUE_KEY);
                refreshQueue();
            } else if (action.equals(AppUtils.MUSIC_PLAYBACK_STATE_KEY)) {
                // A missing extra defaults to `STATE_NONE`, which `playbackStateChanged` treats
                // like stop or error and resets the active media app.
                playbackStateChanged(intent.getIntExtra(AppUtils.MUSIC_PLAYBACK_STATE_KEY, PlaybackState.STATE_NONE));
            } else if (action.equals(AppUtils.USE_MUSIC_DEFAULT_KEY)) {
                // The active media package and component are cleared first. They are then
                // re-seeded from the saved default audio app when one exists, so a stale player is
                // never kept.
                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, "");
                if (songNameCustom != null && albumTitleCustom != null) {
                    // An empty list restores the "choose a music app" placeholder texts and hides
                    // the badge. Otherwise the first saved app becomes active, and its icon
                    // replaces the art until new track metadata arrives.
                    audioApps = AppUtils.loadSingleItem(service, "-_-", "arr_app_audio");
                    if (audioApps.size() == 0) {
                        albumArt.setImageResource(R.drawable.ic_list_on);
                        songNameCustom.setText(service.getString(R.string.title_deafult_music));
                        albumTitleCustom.setText(service.getString(R.string.title_show_list_app_music));
                        defaultMusicIcon.setVisibility(View.INVISIBLE);
                    } else {
                        AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, audioApps.get(0).packageName);
                        AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, audioApps.get(0).title);
                        albumArt.setImageDrawable(audioApps.get(0).icon);
                        songNameCustom.setText(service.getString(R.string.unknown));
                        albumTitleCustom.setText(service.getString(R.string.unknown));
                        defaultMusicIcon.setVisibility(View.VISIBLE);
                    }
                }
                // Repeats the reset for the main panel's views. The preference writes are the same
                // values again, so running both blocks leaves one consistent state.
                if (songNameText != null && albumTitleText != null) {
                    audioApps = AppUtils.loadSingleItem(service, "-_-", "arr_app_audio");
                    if (audioApps.size() == 0) {
                        albumImage.setImageResource(R.drawable.ic_list_on);
                        songNameText.setText(service.getString(R.string.title_deafult_music));
                        albumTitleText.setText(service.getString(R.string.title_show_list_app_music));
                        defaultMusicIcon.setVisibility(View.INVISIBLE);
                    } else {
                        AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, audioApps.get(0).packageName);
                        AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, audioApps.get(0).title);
                        albumImage.setImageDrawable(audioApps.get(0).icon);
                        songNameText.setText(service.getString(R.string.unknown));
                        albumTitleText.setText(service.getString(R.string.unknown));
                        defaultMusicIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else if (action.equals(AppUtils.COLLAPSE_CONTROL_KEY)) {
                // A collapse request from elsewhere in the app goes through the same path as a
                // user action, restoring the service's floating buttons.
                closePanel();
            }
        }
    };


    /**
     * An enabled state draws a coloured oval from `ScreenUtils`. Disabled falls back to the shared
     * off background used by the other toggles.
     */
    private void updateWifiIcon(boolean enable) {
        if (enable) {
            wifiIcon.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#2196F3"), service));
        } else {
            wifiIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Maps a 0–100 volume percentage to five icons on the static main volume slider. The bands are
     * 0–5 mute, 6–15, 16–45, 46–80, and above 80 full, so 46 shows `ic_volume_2`. Negative values
     * fall to the full icon.
     */
    private void updateVolumeIcon(int volume) {
        if ((volume >= 0) && (volume <= 5)) {
            volumeBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute)
            );
        } else if ((volume > 5) && (volume <= 15)) {
            volumeBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0));
        } else if ((volume > 15) && (volume <= 45)) {
            volumeBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1));
        } else if ((volume > 45) && (volume <= 80)) {
            volumeBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2));
        } else
            volumeBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume));
    }

    /**
     * A one-shot bounce animation with its own interpolator settings, used by `onTouch` for
     * buttons that bounce instead of shrinking.
     */
    private void bounceView(View view) {
        Animation animation = AnimationUtils.loadAnimation(service, R.anim.bounce);
        animation.setInterpolator(new BounceInterpolator(0.4, 16));
        view.startAnimation(animation);
    }

    /**
     * Same banding as `updateVolumeIcon`, but for one of the sub-panel sliders passed in. For
     * example, 15 gives `ic_volume_0` and 16 gives `ic_volume_1`.
     */
    private void updateVolumeIconOf(MyViewBG2 button, int volume) {
        if ((volume >= 0) && (volume <= 5)) {
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute)
            );
        } else if ((volume > 5) && (volume <= 15)) {
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0));
        } else if ((volume > 15) && (volume <= 45)) {
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1));
        } else if ((volume > 45) && (volume <= 80)) {
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2));
        } else
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume));
    }

    /**
     * Enabled state draws a coloured oval. Disabled uses the shared off background, the same
     * pattern as Wi-Fi and mobile data.
     */
    private void updateBluetoothIcon(boolean enable) {
        if (enable) {
            bluetoothIcon.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#FB8C00"), service));
        } else {
            bluetoothIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Brightness percent bands: 0–15, 16–40, 41–85, then full. A raw system brightness of 128
     * becomes 128*100/255 = 50 percent, which picks `ic_brightness_2` on the static main
     * brightness slider.
     */
    private void updateBrightnessIcon(int brightness) {
        if ((brightness >= 0) && (brightness <= 15)) {
            brightnessBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0)
            );
        } else if ((brightness > 15) && (brightness <= 40)) {
            brightnessBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1)
            );

        } else if ((brightness > 40) && (brightness <= 85)) {
            brightnessBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2)
            );
        } else
            brightnessBar.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness)
            );
    }

    /**
     * Same brightness banding as `updateBrightnessIcon`, applied to a given sub-panel slider
     * instead of the shared main one.
     */
    private void updateBrightnessIconOf(MyViewBG2 button, int brightness) {
        if ((brightness >= 0) && (brightness <= 15)) {
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0)
            );
        } else if ((brightness > 15) && (brightness <= 40)) {
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1)
            );

        } else if ((brightness > 40) && (brightness <= 85)) {
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2)
            );
        } else
            button.setIcons(
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness),
                    BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness)
            );
    }

    /**
     * Sends a key press to the active media app as an explicit `ACTION_MEDIA_BUTTON` down/up pair.
     * If no active app is stored, it falls back to the first saved audio app, and if there is none
     * it opens the chooser and closes the panel without sending anything.
     */
    private void sendMediaKey(int keyCode) {
        String packageName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
        String componentName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, "");
        audioApps = AppUtils.loadSingleItem(service, "-_-", "arr_app_audio");
        // An empty stored package means no player is active. The saved list is consulted, and its
        // first entry is persisted so later presses skip this lookup.
        if (packageName.equals("")) {
            if (audioApps.size() == 0) {
                // The chooser starts 300 ms after the panel is closed. `Handler()` binds to the
                // calling thread's looper, so this must run on the main thread like the other
                // click handlers.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(extraKey, "calculator_default");
                        service.startActivity(intent);
                    }
                }, 300);
                closePanel();
                return;
            } else {
                // Default app has no package: let the user pick one
                if (audioApps.get(0).packageName.equals("")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(extraKey, "calculator_default");
                            service.startActivity(intent);
                        }
                    }, 300);
                    closePanel();
                    return;
                }
                // Get default app
                packageName = audioApps.get(0).packageName;
                componentName = audioApps.get(0).title;
                // The fallback app is written back as the active package and component. Later
                // receiver updates and album-art taps then target the same app.
                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, packageName);
                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, componentName);
            }
        }
        // Two separate intents carry `ACTION_DOWN` and `ACTION_UP` for the same key code. A
        // receiver sees a full press only when it gets both, in this order.
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);

        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

        // The component is built from the stored package and the `AppItem` title field, so the
        // broadcast goes only to that component instead of every media-button receiver.
        ComponentName cn = new ComponentName(packageName, componentName);
        downIntent.setComponent(cn);
        upIntent.setComponent(cn);
        // Ordered broadcasts deliver receivers one at a time. Down is sent before up, matching the
        // order of a physical press.
        service.sendOrderedBroadcast(downIntent, null);
        service.sendOrderedBroadcast(upIntent, null);
        // After about 6.7 seconds, if nothing is playing, both play/pause views return to the play
        // look, correcting the optimistic toggle done in `onClick`.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!audioManager.isMusicActive()) {
                    playPauseAudio.change(true, true);
                    playPauseMain.change(true, true);
                }
            }
        }, 6688);
    }

    /**
     * Lit only when the active network is of mobile type. With Wi-Fi active the icon shows off
     * even if mobile data is enabled. The boolean result is ignored by every caller here.
     */
    private boolean updateMobileDataIcon() {
        boolean enableData = false;
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            enableData = true;
            mobileDataIcon.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#AB47BC"), service));
        } else {
            mobileDataIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
        return enableData;
    }

    /**
     * Reads the flag with default 0, so a missing value counts as off and only the stored value 1
     * counts as on.
     */
    private boolean isAirplaneModeOn() {
        return Settings.System.getInt(service.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Icon follows the accelerometer-rotation setting; any value other than 1, including a missing
     * one, shows the locked icon.
     */
    private void updateRotationIcon() {
        if (Settings.System.getInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            rotateIcon.setImageResource(R.drawable.ic_lock_rotate_ena);
        } else {
            rotateIcon.setImageResource(R.drawable.ic_lock_rotate);
        }
    }

    /**
     * Night mode is an app preference, not a system setting. Besides swapping the icon, it asks
     * the service to add or remove its background bar, so calling this has a visible side effect.
     */
    private void updateNightModeIcon() {
        if (PreferenceHelper.isNightMode(service)) {
            nightModeIcon.setImageResource(R.drawable.ic_night_ena);
            service.addBackgroundBar();
        } else {
            nightModeIcon.setImageResource(R.drawable.ic_night);
            service.removeBackgroundBar();
        }
    }

    /**
     * Returns the position of the first queue item whose title equals the stored track-name
     * preference. It returns 0 for an empty queue, for a first-item match and for no match, so
     * callers can't tell these apart.
     */
    private int findCurrentQueueIndex() {
        int queueIndex = 0;
        if (queueItems == null || queueItems.size() == 0)
            return queueIndex;
        for (int i = 0; i < queueItems.size(); i++) {
            try {
                // The preference is re-read on every iteration. An item that throws
                // `NullPointerException` is skipped instead of ending the search.
                String currentTrack = AppUtils.getStringPreference(service, AppUtils.TRACK_NAME_KEY, "");
                if (currentTrack.equals(queueItems.get(i).title)) {
                    queueIndex = i;
                    return queueIndex;
                }
            } catch (NullPointerException ignored) {
            }
        }
        return queueIndex;
    }

    /**
     * Releases the strobe controller and clears the field, so later calls are no-ops until a new
     * controller is created by `bindViews` or the camera-issue broadcast.
     */
    public void stopStrobe() {
        if (strobeController != null) {
            strobeController.release();
            strobeController = null;
        }
    }

    /**
     * Called by the strobe slider with a rate. The first call starts the strobe if the controller
     * isn't running, and every call resets the shared interval. Any exception closes the panel.
     */
    @Override
    public void setStrobeRate(int strobeRate) {
        try {
            if ((strobeController != null) && !(strobeController.running)) {
                strobeController.startStrobe(strobeIcon);
            }
            if (strobeController != null) {
                // The interval is 2000 - rate*20, so rate 0 gives 2000, rate 50 gives 1000 and
                // rate 100 gives 0. The interval is set through a static method, so it applies to
                // every controller.
                FlashlightController.setStrobeInterval(2000 - (strobeRate * 20));
            }
        } catch (Exception e) {
            e.printStackTrace();
            closePanel();
        }
    }

    /**
     * Must run once on the inflated panel before any broadcast or click reaches this object,
     * because nearly every other method dereferences fields assigned here. It also reads the
     * current system state to draw the initial icons and slider positions.
     */
    final void bindViews(View view) throws Settings.SettingNotFoundException {

        vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);

        // `findViewById` results are cast without null checks, so every id must exist in the
        // inflated layout or a listener call below throws.
        scrollView = (CustomScrollView) view.findViewById(R.id.list);
        airplaneIcon = (ImageView) view.findViewById(R.id.im_air);
        // Data
        soundModeIcon = (ImageView) view.findViewById(R.id.im_data);
        mobileDataIcon = (ImageView) view.findViewById(R.id.im_data_3g);
        // Wifi
        wifiIcon = (ImageView) view.findViewById(R.id.im_wifi);
        bluetoothIcon = (ImageView) view.findViewById(R.id.im_blu);
        // Night mode
        rotateIcon = (ImageView) view.findViewById(R.id.im_rotate);
        nightModeIcon = (ImageView) view.findViewById(R.id.im_night);
        // Playpause
        autoButton = (LinearLayout) view.findViewById(R.id.ll_auto);
        playPauseMain = (PlayPauseView) view.findViewById(R.id.im_play);
        flashIcon = (ImageView) view.findViewById(R.id.im_flash);
        albumImage = (ImageView) view.findViewById(R.id.album_image);
        albumTitleText = (CustomText) view.findViewById(R.id.tv_album_song);
        songNameText = (CustomText) view.findViewById(R.id.tv_name_song);
        // Auto brightness
        autoBrightnessIcon = (ImageView) view.findViewById(R.id.im_time);
        strobeIcon = (ImageView) view.findViewById(R.id.im_stroboscope);
        albumTitleCustom = (CustomText) view.findViewById(R.id.tv_album_song_2);
        songNameCustom = (CustomText) view.findViewById(R.id.tv_name_song_2);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.volumeSeekbar);
        defaultMusicIcon = (ImageView) view.findViewById(R.id.mussic_default);
        playPauseAudio = (PlayPauseView) view.findViewById(R.id.im_play_2);
        // Music panel play/pause
        playPauseAudio.setOnClickListener(this);
        playPauseAudio.setOnTouchListener(this);
        // Audio pre
        view.findViewById(R.id.im_pre_2).setOnClickListener(this);
        view.findViewById(R.id.im_pre_2).setOnTouchListener(this);
        // Audio next
        view.findViewById(R.id.im_next_2).setOnClickListener(this);
        view.findViewById(R.id.im_next_2).setOnTouchListener(this);
        // Audio song name
        songNameView2 = (TextView) view.findViewById(R.id.tv_name_song_2);
        albumTitleView2 = (TextView) view.findViewById(R.id.tv_album_song_2);
        // Audio album click
        view.findViewById(R.id.ll_music_2).setOnLongClickListener(this);
        view.findViewById(R.id.ll_music_2).setOnTouchListener(this);
        // Album image
        albumArt = (ImageView) view.findViewById(R.id.album_image_2);
        albumArt.setOnTouchListener(this);
        albumArt.setOnClickListener(this);
        musicLayout = (RelativeLayout) view.findViewById(R.id.layout_music_play);
        backMusicLayout = (RelativeLayout) view.findViewById(R.id.back_music);
        // On click
        backMusicLayout.setOnClickListener(this);
        // Click
        airplaneIcon.setOnClickListener(this);
        airplaneIcon.setOnTouchListener(this);
        // Sound mode
        soundModeIcon.setOnClickListener(this);
        soundModeIcon.setOnTouchListener(this);
        // Wifi
        wifiIcon.setOnClickListener(this);
        wifiIcon.setOnTouchListener(this);
        // Bluetooth
        bluetoothIcon.setOnClickListener(this);
        bluetoothIcon.setOnTouchListener(this);
        // Rotation
        rotateIcon.setOnClickListener(this);
        rotateIcon.setOnTouchListener(this);
        // Night mode
        nightModeIcon.setOnClickListener(this);
        nightModeIcon.setOnTouchListener(this);
        // 3g
        mobileDataIcon.setOnClickListener(this);
        mobileDataIcon.setOnTouchListener(this);
        // Auto
        autoButton.setOnClickListener(this);
        autoButton.setOnTouchListener(this);
        // Flash
        flashIcon.setOnClickListener(this);
        flashIcon.setOnLongClickListener(this);
        flashIcon.setOnTouchListener(this);
        // Playpause
        playPauseMain.setOnClickListener(this);
        playPauseMain.setOnTouchListener(this);
        // Auto brightness
        autoBrightnessIcon.setOnClickListener(this);
        // Stroboscope
        strobeIcon.setOnClickListener(this);
        // Click on mussic
        albumImage.setOnTouchListener(this);
        albumImage.setOnClickListener(this);
        autoBrightnessIcon.setOnTouchListener(this);
        strobeIcon.setOnTouchListener(this);

        view.findViewById(R.id.im_cal).setOnClickListener(this);
        view.findViewById(R.id.im_cal).setOnTouchListener(this);
        view.findViewById(R.id.im_cal).setOnLongClickListener(this);
        // Camera
        view.findViewById(R.id.im_camera).setOnClickListener(this);
        view.findViewById(R.id.im_camera).setOnLongClickListener(this);
        view.findViewById(R.id.im_camera).setOnTouchListener(this);

        view.findViewById(R.id.im_pre).setOnClickListener(this);
        view.findViewById(R.id.im_pre).setOnTouchListener(this);

        view.findViewById(R.id.im_next).setOnClickListener(this);
        view.findViewById(R.id.im_next).setOnTouchListener(this);

        songNameView = (TextView) view.findViewById(R.id.tv_name_song);
        albumTitleView = (TextView) view.findViewById(R.id.tv_album_song);
        appLayout = (CustomLayout) view.findViewById(R.id.ll_app);
        // The app row receives this object as its launch listener, plus the service reference,
        // before `setupApps` runs, so launches from it route through `launchApp`.
        appLayout.listener = this;
        appLayout.service = service;
        appLayout.setupApps();
        view.findViewById(R.id.ll_music).setOnLongClickListener(this);
        view.findViewById(R.id.ll_music).setOnTouchListener(this);
        view.findViewById(R.id.rl_main).setOnLongClickListener(this);
        view.findViewById(R.id.rl_main).setOnTouchListener(this);

        // The main sliders take this object as their callback target. The boolean chooses volume
        // (true) or brightness (false) behaviour inside `MyViewBG`, and the vibrator is passed in
        // for haptics.
        brightnessBar = (MyViewBG) view.findViewById(R.id.view_b);
        brightnessBar.setup(this, false, vibrator);
        brightnessBar.setOnTouchListener(this);
        volumeBar = (MyViewBG) view.findViewById(R.id.view_v);
        volumeBar.setup(this, true, vibrator);
        volumeBar.setOnTouchListener(this);
        volumeBar.setOnLongClickListener(this);
        gravView = (GravView) view.findViewById(R.id.grav);

        // Brightness starts at 0 if the setting can't be read, so the icon then shows the lowest
        // band rather than failing.
        int brightnessValue = 0;
        try {
            // Raw brightness 0–255 is scaled to a percentage with integer division. For example,
            // 255 gives 100 and 100 gives 39.
            brightnessValue = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        updateBrightnessIcon(brightnessValue);

        // Media volume as a percentage, for example 7 of 15 gives 700/15 = 46. This assumes the
        // stream maximum is non-zero.
        int volumeValue = 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        updateVolumeIcon(volumeValue);

        // Sliders hold inverted progress (100 minus the percentage), so 46 percent is stored as
        // 54. The other `setProgress` calls follow the same convention.
        brightnessBar.setProgress(100 - brightnessValue);
        volumeBar.setProgress(100 - volumeValue);

        if (isAirplaneModeOn()) {
            airplaneIcon.setImageResource(R.drawable.ic_air_ena);
        } else {
            airplaneIcon.setImageResource(R.drawable.ic_air);
        }

        updateMobileDataIcon();
        updateBluetoothIcon(bluetoothAdapter.isEnabled());
        updateWifiIcon(wifiManager.isWifiEnabled());

        // Chooses the ringer icon from the current mode. A mode outside these three leaves the
        // layout's default image.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                soundModeIcon.setImageResource(R.drawable.ic_silent);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundModeIcon.setImageResource(R.drawable.ic_vibration);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                soundModeIcon.setImageResource(R.drawable.ic_ring);
        }

        updateRotationIcon();
        updateNightModeIcon();

        updateAutoBrightnessIcon();

        mainLayout = (LinearLayout) view.findViewById(R.id.ll_app_view_main);
        screenOffLayout = (RelativeLayout) view.findViewById(R.id.main_level2_screen_off);
        soundConfigLayout = (RelativeLayout) view.findViewById(R.id.main_level2_sound_config);
        brightnessConfigLayout = (RelativeLayout) view.findViewById(R.id.main_level2_brightness_config);
        torchConfigLayout = (RelativeLayout) view.findViewById(R.id.main_level2_torch_config);

        // Second-level panels
        screenOffLayout.setOnClickListener(this);
        soundConfigLayout.setOnClickListener(this);
        brightnessConfigLayout.setOnClickListener(this);
        torchConfigLayout.setOnClickListener(this);

        timerViews[0] = (TextView) view.findViewById(R.id.time_1);
        timerViews[1] = (TextView) view.findViewById(R.id.time_2);
        timerViews[2] = (TextView) view.findViewById(R.id.time_3);
        timerViews[3] = (TextView) view.findViewById(R.id.time_4);
        timerViews[4] = (TextView) view.findViewById(R.id.time_5);
        timerViews[5] = (TextView) view.findViewById(R.id.time_6);

        // The stored option picks which of the six timeout buttons starts highlighted. An option
        // of 0 or anything outside 1–6 highlights none.
        int timeoutOption = PreferenceHelper.getInt(service, PreferenceHelper.autoTimeOffKey);

        // The loop both applies the highlight and registers touch and click listeners, so every
        // timer button is wired even when none is selected.
        for (int i = 1; i <= 6; i++) {
            if (i == timeoutOption) {
                timerViews[i - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
            }
            timerViews[i - 1].setOnTouchListener(this);
            timerViews[i - 1].setOnClickListener(this);
        }

        // The four sub-panel volume sliders share one callback, `onVolumeChanged`, which tells
        // them apart by view id.
        ringtoneVolume = (MyViewBG2) view.findViewById(R.id.volume_ringtone);
        mediaVolume = (MyViewBG2) view.findViewById(R.id.volume_media);
        notificationVolume = (MyViewBG2) view.findViewById(R.id.volume_notification);
        systemVolume = (MyViewBG2) view.findViewById(R.id.volume_system);
        // Ringtone
        ringtoneVolume.setup(this, true, vibrator);
        ringtoneVolume.setOnTouchListener(this);
        // Media
        mediaVolume.setup(this, true, vibrator);
        mediaVolume.setOnTouchListener(this);
        // Notification
        notificationVolume.setup(this, true, vibrator);
        notificationVolume.setOnTouchListener(this);
        // System
        systemVolume.setup(this, true, vibrator);
        systemVolume.setOnTouchListener(this);

        brightnessControl = (MyViewBG2) view.findViewById(R.id.brightness_control);
        brightnessControl.setup(this, false, vibrator);
        brightnessControl.setOnTouchListener(this);

        // The strobe slider calls back through `setStrobeRate`. It is set to the middle (50) and
        // the strobe button starts in its off look.
        torchControl = (MyViewBGTorch) view.findViewById(R.id.stroboscope_control);
        torchControl.setup(this, vibrator);
        torchControl.setOnTouchListener(this);

        // Marquee scrolling only runs while a `TextView` is single-line and selected, which is why
        // all three calls are made on each title view.
        songNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        songNameView.setSingleLine(true);
        songNameView.setSelected(true);

        albumTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        albumTitleView.setSingleLine(true);
        albumTitleView.setSelected(true);

        songNameView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        songNameView2.setSingleLine(true);
        songNameView2.setSelected(true);

        albumTitleView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        albumTitleView2.setSingleLine(true);
        albumTitleView2.setSelected(true);
        // Shows the badge of the stored media app if that package is installed. Otherwise it hides
        // the badge, the same as in the receiver.
        try {
            String packageName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
            Drawable drawable = service.getPackageManager().getApplicationIcon(packageName);
            defaultMusicIcon.setBackground(drawable);
            defaultMusicIcon.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            defaultMusicIcon.setVisibility(View.INVISIBLE);
        }
        // The sub-panel sliders are synced from the system now, so the first opening of a
        // sub-panel shows current values.
        updateVolumeBars();
        updateBrightnessBar();
        // Update stroboscope
        torchControl.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_sun_w_1),
                BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_sun_w_1));
        torchControl.setProgress(50);
        strobeIcon.setImageResource(R.drawable.ic_power);
        strobeIcon.setBackgroundResource(R.drawable.bg_item_off);

        // A controller is built here whether or not the camera-issue option is on. Flash and
        // strobe handlers check that option before using it.
        strobeController = new FlashlightController(service);

        try {
            // Unlike the percentage sliders, this `SeekBar` works in raw stream steps, from 0 to
            // the stream maximum, so progress goes to `setStreamVolume` unchanged.
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every change, including programmatic ones, sets the media volume with flags
                    // 0, so no system volume UI is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Queue view
        queueItems = new ArrayList<>();
        // The adapter starts with the same empty list object as `queueItems`. A later queue
        // broadcast swaps the field, and `refreshQueue` passes the new list on.
        queueAdapter = new MusicTrackAdapter(queueItems, service);
        queueView = (RecyclerView) view.findViewById(R.id.list_queue_mussic);
        queueLayoutManager = new SpeedyLinearLayoutManager(service);
        queueView.setLayoutManager(queueLayoutManager);
        queueView.setAdapter(queueAdapter);
        // Tapping a queue row broadcasts that item's `queueId` for another component to play. A
        // failure closes the panel.
        queueView.addOnItemTouchListener(new RecyclerTouchListener(service, queueView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    Intent i = new Intent();
                    i.setAction(AppUtils.MUSIC_PLAYBACK_PLAY_QUEUE_ID_KEY);
                    i.putExtra(AppUtils.MUSIC_PLAYBACK_PLAY_QUEUE_ID_KEY, queueItems.get(position).queueId);
                    service.sendBroadcast(i);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    closePanel();
                }
            }
        }));
    }

    /**
     * Swaps two panel layers. Alpha and visibility change at once, then show/hide animations are
     * attached to run on the next draw. Since the hidden view is already `GONE`, only the shown
     * view's entrance is visible.
     */
    final void crossfadeViews(View hiddenView, View shownView) {
        hiddenView.setAlpha(0f);
        shownView.setAlpha(1f);
        hiddenView.setVisibility(View.GONE);
        shownView.setVisibility(View.VISIBLE);
        Animation showAnimation = AnimationUtils.loadAnimation(service, R.anim.show_view);
        Animation hideAnimation = AnimationUtils.loadAnimation(service, R.anim.hide_view);
        hiddenView.setAnimation(hideAnimation);
        shownView.setAnimation(showAnimation);
    }

    /**
     * Sub-panel sliders report a percentage. Volume sliders scale it to their own stream, for
     * example 60 percent of a ring maximum of 7 gives 420/100 = 4. The brightness slider sets
     * brightness as in `onSliderChanged`, then refreshes the auto-brightness icon.
     */
    @Override
    public void onVolumeChanged(MyViewBG2 view, int volume) {
        if (view.getId() == R.id.volume_ringtone) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_RING,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * volume / 100,
                    0);
            updateVolumeIconOf(ringtoneVolume, volume);
        } else if (view.getId() == R.id.volume_media) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume / 100,
                    0);
            updateVolumeIconOf(mediaVolume, volume);
        } else if (view.getId() == R.id.volume_notification) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_NOTIFICATION,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * volume / 100,
                    0);
            updateVolumeIconOf(notificationVolume, volume);
        } else if (view.getId() == R.id.volume_system) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_SYSTEM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * volume / 100,
                    0);
            updateVolumeIconOf(systemVolume, volume);
        } else if (view.getId() == R.id.brightness_control) {
            // Manual mode is written first, because a brightness value written while automatic
            // mode is on would not take effect.
            Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255 * volume / 100);
            updateBrightnessIconOf(brightnessControl, volume);
            updateAutoBrightnessIcon();
        }
    }

    /**
     * Releasing a main slider vibrates, then opens its detail sub-panel: brightness syncs its
     * slider before showing, volume syncs after showing. Any failure closes the whole panel
     * instead of leaving it half switched.
     */
    @Override
    public void onSliderReleased(MyViewBG v) {
        AppUtils.vibrate(service, AppUtils.getVibrateDuration(service));
        if (v.getId() == R.id.view_b) {
            try {
                updateBrightnessBar();
                crossfadeViews(mainLayout, brightnessConfigLayout);
                updateAutoBrightnessIcon();
            } catch (Exception ex) {
                ex.printStackTrace();
                closePanel();
            }
        } else if (v.getId() == R.id.view_v) {
            try {
                crossfadeViews(mainLayout, soundConfigLayout);
                updateVolumeBars();
            } catch (Exception ex) {
                ex.printStackTrace();
                closePanel();
            }
        }
    }

    /**
     * Live updates while the main slider is dragged. Progress 50 sets brightness 255*50/100 = 127,
     * or media volume max*50/100, for example 7 of 15.
     */
    @Override
    public void onSliderChanged(MyViewBG v, int progress) {
        if (v.getId() == R.id.view_b) {
            Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255 * progress / 100);
            updateBrightnessIcon(progress);
        } else if (v.getId() == R.id.view_v) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 100,
                    0);
            updateVolumeIcon(progress);
        }
    }

    /**
     * Closes the panel first, then launches the app 200 ms later. A package with no launch intent
     * is silently ignored.
     */
    @Override
    public void launchApp(final String packageName) {
        closePanel();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = service.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent == null) return;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
            }
        }, 200);
    }

    /**
     * Refreshes the cached `brightnessMode`. If the read fails, the previous cached value is kept
     * and drives the icon.
     */
    public void updateAutoBrightnessIcon() {
        try {
            brightnessMode = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // In manual mode the non-`_ena` image gets the coloured oval. Any other mode shows the
        // `_ena` image on the off background.
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            autoBrightnessIcon.setImageResource(R.drawable.ic_auto_brighness);
            autoBrightnessIcon.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#FB8C00"), service));
        } else {
            autoBrightnessIcon.setImageResource(R.drawable.ic_auto_brighness_ena);
            autoBrightnessIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Part of the main slider listener interface. It disables the outer scroll view, and
     * `unlockScrollView` enables it again.
     */
    @Override
    public void lockScrollView() {
        scrollView.setEnableScrolling(false);
    }

    @Override
    public void unlockScrollView() {
        scrollView.setEnableScrolling(true);
    }

    /**
     * Handles every tap: timer buttons first, then a bounce on the tapped view, then a switch on
     * its id. Any exception in the whole chain prints and closes the panel.
     */
    @Override
    public void onClick(View v) {
        try {

            // Timer buttons aren't in the switch below, so they are handled here by comparing ids
            // against all six views.
            for (int i = 1; i <= 6; i++) {
                if (v.getId() == timerViews[i - 1].getId()) {
                    int option = PreferenceHelper.getInt(service, PreferenceHelper.autoTimeOffKey);
                    // Tapping the selected option clears it to 0. Otherwise the old highlight is
                    // removed and the new one set. For example, stored 2 and tapping 5
                    // un-highlights `time_2`, highlights `time_5` and stores 5.
                    if (option == i) {
                        timerViews[i - 1].setBackgroundResource(R.drawable.rounded_corner_time);
                        option = 0;
                    } else {
                        if (option != 0) {
                            timerViews[option - 1].setBackgroundResource(R.drawable.rounded_corner_time);
                        }
                        timerViews[i - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
                        option = i;
                    }
                    PreferenceHelper.putInt(service, PreferenceHelper.autoTimeOffKey, option);
                    int timeoutMillis = 0;
                    // Options map to timeouts of 15 s, 30 s, 1, 2, 5 and 10 minutes in
                    // milliseconds, so option 5 writes 300000.
                    switch (option) {
                        case 1:
                            timeoutMillis = 15000;
                            break;
                        case 2:
                            timeoutMillis = 30000;
                            break;
                        case 3:
                            timeoutMillis = 60000;
                            break;
                        case 4:
                            timeoutMillis = 120000;
                            break;
                        case 5:
                            timeoutMillis = 300000;
                            break;
                        case 6:
                            timeoutMillis = 600000;
                            break;
                    }
                    // With no option chosen the current timeout stays.
                    if (option != 0) {
                        Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeoutMillis);
                    }
                }
            }

            // Every clicked view gets a bounce. The auto-timeout row uses different interpolator
            // settings from all other buttons.
            if (v.getId() == R.id.ll_auto) {
                Animation anim = AnimationUtils.loadAnimation(service, R.anim.bounce);
                anim.setInterpolator(new BounceInterpolator(0.3, 19));
                v.startAnimation(anim);
            } else {
                Animation anim = AnimationUtils.loadAnimation(service, R.anim.bounce);
                anim.setInterpolator(new BounceInterpolator(0.5, 18));
                v.startAnimation(anim);
            }

            // Cases with "main_level2" ids are the sub-panel backgrounds. Tapping them returns to
            // the main layout and re-syncs the main slider that opened them.
            switch (v.getId()) {
                // Sub button

                case R.id.main_level2_brightness_config:
                    // Close
                    crossfadeViews(brightnessConfigLayout, mainLayout);
                    // Update icon
                    int bright = 0;
                    try {
                        // If the setting can't be read, brightness 0 is used, so the main slider
                        // jumps to full inverted progress.
                        bright = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    updateBrightnessIcon(bright);
                    brightnessBar.setProgress(100 - bright);
                    break;

                // Flips between manual and automatic using the cached mode, then re-reads it. The
                // cache must already be current, which `bindViews` and the slider handlers ensure
                // by calling `updateAutoBrightnessIcon`.
                case R.id.im_time:
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                        Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    } else {
                        Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    updateAutoBrightnessIcon();
                    break;

                case R.id.main_level2_screen_off:
                    crossfadeViews(screenOffLayout, mainLayout);
                    break;

                case R.id.main_level2_sound_config:
                    // Close
                    crossfadeViews(soundConfigLayout, mainLayout);
                    // Update
                    int volumeValue = 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    volumeBar.setProgress(100 - volumeValue);
                    updateVolumeIcon(volumeValue);
                    break;

                case R.id.main_level2_torch_config:
                    // Close
                    crossfadeViews(torchConfigLayout, mainLayout);

                    // On leaving the torch sub-panel, `startStrobe` is called again only while the
                    // controller reports running. What that second call does is up to
                    // `FlashlightController`.
                    if (strobeController != null && strobeController.running) {
                        strobeController.startStrobe(strobeIcon);
                    }
                    break;

                // The strobe button only acts when the camera-issue option is on. Otherwise the
                // tap just bounces.
                case R.id.im_stroboscope:
                    if (AppUtils.isCameraIssueEnabled(service) && strobeController != null) {
                        strobeController.startStrobe(strobeIcon);
                    }

                    break;
                case R.id.back_music:
                    if (musicLayout.getVisibility() == View.VISIBLE) {
                        crossfadeViews(musicLayout, mainLayout);
                    }
                    break;

                // Opens the active media app 200 ms after the panel closes. A missing launch
                // intent throws `NullPointerException` at `addFlags`, which opens the audio app
                // chooser instead.
                case R.id.album_image_2:
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Intent intent = service.getPackageManager().
                                            getLaunchIntentForPackage(AppUtils.
                                                    getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, ""));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                } catch (NullPointerException e) {
                                    Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                }
                            }
                        }, 200);
                        closePanel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        closePanel();
                    }
                    break;

                case R.id.im_pre_2:
                    AppUtils.startBounceAnimation(v, service);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;

                case R.id.im_next_2:
                    AppUtils.startBounceAnimation(v, service);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;

                // Both play/pause views are toggled before the key is sent, so the UI changes at
                // once. `sendMediaKey`'s delayed check and the playback-state broadcast correct it
                // later.
                case R.id.im_play_2:
                    playPauseAudio.toggle(true);
                    playPauseMain.toggle(true);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;

                // Opens the system data usage screen through an explicit settings component.
                // Devices without that activity throw `ActivityNotFoundException`, and then only
                // the panel closes.
                case R.id.im_data_3g:

                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(intent);
                        closePanel();

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        closePanel();
                    }
                    break;

                case R.id.im_data:

                    // Cycles the ringer: normal to vibrate to silent to normal, updating the icon
                    // directly because no ringer broadcast is registered.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            soundModeIcon.setImageResource(R.drawable.ic_ring);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            soundModeIcon.setImageResource(R.drawable.ic_silent);
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            soundModeIcon.setImageResource(R.drawable.ic_vibration);
                            break;
                    }
                    break;

                // Only the request is made here. The icon updates later when the Wi-Fi state
                // broadcast arrives in the receiver.
                case R.id.im_wifi:
                    wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
                    break;

                // As with Wi-Fi, the icon waits for `ACTION_STATE_CHANGED` from the adapter
                // instead of being set here.
                case R.id.im_blu:
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.disable();
                    } else {
                        bluetoothAdapter.enable();
                    }
                    break;

                case R.id.album_image:
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Intent intent = service.getPackageManager().
                                            getLaunchIntentForPackage(AppUtils.
                                                    getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, ""));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                } catch (NullPointerException e) {
                                    Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                }
                            }
                        }, 200);
                        closePanel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        closePanel();
                    }

                    break;

                case R.id.im_pre:
                    AppUtils.startBounceAnimation(v, service);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;

                case R.id.im_next:
                    AppUtils.startBounceAnimation(v, service);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;

                // Same as the second panel's play button, with the two views toggled in the
                // opposite order.
                case R.id.im_play:
                    playPauseMain.toggle(true);
                    playPauseAudio.toggle(true);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;

                // Writes the opposite of the current rotation setting, then reads it back for the
                // icon.
                case R.id.im_rotate:
                    ScreenUtils.setAutoRotate(Settings.System.getInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1, service);
                    updateRotationIcon();
                    break;

                // Flips the preference, then `updateNightModeIcon` reads it back and adds or
                // removes the service's background bar.
                case R.id.im_night:
                    PreferenceHelper.setNightMode(service, !PreferenceHelper.isNightMode(service));
                    updateNightModeIcon();
                    break;

                case R.id.ll_auto:
                    crossfadeViews(mainLayout, screenOffLayout);
                    break;

                // A non-zero flash-issue value only shows a toast. Otherwise the camera-issue
                // option chooses between the strobe controller's torch and the legacy Camera path.
                case R.id.im_flash:
                    if (AppUtils.getCameraIssueFlash(service) == 0) {
                        if (AppUtils.isCameraIssueEnabled(service)) {
                            strobeController.toggleTorch(flashIcon);
                        } else {
                            // The legacy path opens a camera on each turn-on and hands it to the
                            // release task on turn-off, so on and off must alternate or a second
                            // `open` is attempted.
                            flashOn = !flashOn;
                            if (flashOn) {
                                flashIcon.setImageResource(R.drawable.ic_flash_on);
                                camera = Camera.open();
                                new TorchOnTask(camera).execute();
                            } else {
                                flashIcon.setImageResource(R.drawable.ic_flash);
                                new CameraReleaseTask(camera).execute();
                            }
                        }
                    } else {
                        AppUtils.showToast(service, "Flash error !");
                    }

                    break;

                case R.id.im_air:
                    try {
                        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(intent);
                        closePanel();

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        closePanel();
                    }
                    break;

                // With no saved calculator, the default-app chooser opens after 300 ms. Otherwise
                // the saved app's launch intent is started after 200 ms, and is skipped if null.
                // The panel closes in both cases.
                case R.id.im_cal:
                    try {
                        calculatorApps = AppUtils.loadSingleItem(service, "-_-", "calculator_default");
                        if (calculatorApps.size() == 0) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(service, ActivityChooseAppDefault.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(extraKey, "calculator_default");
                                    service.startActivity(intent);
                                }
                            }, 300);
                            closePanel();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = service.getPackageManager().
                                            getLaunchIntentForPackage(calculatorApps.get(0).packageName);
                                    if (intent == null) return;
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                }
                            }, 200);
                            closePanel();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        closePanel();
                    }

                    break;

                // Same flow as the calculator button, using the "camera_default" list and chooser
                // key.
                case R.id.im_camera:
                    try {
                        cameraApps = AppUtils.loadSingleItem(service, "-_-", "camera_default");
                        if (cameraApps.size() == 0) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(service, ActivityChooseAppDefault.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(extraKey, "camera_default");
                                    service.startActivity(intent);
                                }
                            }, 300);
                            closePanel();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = service.getPackageManager().
                                            getLaunchIntentForPackage(cameraApps.get(0).packageName);
                                    if (intent == null) return;
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                }
                            }, 200);
                            closePanel();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        closePanel();
                    }

                    break;
            }
        } catch (Exception ex) {
            // Any exception from a single handler ends up here and closes the panel, so a failure
            // never leaves the panel open in a half-updated state.
            ex.printStackTrace();
            closePanel();
        }
    }

    /**
     * Long presses vibrate first, then handle only the music rows, flash, calculator and camera.
     * They always return true, so the platform doesn't also deliver a click.
     */
    @Override
    public boolean onLongClick(View v) {
        AppUtils.vibrate(service, AppUtils.getVibrateDuration(service));
        switch (v.getId()) {
            // If music is playing it is paused first, then the audio app chooser opens and the
            // panel closes.
            case R.id.ll_music_2:
                try {
                    if (audioManager.isMusicActive()) {
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            service.startActivity(intent);
                        }
                    }, 0);
                    closePanel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    closePanel();
                }
                break;

            // A long press on the main music row opens the full music layer, and the back button
            // in `onClick` returns from it.
            case R.id.ll_music:
                crossfadeViews(mainLayout, musicLayout);
                break;

            // The torch sub-panel opens only with the camera-issue option on, since only the
            // strobe controller uses it.
            case R.id.im_flash:
                try {
                    if (AppUtils.isCameraIssueEnabled(service)) {
                        crossfadeViews(mainLayout, torchConfigLayout);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    closePanel();
                }

                break;

            // Long presses on calculator and camera always open the chooser, even when a default
            // is saved, so the user can change it.
            case R.id.im_cal:
                try {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(service, ActivityChooseAppDefault.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(extraKey, "calculator_default");
                            service.startActivity(intent);
                        }
                    }, 0);
                    closePanel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    closePanel();
                }

                break;

            case R.id.im_camera:
                try {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(service, ActivityChooseAppDefault.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(extraKey, "camera_default");
                            service.startActivity(intent);
                        }
                    }, 0);
                    closePanel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    closePanel();
                }

                break;
        }
        return true;
    }

    /**
     * Gives press feedback and returns false so the click and long-click listeners still fire.
     * Timer buttons bounce in the loop and also fall into the default scaling branch, since their
     * ids aren't listed in the switch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        for (int i = 1; i <= 6; i++) {
            if (v.getId() == timerViews[i - 1].getId()) {
                bounceView(v);
            }
        }

        switch (v.getId()) {
            case R.id.im_data_3g:
                bounceView(v);
                break;
            case R.id.im_data:
                bounceView(v);
                break;
            case R.id.im_wifi:
                bounceView(v);
                break;
            case R.id.im_blu:
                bounceView(v);
                break;
            case R.id.im_pre:
                bounceView(v);
                break;
            case R.id.im_play:
                bounceView(v);
                break;
            case R.id.im_next:
                bounceView(v);
                break;
            // Default feedback shrinks the view by 0.11 of its scale on touch-down over 100 ms. On
            // up or cancel it stops that and returns to scale 1 over 400 ms, so an interrupted
            // press doesn't leave a shrunken view.
            default:
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleXBy(-.11f).setDuration(100).start();
                    v.animate().scaleYBy(-.11f).setDuration(100).start();
                } else if (action == MotionEvent.ACTION_UP) {
                    v.animate().cancel();
                    v.animate().scaleX(1f).setDuration(400).start();
                    v.animate().scaleY(1f).setDuration(400).start();
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    v.animate().cancel();
                    v.animate().scaleX(1f).setDuration(400).start();
                    v.animate().scaleY(1f).setDuration(400).start();
                }
                break;
        }
        return false;
    }

    /**
     * Hides the panel and restores the service's home and secondary buttons, in this order. Every
     * exit path in this class goes through here.
     */
    public void closePanel() {
        service.hidePortraitPanel();
        service.removeNewPanel();
        service.addHomeButton();
        service.addSecondaryButton();
    }

    /**
     * Reads all four streams, converts each to a percentage and pushes it to its sub-panel slider
     * and icon, using the inverted progress convention.
     */
    public void updateVolumeBars() {

        // Integer percentages, for example a ring volume of 5 of 7 gives 500/7 = 71. Each stream's
        // maximum is assumed non-zero.
        int ring = 100 * audioManager.getStreamVolume(AudioManager.STREAM_RING) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int media = 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int notification = 100 * audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int system = 100 * audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

        ringtoneVolume.setProgress(100 - ring);
        mediaVolume.setProgress(100 - media);
        notificationVolume.setProgress(100 - notification);
        systemVolume.setProgress(100 - system);

        updateVolumeIconOf(ringtoneVolume, ring);
        updateVolumeIconOf(mediaVolume, media);
        updateVolumeIconOf(notificationVolume, notification);
        updateVolumeIconOf(systemVolume, system);

    }

    /**
     * Syncs only the sub-panel brightness slider, not the main one. An unreadable setting is
     * treated as 0.
     */
    public void updateBrightnessBar() {
        int bright = 0;
        try {
            bright = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        updateBrightnessIconOf(brightnessControl, bright);
        brightnessControl.setProgress(100 - bright);
    }

    /**
     * From the sub-panel slider interface. It does the same as `lockScrollView`, and
     * `unlockScrollList` reverses it.
     */
    @Override
    public void lockScrollList() {
        scrollView.setEnableScrolling(false);
    }

    @Override
    public void unlockScrollList() {
        scrollView.setEnableScrolling(true);
    }

    /**
     * Hands the current list to the adapter and scrolls to one row above the current track, so it
     * isn't pinned to the top edge. For example, index 3 scrolls to 2, while both 0 and 1 scroll
     * to 0.
     */
    public void refreshQueue() {
        if (queueItems != null)
            queueAdapter.setTracks(queueItems);
        int position = findCurrentQueueIndex();
        if (position != 0) {
            position--;
        }
        queueView.smoothScrollToPosition(position);
    }

    /**
     * `STATE_PLAYING` passes false to `change` on both views, and every other state passes true.
     * Stop, error and none also reset the active media app to the saved default, or clear it when
     * there is none.
     */
    private void playbackStateChanged(int state) {
        if (state == PlaybackState.STATE_PLAYING) {
            playPauseMain.change(false, false);
            playPauseAudio.change(false, false);
        } else if (state == PlaybackState.STATE_ERROR
                || state == PlaybackState.STATE_NONE
                || state == PlaybackState.STATE_STOPPED) {
            playPauseMain.change(true, false);
            playPauseAudio.change(true, false);
            audioApps = AppUtils.loadSingleItem(service, "-_-", "arr_app_audio");
            if (audioApps.size() != 0) {
                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, audioApps.get(0).packageName);
                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, audioApps.get(0).title);
            } else {
                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, "");
            }
        } else {
            // Paused, buffering and other states update only the button look and keep the active
            // media app.
            playPauseMain.change(true, false);
            playPauseAudio.change(true, false);
        }
    }

    /**
     * Puts both play/pause views into the same look as the non-playing states, with the second
     * argument true as in `sendMediaKey`'s delayed check.
     */
    public void syncPlayPause() {
        playPauseMain.change(true, true);
        playPauseAudio.change(true, true);
    }

}
