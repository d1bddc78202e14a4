/*
 * Runs a quick-settings style control panel for the HomeButtonAccessibility service. One
 * controller binds every tile, slider and media view of an inflated layout, fills them from the
 * current system state, and writes user changes back to system settings, audio streams, radios and
 * preferences. A receiver registered in the constructor keeps the tiles and the now-playing views
 * in step with connectivity, playback, song and queue broadcasts. Click, long-click, touch and
 * slider callbacks from all bound views route through this one object. Media keys go to the app
 * stored in the active-media preferences, falling back to the first saved audio app or a chooser
 * activity. bindViews has to run before the first matching broadcast or callback, because all of
 * them update the views it binds; collapsePanel is the shared exit back to the service.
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
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.github.glomadrian.grav.GravView;
import com.ohoussein.playpause.PlayPauseView;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.adapter.MusicTrackAdapter;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xnotch_xoutof10.b.FlashlightController;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.model.MusicInfo;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.CameraReleaseTask;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.RecyclerTouchListener;
import com.selsalor.tools.xnotch_xoutof10.utils.ScreenUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.TorchOnTask;
import com.selsalor.tools.xnotch_xoutof10.view.BounceInterpolator;
import com.selsalor.tools.xnotch_xoutof10.view.CustomLayout;
import com.selsalor.tools.xnotch_xoutof10.view.CustomLayoutLand;
import com.selsalor.tools.xnotch_xoutof10.view.CustomScrollView;
import com.selsalor.tools.xnotch_xoutof10.view.CustomText;
import com.selsalor.tools.xnotch_xoutof10.view.MyViewBG;
import com.selsalor.tools.xnotch_xoutof10.view.MyViewBG2;
import com.selsalor.tools.xnotch_xoutof10.view.MyViewBGTorch;
import com.selsalor.tools.xnotch_xoutof10.view.SpeedyLinearLayoutManager;

import java.util.ArrayList;

/**
 * Binds and handles the control panel views.
 */
final class ControlPanelController implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, CustomLayout.OnAppLaunchListener, MyViewBG.MainSliderListener,
        MyViewBG2.SubSliderListener, MyViewBGTorch.StrobeSliderListener {

    /**
     * Tile icons for the quick toggles. The receiver and the update methods swap their image or
     * background to show on or off, so they are only valid once bindViews has run.
     */
    private ImageView airplaneIcon;
    private ImageView soundModeIcon;
    private ImageView mobileDataIcon;
    private ImageView wifiIcon;
    private ImageView bluetoothIcon;
    private ImageView rotateIcon;
    private ImageView nightModeIcon;
    private ImageView flashIcon;
    private ImageView autoBrightnessIcon;
    private ImageView strobeIcon;
    private LinearLayout autoLayout;
    private Vibrator vibrator;
    private CustomScrollView scrollView;

    /**
     * Torch state used only while the camera-issue option is off. It flips on each flash tap and
     * decides whether that tap opens the camera or releases it.
     */
    private boolean flashOn;
    /**
     * Camera opened by the flash tile in the direct path. It is static, so it is shared by every
     * instance of this controller, and the release task gets whichever camera was opened last.
     */
    private static Camera camera;
    /**
     * Main volume and brightness sliders. They are static, so every controller instance sees the
     * views bound most recently.
     */
    private static MyViewBG volumeView;
    private static MyViewBG brightnessView;
    /**
     * Accessibility service that owns the panel. It supplies the context for system services,
     * preferences and activity launches, and the panel show and hide methods that collapsePanel
     * calls.
     */
    HomeButtonAccessibility service;
    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    AudioManager audioManager;
    PlayPauseView playPause;
    PlayPauseView musicPlayPause;
    ImageView albumImage, albumImageSecond, defaultMusicIcon;
    CustomText nameSongCustom, albumSongCustom;
    private TextView nameSongText;
    private TextView albumSongText;
    private TextView albumSongSecondText;
    private TextView nameSongSecondText;
    /**
     * Cached brightness mode, written by updateAutoBrightnessIcon. The auto-brightness tile
     * toggles from this cached value. Its initial 0 equals SCREEN_BRIGHTNESS_MODE_MANUAL, and a
     * failed read leaves the previous value in place.
     */
    private int brightnessMode = 0;
    LinearLayout mainLevelLayout;
    RelativeLayout screenOffLayout;
    RelativeLayout soundConfigLayout;
    RelativeLayout brightnessConfigLayout;
    RelativeLayout torchConfigLayout;
    MyViewBG2 ringtoneVolume, mediaVolume, notificationVolume, systemVolume;
    MyViewBG2 brightnessControl;
    MyViewBGTorch strobeControl;
    /**
     * Saved audio apps, reloaded from the "arr_app_audio" store each time they are needed. Only
     * the first entry is ever used, as the fallback media target.
     */
    ArrayList<AppItem> musicApps;
    /**
     * Torch helper used when the camera-issue option is on. bindViews creates it, and the
     * camera-issue broadcast either recreates it or releases it and sets the field to null.
     */
    FlashlightController torchController;
    private GravView gravView;

    private String notiTag = "NotiController";

    /**
     * The six screen-timeout buttons. Index i-1 holds choice i, matching the values 1 to 6 stored
     * under autoTimeOffKey, where 0 means nothing is chosen.
     */
    TextView[] timeButtons = new TextView[6];

    private RecyclerView queueRecycler;
    /**
     * Playback queue from the last queue broadcast. It starts empty in bindViews and is replaced
     * as a whole; it becomes null if a broadcast arrives without the extra.
     */
    ArrayList<MusicInfo> queueItems;
    private MusicTrackAdapter queueAdapter;
    private SpeedyLinearLayoutManager queueLayoutManager;
    private RelativeLayout musicPanel;
    private RelativeLayout backMusicLayout;
    CustomText songNameSecond, albumSongSecond;
    /**
     * Track described by the last song-name broadcast. It is built again from the extras each time
     * rather than updated in place.
     */
    MusicInfo currentSong;
    SeekBar volumeSeekBar;

    private ArrayList<AppItem> calculatorApps;
    private ArrayList<AppItem> cameraApps;
    /**
     * Intent extra key that tells the chooser activities which default is being picked, such as
     * "calculator_default" or "camera_default".
     */
    private String defaultTypeExtra = "choose_app_default";
    CustomLayoutLand appLayout;


    /**
     * Central receiver for system and in-app broadcasts. Each action it knows maps to one branch
     * that refreshes a tile, the torch helper, the queue or the now-playing views; other actions
     * pass through with no effect.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    // Connectivity changes re-check whether the active network is mobile. The
                    // Wi-Fi and Bluetooth branches read the current state from their managers
                    // rather than from the intent extras, so the icon always reflects the live
                    // state.
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        updateMobileDataState();
                    } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                        updateWifiIcon(wifiManager.isWifiEnabled());
                    } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        updateBluetoothIcon(bluetoothAdapter.isEnabled());
                    } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                        // Airplane mode is read again from settings on each change broadcast, so
                        // the icon follows the stored setting and not any extra in the intent.
                        if (isAirplaneModeOn()) {
                            airplaneIcon.setImageResource(R.drawable.ic_air_ena);
                        } else {
                            airplaneIcon.setImageResource(R.drawable.ic_air);
                        }
                    }
                    else if(intent.getAction().equals("com.selsalor.tools.xnotch_xoutof10.camera_issue")){
                        // Changing the camera-issue option rebuilds the torch helper. Enabling
                        // releases any old instance before creating a new one. Disabling releases
                        // it and nulls the field, so the strobe paths skip it and the flash tile
                        // uses the direct camera path.
                        if(AppUtils.isCameraIssueEnabled(service)) {
                            if (torchController != null) torchController.release();
                            torchController = new FlashlightController(service);
                        } else if(torchController != null){
                            torchController.release();
                            torchController = null;
                        }
                    }
                    else if (intent.getAction().equals(AppUtils.UPDATE_SONG_NAME_ACTION)) {
                        // A fresh MusicInfo is built from five extras. Any extra that is absent
                        // comes back null, and the title and artist checks below turn null into
                        // the unknown label.
                        currentSong = new MusicInfo();
                        currentSong.title = intent.getStringExtra(AppUtils.TRACK_NAME_KEY);
                        currentSong.artist = intent.getStringExtra(AppUtils.ARTIST_NAME_KEY);
                        currentSong.albumName = intent.getStringExtra(AppUtils.ALBUM_NAME_KEY);
                        currentSong.albumArtist = intent.getStringExtra(AppUtils.ALBUM_ARTIST_NAME_KEY);
                        currentSong.albumArtUri = intent.getStringExtra(AppUtils.ALBUM_ART_URI_KEY);
                        // Refreshing the queue runs the match in findCurrentQueueIndex again. That
                        // match compares against the stored TRACK_NAME_KEY preference, not this
                        // intent's title.
                        updateQueue();
                        // The music-panel song views here and the main-panel views in the next
                        // block get identical updates. Each block runs only if its own views are
                        // bound; currentSong cannot be null here because it was just created.
                        if(songNameSecond != null && albumSongSecond != null && currentSong != null){
                            songNameSecond.setText(currentSong.title);

                            // TextUtils.isEmpty covers both null and an empty string, so a track
                            // with no title shows the unknown string instead of a blank label.
                            if (TextUtils.isEmpty(currentSong.title)) {
                                songNameSecond.setText(service.getString(R.string.unknown));
                            }

                            albumSongSecond.setText(currentSong.artist);

                            if (TextUtils.isEmpty(currentSong.artist)) {
                                albumSongSecond.setText(service.getString(R.string.unknown));
                            }
                            // Album art is cropped to a circle and loaded with disk caching off,
                            // so each load reads the URI again. The list icon stands in while the
                            // image loads, and dontAnimate skips the crossfade.
                            Glide.with(service).load(currentSong.albumArtUri).bitmapTransform(new CropCircleTransformation(service)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_list_on).dontAnimate().into(albumImageSecond);
                            try {
                                // The small badge shows the icon of the app stored as the active
                                // media package. If the package manager cannot resolve that name,
                                // the badge is hidden instead.
                                String packageName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                                Drawable icon = service.getPackageManager().getApplicationIcon(packageName);
                                defaultMusicIcon.setBackground(icon);
                                defaultMusicIcon.setVisibility(View.VISIBLE);

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                defaultMusicIcon.setVisibility(View.INVISIBLE);
                            }
                        }

                        if(nameSongCustom != null && albumSongCustom != null && currentSong != null){
                            nameSongCustom.setText(currentSong.title);

                            if (TextUtils.isEmpty(currentSong.title)) {
                                nameSongCustom.setText(service.getString(R.string.unknown));
                            }

                            albumSongCustom.setText(currentSong.artist);

                            if (TextUtils.isEmpty(currentSong.artist)) {
                                albumSongCustom.setText(service.getString(R.string.unknown));
                            }
                            Glide.with(service).load(currentSong.albumArtUri).bitmapTransform(new CropCircleTransformation(service)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_list_on).dontAnimate().into(albumImage);
                            try {
                                String packageName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                                Drawable icon = service.getPackageManager().getApplicationIcon(packageName);
                                defaultMusicIcon.setBackground(icon);
                                defaultMusicIcon.setVisibility(View.VISIBLE);

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                defaultMusicIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (intent.getAction().equals(AppUtils.MUSIC_LIST_QUEUE_KEY)) {
                        // The queue list is replaced by the parcelable extra, then updateQueue
                        // passes it to the adapter and scrolls. If the extra is missing,
                        // queueItems becomes null; updateQueue then skips the adapter and scrolls
                        // to 0.
                        queueItems = intent.getParcelableArrayListExtra(AppUtils.MUSIC_LIST_QUEUE_KEY);
                        updateQueue();
                    } else if (intent.getAction().equals(AppUtils.MUSIC_PLAYBACK_STATE_KEY)) {
                        // Playback state drives both play/pause buttons. Playing passes false to
                        // change; stopped, none, error and every other state pass true. A
                        // broadcast without the extra counts as STATE_NONE.
                        int state = intent.getIntExtra(AppUtils.MUSIC_PLAYBACK_STATE_KEY, PlaybackState.STATE_NONE);
                        switch (state) {
                            case PlaybackState.STATE_PLAYING:
                                playPause.change(false, false);
                                musicPlayPause.change(false, false);
                                break;
                            case PlaybackState.STATE_STOPPED:
                            case PlaybackState.STATE_NONE:
                            case PlaybackState.STATE_ERROR:
                                playPause.change(true, false);
                                musicPlayPause.change(true, false);
                                //reset defaul music
                                musicApps = AppUtils.loadSingleItem(service, "-_-", "arr_app_audio");
                                if (musicApps.size() != 0) {
                                    AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, musicApps.get(0).packageName);
                                    AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, musicApps.get(0).title);
                                }else {
                                    AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                                    AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, "");
                                }
                                break;
                            default:
                                playPause.change(true, false);
                                musicPlayPause.change(true, false);
                                break;
                        }
                    } else if(intent.getAction().equals(AppUtils.USE_MUSIC_DEFAULT_KEY)) {

                        // The active target is cleared first, then each bound panel reloads the
                        // saved audio apps. With none saved, the panel shows the default-music
                        // prompt and hides the badge. Otherwise the first app becomes the target
                        // again, and its icon replaces the album art next to unknown labels.
                        AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                        AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, "");
                        if (songNameSecond != null && albumSongSecond != null) {
                            musicApps = AppUtils.loadSingleItem(service, "-_-", "arr_app_audio");

                            if (musicApps.size() == 0) {
                                albumImageSecond.setImageResource(R.drawable.ic_list_on);
                                songNameSecond.setText(service.getString(R.string.title_deafult_music));
                                albumSongSecond.setText(service.getString(R.string.title_show_list_app_music));
                                defaultMusicIcon.setVisibility(View.INVISIBLE);
                            } else {

                                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, musicApps.get(0).packageName);
                                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, musicApps.get(0).title);

                                albumImageSecond.setImageDrawable(musicApps.get(0).icon);
                                songNameSecond.setText(service.getString(R.string.unknown));
                                albumSongSecond.setText(service.getString(R.string.unknown));
                                defaultMusicIcon.setVisibility(View.VISIBLE);

                            }
                        }
                        if (nameSongCustom != null && albumSongCustom != null) {
                            // Each block loads the list itself, so it works whether or not the
                            // other panel's views are bound.
                            musicApps = AppUtils.loadSingleItem(service, "-_-", "arr_app_audio");

                            if (musicApps.size() == 0) {
                                albumImage.setImageResource(R.drawable.ic_list_on);
                                nameSongCustom.setText(service.getString(R.string.title_deafult_music));
                                albumSongCustom.setText(service.getString(R.string.title_show_list_app_music));
                                defaultMusicIcon.setVisibility(View.INVISIBLE);
                            } else {
                                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, musicApps.get(0).packageName);
                                AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, musicApps.get(0).title);

                                albumImage.setImageDrawable(musicApps.get(0).icon);
                                nameSongCustom.setText(service.getString(R.string.unknown));
                                albumSongCustom.setText(service.getString(R.string.unknown));
                                defaultMusicIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else if (intent.getAction().equals(AppUtils.COLLAPSE_CONTROL_KEY)) {
                        // A collapse request from elsewhere in the app uses the same exit as the
                        // panel's own actions.
                        collapsePanel();
                    }
                }
            }
        }
    };

    /**
     * Stores the service, gets the Wi-Fi, Bluetooth and audio managers, and registers the receiver
     * immediately. No view is bound yet at this point, so bindViews must follow before a
     * tile-related broadcast is delivered.
     */
    ControlPanelController(HomeButtonAccessibility context) {
        service = context;
        wifiManager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        registerReceivers();
    }

    /**
     * Binds sub-views of the parent layout.
     *
     * @param parentLayout the root view.
     */
     void bindViews(View parentLayout) throws Settings.SettingNotFoundException {
        // Looks up every panel view and registers this controller as its click, long-click and
        // touch listener. It then seeds tiles and sliders from the current system state, and
        // creates the torch helper, the volume seek bar binding and the queue list. Every other
        // method here relies on the fields it sets.
        vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);

        scrollView = (CustomScrollView) parentLayout.findViewById(R.id.list);
        airplaneIcon = (ImageView) parentLayout.findViewById(R.id.im_air);
        soundModeIcon = (ImageView) parentLayout.findViewById(R.id.im_data);
        mobileDataIcon = (ImageView) parentLayout.findViewById(R.id.im_data_3g);
        wifiIcon = (ImageView) parentLayout.findViewById(R.id.im_wifi);
        bluetoothIcon = (ImageView) parentLayout.findViewById(R.id.im_blu);
        rotateIcon = (ImageView) parentLayout.findViewById(R.id.im_rotate);
        nightModeIcon = (ImageView) parentLayout.findViewById(R.id.im_night);
        autoLayout = (LinearLayout) parentLayout.findViewById(R.id.ll_auto);
        playPause = (PlayPauseView) parentLayout.findViewById(R.id.im_play);
        flashIcon = (ImageView) parentLayout.findViewById(R.id.im_flash);
        albumImage = (ImageView) parentLayout.findViewById(R.id.album_image);
        albumSongCustom = (CustomText) parentLayout.findViewById(R.id.tv_album_song);
        nameSongCustom = (CustomText) parentLayout.findViewById(R.id.tv_name_song);
        autoBrightnessIcon = (ImageView) parentLayout.findViewById(R.id.im_time);
        strobeIcon = (ImageView) parentLayout.findViewById(R.id.im_stroboscope);

        albumSongSecond = (CustomText) parentLayout.findViewById(R.id.tv_album_song_2);
        songNameSecond = (CustomText) parentLayout.findViewById(R.id.tv_name_song_2);
        volumeSeekBar = (SeekBar) parentLayout.findViewById(R.id.volumeSeekbar);
        defaultMusicIcon = (ImageView) parentLayout.findViewById(R.id.mussic_default);


        // Every button gets this controller as click listener and also as touch listener for the
        // press animation in onTouch. onTouch returns false, so the click still fires after the
        // animation starts.
        musicPlayPause = (PlayPauseView) parentLayout.findViewById(R.id.im_play_2);
        musicPlayPause.setOnClickListener(this);
        musicPlayPause.setOnTouchListener(this);

        parentLayout.findViewById(R.id.im_pre_2).setOnClickListener(this);
        parentLayout.findViewById(R.id.im_pre_2).setOnTouchListener(this);

        parentLayout.findViewById(R.id.im_next_2).setOnClickListener(this);
        parentLayout.findViewById(R.id.im_next_2).setOnTouchListener(this);

        // These use the same ids as songNameSecond and albumSongSecond, so both fields point at
        // the same views. The plain TextView references are used for the marquee setup further
        // down.
        nameSongSecondText = (TextView) parentLayout.findViewById(R.id.tv_name_song_2);
        albumSongSecondText = (TextView) parentLayout.findViewById(R.id.tv_album_song_2);

        // Long-pressing the expanded music panel pauses playback and opens the audio-app chooser
        // through onLongClick.
        parentLayout.findViewById(R.id.ll_music_2).setOnLongClickListener(this);
        parentLayout.findViewById(R.id.ll_music_2).setOnTouchListener(this);

        albumImageSecond = (ImageView) parentLayout.findViewById(R.id.album_image_2);
        albumImageSecond.setOnTouchListener(this);
        albumImageSecond.setOnClickListener(this);

        musicPanel = (RelativeLayout) parentLayout.findViewById(R.id.layout_music_play);
        backMusicLayout = (RelativeLayout) parentLayout.findViewById(R.id.back_music);
        backMusicLayout.setOnClickListener(this);

        airplaneIcon.setOnClickListener(this);
        airplaneIcon.setOnTouchListener(this);
        soundModeIcon.setOnClickListener(this);
        soundModeIcon.setOnTouchListener(this);
        wifiIcon.setOnClickListener(this);
        wifiIcon.setOnTouchListener(this);
        bluetoothIcon.setOnClickListener(this);
        bluetoothIcon.setOnTouchListener(this);
        rotateIcon.setOnClickListener(this);
        rotateIcon.setOnTouchListener(this);
        nightModeIcon.setOnClickListener(this);
        nightModeIcon.setOnTouchListener(this);
        mobileDataIcon.setOnClickListener(this);
        mobileDataIcon.setOnTouchListener(this);
        autoLayout.setOnClickListener(this);
        autoLayout.setOnTouchListener(this);
        flashIcon.setOnClickListener(this);
        // The flash tile also takes long clicks, which open the torch config panel when the
        // camera-issue option is on.
        flashIcon.setOnLongClickListener(this);
        flashIcon.setOnTouchListener(this);
        playPause.setOnClickListener(this);
        playPause.setOnTouchListener(this);
        autoBrightnessIcon.setOnClickListener(this);
        strobeIcon.setOnClickListener(this);

        albumImage.setOnTouchListener(this);
        albumImage.setOnClickListener(this);

        autoBrightnessIcon.setOnTouchListener(this);
        strobeIcon.setOnTouchListener(this);

        // The calculator and camera tiles launch the saved default on click and always open the
        // chooser on long click.
        parentLayout.findViewById(R.id.im_cal).setOnClickListener(this);
        parentLayout.findViewById(R.id.im_cal).setOnTouchListener(this);
        parentLayout.findViewById(R.id.im_cal).setOnLongClickListener(this);

        parentLayout.findViewById(R.id.im_camera).setOnClickListener(this);
        parentLayout.findViewById(R.id.im_camera).setOnLongClickListener(this);
        parentLayout.findViewById(R.id.im_camera).setOnTouchListener(this);

        parentLayout.findViewById(R.id.im_pre).setOnClickListener(this);
        parentLayout.findViewById(R.id.im_pre).setOnTouchListener(this);

        parentLayout.findViewById(R.id.im_next).setOnClickListener(this);
        parentLayout.findViewById(R.id.im_next).setOnTouchListener(this);

        nameSongText = (TextView) parentLayout.findViewById(R.id.tv_name_song);
        albumSongText = (TextView) parentLayout.findViewById(R.id.tv_album_song);

        //app Layout on home
        appLayout = (CustomLayoutLand) parentLayout.findViewById(R.id.ll_app);

        // The app row reports launches and scroll locks back through this controller. Its listener
        // and service fields are assigned before init runs.
        appLayout.listener = this;
        appLayout.service = service;
        appLayout.init();

        parentLayout.findViewById(R.id.ll_music).setOnLongClickListener(this);
        parentLayout.findViewById(R.id.ll_music).setOnTouchListener(this);
        parentLayout.findViewById(R.id.rl_main).setOnLongClickListener(this);
        parentLayout.findViewById(R.id.rl_main).setOnTouchListener(this);

        // The brightness slider passes false and the volume slider passes true for the same setup
        // flag. Both report drags to onSliderChanged and releases to onSliderReleased, which tell
        // them apart by view id.
        brightnessView = (MyViewBG) parentLayout.findViewById(R.id.view_b);
        brightnessView.setup(this, false, vibrator);
        brightnessView.setOnTouchListener(this);

        volumeView = (MyViewBG) parentLayout.findViewById(R.id.view_v);
        volumeView.setup(this, true, vibrator);
        volumeView.setOnTouchListener(this);
        volumeView.setOnLongClickListener(this);

        gravView = (GravView) parentLayout.findViewById(R.id.grav);

        int brightness = 0;
        try {
            // The stored brightness runs from 0 to 255 and is scaled to a percentage by integer
            // division: 128 * 100 / 255 = 50. If the setting is missing, the percentage stays 0.
            brightness = android.provider.Settings.System.getInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;

        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        updateBrightnessIcon(brightness);

        // Music volume is scaled the same way against the stream's own maximum. For example, 7 of
        // 15 steps gives 700 / 15 = 46, which updateVolumeIcon puts in the 46 to 80 band.
        int volLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        updateVolumeIcon(volLevel);

        // Sliders are given the complement of the level, 100 minus the percentage. So 50 percent
        // brightness is set as 50, and 46 percent volume is set as 54.
        brightnessView.setProgress(100 - brightness);
        volumeView.setProgress(100 - volLevel);

        if (isAirplaneModeOn()) {
            airplaneIcon.setImageResource(R.drawable.ic_air_ena);
        } else {
            airplaneIcon.setImageResource(R.drawable.ic_air);
        }
        updateMobileDataState();
        updateBluetoothIcon(bluetoothAdapter.isEnabled());
        updateWifiIcon(wifiManager.isWifiEnabled());

        // The sound tile mirrors the ringer mode. A mode outside these three leaves the icon from
        // the layout unchanged.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                soundModeIcon.setImageResource(R.drawable.ic_ring);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                soundModeIcon.setImageResource(R.drawable.ic_silent);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundModeIcon.setImageResource(R.drawable.ic_vibration);
                break;
        }
        updateRotationIcon();
        updateNightModeIcon();
        updateAutoBrightnessIcon();

        //second level panels

        mainLevelLayout = (LinearLayout) parentLayout.findViewById(R.id.ll_app_view_main);
        // Second-level panels take the place of mainLevelLayout through switchView. Clicking a
        // panel's own background, handled in onClick, hides it again and brings back the main
        // level.
        screenOffLayout = (RelativeLayout) parentLayout.findViewById(R.id.main_level2_screen_off);
        soundConfigLayout = (RelativeLayout) parentLayout.findViewById(R.id.main_level2_sound_config);
        brightnessConfigLayout = (RelativeLayout) parentLayout.findViewById(R.id.main_level2_brightness_config);
        torchConfigLayout = (RelativeLayout) parentLayout.findViewById(R.id.main_level2_torch_config);
        screenOffLayout.setOnClickListener(this);
        soundConfigLayout.setOnClickListener(this);
        brightnessConfigLayout.setOnClickListener(this);
        torchConfigLayout.setOnClickListener(this);

        timeButtons[0] = (TextView) parentLayout.findViewById(R.id.time_1);
        timeButtons[1] = (TextView) parentLayout.findViewById(R.id.time_2);
        timeButtons[2] = (TextView) parentLayout.findViewById(R.id.time_3);
        timeButtons[3] = (TextView) parentLayout.findViewById(R.id.time_4);
        timeButtons[4] = (TextView) parentLayout.findViewById(R.id.time_5);
        timeButtons[5] = (TextView) parentLayout.findViewById(R.id.time_6);

        // The saved timeout choice, 0 to 6, highlights the matching button. A value of 0 matches
        // none of the six, so no button is highlighted.
        int timeMode = PreferenceHelper.getInt(service, PreferenceHelper.autoTimeOffKey);

        for (int i = 1; i <= 6; i++) {
            if (i == timeMode) {
                timeButtons[i - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
            }
            timeButtons[i - 1].setOnTouchListener(this);
            timeButtons[i - 1].setOnClickListener(this);
        }
        //sound config
        ringtoneVolume = (MyViewBG2) parentLayout.findViewById(R.id.volume_ringtone);
        mediaVolume = (MyViewBG2) parentLayout.findViewById(R.id.volume_media);
        notificationVolume = (MyViewBG2) parentLayout.findViewById(R.id.volume_notification);
        systemVolume = (MyViewBG2) parentLayout.findViewById(R.id.volume_system);

        // The four stream sliders and the brightness slider all report through onVolumeChanged,
        // which tells them apart by view id.
        ringtoneVolume.setup(this, true, vibrator);
        ringtoneVolume.setOnTouchListener(this);

        mediaVolume.setup(this, true, vibrator);
        mediaVolume.setOnTouchListener(this);

        notificationVolume.setup(this, true, vibrator);
        notificationVolume.setOnTouchListener(this);

        systemVolume.setup(this, true, vibrator);
        systemVolume.setOnTouchListener(this);

        //brightness config
        brightnessControl = (MyViewBG2) parentLayout.findViewById(R.id.brightness_control);
        brightnessControl.setup(this, false, vibrator);
        brightnessControl.setOnTouchListener(this);

        //torch config
        strobeControl = (MyViewBGTorch) parentLayout.findViewById(R.id.stroboscope_control);
        // The strobe slider reports through setStrobeRate. It starts at 50, which produces an
        // interval of 2000 - 50 * 20 = 1000 once a rate is set.
        strobeControl.setup(this, vibrator);
        strobeControl.setOnTouchListener(this);
        // Marquee scrolling on a single-line TextView only runs while the view is selected, which
        // is why all four song labels are set selected.
        nameSongText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameSongText.setSingleLine(true);
        nameSongText.setSelected(true);
        albumSongText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        albumSongText.setSingleLine(true);
        albumSongText.setSelected(true);

        nameSongSecondText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameSongSecondText.setSingleLine(true);
        nameSongSecondText.setSelected(true);
        albumSongSecondText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        albumSongSecondText.setSingleLine(true);
        albumSongSecondText.setSelected(true);


        // The badge shows the icon of the stored active media app. If the package manager cannot
        // resolve the stored name, the badge is hidden.
        try {
            String packageName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
            Drawable icon = service.getPackageManager().getApplicationIcon(packageName);
            defaultMusicIcon.setBackground(icon);
            defaultMusicIcon.setVisibility(View.VISIBLE);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            defaultMusicIcon.setVisibility(View.INVISIBLE);
        }

        // The sub-panel sliders start from the current stream volumes and screen brightness, using
        // the same percentage conversion as the main sliders.
        refreshVolumeViews();
        refreshBrightnessView();

        strobeControl.setIcons(BitmapFactory.decodeResource(service.getResources(),
                R.drawable.ic_sun_w_1), BitmapFactory.decodeResource(service.getResources(),
                R.drawable.ic_sun_w_1));

        strobeControl.setProgress(50);
        strobeIcon.setImageResource(R.drawable.ic_power);
        strobeIcon.setBackgroundResource(R.drawable.bg_item_off);
        // A torch helper is always created here. Later camera-issue broadcasts replace it or set
        // it to null.
        torchController = new FlashlightController(service);
        try {
            // The seek bar works in raw stream steps: its maximum is the music stream's maximum,
            // so VolumeSeekListener can pass progress straight to setStreamVolume.
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter starts with an empty list. Later queues arrive by broadcast and reach it
        // through setTracks in updateQueue, and QueueItemClickListener indexes the same queueItems
        // field by the tapped position.
        queueItems = new ArrayList<>();
        queueAdapter = new MusicTrackAdapter(queueItems, service);
        queueRecycler = (RecyclerView) parentLayout.findViewById(R.id.list_queue_mussic);
        queueLayoutManager = new SpeedyLinearLayoutManager(service);
        queueRecycler.setLayoutManager(queueLayoutManager);
        queueRecycler.setAdapter(queueAdapter);
        queueRecycler.addOnItemTouchListener(new RecyclerTouchListener(service, queueRecycler,
                new QueueItemClickListener(this)));
    }


    /**
     * Registers the broadcast receiver to receive status changes.
     */
    private void registerReceivers() {
        // Listens for system radio, airplane and configuration changes plus the app's own song,
        // queue, playback, collapse, default-music and camera-issue actions. A branch in
        // statusReceiver decides what happens for each one.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(AppUtils.UPDATE_SONG_NAME_ACTION);
        filter.addAction(AppUtils.MUSIC_LIST_QUEUE_KEY);
        filter.addAction(AppUtils.MUSIC_PLAYBACK_STATE_KEY);
        filter.addAction(AppUtils.MUSIC_PLAYBACK_STATE_PRESS_KEY);
        filter.addAction(AppUtils.COLLAPSE_CONTROL_KEY);
        filter.addAction(AppUtils.USE_MUSIC_DEFAULT_KEY);
        filter.addAction("com.selsalor.tools.xnotch_xoutof10.camera_issue");


        service.registerReceiver(statusReceiver, filter);
    }

    /**
     * Enabled Wi-Fi gets an oval colored background from ScreenUtils. Disabled Wi-Fi uses the
     * shared off background, as the other radio tiles do.
     */
    private void updateWifiIcon(boolean wifiEnabled) {
        if (wifiEnabled) {
            wifiIcon.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#2196F3"), service));
        } else {
            wifiIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Picks one of five icons by percentage band: 0 to 5 mute, 6 to 15, 16 to 45, 46 to 80, and
     * anything else, including values above 100, the full icon. The same bitmap is passed for both
     * icon slots and is decoded again on every call.
     */
    private void updateVolumeIcon(int volu) {
        if (volu >= 0 && volu <= 5) {
            volumeView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume_mute));
        } else if (volu > 5 && volu <= 15) {
            volumeView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume_0));
        } else if (volu > 15 && volu <= 45) {
            volumeView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume_1));
        } else if (volu > 45 && volu <= 80) {
            volumeView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume_2));
        } else {
            volumeView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume));
        }
    }

    /**
     * Same bands as the main-slider version, applied to whichever sub-panel slider is passed in.
     */
    private void updateVolumeIcon(MyViewBG2 view, int volu) {
        if (volu >= 0 && volu <= 5) {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_mute), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume_mute));
        } else if (volu > 5 && volu <= 15) {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_0), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume_0));
        } else if (volu > 15 && volu <= 45) {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_1), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume_1));
        } else if (volu > 45 && volu <= 80) {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume_2), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume_2));
        } else {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_volume), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_volume));
        }
    }

    /**
     * Plays the bounce animation with the interpolator values used for press feedback in onTouch.
     */
    private void bounceView(View view) {
        Animation myAnim = AnimationUtils.loadAnimation(service, R.anim.bounce);

        myAnim.setInterpolator(new BounceInterpolator(0.4, 16));

        view.startAnimation(myAnim);
    }

    private void updateBluetoothIcon(boolean enabled) {
        if (enabled) {
            bluetoothIcon.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#FB8C00"), service));
        } else {
            bluetoothIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Four brightness bands on the 0 to 100 percentage, not the raw 0 to 255 setting: 0 to 15, 16
     * to 40, 41 to 85, and everything else the full-brightness icon.
     */
    private void updateBrightnessIcon(int bright) {
        if (bright >= 0 && bright <= 15) {
            brightnessView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_brightness_0));
        } else if (bright > 15 && bright <= 40) {
            brightnessView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_brightness_1));
        } else if (bright > 40 && bright <= 85) {
            brightnessView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_brightness_2));
        } else {
            brightnessView.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_brightness));
        }
    }

    /**
     * Same bands as updateBrightnessIcon, applied to the sub-panel slider passed in.
     */
    private void updateBrightnessIcon(MyViewBG2 view, int bright) {
        if (bright >= 0 && bright <= 15) {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_0), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_brightness_0));
        } else if (bright > 15 && bright <= 40) {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_1), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_brightness_1));
        } else if (bright > 40 && bright <= 85) {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness_2), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_brightness_2));
        } else {
            view.setIcons(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_brightness), BitmapFactory.decodeResource(service.getResources(),
                    R.drawable.ic_brightness));
        }
    }

    /**
     * Sends a media key press to one explicit component: an ordered down broadcast, then an up
     * broadcast. It resolves the target from preferences first and opens the chooser when there is
     * no target.
     */
    private void sendMediaKey(int code) {

        String packageName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
        String componentName = AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, "");


        musicApps = AppUtils.loadSingleItem(service, "-_-", "arr_app_audio");

        // With no stored target, the first saved audio app becomes the target and is written back,
        // so later presses skip this step. If no app is saved, or its package is empty, the
        // chooser opens after 300 ms, the panel collapses and no key is sent.
        if (packageName.equals("")) {
            if (musicApps.size() == 0) {
                // The runnable is posted before collapsePanel runs, so the panel has already been
                // collapsed when the chooser starts 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(defaultTypeExtra, "calculator_default");
                        service.startActivity(intent);
                    }
                }, 300);
                collapsePanel();
                return;
            } else {
                if (!musicApps.get(0).packageName.equals("")) {
                    packageName = musicApps.get(0).packageName;
                    componentName = musicApps.get(0).title;

                    AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, packageName);
                    AppUtils.setStringPreference(service, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, componentName);

                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(defaultTypeExtra, "calculator_default");
                            service.startActivity(intent);
                        }
                    }, 300);
                    collapsePanel();
                    return;
                }
            }
        }

        // The ComponentName's class part comes from the ACTIVE_MEDIA_COMPONENT_ACTION preference,
        // which is filled from a saved app's title field. That field must therefore hold a
        // receiver class name in the same package.
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, code);

        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

        ComponentName name = new ComponentName(packageName, componentName);

        downIntent.setComponent(name);
        upIntent.setComponent(name);

        // The down event is sent before the up event, so the target sees a complete press.
        service.sendOrderedBroadcast(downIntent, null);
        service.sendOrderedBroadcast(upIntent, null);


        // After 6688 ms, if no music is playing, both play/pause buttons are set to the
        // non-playing state, the same first argument the receiver uses for stopped playback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!audioManager.isMusicActive()) {
                    musicPlayPause.change(true, true);
                    playPause.change(true, true);
                }
            }
        }, 6688);

    }


    /**
     * Lights the tile only when the active network is mobile. With Wi-Fi active or no network at
     * all, the tile shows off even if mobile data is enabled. The return value is that same
     * decision.
     */
    private boolean updateMobileDataState() {
        ConnectivityManager manager = (ConnectivityManager)
                service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            mobileDataIcon.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#AB47BC"), service));
            return true;
        } else {
            mobileDataIcon.setBackgroundResource(R.drawable.bg_item_off);
            return false;
        }
    }

    /**
     * Returns whether or not airplane mode is currently on.
     *
     * @return true if airplane mode is on
     */
    private boolean isAirplaneModeOn() {
        // A stored value of 1 means on. A missing setting falls back to 0 and reads as off.
        return Settings.System.getInt(service.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Updates the rotation icon based on the current rotation setting.
     */
    private void updateRotationIcon() {
        // Same rule for auto-rotate: 1 is on, and a missing setting counts as off.
        if (android.provider.Settings.System.getInt(service.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            rotateIcon.setImageResource(R.drawable.ic_lock_rotate_ena);
        } else {
            rotateIcon.setImageResource(R.drawable.ic_lock_rotate);
        }
    }

    /**
     * Besides the icon, this adds or removes the service's background bar, so calling it also
     * applies night mode rather than only displaying it.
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
     * Reads the current mode into brightnessMode, which the auto-brightness tile toggles from
     * later. In manual mode the tile shows the plain icon on a colored background; in any other
     * mode it shows the alternate icon on the off background.
     */
    public void updateAutoBrightnessIcon() {
        try {
            brightnessMode = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            autoBrightnessIcon.setImageResource(R.drawable.ic_auto_brighness);
            autoBrightnessIcon.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#FB8C00"), service));
        } else {
            autoBrightnessIcon.setImageResource(R.drawable.ic_auto_brighness_ena);
            autoBrightnessIcon.setBackgroundResource(R.drawable.bg_item_off);
        }
    }

    /**
     * Handles every tap in three stages: it checks the six timeout buttons, bounces the tapped
     * view, then runs the action for the view's id. Any exception from any stage collapses the
     * panel.
     */
    @Override
    public void onClick(View v) {
        try {
            // Tapping the selected button clears the choice to 0; tapping another one resets the
            // previous button and highlights the new one. Example: saved 2, tap 5, then button 2
            // is reset, button 5 is highlighted and 5 is saved.
            for (int i = 1; i <= 6; i++) {

                if (v.getId() == timeButtons[i - 1].getId()) {
                    int last = PreferenceHelper.getInt(service, PreferenceHelper.autoTimeOffKey);
                    final int now;
                    if (last == i) {
                        timeButtons[i - 1].setBackgroundResource(R.drawable.rounded_corner_time);
                        now = 0;
                    } else {
                        if (last != 0) {
                            timeButtons[last - 1].setBackgroundResource(R.drawable.rounded_corner_time);
                        }

                        timeButtons[i - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
                        now = i;
                    }

                    PreferenceHelper.putInt(service, PreferenceHelper.autoTimeOffKey, now);

                    // Choices map to SCREEN_OFF_TIMEOUT in milliseconds: 1 is 15 s, 2 is 30 s, 3
                    // is 1 min, 4 is 2 min, 5 is 5 min and 6 is 10 min.
                    int value = 0;
                    switch (now) {
                        case 0:
                            break;
                        case 1:
                            value = 15000;
                            break;
                        case 2:
                            value = 30000;
                            break;
                        case 3:
                            value = 60000;
                            break;
                        case 4:
                            value = 120000;
                            break;
                        case 5:
                            value = 300000;
                            break;
                        case 6:
                            value = 600000;
                            break;
                        default:
                            break;
                    }

                    // With no option chosen the current timeout stays.
                    if (now != 0) {
                        Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, value);
                    }
                }
            }
            // Every tapped view bounces, including the timeout buttons. The auto row gets its own
            // interpolator values.
            if (v.getId() == R.id.ll_auto) {
                Animation myAnim = AnimationUtils.loadAnimation(service, R.anim.bounce);

                myAnim.setInterpolator(new BounceInterpolator(0.3, 19));

                v.startAnimation(myAnim);
            } else {

                Animation myAnim = AnimationUtils.loadAnimation(service, R.anim.bounce);

                myAnim.setInterpolator(new BounceInterpolator(0.5, 18));

                v.startAnimation(myAnim);
            }

            switch (v.getId()) {
                case R.id.main_level2_brightness_config:
                    // Closing the brightness panel reads the setting again, so the main slider
                    // matches any change made in the panel. For example, raw 204 gives 80 percent
                    // and slider progress 20.
                    switchView(brightnessConfigLayout, mainLevelLayout);

                    int brightness = 0;
                    try {
                        brightness = android.provider.Settings.System.getInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;

                    } catch (android.provider.Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    updateBrightnessIcon(brightness);
                    brightnessView.setProgress(100 - brightness);
                    break;
                case R.id.im_time:
                    // Toggles from the cached brightnessMode, not a fresh read.
                    // updateAutoBrightnessIcon then reads the setting again and refreshes the
                    // cache and the icon.
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                        android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    } else {
                        android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    updateAutoBrightnessIcon();
                    break;
                case R.id.main_level2_screen_off:
                    switchView(screenOffLayout, mainLevelLayout);
                    break;
                case R.id.main_level2_sound_config:
                    // Closing the sound panel resyncs the main volume slider and icon with the
                    // music stream, the same way the brightness panel does.
                    switchView(soundConfigLayout, mainLevelLayout);

                    int volLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    volumeView.setProgress(100 - volLevel);
                    updateVolumeIcon(volLevel);
                    break;

                case R.id.main_level2_torch_config:
                    switchView(torchConfigLayout, mainLevelLayout);
                    // Leaving the torch panel while the strobe runs calls startStrobe on the
                    // running helper with the strobe icon. FlashlightController decides what that
                    // call does to a running strobe.
                    if (torchController != null && torchController.running)
                        torchController.startStrobe(strobeIcon);
                    break;

                case R.id.im_stroboscope:
                    // The strobe tile does nothing unless the camera-issue option is on and the
                    // torch helper exists.
                    if (AppUtils.isCameraIssueEnabled(service)) {
                        if (torchController != null)
                            torchController.startStrobe(strobeIcon);
                    }
                    break;
                case R.id.back_music:
                    // Hides the music panel and shows the main level only while the panel is
                    // visible, so a repeated tap does nothing.
                    if (musicPanel.getVisibility() == View.VISIBLE)
                        switchView(musicPanel, mainLevelLayout);
                    break;

                case R.id.album_image_2:
                    // Opens the active media app 200 ms later while the panel collapses. When the
                    // stored package has no launch intent, addFlags on the null result throws, and
                    // the catch opens the audio-app chooser instead.
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Intent intent = service.getPackageManager().getLaunchIntentForPackage(AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, ""));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);

                                } catch (NullPointerException e) {
                                    Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                }
                            }
                        }, 200);
                        collapsePanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                        collapsePanel();
                    }
                    break;
                case R.id.im_pre_2:
                    // Previous and next bounce the button and forward the key. The play buttons
                    // toggle both play/pause views before sending play-pause, so the main and
                    // music panels show the same state.
                    AppUtils.startBounceAnimation(v, service);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case R.id.im_next_2:
                    AppUtils.startBounceAnimation(v, service);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
                case R.id.im_play_2:
                    musicPlayPause.toggle(true);
                    playPause.toggle(true);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;
                case R.id.im_data_3g:
                    try {
                        // Opens the data usage screen of the system Settings app by explicit
                        // component. If that activity is missing, the panel just collapses.
                        Intent dataUsageIntent = new Intent(Intent.ACTION_MAIN, null);
                        dataUsageIntent.setComponent(new ComponentName(
                                "com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity"));
                        dataUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(dataUsageIntent);
                        collapsePanel();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        collapsePanel();
                    }
                    break;
                case R.id.im_data:

                    // Cycles the ringer normal, vibrate, silent, then back to normal, and updates
                    // the icon immediately.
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
                case R.id.im_wifi:
                    // The Wi-Fi and Bluetooth icons are not changed here; they update when the
                    // state-change broadcast reaches the receiver.
                    wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
                    break;
                case R.id.im_blu:
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.disable();
                    } else {
                        bluetoothAdapter.enable();
                    }
                    break;

                // Same launch-or-chooser flow as the music panel's album image.
                case R.id.album_image:
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    Intent intent = service.getPackageManager().getLaunchIntentForPackage(AppUtils.getStringPreference(service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, ""));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                } catch (NullPointerException e) {
                                    Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                }
                            }
                        }, 200);
                        collapsePanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                        collapsePanel();
                    }
                    break;
                case R.id.im_pre:
                    AppUtils.startBounceAnimation(v, service);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case R.id.im_play:
                    playPause.toggle(true);
                    musicPlayPause.toggle(true);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;
                case R.id.im_next:
                    AppUtils.startBounceAnimation(v, service);
                    sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
                case R.id.im_rotate:
                    // Passes the opposite of the current auto-rotate setting, then reads the
                    // setting again to set the icon.
                    ScreenUtils.setAutoRotate(android.provider.Settings.System.getInt(service.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0) != 1, service);
                    updateRotationIcon();
                    break;
                case R.id.im_night:
                    // Flips the stored night-mode flag; updateNightModeIcon then applies it to the
                    // icon and the background bar.
                    PreferenceHelper.setNightMode(service, !PreferenceHelper.isNightMode(service));
                    updateNightModeIcon();
                    break;

                case R.id.ll_auto:
                    // The auto row hides the main level and shows the timeout panel.
                    switchView(mainLevelLayout, screenOffLayout);
                    break;
                case R.id.im_flash:
                    // The flash works only when getCameraIssueFlash returns 0; otherwise an error
                    // toast appears. With the camera-issue option on, the helper toggles the
                    // torch. With it off, the camera is opened directly and handed to background
                    // tasks that either switch the torch on or release the camera.
                    int camIssue = AppUtils.getCameraIssueFlash(service);
                    if (camIssue == 0) {
                        if (AppUtils.isCameraIssueEnabled(service)) {
                            torchController.toggleTorch(flashIcon);
                        } else {
                            // flashOn is flipped first, and the new value decides the step. On
                            // opens the static camera and starts TorchOnTask; off passes that same
                            // camera to CameraReleaseTask.
                            if (flashOn) {
                                flashOn = false;
                            } else {
                                flashOn = true;
                            }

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
                        Intent airplaneIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        airplaneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(airplaneIntent);
                        collapsePanel();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        collapsePanel();
                    }
                    break;

                case R.id.im_cal:
                    try {
                        // Loads the saved default calculator. If none is saved, the chooser for
                        // "calculator_default" opens after 300 ms. Otherwise the app's launch
                        // intent starts after 200 ms, and a package without one is skipped. The
                        // panel collapses in every case.
                        calculatorApps = AppUtils.loadSingleItem(service, "-_-", "calculator_default");
                        if (calculatorApps.size() == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(service, ActivityChooseAppDefault.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(defaultTypeExtra, "calculator_default");
                                    service.startActivity(intent);
                                }
                            }, 300);
                            collapsePanel();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = service.getPackageManager().getLaunchIntentForPackage(calculatorApps.get(0).packageName);
                                    if (intent == null) return;
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                }
                            }, 200);
                            collapsePanel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        collapsePanel();
                    }
                    break;

                case R.id.im_camera:
                    try {
                        // Same flow for the camera default, using the "camera_default" key for
                        // both the lookup and the chooser.
                        cameraApps = AppUtils.loadSingleItem(service, "-_-", "camera_default");
                        if (cameraApps.size() == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(service, ActivityChooseAppDefault.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(defaultTypeExtra, "camera_default");
                                    service.startActivity(intent);
                                }
                            }, 300);
                            collapsePanel();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = service.getPackageManager().getLaunchIntentForPackage(cameraApps.get(0).packageName);
                                    if (intent == null) return;
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(intent);
                                }
                            }, 200);
                            collapsePanel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        collapsePanel();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            collapsePanel();
        }


    }

    /**
     * Every long click vibrates first. Returning true consumes the event, so the matching onClick
     * does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        AppUtils.vibrate(service, AppUtils.getVibrateDuration(service));
        switch (v.getId()) {
            case R.id.ll_music_2:

                try {
                    // A playing track is paused before the audio chooser opens. sendMediaKey may
                    // itself open the chooser and collapse the panel if no target is stored.
                    if (audioManager.isMusicActive())
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(service, ActivityChooseAppAudio.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            service.startActivity(intent);
                        }
                    }, 0);

                    collapsePanel();
                } catch (Exception e) {
                    e.printStackTrace();
                    collapsePanel();
                }
                break;
            case R.id.ll_music:
                // Long-pressing the main music row swaps the main level for the expanded music
                // panel.
                switchView(mainLevelLayout, musicPanel);
                break;
            case R.id.im_flash:
                try {
                    // The torch config panel can only be opened while the camera-issue option is
                    // on.
                    if (AppUtils.isCameraIssueEnabled(service)) {
                        switchView(mainLevelLayout, torchConfigLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    collapsePanel();
                }

                break;
            // Long-pressing the calculator or camera tile always opens the chooser for that type,
            // even when a default is already saved.
            case R.id.im_cal:
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(service, ActivityChooseAppDefault.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(defaultTypeExtra, "calculator_default");
                            service.startActivity(intent);
                        }
                    }, 0);
                    collapsePanel();
                } catch (Exception e) {
                    e.printStackTrace();
                    collapsePanel();
                }
                break;
            case R.id.im_camera:
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(service, ActivityChooseAppDefault.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(defaultTypeExtra, "camera_default");
                            service.startActivity(intent);
                        }
                    }, 0);
                    collapsePanel();
                } catch (Exception e) {
                    e.printStackTrace();
                    collapsePanel();
                }
        }

        return true;
    }

    /**
     * Gives press feedback and returns false, so the view's own click and long-click handling
     * still run. The listed tiles and the timeout buttons replay the bounce for each touch event
     * delivered. Other views shrink by 0.11 on down and scale back to 1 over 400 ms on up or
     * cancel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = 0;

        for (int i = 1; i <= 6; i++) {
            if (v.getId() == timeButtons[i - 1].getId()) {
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
            default:
                action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleXBy(-0.11f).setDuration(100).start();
                    v.animate().scaleYBy(-0.11f).setDuration(100).start();
                } else if (action == MotionEvent.ACTION_UP) {
                    v.animate().cancel();
                    v.animate().scaleX(1).setDuration(400).start();
                    v.animate().scaleY(1).setDuration(400).start();
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    v.animate().cancel();
                    v.animate().scaleX(1).setDuration(400).start();
                    v.animate().scaleY(1).setDuration(400).start();
                }


        }
        return false;


    }

    /**
     * The first argument is hidden and the second shown, so switchView(panel, mainLevelLayout)
     * closes a panel. Alpha is set to fully hidden and fully shown before visibility changes, then
     * the hide and show animations are attached.
     */
    void switchView(View hiddenView, View shownView) {
        hiddenView.setAlpha(0);

        shownView.setAlpha(1);

        hiddenView.setVisibility(View.GONE);
        shownView.setVisibility(View.VISIBLE);
        Animation show = AnimationUtils.loadAnimation(service, R.anim.show_view);
        Animation hide = AnimationUtils.loadAnimation(service, R.anim.hide_view);

        hiddenView.setAnimation(hide);
        shownView.setAnimation(show);
    }

    /**
     * Sets a stream to the same fraction of its own maximum, rounded down: 50 percent of a 7-step
     * stream gives 7 * 50 / 100 = 3. Flag 0 shows no system volume UI. The brightness slider
     * forces manual mode and writes progress * 255 / 100, so 80 gives 204.
     */
    @Override
    public void onVolumeChanged(MyViewBG2 view, int progress) {
        if (view.getId() == R.id.volume_ringtone) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * progress / 100, 0);

            updateVolumeIcon(ringtoneVolume, progress);
        } else if (view.getId() == R.id.volume_media) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 100, 0);

            updateVolumeIcon(mediaVolume, progress);
        } else if (view.getId() == R.id.volume_notification) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * progress / 100, 0);
            updateVolumeIcon(notificationVolume, progress);
        } else if (view.getId() == R.id.volume_system) {
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * progress / 100, 0);
            updateVolumeIcon(systemVolume, progress);
        } else if (view.getId() == R.id.brightness_control) {

            android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, progress * 255 / 100);
            updateBrightnessIcon(brightnessControl, progress);
            // Reading the mode again after forcing manual keeps the auto tile and the cached
            // brightnessMode in step.
            updateAutoBrightnessIcon();
        }

    }

    /**
     * Releasing a main slider opens its detailed panel. Brightness refreshes the sub-slider before
     * switching; volume refreshes all four stream sliders after switching. A failure collapses the
     * panel.
     */
    @Override
    public void onSliderReleased(MyViewBG view) {
        AppUtils.vibrate(service, AppUtils.getVibrateDuration(service));

        if (view.getId() == R.id.view_b) {
            try {
                refreshBrightnessView();
                switchView(mainLevelLayout, brightnessConfigLayout);
                updateAutoBrightnessIcon();
            } catch (Exception e) {
                e.printStackTrace();
                collapsePanel();

            }

        } else if (view.getId() == R.id.view_v) {
            try {
                switchView(mainLevelLayout, soundConfigLayout);
                refreshVolumeViews();
            } catch (Exception e) {
                e.printStackTrace();
                collapsePanel();

            }

        }
    }

    /**
     * Dragging a main slider writes through at once. Brightness forces manual mode and stores
     * progress * 255 / 100. Volume sets the music stream by the same percentage rule as
     * onVolumeChanged.
     */
    @Override
    public void onSliderChanged(MyViewBG v, int progress) {
        if (v.getId() == R.id.view_b) {
            android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, progress * 255 / 100);

            updateBrightnessIcon(progress);
        } else if (v.getId() == R.id.view_v) {

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 100, 0);
            updateVolumeIcon(progress);
        }
    }

    /**
     * Starts the strobe if it is not running, then sets the interval to 2000 - progress * 20: 0
     * gives 2000, 50 gives 1000, and 100 gives 0. setStrobeInterval is a static call on
     * FlashlightController.
     */
    @Override
    public void setStrobeRate(int progress) {
        try {
            if (torchController != null && !torchController.running)
                torchController.startStrobe(strobeIcon);

            if (torchController != null)
                FlashlightController.setStrobeInterval(2000 - progress * 20);
        } catch (Exception e) {
            e.printStackTrace();
            collapsePanel();
        }

    }

    /**
     * Collapses the panel first, then starts the package's launch intent 200 ms later. A package
     * without a launch intent is skipped.
     */
    @Override
    public void launchApp(final String component) {
        collapsePanel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = service.getPackageManager().getLaunchIntentForPackage(component);
                if (intent == null) return;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
            }
        }, 200);

    }

    /**
     * The two lock methods both disable scrolling of the panel's scroll view, and the two unlock
     * methods both re-enable it; the calling views decide when.
     */
    @Override
    public void lockScrollView() {
        scrollView.setEnableScrolling(false);
    }

    @Override
    public void unlockScrollView() {
        scrollView.setEnableScrolling(true);
    }

    @Override
    public void lockScrollList() {
        scrollView.setEnableScrolling(false);
    }

    @Override
    public void unlockScrollList() {
        scrollView.setEnableScrolling(true);
    }

    /**
     * Shared exit for every action that leaves the panel. Through the service, it hides the
     * landscape panel and removes the panel, then brings back the home and secondary buttons.
     */
    public void collapsePanel() {
        service.hideLandscapePanel();
        service.removeNewPanel();
        service.addHomeButton();
        service.addSecondaryButton();
    }

    /**
     * Converts each stream to a percentage of its own maximum, sets the slider to the complement
     * and picks the icon band. For example, ring at 5 of 7 gives 71, slider progress 29 and the 46
     * to 80 icon.
     */
    public void refreshVolumeViews() {
        int ringtone = audioManager.getStreamVolume(AudioManager.STREAM_RING) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int media = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int noti = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int sys = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        ringtoneVolume.setProgress(100 - ringtone);
        mediaVolume.setProgress(100 - media);
        notificationVolume.setProgress(100 - noti);
        systemVolume.setProgress(100 - sys);
        updateVolumeIcon(ringtoneVolume, ringtone);
        updateVolumeIcon(mediaVolume, media);
        updateVolumeIcon(notificationVolume, noti);
        updateVolumeIcon(systemVolume, sys);
    }

    /**
     * Uses the same percentage conversion as bindViews for the sub-panel brightness slider. A
     * missing setting reads as 0 percent.
     */
    public void refreshBrightnessView() {
        int brightness = 0;
        try {
            brightness = android.provider.Settings.System.getInt(service.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;

        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        updateBrightnessIcon(brightnessControl, brightness);
        brightnessControl.setProgress(100 - brightness);
    }

    /**
     * Returns the index of the first queue item whose title equals the stored TRACK_NAME_KEY
     * preference. No match, an empty queue or a null list all give 0. A null entry in the list is
     * skipped through the caught NullPointerException.
     */
    private int findCurrentQueueIndex() {
        int currentIndex = 0;
        if (queueItems != null && queueItems.size() != 0) {
            for (int i = 0; i < queueItems.size(); i++) {
                try {
                    String title = AppUtils.getStringPreference(service, AppUtils.TRACK_NAME_KEY, "");
                    if (!title.equals(queueItems.get(i).title)) continue;
                    currentIndex = i;
                    break;

                } catch (NullPointerException e) {
                }
            }
        }
        return currentIndex;
    }

    /**
     * Passes the current list to the adapter and scrolls to the row before the current track;
     * index 0 stays 0. For example, current index 4 scrolls to position 3.
     */
    public void updateQueue() {
        if (queueItems != null) {
            queueAdapter.setTracks(queueItems);
        }
        int currentIndex = findCurrentQueueIndex();
        int pos = currentIndex == 0 ? currentIndex : currentIndex - 1;
        queueRecycler.smoothScrollToPosition(pos);
    }

}
