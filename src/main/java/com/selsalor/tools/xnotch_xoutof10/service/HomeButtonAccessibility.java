/*
 * Runs as an accessibility service that draws its own edge gesture button, a full-screen control
 * panel and optional overlays as system windows, and turns gestures on the button into global
 * actions or app launches. onCreate reads the saved button geometry, inflates every view once and
 * attaches the first windows. Later, broadcasts to settingsReceiver change that geometry or add
 * and remove windows, while onAccessibilityEvent records the foreground app so the last-app action
 * can return to it. Each window has a boolean that mirrors whether it is attached, and every add
 * and remove method checks it first, because WindowManager rejects adding an attached view or
 * removing a detached one. Opening the panel removes both button windows, attaches a background
 * window and then the panel for the current orientation; closing it by tap, back, home or recents
 * reverses those steps.
 */
package com.selsalor.tools.xnotch_xoutof10.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.CustomDialog;
import com.selsalor.tools.xnotch_xoutof10.activity.RequestPermissionActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.SplashActivity;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.view.NotchOverlayView;
import com.selsalor.tools.xnotch_xoutof10.view.SwipeTouchListener;
import com.selsalor.tools.xnotch_xoutof10.screenshot.ScreenCaptureActivity;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.HomeKeyListener;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.XNotchConstants;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;

/**
 * Extends AccessibilityService so that performGlobalAction can trigger home, back, recents and the
 * other system actions used by performTouchAction. The system creates and binds the service once
 * the user enables it, so onCreate runs before onServiceConnected and before any event arrives.
 */
public class HomeButtonAccessibility extends AccessibilityService {

    /**
     * Full-screen image inside the portrait panel; the click listener set in onCreate closes the
     * panel and brings the buttons back.
     */
    private AppCompatImageView portraitBackgroundPanel;
    private AppCompatImageView landscapeBackgroundPanel;
    /**
     * Image view inside newPanelLayout that shows the wallpaper or a custom picture, chosen by
     * AppUtils.getBackgroundMode in addNewPanel and updateNewPanel.
     */
    private AppCompatImageView newBackgroundPanel;
    /**
     * Made visible or invisible on every createNewPanelParams call, depending on lockScreenMode
     * and the platform release.
     */
    private ImageView openIcon;
    /**
     * Holds the receiver that reports home and recents presses; onCreate registers it and
     * onDestroy unregisters it.
     */
    private HomeKeyListener homeWatcher;
    private RelativeLayout newPanelLayout;
    /**
     * One-pixel window anchored top-left by addLayoutWatcher; where it lands on screen after each
     * layout pass decides whether the buttons stay attached.
     */
    private View layoutWatcherView;
    /**
     * Created once on the first addLayoutWatcher call and reused afterwards, so
     * removeLayoutWatcher can detach the same instance it attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Class name from the latest accessibility event, which can belong to a dialog or view rather
     * than an activity.
     */
    private String currentClassName = "";
    /**
     * True while homeButtonView is attached; addHomeButton and removeHomeButton keep it in step,
     * and the update methods push new params only while it is true.
     */
    private boolean homeButtonAdded = false;
    /**
     * Same role as homeButtonAdded, for secondaryButtonView.
     */
    private boolean secondaryAdded = false;
    /**
     * Edge the buttons hug: 0 left, 1 bottom, 2 right, 3 top, matching the switch labels in
     * updateHomeButtonLayout. It also picks the background drawable and the default panel
     * animation.
     */
    private int buttonPosition = 1;
    /**
     * Button height is used as width for the top and bottom positions.
     */
    private int buttonHeight = AppUtils.DEFAULT_TOUCH_WIDTH;
    /**
     * Button width is used as height for the top and bottom positions.
     */
    private int buttonWidth = AppUtils.DEFAULT_TOUCH_HEIGHT;
    /**
     * Shift along the chosen edge: y for the left and right edges, x for top and bottom. Zero
     * keeps the button centred, since every gravity used includes a CENTER component.
     */
    private int buttonOffsetY = 0;
    /**
     * Gap between the screen edge and the home button: x for the side edges, y for top and bottom.
     * The secondary touch area always starts at the edge and covers this gap too.
     */
    private int buttonOffsetX = AppUtils.DEFAULT_SWIPE_DISTANCE;
    /**
     * Extra length added to the secondary button.
     */
    private int secondaryOffset = AppUtils.DEFAULT_SWIPE_DISTANCE_FAR;
    /**
     * True while portraitPanel is attached; set only at the very end of showPortraitPanel and
     * cleared by hidePortraitPanel.
     */
    private boolean portraitPanelShown = false;
    private boolean landscapePanelShown = false;
    /**
     * True while overlayView is attached; it is checked together with overlayView being non-null
     * so a second add is skipped.
     */
    private boolean overlayAdded = false;

    /**
     * Snapshot of AppUtils.isDisabled taken in onCreate, which decides whether the layout watcher
     * starts; later changes arrive through the DISABLE2 broadcast instead.
     */
    private boolean disableSetting;
    /**
     * Rebuilt on every successful addOverlayView, because removeOverlayView sets it back to null.
     */
    NotchOverlayView overlayView;
    /**
     * Built at the end of onCreate and reused by every addOverlayView, including calls made later
     * from the broadcast receiver.
     */
    private WindowManager.LayoutParams overlayParams;

    /**
     * Replaced by AppUtils.getBlurRatio whenever the background mode blurs, so 25 only stands
     * until the first blurred background.
     */
    private int blurRadius = 25;
    /**
     * Last value read from AppUtils.getAnimationMode inside createPanelParams.
     */
    private int animationStyle = 0;
    /**
     * Background mode read on each addNewPanel and updateNewPanel: 0 plain wallpaper, 1 blurred
     * wallpaper, 2 stored image, 3 blurred stored image, following the switch in addNewPanel.
     */
    private int newPanelMode = 0;
    /**
     * Read from preferences in onCreate and replaced by the show_in_lock_screen broadcast. Only
     * createNewPanelParams reads it, where 0 and 1 select different window types.
     */
    private int lockScreenMode = 1;

    private boolean newPanelShown = false;
    /**
     * Set from AppUtils.isNougatMr1OrLater in onCreate. When true the button and background
     * windows use TYPE_SYSTEM_ERROR, otherwise TYPE_TOAST; on O and later both are replaced by
     * TYPE_APPLICATION_OVERLAY.
     */
    private boolean useLegacyWindowType = true;
    /**
     * App the user was in before currentPackage, used by performTouchAction case 21. It only
     * changes when a different, resolvable activity package comes to the front.
     */
    String previousActivity = "";
    String previousPackage = "";
    /**
     * Latest foreground activity package that passed the filters in onAccessibilityEvent; it
     * becomes previousPackage when another app takes its place.
     */
    private String currentPackage = "";
    private String currentActivity = "";
    /**
     * 1 - portrait, 2 - landscape
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * The visible button drawn with the position-specific background. It has no touch listener of
     * its own; gestures are read by secondaryButtonView.
     */
    FrameLayout homeButtonView;
    /**
     * Touch target for every gesture. Anchored at the screen edge, it is longer than the home
     * button by buttonOffsetX plus secondaryOffset, so it covers the visible button and a band
     * past it.
     */
    private FrameLayout secondaryButtonView;
    /**
     * Set to the service itself in onCreate; kept as a field so anonymous listeners and the
     * receiver can reach a Context.
     */
    Context appContext;
    WindowManager windowManager;
    /**
     * Created anew by addHomeButton on each attach. updateHomeButtonLayout writes into it, so that
     * method needs addHomeButton to have run at least once.
     */
    private WindowManager.LayoutParams homeButtonParams;
    /**
     * Created anew by addSecondaryButton and reused by applyWindowAnimation when it re-adds the
     * secondary window after its delay.
     */
    private WindowManager.LayoutParams secondaryButtonParams;
    /**
     * RelativeLayout subclass that catches BACK and HOME keys; the portrait layout is inflated
     * into it, so it is the same object as portraitPanel.
     */
    private RelativeLayout portraitKeyLayout;
    private RelativeLayout landscapeKeyLayout;
    /**
     * Root window of the portrait control panel, attached by showPortraitPanel and bound to
     * portraitController in onCreate.
     */
    private RelativeLayout portraitPanel;
    private RelativeLayout landscapePanel;
    /**
     * Full-screen, non-touchable tinted window filled with AppUtils.getNightColor while night mode
     * is on.
     */
    RelativeLayout backgroundBar;
    /**
     * From the isTablet boolean resource. On tablets both orientations use the landscape panel,
     * through the fall-through in showForOrientation and hideForOrientation.
     */
    boolean isTablet;

    /**
     * Overwritten by each createPanelParams call, so it holds the params of the most recently
     * opened panel.
     */
    WindowManager.LayoutParams panelParams;
    /**
     * Drives the views inside portraitPanel; its media and setting fields are filled in by
     * showPortraitPanel.
     */
    private NotchControlPanel portraitController;
    /**
     * Same role as portraitController for landscapePanel, with its own field names.
     */
    private ControlPanelController landscapeController;
    /**
     * Shared by the volume and ringer actions in performTouchAction.
     */
    AudioManager audioManager;
    boolean backgroundBarShown = false;
    /**
     * Single receiver for system and app broadcasts that reconfigure the windows. It is registered
     * on the main thread in onCreate, so onReceive cannot run before onCreate has finished
     * building the views.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check on the action also covers the later action.equals calls, which would
            // throw on a null action.
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                // Once the device is unlocked, the button is shown again only if the feature is
                // enabled and the keyguard is really gone.
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    setHomeButtonVisible(AppUtils.isHomeButtonEnabled(context)
                            && !isKeyguardLocked());
                } else if ("com.selsalor.tools.xnotch_xoutof10.actions_settings".equals(action)) {
                    setHomeButtonVisible(
                            AppUtils.isHomeButtonEnabled(appContext));
                    if (AppUtils.isHomeButtonEnabled(appContext)) {
                        updateHomeButtonLayout();
                        updateSecondaryButtonLayout();
                        if (PreferenceHelper.isNightMode(appContext)) {
                            addBackgroundBar();
                        } else {
                            removeBackgroundBar();
                        }
                        // The overlay preference is checked here and again inside addOverlayView,
                        // so turning it off in settings never re-adds the overlay.
                        if (AppUtils.getIntPreference(appContext, XNotchConstants.keyEnableXNotch, 1) == 1) {
                            addOverlayView();
                        }
                    } else {
                        removeOverlayView();
                        removeBackgroundBar();
                    }
                } else if ("com.selsalor.tools.xnotch_xoutof10.remove".equals(action)) {
                    // Detaches both button windows but keeps their views, so the add broadcast can
                    // attach them again with freshly built params.
                    removeSecondaryButton();
                    removeHomeButton();
                } else if ("com.selsalor.tools.xnotch_xoutof10.add".equals(action)) {
                    addHomeButton();
                    addSecondaryButton();
                } else if ("com.selsalor.tools.xnotch_xoutof10.DISABLE2".equals(action)) {
                    if (intent.getBooleanExtra("com.selsalor.tools.xnotch_xoutof10.DISABLE2", false)) {
                        addLayoutWatcher();
                    } else removeLayoutWatcher();

                } else if (AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION.equals(
                        action)) {
                    // Each TOUCHABLE_UPDATE_* extra is keyed by its own action name, and each
                    // geometry change repositions both windows so they stay aligned.
                    int position = intent.getIntExtra(
                            AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 1);
                    buttonPosition = position;
                    updateHomeButtonLayout();
                    updateSecondaryButtonLayout();
                } else if (AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION.equals(
                        action)) {
                    // The width extra lands in buttonHeight, as the field comments on buttonHeight
                    // and buttonWidth describe, and onCreate reads the saved preferences with the
                    // same swap.
                    int width = intent.getIntExtra(
                            AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION,
                            AppUtils.DEFAULT_TOUCH_WIDTH);
                    buttonHeight = width;
                    updateHomeButtonLayout();
                    updateSecondaryButtonLayout();
                } else if (AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION.equals(action)) {
                    int height = intent.getIntExtra(AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION,
                            AppUtils.DEFAULT_TOUCH_HEIGHT);
                    buttonWidth = height;
                    updateHomeButtonLayout();
                    updateSecondaryButtonLayout();
                } else if (AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION.equals(
                        action)) {
                    int plusHeight = intent.getIntExtra(
                            AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION,
                            AppUtils.DEFAULT_SWIPE_DISTANCE_FAR);
                    // Only the secondary touch area uses secondaryOffset, so the home button is
                    // left alone.
                    secondaryOffset = plusHeight;
                    updateSecondaryButtonLayout();
                } else if (AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION.equals(
                        action)) {
                    int margin = intent.getIntExtra(
                            AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION,
                            AppUtils.DEFAULT_SWIPE_DISTANCE);
                    buttonOffsetX = margin;
                    updateHomeButtonLayout();
                    updateSecondaryButtonLayout();
                } else if (AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION.equals(
                        action)) {
                    buttonOffsetY = intent.getIntExtra(
                            AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION, 0);
                    updateHomeButtonLayout();
                    updateSecondaryButtonLayout();
                } else if ("com.selsalor.tools.xnotch_xoutof10.show_in_lock_screen".equals(action)) {
                    // Stores the new mode for createNewPanelParams, then removes and re-adds both
                    // buttons so their params are built again.
                    lockScreenMode = intent.getIntExtra(
                            "com.selsalor.tools.xnotch_xoutof10.show_in_lock_screen", 1);
                    removeSecondaryButton();
                    removeHomeButton();
                    addHomeButton();
                    addSecondaryButton();
                } else if ("com.selsalor.tools.xnotch_xoutof10.update_night_mode_color".equals(
                        action)) {
                    // Recolours and relayouts the tint only while it is attached; otherwise
                    // addBackgroundBar picks up the new colour the next time it runs.
                    if (backgroundBarShown && homeButtonView != null && windowManager != null) {
                        backgroundBar.setBackgroundColor(
                                AppUtils.getNightColor(appContext));
                        windowManager.updateViewLayout(backgroundBar,
                                createOverlayLayoutParams());
                    }
                } else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    try {
                        // Reads the new orientation from resources instead of the intent, and
                        // caches it in the orientation field for showForOrientation and
                        // hideForOrientation.
                        if (getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) {
                            // Captured before hidePortraitPanel clears the flag; it tells whether
                            // the panel must reappear in the new orientation.
                            boolean showPortrait = portraitPanelShown;
                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                            NotchControlPanel panel = portraitController;
                            // Crossfades any open sub-page back to the main page so the panel
                            // opens on its main page next time; a missing view is only logged so
                            // the rotation still completes.
                            try {
                                if (panel.screenOffLayout.getVisibility() == View.VISIBLE) {
                                    panel.crossfadeViews(panel.screenOffLayout, panel.mainLayout);
                                }
                                if (panel.soundConfigLayout.getVisibility() == View.VISIBLE) {
                                    panel.crossfadeViews(panel.soundConfigLayout, panel.mainLayout);
                                }
                                if (panel.brightnessConfigLayout.getVisibility() == View.VISIBLE) {
                                    panel.crossfadeViews(panel.brightnessConfigLayout, panel.mainLayout);
                                }
                                if (panel.torchConfigLayout.getVisibility() == View.VISIBLE) {
                                    panel.crossfadeViews(panel.torchConfigLayout, panel.mainLayout);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hidePortraitPanel();
                            if (showPortrait) {
                                showLandscapePanel();
                                // Refreshes the background window so its params and picture are
                                // rebuilt for the new orientation.
                                updateNewPanel();
                            }
                        } else if (getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT) {
                            // Mirrors the landscape branch above, resetting the landscape
                            // controller's sub-pages through switchView.
                            boolean showLandscape = landscapePanelShown;
                            orientation = Configuration.ORIENTATION_PORTRAIT;
                            ControlPanelController controller = landscapeController;
                            try {
                                if (controller.screenOffLayout.getVisibility() == View.VISIBLE) {
                                    controller.switchView(controller.screenOffLayout, controller.mainLevelLayout);
                                }
                                if (controller.soundConfigLayout.getVisibility() == View.VISIBLE) {
                                    controller.switchView(controller.soundConfigLayout, controller.mainLevelLayout);
                                }
                                if (controller.brightnessConfigLayout.getVisibility() == View.VISIBLE) {
                                    controller.switchView(controller.brightnessConfigLayout, controller.mainLevelLayout);
                                }
                                if (controller.torchConfigLayout.getVisibility() == View.VISIBLE) {
                                    controller.switchView(controller.torchConfigLayout, controller.mainLevelLayout);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hideLandscapePanel();
                            if (showLandscape) {
                                // On a tablet the landscape panel is used in portrait as well, so
                                // the panel that was just hidden is shown again.
                                if (isTablet) {
                                    showLandscapePanel();
                                    updateNewPanel();
                                } else {
                                    showPortraitPanel();
                                    updateNewPanel();
                                }

                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (action.equals(AppUtils.SHOW_BY_S8NAVIGATION_ACTION)) {
                    // Same sequence as performTouchAction case 10, but without the permission
                    // check.
                    removeSecondaryButton();
                    removeHomeButton();
                    addNewPanel();
                    showForOrientation(orientation);
                } else if (action.equals(
                        XNotchConstants.keyActionUpdateXNotchAddRemove)) {
                    // An extra of 1 attaches the overlay, and any other value detaches it.
                    if (intent.getIntExtra(
                            XNotchConstants.keyActionUpdateXNotchAddRemove, 1) == 1) {
                        addOverlayView();
                    } else {
                        removeOverlayView();
                    }
                }
            }
        }
    };
    /**
     * Package of the latest accessibility event, whatever its class; case 21 checks it against the
     * default home app.
     */
    String foregroundPackage = "";

    // return null if this is not a Activity
    private ActivityInfo resolveActivity(ComponentName component) {
        ActivityInfo activityInfo = null;
        try {
            activityInfo = getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return activityInfo;
    }

    /**
     * Selects the edge-specific drawable for the home button and tints it with the user's colour;
     * with enable false it uses the hide drawable tinted with 0, which is fully transparent.
     */
    private void applyHomeButtonBackground(boolean enable) {
        if (enable) {
            try {
                // A position outside 0 to 3 keeps the current drawable, which is then only
                // re-tinted.
                switch (buttonPosition) {
                    case 0:
                        homeButtonView.setBackground(getResources().getDrawable(
                                R.drawable.touch_bg_left));
                        break;
                    case 1:
                        homeButtonView.setBackground(getResources().getDrawable(
                                R.drawable.touch_bg_bottom));
                        break;
                    case 2:
                        homeButtonView.setBackground(getResources().getDrawable(
                                R.drawable.touch_bg_right));
                        break;
                    case 3:
                        homeButtonView.setBackground(getResources().getDrawable(
                                R.drawable.touch_bg_top));
                        break;
                }
                // setColor needs a GradientDrawable; if the drawable is another type the cast
                // throws and the empty catch leaves it untinted.
                GradientDrawable background =
                        (GradientDrawable) homeButtonView.getBackground();
                background.setColor(AppUtils.getColor(appContext));
            } catch (Exception e) { // do nothing
            }
        } else {
            homeButtonView.setBackground(
                    getResources().getDrawable(R.drawable.touch_bg_left_hide));
            GradientDrawable background =
                    (GradientDrawable) homeButtonView.getBackground();
            background.setColor(0);
        }
    }

    /**
     * Builds a fresh full-screen, translucent params object for the night tint. It is neither
     * touchable nor focusable, so input goes to the windows below it.
     */
    public static WindowManager.LayoutParams createOverlayLayoutParams() {
        WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // The platform rejects the older overlay types for apps targeting O and later, so
        // TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ERROR there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        return layoutParams;
    }

    /**
     * Performs the action configured for a gesture; 0 does nothing.
     */
    private void performTouchAction(int action) {
        // Any real action gives haptic feedback of the user-configured length before it runs.
        if (action != 0) {
            AppUtils.vibrate(appContext, AppUtils.getVibrateDuration(appContext));
        }
        // Codes 1 to 21 map to system actions, screenshots, locking, the control panel, assistant,
        // volume, brightness, ringer and the last app. Code 16 has no case here, because every
        // gesture handler sends it to openAppFromList instead.
        switch (action) {
            case 1:
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 2:
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 3:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            case 4:
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // ADJUST_SAME with FLAG_SHOW_UI only brings up the system volume slider, without
                // changing the level.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;
            case 5:
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 6:
                // The flag is needed because startActivity is called from a service context, which
                // has no task of its own.
                Intent captureIntent = new Intent(this, ScreenCaptureActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(captureIntent);
                break;
            case 7:
                // Lock method 0 hands the work to ScreenService. Any other method uses device
                // admin when it is active, and otherwise opens CustomDialog.
                if (AppUtils.getLockMethod(this) == 0) {
                    startService(new Intent(appContext, ScreenService.class));
                } else {
                    if (AppUtils.isAdminActive(appContext)) {
                        AppUtils.lockScreen(appContext);
                    } else {
                        Intent intent1 = new Intent(this, CustomDialog.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                    }
                }
                break;
            case 8:
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                break;
            case 9:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 10:
                // Opens the panel only when the app's permissions are granted; otherwise
                // RequestPermissionActivity is started so the user can grant them.
                if (AppUtils.hasAllPermissions(this)) {
                    removeSecondaryButton();
                    removeHomeButton();
                    addNewPanel();
                    showForOrientation(orientation);
                } else {
                    startActivity(new Intent(this, RequestPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case 11:
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case 12:
                try {
                    // Devices without an assistant throw ActivityNotFoundException, which the
                    // catch turns into an error toast.
                    Intent assistIntent = new Intent(Intent.ACTION_ASSIST);
                    assistIntent = assistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(assistIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(appContext, getString(R.string.error));
                }
                break;
            case 13:
                try {
                    Intent voiceIntent = new Intent(
                            Intent.ACTION_VOICE_COMMAND);
                    voiceIntent = voiceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(voiceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(appContext, getString(R.string.error));
                }
                break;
            case 14:
                try {
                    Intent splashIntent = new Intent(appContext, SplashActivity.class);
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(splashIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(appContext, getString(R.string.error));
                }
                break;
            case 15:
                try {
                    // Raises brightness by 20 only if the result stays below 255. For example 200
                    // becomes 220, but 240 is left alone because 260 is not below 255, and no
                    // toast appears.
                    int currVal = android.provider.Settings.System.getInt(
                            getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS);
                    if (currVal < 255 && currVal + 20 < 255) {
                        currVal += 20;
                        // Brightness mode is forced to manual first, since under automatic mode a
                        // written SCREEN_BRIGHTNESS value would not set the level directly.
                        android.provider.Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        android.provider.Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, currVal);
                        Toast.makeText(
                                this, getString(R.string.br_up), Toast.LENGTH_SHORT).show();
                    }
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                try {
                    // Steps media volume up by one without showing system UI. At the stream
                    // maximum, for example 15 of 15, only the maximum-volume toast appears.
                    int volume = audioManager.getStreamVolume(
                            AudioManager.STREAM_MUSIC);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (volume < maxVolume) {
                        volume++;
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, volume, 0);
                        Toast.makeText(this,
                                getString(R.string.volume_up),
                                Toast.LENGTH_SHORT).show();
                    } else if (volume == maxVolume) {
                        Toast.makeText(this,
                                getString(R.string.max_volume),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                try {
                    int volume = audioManager.getStreamVolume(
                            AudioManager.STREAM_MUSIC);
                    // Steps media volume down by one; at 0 it only shows the minimum-volume toast.
                    if (volume > 0) {
                        volume--;
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, volume, 0);
                        Toast.makeText(this,
                                getString(R.string.volume_down),
                                Toast.LENGTH_SHORT).show();
                    } else if (volume == 0) {
                        Toast.makeText(this,
                                getString(R.string.min_volume),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                try {
                    // Lowers brightness by 30 only while the result stays above 0. For example 100
                    // becomes 70, while 25 is left alone because 25 minus 30 is negative.
                    int currVal = android.provider.Settings.System.getInt(
                            getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS);
                    if (currVal > 0 && currVal - 30 > 0) {
                        currVal -= 30;
                        android.provider.Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        android.provider.Settings.System.putInt(
                                getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, currVal);
                        Toast.makeText(
                                this, getString(R.string.br_down), Toast.LENGTH_SHORT).show();
                    }
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 20:
                try {
                    // Cycles the ringer normal to vibrate to silent and back to normal, with a
                    // toast for each new mode.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            audioManager.setRingerMode(
                                    AudioManager.RINGER_MODE_VIBRATE);
                            Toast.makeText(this,
                                    getString(R.string.vibrate_mode),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            audioManager.setRingerMode(
                                    AudioManager.RINGER_MODE_SILENT);
                            Toast.makeText(this,
                                    getString(R.string.silent_mode),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            audioManager.setRingerMode(
                                    AudioManager.RINGER_MODE_NORMAL);
                            Toast.makeText(this,
                                    getString(R.string.sound_mode),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21: // last app button
                // Reopens previousPackage and previousActivity. On the launcher it opens recents
                // instead, since no last app is tracked while the home app is in front.
                if (previousPackage != null && previousActivity != null &&
                        appContext != null) {
                    if (AppUtils.isDefaultHomeApp(this, foregroundPackage)) {
                        performGlobalAction(GLOBAL_ACTION_RECENTS);
                        return;
                    }
                    try {
                        // Targets the exact activity first; if it cannot be started, the catch
                        // falls back to the package's launcher intent, and does nothing when there
                        // is none.
                        ComponentName component = new ComponentName(
                                previousPackage, previousActivity);
                        Intent intent = new Intent();
                        intent.setComponent(component);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(previousPackage);
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * True while the lock screen is showing; onAccessibilityEvent ignores events then, and the
     * USER_PRESENT handling uses it.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager)
                getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * Attaches the notch overlay only when the preference is not 0 and no overlay is attached yet.
     * Any failure to add is logged, and both the flag and the field stay as they were.
     */
    private void addOverlayView() {
        // Converting the int to a String and comparing with "0" gives the same test as comparing
        // the int with 0.
        if (!String.valueOf(AppUtils.getIntPreference(appContext, XNotchConstants.keyEnableXNotch, 1)).equals("0")) {
            try {
                if (!overlayAdded && overlayView == null && windowManager != null) {
                    overlayView = new NotchOverlayView(appContext,windowManager);
                    windowManager.addView(overlayView, overlayParams);
                    overlayAdded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * removeViewImmediate detaches synchronously. Clearing both overlayView and the flag lets the
     * next addOverlayView build a new NotchOverlayView.
     */
    private void removeOverlayView() {
        try {
            if (overlayAdded && overlayView != null && windowManager != null) {
                windowManager.removeViewImmediate(overlayView);
                overlayView = null;
                overlayAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the portrait panel, then fills its now-playing, volume, play-state and
     * screen-timeout controls from the current system state. It does nothing when the panel is
     * already shown or the views are missing.
     */
    private void showPortraitPanel() {
        if (!portraitPanelShown && portraitPanel != null &&
                windowManager != null) {
            windowManager.addView(portraitPanel,
                    createPanelParams());
            // Makes sure RemoteControllerService is running, off the main thread; the check inside
            // the task decides whether to start it.
            new ServiceStarterTask(this).execute();
            NotchControlPanel panel = portraitController;
            try {
                // Fills the first set of song views. With a known track it shows title, artist and
                // round album art; otherwise it falls back to the first saved audio app, or to the
                // default prompt when none is saved.
                if (panel.songNameCustom != null && panel.albumTitleCustom != null) {
                    if (panel.currentMusic != null) {
                        if (panel.currentMusic.title != null) {
                            panel.songNameCustom.setText(panel.currentMusic.title);
                            if (TextUtils.isEmpty(panel.currentMusic.title)) {
                                panel.songNameCustom.setText(getString(R.string.unknown));
                            }
                            panel.albumTitleCustom.setText(panel.currentMusic.artist);
                            if (TextUtils.isEmpty(panel.currentMusic.artist)) {
                                panel.albumTitleCustom.setText(getString(R.string.unknown));
                            }
                            // The signature from STRING_SIGNATURE_KEY is part of Glide's cache
                            // key, so changing that preference makes the album art load again
                            // instead of coming from cache.
                            Glide.with(panel.service).load(panel.currentMusic.albumArtUri)
                                    .bitmapTransform(new CropCircleTransformation(panel.service))
                                    .placeholder(R.drawable.ic_list_on)
                                    .signature(new StringSignature(AppUtils.getStringPreference(this, AppUtils.STRING_SIGNATURE_KEY, "")))
                                    .into(panel.albumArt);
                        } else {
                            // No title means no usable track info, so the first app stored under
                            // arr_app_audio stands in as the media source.
                            panel.audioApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                            if (panel.audioApps.size() == 0) {
                                panel.albumArt.setImageResource(R.drawable.ic_list_on);
                                panel.songNameCustom.setText(getString(R.string.title_deafult_music));
                                panel.albumTitleCustom.setText(getString(R.string.title_show_list_app_music));
                                panel.defaultMusicIcon.setVisibility(View.INVISIBLE);
                            } else {
                                // Stores the fallback app as the active media package and
                                // component; the default-icon step further down reads this same
                                // package.
                                AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                                        panel.audioApps.get(0).packageName);
                                AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                                        panel.audioApps.get(0).title);
                                panel.albumArt.setImageDrawable(panel.audioApps.get(0).icon);
                                panel.songNameCustom.setText(getString(R.string.unknown));
                                panel.albumTitleCustom.setText(getString(R.string.unknown));
                            }
                        }
                    } else {
                        panel.audioApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                        if (panel.audioApps.size() == 0) {
                            panel.albumArt.setImageResource(R.drawable.ic_list_on);
                            panel.songNameCustom.setText(getString(R.string.title_deafult_music));
                            panel.albumTitleCustom.setText(getString(R.string.title_show_list_app_music));
                        } else {
                            AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                                    panel.audioApps.get(0).packageName);
                            AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                                    panel.audioApps.get(0).title);
                            panel.albumArt.setImageDrawable(panel.audioApps.get(0).icon);
                            panel.songNameCustom.setText(getString(R.string.unknown));
                            panel.albumTitleCustom.setText(getString(R.string.unknown));
                        }
                    }
                }
                // Second set of song views, filled by the same rules as the first; each set is
                // skipped when its views are not in the bound layout.
                if (panel.songNameText != null && panel.albumTitleText != null) {
                    if (panel.currentMusic != null) {
                        if (panel.currentMusic.title != null) {
                            panel.songNameText.setText(panel.currentMusic.title);
                            if (TextUtils.isEmpty(panel.currentMusic.title)) {
                                panel.songNameText.setText(getString(R.string.unknown));
                            }
                            panel.albumTitleText.setText(panel.currentMusic.artist);
                            if (TextUtils.isEmpty(panel.currentMusic.artist)) {
                                panel.albumTitleText.setText(getString(R.string.unknown));
                            }
                            Glide.with(panel.service).load(panel.currentMusic.albumArtUri)
                                    .bitmapTransform(new CropCircleTransformation(panel.service))
                                    .placeholder(R.drawable.ic_list_on)
                                    .signature(new StringSignature(AppUtils.getStringPreference(this, AppUtils.STRING_SIGNATURE_KEY, "")))
                                    .into(panel.albumImage);
                        } else {
                            panel.audioApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                            if (panel.audioApps.size() == 0) {
                                panel.albumImage.setImageResource(R.drawable.ic_list_on);
                                panel.songNameText.setText(getString(R.string.title_deafult_music));
                                panel.albumTitleText.setText(getString(R.string.title_show_list_app_music));
                            } else {
                                AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                                        panel.audioApps.get(0).packageName);
                                AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                                        panel.audioApps.get(0).title);
                                panel.albumImage.setImageDrawable(panel.audioApps.get(0).icon);
                                panel.songNameText.setText(getString(R.string.unknown));
                                panel.albumTitleText.setText(getString(R.string.unknown));
                            }
                        }
                    } else {
                        panel.audioApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                        if (panel.audioApps.size() == 0) {
                            panel.albumImage.setImageResource(R.drawable.ic_list_on);
                            panel.songNameText.setText(getString(R.string.title_deafult_music));
                            panel.albumTitleText.setText(getString(R.string.title_show_list_app_music));
                        } else {
                            AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                                    panel.audioApps.get(0).packageName);
                            AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                                    panel.audioApps.get(0).title);
                            panel.albumImage.setImageDrawable(panel.audioApps.get(0).icon);
                            panel.songNameText.setText(getString(R.string.unknown));
                            panel.albumTitleText.setText(getString(R.string.unknown));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure above lands here, and both sets of views get the fallback app or the
                // default prompt in one pass.
                panel.audioApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                if (panel.audioApps.size() == 0) {
                    panel.albumArt.setImageResource(R.drawable.ic_list_on);
                    panel.songNameCustom.setText(getString(R.string.title_deafult_music));
                    panel.albumTitleCustom.setText(getString(R.string.title_show_list_app_music));
                    panel.albumImage.setImageResource(R.drawable.ic_list_on);
                    panel.songNameText.setText(getString(R.string.title_deafult_music));
                    panel.albumTitleText.setText(getString(R.string.title_show_list_app_music));
                    panel.defaultMusicIcon.setVisibility(View.INVISIBLE);
                } else {
                    AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                            panel.audioApps.get(0).packageName);
                    AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                            panel.audioApps.get(0).title);
                    panel.albumArt.setImageDrawable(panel.audioApps.get(0).icon);
                    panel.songNameCustom.setText(getString(R.string.unknown));
                    panel.albumTitleCustom.setText(getString(R.string.unknown));
                    panel.albumImage.setImageDrawable(panel.audioApps.get(0).icon);
                    panel.songNameText.setText(getString(R.string.unknown));
                    panel.albumTitleText.setText(getString(R.string.unknown));
                }
            }
            // The seek bar progress is set to the raw music stream volume, so it assumes the bar's
            // maximum is the stream's maximum.
            if (panel.volumeSeekBar != null) {
                panel.volumeSeekBar.setProgress(panel.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            try {
                // Shows the icon of the stored media package; an unknown or empty package throws
                // NameNotFoundException and the icon is hidden.
                String musicPackage = AppUtils.getStringPreference(panel.service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                Drawable applicationIcon = panel.service.getPackageManager().getApplicationIcon(musicPackage);
                panel.defaultMusicIcon.setBackground(applicationIcon);
                panel.defaultMusicIcon.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                panel.defaultMusicIcon.setVisibility(View.INVISIBLE);
            }
            // Passes true to both play/pause views when no music is playing and false while music
            // plays; the second argument is false in every call.
            if (panel.audioManager.isMusicActive()) {
                panel.playPauseAudio.change(false, false);
                panel.playPauseMain.change(false, false);
            } else {
                panel.playPauseAudio.change(true, false);
                panel.playPauseMain.change(true, false);
            }
            int timeout;
            // An unreadable SCREEN_OFF_TIMEOUT counts as 0, which matches no case below and leaves
            // every timer button unhighlighted.
            try {
                timeout = Settings.System.getInt(panel.service.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                timeout = 0;
            }
            // 1-based index of the selected timeout button, 0 if none matches
            int selected;
            // Only the six preset timeouts map to a button. For example 30000 ms gives selected 2,
            // which highlights timerViews[1], while 45000 ms gives 0.
            switch (timeout) {
                case 15000:
                    selected = 1;
                    break;
                case 30000:
                    selected = 2;
                    break;
                case 60000:
                    selected = 3;
                    break;
                case 120000:
                    selected = 4;
                    break;
                case 300000:
                    selected = 5;
                    break;
                case 600000:
                    selected = 6;
                    break;
                default:
                    selected = 0;
                    break;
            }
            // Every button is reset before one is highlighted, so a selection left from an earlier
            // opening does not stay lit.
            if (selected != 0) {
                for (int index = 0; index < 6; index++) {
                    panel.timerViews[index].setBackgroundResource(R.drawable.rounded_corner_time);
                }
                panel.timerViews[selected - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
            }
            // Saves the matched index, or 0 when no preset matched, so other code can read the
            // current timeout choice.
            PreferenceHelper.putInt(panel.service, PreferenceHelper.autoTimeOffKey, selected);
            // The flag is set only after all the setup above; the bars below are refreshed once
            // the panel counts as shown.
            portraitPanelShown = true;
            portraitController.updateVolumeBars();
            portraitController.updateBrightnessBar();
            portraitController.updateAutoBrightnessIcon();
        }
    }

    /**
     * Builds params for a control panel window and also stores them in panelParams and
     * animationStyle. Without FLAG_NOT_FOCUSABLE the panel can take key focus, which its root
     * layout needs to catch BACK and HOME.
     */
    private WindowManager.LayoutParams createPanelParams() {

        panelParams = new WindowManager.LayoutParams();
        panelParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        panelParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to the panel as ACTION_OUTSIDE.
        panelParams.flags = WindowManager.LayoutParams
                .FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams
                .FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams
                .FLAG_WATCH_OUTSIDE_TOUCH;

        panelParams.format = PixelFormat.TRANSLUCENT;
        panelParams.gravity = Gravity.CENTER;

        animationStyle = AppUtils.getAnimationMode(appContext);
        // Detect default animation
        switch (animationStyle) {
            case 0:
                // Animation mode 0 follows the button's edge, so the panel enters from where the
                // button sits; for example position 1, the bottom, uses the bottom-to-top style.
                switch (buttonPosition) {
                    case 0:
                        panelParams.windowAnimations =
                                R.style.custom_animation_ltr;
                        break;
                    case 1:
                        panelParams.windowAnimations =
                                R.style.custom_animation_btt;
                        break;
                    case 2:
                        panelParams.windowAnimations =
                                R.style.custom_animation_rtl;
                        break;
                    case 3:
                        panelParams.windowAnimations =
                                R.style.custom_animation_ttb;
                        break;
                }
                break;
            case 1:
                panelParams.windowAnimations = android.R.style.Animation_Toast;
                break;
            case 2:
                panelParams.windowAnimations = R.style.custom_animation_zoom;
                break;
            case 3:
                panelParams.windowAnimations = R.style.custom_animation_btt;
                break;
            case 4:
                panelParams.windowAnimations = R.style.custom_animation_ttb;
                break;
            case 5:
                panelParams.windowAnimations = R.style.custom_animation_left_corner;
                break;
            case 6:
                panelParams.windowAnimations = R.style.custom_animation_right_corner;
                break;
            case 7:
                panelParams.windowAnimations = R.style.custom_animation_ltr;
                break;
            case 8:
                panelParams.windowAnimations = R.style.custom_animation_rtl;
                break;
            // Any mode outside 0 to 8 falls back to the platform input-method animation.
            default:
                panelParams.windowAnimations =
                        android.R.style.Animation_InputMethod;
                break;

        }

        panelParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            panelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return panelParams;
    }

    /**
     * Params for the full-screen background behind the panel. It is neither touchable nor
     * focusable, so it only draws, and it fades with the alpha_slider animation.
     */
    private WindowManager.LayoutParams createNewPanelParams() {
        WindowManager.LayoutParams panelParams =
                new WindowManager.LayoutParams();
        panelParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        panelParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Mode 0 uses TYPE_PRIORITY_PHONE and hides openIcon, while mode 1 shows the icon and
        // follows useLegacyWindowType. Any other value keeps the default window type set by the
        // constructor.
        switch (lockScreenMode) {
            case 0:
                openIcon.setVisibility(View.INVISIBLE);
                panelParams.type =
                        WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                break;
            case 1:
                openIcon.setVisibility(View.VISIBLE);
                if (!useLegacyWindowType) {
                    panelParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    panelParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
                break;
        }
        // On O and later the type is always TYPE_APPLICATION_OVERLAY and openIcon is always
        // hidden, whatever lockScreenMode says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            panelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openIcon.setVisibility(View.INVISIBLE);
        }

        panelParams.flags = WindowManager.LayoutParams
                .FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        panelParams.format = PixelFormat.TRANSLUCENT;
        panelParams.gravity = Gravity.CENTER;
        panelParams.windowAnimations = R.style.alpha_slider;
        return panelParams;
    }

    /**
     * Attaches a one-pixel watcher window whose layout passes add or remove the buttons. It runs
     * only while the home button is attached, so a call made before the first addHomeButton does
     * nothing.
     */
    private void addLayoutWatcher() {
        if (homeButtonAdded) {
            if (globalLayoutListener == null) {
                globalLayoutListener =
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // A watcher at the origin means the system hides cutout content
                                int[] location = new int[2];
                                layoutWatcherView.getLocationOnScreen(location);
                                if (location[0] != 0 || location[1] != 0) {
                                    addHomeButton();
                                    addSecondaryButton();
                                } else {
                                    removeHomeButton();
                                    removeSecondaryButton();
                                }
                            }
                        };

            }
            // A new view is made on every call, and the shared listener is attached to it before
            // it goes into the window manager, so the first layout pass is reported too.
            layoutWatcherView = new View(this);
            layoutWatcherView.getViewTreeObserver().addOnGlobalLayoutListener(
                    globalLayoutListener);
            WindowManager.LayoutParams layoutParams =
                    new WindowManager.LayoutParams();
            // Not focusable and not touch-modal, so the one-pixel window never takes keys or
            // touches from the apps below.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            layoutParams.width = 1;
            layoutParams.height = 1;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(layoutWatcherView, layoutParams);
        }
    }

    /**
     * Detaches the listener before the view so no layout callback fires during removal. If the
     * view is not attached, the exception is caught and the reference cleared.
     */
    private void removeLayoutWatcher() {
        try {
            if (windowManager != null && layoutWatcherView != null) {
                layoutWatcherView.getViewTreeObserver().removeOnGlobalLayoutListener(
                        globalLayoutListener);
                windowManager.removeView(layoutWatcherView);
            }
        } catch (IllegalArgumentException e) {
            layoutWatcherView = null;
            e.printStackTrace();
        } catch (NullPointerException e) {
            layoutWatcherView = null;
            e.printStackTrace();
        }
    }

    /**
     * Landscape counterpart of showPortraitPanel: attaches the panel, then fills song, volume,
     * play-state and timeout views, using landscapeController's field names.
     */
    private void showLandscapePanel() {
        if (!landscapePanelShown && landscapePanel != null &&
                windowManager != null) {
            windowManager.addView(landscapePanel,
                    createPanelParams());
            new ServiceStarterTask(this).execute();
            ControlPanelController controller = landscapeController;
            try {
                // Fills the Second set of song views from currentSong, or from the first saved
                // audio app, or the default prompt when there is none.
                if (controller.songNameSecond != null && controller.albumSongSecond != null) {
                    if (controller.currentSong != null) {
                        if (controller.currentSong.title != null) {
                            controller.songNameSecond.setText(controller.currentSong.title);
                            if (TextUtils.isEmpty(controller.currentSong.title)) {
                                controller.songNameSecond.setText(getString(R.string.unknown));
                            }
                            controller.albumSongSecond.setText(controller.currentSong.artist);
                            if (TextUtils.isEmpty(controller.currentSong.artist)) {
                                controller.albumSongSecond.setText(getString(R.string.unknown));
                            }
                            Glide.with(controller.service).load(controller.currentSong.albumArtUri)
                                    .bitmapTransform(new CropCircleTransformation(controller.service))
                                    .placeholder(R.drawable.ic_list_on)
                                    .signature(new StringSignature(AppUtils.getStringPreference(this, AppUtils.STRING_SIGNATURE_KEY, "")))
                                    .into(controller.albumImageSecond);
                        } else {
                            controller.musicApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                            if (controller.musicApps.size() == 0) {
                                controller.albumImageSecond.setImageResource(R.drawable.ic_list_on);
                                controller.songNameSecond.setText(getString(R.string.title_deafult_music));
                                controller.albumSongSecond.setText(getString(R.string.title_show_list_app_music));
                                controller.defaultMusicIcon.setVisibility(View.INVISIBLE);
                            } else {
                                AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                                        controller.musicApps.get(0).packageName);
                                AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                                        controller.musicApps.get(0).title);
                                controller.albumImageSecond.setImageDrawable(controller.musicApps.get(0).icon);
                                controller.songNameSecond.setText(getString(R.string.unknown));
                                controller.albumSongSecond.setText(getString(R.string.unknown));
                            }
                        }
                    } else {
                        controller.musicApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                        if (controller.musicApps.size() == 0) {
                            controller.albumImageSecond.setImageResource(R.drawable.ic_list_on);
                            controller.songNameSecond.setText(getString(R.string.title_deafult_music));
                            controller.albumSongSecond.setText(getString(R.string.title_show_list_app_music));
                        } else {
                            AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                                    controller.musicApps.get(0).packageName);
                            AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                                    controller.musicApps.get(0).title);
                            controller.albumImageSecond.setImageDrawable(controller.musicApps.get(0).icon);
                            controller.songNameSecond.setText(getString(R.string.unknown));
                            controller.albumSongSecond.setText(getString(R.string.unknown));
                        }
                    }
                }
                // Fills the Custom set the same way, skipped when its views are not in the
                // landscape layout.
                if (controller.nameSongCustom != null && controller.albumSongCustom != null) {
                    if (controller.currentSong != null) {
                        if (controller.currentSong.title != null) {
                            controller.nameSongCustom.setText(controller.currentSong.title);
                            if (TextUtils.isEmpty(controller.currentSong.title)) {
                                controller.nameSongCustom.setText(getString(R.string.unknown));
                            }
                            controller.albumSongCustom.setText(controller.currentSong.artist);
                            if (TextUtils.isEmpty(controller.currentSong.artist)) {
                                controller.albumSongCustom.setText(getString(R.string.unknown));
                            }
                            Glide.with(controller.service).load(controller.currentSong.albumArtUri)
                                    .bitmapTransform(new CropCircleTransformation(controller.service))
                                    .placeholder(R.drawable.ic_list_on)
                                    .signature(new StringSignature(AppUtils.getStringPreference(this, AppUtils.STRING_SIGNATURE_KEY, "")))
                                    .into(controller.albumImage);
                        } else {
                            controller.musicApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                            if (controller.musicApps.size() == 0) {
                                controller.albumImage.setImageResource(R.drawable.ic_list_on);
                                controller.nameSongCustom.setText(getString(R.string.title_deafult_music));
                                controller.albumSongCustom.setText(getString(R.string.title_show_list_app_music));
                            } else {
                                AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                                        controller.musicApps.get(0).packageName);
                                AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                                        controller.musicApps.get(0).title);
                                controller.albumImage.setImageDrawable(controller.musicApps.get(0).icon);
                                controller.nameSongCustom.setText(getString(R.string.unknown));
                                controller.albumSongCustom.setText(getString(R.string.unknown));
                            }
                        }
                    } else {
                        controller.musicApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                        if (controller.musicApps.size() == 0) {
                            controller.albumImage.setImageResource(R.drawable.ic_list_on);
                            controller.nameSongCustom.setText(getString(R.string.title_deafult_music));
                            controller.albumSongCustom.setText(getString(R.string.title_show_list_app_music));
                        } else {
                            AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                                    controller.musicApps.get(0).packageName);
                            AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                                    controller.musicApps.get(0).title);
                            controller.albumImage.setImageDrawable(controller.musicApps.get(0).icon);
                            controller.nameSongCustom.setText(getString(R.string.unknown));
                            controller.albumSongCustom.setText(getString(R.string.unknown));
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure both sets of song views get the fallback values together.
                controller.musicApps = AppUtils.loadSingleItem(this, "-_-", "arr_app_audio");
                if (controller.musicApps.size() == 0) {
                    controller.albumImageSecond.setImageResource(R.drawable.ic_list_on);
                    controller.songNameSecond.setText(getString(R.string.title_deafult_music));
                    controller.albumSongSecond.setText(getString(R.string.title_show_list_app_music));
                    controller.albumImage.setImageResource(R.drawable.ic_list_on);
                    controller.nameSongCustom.setText(getString(R.string.title_deafult_music));
                    controller.albumSongCustom.setText(getString(R.string.title_show_list_app_music));
                    controller.defaultMusicIcon.setVisibility(View.INVISIBLE);
                } else {
                    AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_PACKET_ACTION,
                            controller.musicApps.get(0).packageName);
                    AppUtils.setStringPreference(this, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION,
                            controller.musicApps.get(0).title);
                    controller.albumImageSecond.setImageDrawable(controller.musicApps.get(0).icon);
                    controller.songNameSecond.setText(getString(R.string.unknown));
                    controller.albumSongSecond.setText(getString(R.string.unknown));
                    controller.albumImage.setImageDrawable(controller.musicApps.get(0).icon);
                    controller.nameSongCustom.setText(getString(R.string.unknown));
                    controller.albumSongCustom.setText(getString(R.string.unknown));
                }
            }
            if (controller.volumeSeekBar != null) {
                controller.volumeSeekBar.setProgress(controller.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            try {
                // Uses the package stored by the fallback branches or by earlier playback; if it
                // cannot be resolved, the icon is hidden.
                String musicPackage = AppUtils.getStringPreference(controller.service, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "");
                Drawable applicationIcon = controller.service.getPackageManager().getApplicationIcon(musicPackage);
                controller.defaultMusicIcon.setBackground(applicationIcon);
                controller.defaultMusicIcon.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                controller.defaultMusicIcon.setVisibility(View.INVISIBLE);
            }
            if (controller.audioManager.isMusicActive()) {
                controller.musicPlayPause.change(false, false);
                controller.playPause.change(false, false);
            } else {
                controller.musicPlayPause.change(true, false);
                controller.playPause.change(true, false);
            }
            int timeout;
            // Same mapping as in showPortraitPanel: 15000 ms to 600000 ms select buttons 1 to 6,
            // and anything else selects none.
            try {
                timeout = Settings.System.getInt(controller.service.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                timeout = 0;
            }
            // 1-based index of the selected timeout button, 0 if none matches
            int selected;
            switch (timeout) {
                case 15000:
                    selected = 1;
                    break;
                case 30000:
                    selected = 2;
                    break;
                case 60000:
                    selected = 3;
                    break;
                case 120000:
                    selected = 4;
                    break;
                case 300000:
                    selected = 5;
                    break;
                case 600000:
                    selected = 6;
                    break;
                default:
                    selected = 0;
                    break;
            }
            if (selected != 0) {
                for (int index = 0; index < 6; index++) {
                    controller.timeButtons[index].setBackgroundResource(R.drawable.rounded_corner_time);
                }
                controller.timeButtons[selected - 1].setBackgroundResource(R.drawable.rounded_corner_time_ena);
            }
            // Saves the selected index, with 0 meaning none, under the same key the portrait panel
            // uses.
            PreferenceHelper.putInt(controller.service, PreferenceHelper.autoTimeOffKey, selected);
            landscapePanelShown = true;
            landscapeController.refreshVolumeViews();
            landscapeController.refreshBrightnessView();
            landscapeController.updateAutoBrightnessIcon();
        }
    }

    /**
     * Detaches the portrait panel if it is shown. The play/pause state is synced first, while the
     * panel's views are still attached.
     */
    public final void hidePortraitPanel() {
        if (portraitPanelShown && portraitPanel != null &&
                windowManager != null) {
            portraitController.syncPlayPause();
            windowManager.removeView(portraitPanel);
            portraitPanelShown = false;
        }
    }

    /**
     * Plays an exit animation on the button by removing both button windows and re-adding them
     * after the resource delay. Callers pass an XNotchConstants corner id, and ids outside 1 to 4
     * keep whatever animation the params already hold.
     */
    public final void applyWindowAnimation(int animation) {
        if (AppUtils.isAnimationEnabled(appContext) && homeButtonAdded && homeButtonView != null && windowManager != null) {
            WindowManager.LayoutParams params =
                    (WindowManager.LayoutParams)
                            homeButtonView.getLayoutParams();
            switch (animation) {
                case 1: // RTL
                    params.windowAnimations = R.style
                            .custom_animation_rtl_for_x;
                    break;
                case 2: // LTR
                    params.windowAnimations = R.style
                            .custom_animation_ltr_for_x;
                    break;
                case 3: // TTB
                    params.windowAnimations = R.style
                            .custom_animation_ttb_for_x;
                    break;
                case 4: // BTT
                    params.windowAnimations = R.style
                            .custom_animation_btt_for_x;
                    break;
            }
            // The new animation is set through updateViewLayout first, so the removeView just
            // after it plays that animation; the secondary window goes with removeViewImmediate
            // and shows none.
            windowManager.updateViewLayout(homeButtonView, params);
            windowManager.removeView(homeButtonView);
            windowManager.removeViewImmediate(secondaryButtonView);
            // The buttons come back 10 ms before time_for_x ends. homeButtonAdded and
            // secondaryAdded stay true during the delay, so the other methods still treat both
            // windows as attached.
            int duration = getResources().getInteger(R.integer.time_for_x);
            // add back
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    windowManager.addView(homeButtonView, params);
                    windowManager.addView(secondaryButtonView, secondaryButtonParams);
                }
            }, duration - 10);
        }
    }

    /**
     * Launches the first app saved under the given preference key, or asks the user to pick one
     * when the list is empty; any failure while launching is only logged.
     */
    public final void openAppFromList(String setting) {
        try {
            ArrayList<AppItem> apps = AppUtils.loadSingleItem(
                    appContext, "-_-", setting);
            if (apps.size() > 0) {
                Intent launchIntent = appContext.getPackageManager()
                        .getLaunchIntentForPackage(apps.get(0).packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(launchIntent);
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.open_app_require), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE hides only the home button view, and its window stays attached. The secondary touch
     * area is not changed, so gestures keep arriving while the button is hidden.
     */
    public final void setHomeButtonVisible(boolean visible) {
        homeButtonView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputes gravity, size and offsets for the current edge and pushes them to the attached
     * window. It writes into homeButtonParams, so addHomeButton must have built that object first.
     */
    public final void updateHomeButtonLayout() {
        switch (buttonPosition) {
            case 0: // left
                homeButtonParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                homeButtonParams.height = buttonHeight;
                homeButtonParams.width = buttonWidth;
                homeButtonParams.y = buttonOffsetY;
                homeButtonParams.x = buttonOffsetX;
                break;
            // On the top and bottom edges the fields swap roles. With buttonWidth 20, buttonHeight
            // 200 and buttonOffsetX 10, the bottom button is 20 px tall, 200 px wide and raised 10
            // px from the bottom.
            case 1: // bottom
                homeButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                homeButtonParams.height = buttonWidth;
                homeButtonParams.width = buttonHeight;
                homeButtonParams.y = buttonOffsetX;
                homeButtonParams.x = buttonOffsetY;
                break;
            case 2: // right
                homeButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                homeButtonParams.height = buttonHeight;
                homeButtonParams.width = buttonWidth;
                homeButtonParams.y = buttonOffsetY;
                homeButtonParams.x = buttonOffsetX;
                break;
            case 3: // top
                homeButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                homeButtonParams.height = buttonWidth;
                homeButtonParams.width = buttonHeight;
                homeButtonParams.y = buttonOffsetX;
                homeButtonParams.x = buttonOffsetY;
                break;
        }
        // The background is refreshed on every relayout, because its drawable depends on
        // buttonPosition.
        applyHomeButtonBackground(AppUtils.isOverlayVisible(appContext));
        if (homeButtonAdded && homeButtonView != null &&
                windowManager != null) {
            windowManager.updateViewLayout(homeButtonView, homeButtonParams);
        }
    }

    /**
     * Hides the panel used for the given orientation. On phones portrait hides the portrait panel;
     * on tablets the portrait case falls through to the landscape panel.
     */
    public final void hideForOrientation(int orien) {
        switch (orien) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (!isTablet) {
                    hidePortraitPanel();
                    break;
                }
            // Reached directly for landscape, and by fall-through for portrait on tablets.
            case Configuration.ORIENTATION_LANDSCAPE:
                hideLandscapePanel();
                break;
        }
    }


    /**
     * Lays out the touch area from the screen edge, offset 0, with a length of buttonWidth plus
     * buttonOffsetX plus secondaryOffset. It needs secondaryButtonParams built by
     * addSecondaryButton.
     */
    public final void updateSecondaryButtonLayout() {
        switch (buttonPosition) {
            case 0: // left
                secondaryButtonParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                secondaryButtonParams.height = buttonHeight;
                secondaryButtonParams.width = buttonWidth + buttonOffsetX + secondaryOffset;
                secondaryButtonParams.y = buttonOffsetY;
                secondaryButtonParams.x = 0;
                break;
            // Example for the bottom edge: buttonWidth 20, buttonOffsetX 10 and secondaryOffset 40
            // give a 70 px tall area from the bottom. The visible button spans 10 to 30 px, so the
            // area also covers 40 px above it.
            case 1: // bottom
                secondaryButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                secondaryButtonParams.height = buttonWidth + buttonOffsetX + secondaryOffset;
                secondaryButtonParams.width = buttonHeight;
                secondaryButtonParams.y = 0;
                secondaryButtonParams.x = buttonOffsetY;
                break;
            case 2: // right
                secondaryButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                secondaryButtonParams.height = buttonHeight;
                secondaryButtonParams.width = buttonWidth + buttonOffsetX + secondaryOffset;
                secondaryButtonParams.y = buttonOffsetY;
                secondaryButtonParams.x = 0;
                break;
            case 3: // top
                secondaryButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                secondaryButtonParams.height = buttonWidth + buttonOffsetX + secondaryOffset;
                secondaryButtonParams.width = buttonHeight;
                secondaryButtonParams.y = 0;
                secondaryButtonParams.x = buttonOffsetY;
                break;
        }
        if (secondaryAdded && secondaryButtonView != null && windowManager != null) {
            windowManager.updateViewLayout(secondaryButtonView, secondaryButtonParams);
        }
    }

    /**
     * Shows the panel for the given orientation, with the same tablet fall-through as
     * hideForOrientation, so tablets always get the landscape panel.
     */
    public final void showForOrientation(int orien) {
        switch (orien) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (!isTablet) {
                    showPortraitPanel();
                    break;
                }
            case Configuration.ORIENTATION_LANDSCAPE:
                showLandscapePanel();
                break;
        }
    }

    /**
     * Builds new params for the home button, positions them for the current edge and attaches the
     * window. Calls made while the window is attached are ignored, so it can be used freely on
     * every panel-close path.
     */
    public final void addHomeButton() {
        if (!homeButtonAdded && homeButtonView != null && windowManager != null) {

            // The size given to the constructor is the dimension navi_in_width by a percentage of
            // navi_height: a panel height of 50 and 120 px give 60 px. The switch below overwrites
            // both for positions 0 to 3.
            homeButtonParams = new WindowManager.LayoutParams((int) getResources().getDimension(R.dimen.navi_in_width),
                    ((int) ((double) AppUtils.getPanelHeight(this) / 100f * getResources().getDimensionPixelSize(R.dimen.navi_height))),
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    PixelFormat.TRANSLUCENT);

            // From N_MR1 on, when a navigation bar exists, the flags are replaced:
            // LAYOUT_NO_LIMITS lets the window reach past the screen bounds, for example over the
            // bar, and NOT_TOUCH_MODAL passes touches outside it through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                if (PreferenceHelper.hasNavigationBar(appContext.getResources())) {
                    homeButtonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                }
            }

            switch (buttonPosition) {
                case 0: // left
                    homeButtonParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    homeButtonParams.height = buttonHeight;
                    homeButtonParams.width = buttonWidth;
                    homeButtonParams.y = buttonOffsetY;
                    homeButtonParams.x = buttonOffsetX;
                    break;
                case 1: // bottom
                    homeButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    homeButtonParams.height = buttonWidth;
                    homeButtonParams.width = buttonHeight;
                    homeButtonParams.y = buttonOffsetX;
                    homeButtonParams.x = buttonOffsetY;
                    break;
                case 2: // right
                    homeButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    homeButtonParams.height = buttonHeight;
                    homeButtonParams.width = buttonWidth;
                    homeButtonParams.y = buttonOffsetY;
                    homeButtonParams.x = buttonOffsetX;
                    break;
                case 3: // top
                    homeButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    homeButtonParams.height = buttonWidth;
                    homeButtonParams.width = buttonHeight;
                    homeButtonParams.y = buttonOffsetX;
                    homeButtonParams.x = buttonOffsetY;
                    break;
            }

            // Same window-type choice as createNewPanelParams; on O and later
            // TYPE_APPLICATION_OVERLAY overrides both older types.
            if (!useLegacyWindowType) {
                homeButtonParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                homeButtonParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                homeButtonParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // The flag is set only after addView returns; if addView throws, the button still
            // counts as detached.
            windowManager.addView(homeButtonView, homeButtonParams);
            homeButtonAdded = true;
        }
    }

    /**
     * Same steps as addHomeButton, but the layout comes from the secondary rules, with the area
     * anchored at the edge and lengthened by the offsets.
     */
    public final void addSecondaryButton() {
        if (!secondaryAdded && secondaryButtonView != null && windowManager != null) {

            secondaryButtonParams = new WindowManager.LayoutParams((int) getResources().getDimension(R.dimen.navi_in_width),
                    ((int) ((double) AppUtils.getPanelHeight(this) / 100f * getResources().getDimensionPixelSize(R.dimen.navi_height))),
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    PixelFormat.TRANSLUCENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                if (PreferenceHelper.hasNavigationBar(appContext.getResources())) {
                    secondaryButtonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                }
            }

            switch (buttonPosition) {
                case 0: // left
                    secondaryButtonParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    secondaryButtonParams.height = buttonHeight;
                    secondaryButtonParams.width = buttonWidth + buttonOffsetX + secondaryOffset;
                    secondaryButtonParams.y = buttonOffsetY;
                    secondaryButtonParams.x = 0;
                    break;
                case 1: // bottom
                    secondaryButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    secondaryButtonParams.height = buttonWidth + buttonOffsetX + secondaryOffset;
                    secondaryButtonParams.width = buttonHeight;
                    secondaryButtonParams.y = 0;
                    secondaryButtonParams.x = buttonOffsetY;
                    break;
                case 2: // right
                    secondaryButtonParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    secondaryButtonParams.height = buttonHeight;
                    secondaryButtonParams.width = buttonWidth + buttonOffsetX + secondaryOffset;
                    secondaryButtonParams.y = buttonOffsetY;
                    secondaryButtonParams.x = 0;
                    break;
                case 3: // top
                    secondaryButtonParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    secondaryButtonParams.height = buttonWidth + buttonOffsetX + secondaryOffset;
                    secondaryButtonParams.width = buttonHeight;
                    secondaryButtonParams.y = 0;
                    secondaryButtonParams.x = buttonOffsetY;
                    break;
            }

            if (!useLegacyWindowType) {
                secondaryButtonParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                secondaryButtonParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                secondaryButtonParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            windowManager.addView(secondaryButtonView, secondaryButtonParams);
            secondaryAdded = true;
        }
    }

    /**
     * Clears the window animation so the next removal of the home button happens instantly; used
     * for action 10, where the buttons are removed for the panel.
     */
    public final void disableWindowAnimation() {
        if (homeButtonAdded && homeButtonView != null && windowManager != null) {
            WindowManager.LayoutParams params =
                    (WindowManager.LayoutParams)
                            homeButtonView.getLayoutParams();
            params.windowAnimations = 0;
            windowManager.updateViewLayout(homeButtonView, params);
        }
    }

    /**
     * removeView is used instead of removeViewImmediate, so the button's current window animation
     * can still play.
     */
    public final void removeHomeButton() {
        if (homeButtonAdded && homeButtonView != null && windowManager != null) {
            windowManager.removeView(homeButtonView);
            homeButtonAdded = false;
        }
    }

    public final void removeSecondaryButton() {
        if (secondaryAdded && secondaryButtonView != null && windowManager != null) {
            windowManager.removeView(secondaryButtonView);
            secondaryAdded = false;
        }
    }

    /**
     * Sets the flag before addView and recolours on every attach, so a colour change made while
     * the tint was detached still shows.
     */
    public final void addBackgroundBar() {
        if (!backgroundBarShown) {
            backgroundBarShown = true;
            backgroundBar.setBackgroundColor(
                    AppUtils.getNightColor(appContext));
            windowManager.addView(backgroundBar, createOverlayLayoutParams());
        }
    }

    public final void removeBackgroundBar() {
        if (backgroundBarShown) {
            backgroundBarShown = false;
            windowManager.removeView(backgroundBar);
            stopSelf();
        }
    }

    /**
     * Attaches the background window and fills it according to the background mode. It is attached
     * before the panel on every opening path, which leaves the panel as the later-added window.
     */
    public final void addNewPanel() {
        if (!newPanelShown && newPanelLayout != null &&
                windowManager != null) {
            newPanelMode = AppUtils.getBackgroundMode(appContext);
            newPanelShown = true;
            windowManager.addView(newPanelLayout, createNewPanelParams());
            // Mode 0 clears the view colour and sets the wallpaper unblurred, and mode 1 blurs it
            // by the saved ratio. Modes 2 and 3 load the image saved under BACKGROUND_PATH_KEY,
            // mode 3 blurred.
            switch (newPanelMode) {
                case 0:
                    newBackgroundPanel.setBackgroundColor(0);
                    AppUtils.setBlurredWallpaper(appContext,
                            newBackgroundPanel, 0);
                    break;
                case 1:
                    blurRadius = AppUtils.getBlurRatio(appContext);
                    AppUtils.setBlurredWallpaper(appContext,
                            newBackgroundPanel, blurRadius);
                    break;
                case 2:
                    String path = AppUtils.getStringPreference(
                            this, AppUtils.BACKGROUND_PATH_KEY, "");
                    AppUtils.loadImage(this, newBackgroundPanel, path);
                    break;
                case 3:
                    blurRadius = AppUtils.getBlurRatio(appContext);
                    String path2 = AppUtils.getStringPreference(
                            this, AppUtils.BACKGROUND_PATH_KEY, "");
                    AppUtils.loadBlurredImage(this, newBackgroundPanel,
                            path2, blurRadius);
                    break;
            }
        }
    }

    /**
     * Re-reads the background mode and picture while the background is shown, then relayouts it so
     * the window type and openIcon follow the current lockScreenMode.
     */
    public final void updateNewPanel() {
        if (newPanelShown && newPanelLayout != null &&
                windowManager != null) {
            newPanelMode = AppUtils.getBackgroundMode(appContext);
            newPanelShown = true;
            switch (newPanelMode) {
                case 0:
                    newBackgroundPanel.setBackgroundColor(0);
                    AppUtils.setBlurredWallpaper(appContext,
                            newBackgroundPanel, 0);
                    break;
                case 1:
                    blurRadius = AppUtils.getBlurRatio(appContext);
                    AppUtils.setBlurredWallpaper(appContext,
                            newBackgroundPanel, blurRadius);
                    break;
                case 2:
                    String path = AppUtils.getStringPreference(
                            this, AppUtils.BACKGROUND_PATH_KEY, "");
                    AppUtils.loadImage(this, newBackgroundPanel, path);
                    break;
                case 3:
                    blurRadius = AppUtils.getBlurRatio(appContext);
                    String path2 = AppUtils.getStringPreference(
                            this, AppUtils.BACKGROUND_PATH_KEY, "");
                    AppUtils.loadBlurredImage(this, newBackgroundPanel,
                            path2, blurRadius);
                    break;
            }
            windowManager.updateViewLayout(newPanelLayout, createNewPanelParams());
        }
    }

    /**
     * Detaches the background window; every panel-close path calls it, and the flag makes extra
     * calls do nothing.
     */
    public final void removeNewPanel() {
        if (newPanelShown && newPanelLayout != null && windowManager != null) {
            newPanelShown = false;
            windowManager.removeView(newPanelLayout);
            stopSelf();
        }
    }

    /**
     * Landscape counterpart of hidePortraitPanel; the play/pause sync before removal goes through
     * portraitController.
     */
    public final void hideLandscapePanel() {
        if (landscapePanelShown && landscapePanel != null &&
                windowManager != null) {
            portraitController.syncPlayPause();
            windowManager.removeView(landscapePanel);
            landscapePanelShown = false;
        }
    }

    /**
     * Tracks which app is in front and keeps the button hidden over a few system screens. It works
     * only from window-state events, the only type requested in onServiceConnected.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events without a package or class are skipped, and so is everything on the lock screen,
        // so lock-screen windows never enter the last-app history.
        if (event == null || isKeyguardLocked() || event.getPackageName() == null || event.getClassName() == null)
            return;

        foregroundPackage = event.getPackageName().toString();
        currentClassName = event.getClassName().toString();

        ComponentName component = new ComponentName(foregroundPackage,
                currentClassName);

        if (AppUtils.isHomeButtonEnabled(this)) {
            // Hide the home button over the package installer and phone dialogs
            String pkg = foregroundPackage;
            // The button is hidden while the package installer is in front from M on, and over the
            // phone app's AlertDialog; any other window makes it visible again.
            if ((AppUtils.getSdkVersion() >= Build.VERSION_CODES.M && !TextUtils.isEmpty(pkg) && pkg.contains(
                    "com.google.android.packageinstaller")) ||
                    (foregroundPackage.equals(
                            "com.android.phone") && currentClassName.equals(
                            "android.app.AlertDialog"))) {
                setHomeButtonVisible(false);
            } else {
                setHomeButtonVisible(true);
            }

            // History moves only on a real activity from a new package that is not the launcher or
            // system UI. For example, opening app A then app B gives previousPackage A and
            // currentPackage B, and later activities of B leave it unchanged.
            if (resolveActivity(component) != null && !currentPackage.equals(foregroundPackage) && !AppUtils.isDefaultHomeApp(this, foregroundPackage) && !foregroundPackage.equals("com.android.systemui")) {
                previousPackage = currentPackage;
                previousActivity = currentActivity;
                currentPackage = foregroundPackage;
                currentActivity = currentClassName;
            }
        }
    }

    /**
     * Builds all views and windows once. The order matters: geometry preferences are read before
     * the buttons are added, windowManager is fetched before any window work, and overlayParams is
     * created just before addOverlayView uses it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Decides the window types used for the buttons and background before any of them are
        // built.
        useLegacyWindowType = AppUtils.isNougatMr1OrLater();
        // Every action handled in settingsReceiver is listed here. Actions missing from the filter
        // never reach onReceive.
        IntentFilter settingsFilter = new IntentFilter();
        settingsFilter.addAction(Intent.ACTION_SCREEN_OFF);
        settingsFilter.addAction(Intent.ACTION_USER_PRESENT);
        settingsFilter.addAction(Intent.ACTION_SCREEN_ON);
        settingsFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        settingsFilter.addAction("com.selsalor.tools.xnotch_xoutof10.actions_settings");
        settingsFilter.addAction("com.selsalor.tools.xnotch_xoutof10.remove");
        settingsFilter.addAction("com.selsalor.tools.xnotch_xoutof10.add");
        settingsFilter.addAction(AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION);
        settingsFilter.addAction(AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION);
        settingsFilter.addAction(AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION);
        settingsFilter.addAction(AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION);
        settingsFilter.addAction(AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION);
        settingsFilter.addAction(AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION);
        settingsFilter.addAction(
                "com.selsalor.tools.xnotch_xoutof10.update_night_mode_color");
        settingsFilter.addAction("com.selsalor.tools.xnotch_xoutof10.show_in_lock_screen");
        settingsFilter.addAction(AppUtils.SHOW_BY_S8NAVIGATION_ACTION);
        settingsFilter.addAction(XNotchConstants.keyActionUpdateXNotchAddRemove);
        settingsFilter.addAction("com.selsalor.tools.xnotch_xoutof10.DISABLE2");
        settingsFilter.addAction(AppUtils.KEYBOARD_ACTION);

        // From TIRAMISU on the receiver is registered as not exported, so only broadcasts from
        // this app or the system reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(settingsReceiver, settingsFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(settingsReceiver, settingsFilter);
        }
        lockScreenMode = AppUtils.getIntPreference(appContext, "com.selsalor.tools.xnotch_xoutof10.show_lock", 1);
        buttonPosition = AppUtils.getIntPreference(appContext, AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 1);
        // Same swap as in the receiver: the HEIGHT preference fills buttonWidth and the WIDTH
        // preference fills buttonHeight.
        buttonWidth = AppUtils.getIntPreference(appContext, AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION, AppUtils.DEFAULT_TOUCH_HEIGHT);
        buttonHeight = AppUtils.getIntPreference(appContext, AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION, AppUtils.DEFAULT_TOUCH_WIDTH);
        buttonOffsetY = AppUtils.getIntPreference(appContext, AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION, 0);
        buttonOffsetX = AppUtils.getIntPreference(appContext, AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION, AppUtils.DEFAULT_SWIPE_DISTANCE);
        secondaryOffset = AppUtils.getIntPreference(appContext, AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION, AppUtils.DEFAULT_SWIPE_DISTANCE_FAR);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Both button views come from the same layout, each inflated without a parent so it can
        // become the root of its own window.
        homeButtonView = (FrameLayout) LayoutInflater.from(this).inflate(
                R.layout.home_button, null);
        secondaryButtonView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.home_button, null);
        // Each gesture reads its mapped action from preferences when it happens, so settings
        // changes apply without restarting the service. Action 16 goes to openAppFromList with a
        // gesture-specific key.
        secondaryButtonView.setOnTouchListener(new SwipeTouchListener(appContext) {
            @Override
            public void onSingleTap() {
                super.onSingleTap();
                // Taps, double taps and long presses check only that the button is enabled, and
                // they still work during a call.
                if (AppUtils.isHomeButtonEnabled(appContext)) {
                    int action = AppUtils.getTouchAction(appContext);
                    if (action != 16) {
                        performTouchAction(action);
                    } else {
                        openAppFromList("com.selsalor.tools.xnotch_xoutof10.TOUCH_APP");
                    }
                }
            }

            @Override
            public void onSwipeUpShort() {
                super.onSwipeUpShort();
                // Swipes are ignored while call audio is active, so a stray swipe cannot leave an
                // ongoing call.
                if (!AppUtils.isAudioInCall(appContext) && AppUtils.isHomeButtonEnabled(appContext)) {
                    int action = AppUtils.getSwipeUpAction(appContext);
                    // Every swipe action except 10 plays the button's corner exit animation. For
                    // 10, which opens the panel, the animation is switched off so the delayed
                    // re-add in applyWindowAnimation does not run while the panel opens.
                    if (action != 10) {
                        applyWindowAnimation(XNotchConstants.cornerLeftTopId);
                    } else {
                        disableWindowAnimation();
                    }
                    if (action != 16) {
                        performTouchAction(action);
                    } else {
                        openAppFromList("com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_APP");
                    }
                }
            }

            @Override
            public void onSwipeUpLong() {
                super.onSwipeUpLong();
                if (!AppUtils.isAudioInCall(appContext) && AppUtils.isHomeButtonEnabled(appContext)) {
                    int action = AppUtils.getSwipeUpFarAction(appContext);
                    if (action != 10) {
                        applyWindowAnimation(XNotchConstants.cornerLeftTopId);
                    } else {
                        disableWindowAnimation();
                    }
                    if (action != 16) {
                        performTouchAction(action);
                    } else {
                        openAppFromList("com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_FAR_APP");
                    }
                }
            }

            @Override
            public void onDoubleTapped() {
                super.onDoubleTapped();
                if (AppUtils.isHomeButtonEnabled(appContext)) {
                    int action = AppUtils.getDoubleTouchAction(appContext);
                    if (action != 16) {
                        performTouchAction(action);
                    } else {
                        openAppFromList("com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH_APP");
                    }
                }
            }

            @Override
            public void onLongPressed() {
                super.onLongPressed();
                if (AppUtils.isHomeButtonEnabled(appContext)) {
                    int action = AppUtils.getLongTouchAction(appContext);
                    if (action != 16) {
                        performTouchAction(action);
                    } else {
                        openAppFromList("com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH_APP");
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                if (!AppUtils.isAudioInCall(appContext) && AppUtils.isHomeButtonEnabled(appContext)) {
                    int action = AppUtils.getSwipeLeftAction(appContext);
                    if (action != 10) {
                        applyWindowAnimation(XNotchConstants.cornerLeftBottomId);
                    } else {
                        disableWindowAnimation();
                    }
                    if (action != 16) {
                        performTouchAction(action);
                    } else {
                        openAppFromList("com.selsalor.tools.xnotch_xoutof10.SWIPE_LEFT_APP");
                    }
                }
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                if (!AppUtils.isAudioInCall(appContext) && AppUtils.isHomeButtonEnabled(appContext)) {
                    int action = AppUtils.getSwipeRightAction(appContext);
                    if (action != 10) {
                        applyWindowAnimation(XNotchConstants.cornerRightBottomId);
                    } else {
                        disableWindowAnimation();
                    }
                    if (action != 16) {
                        performTouchAction(action);
                    } else {
                        openAppFromList("com.selsalor.tools.xnotch_xoutof10.SWIPE_RIGHT_APP");
                    }
                }
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (!AppUtils.isAudioInCall(appContext) && AppUtils.isHomeButtonEnabled(appContext)) {
                    int action = AppUtils.getSwipeDownAction(appContext);
                    if (action != 10) {
                        applyWindowAnimation(XNotchConstants.cornerRightTopId);
                    } else {
                        disableWindowAnimation();
                    }
                    if (action != 16) {
                        performTouchAction(AppUtils.getSwipeDownAction(appContext));
                    } else {
                        openAppFromList("com.selsalor.tools.xnotch_xoutof10.SWIPE_DOWN_APP");
                    }
                }
            }
        });

        applyHomeButtonBackground(AppUtils.isOverlayVisible(this));

        // The subclass catches BACK and HOME while the panel has focus, closes it and restores the
        // buttons, and reports the key as handled. The methods check their flags, so the down and
        // up events can both run the same steps.
        portraitKeyLayout = new RelativeLayout(appContext) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                boolean dis;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    hidePortraitPanel();
                    removeNewPanel();
                    addHomeButton();
                    addSecondaryButton();
                    dis = true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    hidePortraitPanel();
                    removeNewPanel();
                    addHomeButton();
                    addSecondaryButton();
                    dis = true;
                } else {
                    // Other keys go through normal dispatch, so the panel's child views still get
                    // them.
                    dis = super.dispatchKeyEvent(event);
                }
                return dis;
            }
        };
        // inflate with a non-null root attaches the layout to portraitKeyLayout and returns that
        // root, so portraitPanel is the key-catching layout itself.
        portraitPanel = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_service, portraitKeyLayout);
        portraitBackgroundPanel = (AppCompatImageView) portraitPanel.findViewById(R.id.back_ground_panel);
        // Tapping the background outside the panel content closes it by the same steps as the back
        // key.
        portraitBackgroundPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePortraitPanel();
                removeNewPanel();
                addHomeButton();
                addSecondaryButton();
            }
        });

        landscapeKeyLayout = new RelativeLayout(appContext) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                boolean dis;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    hideLandscapePanel();
                    removeNewPanel();
                    addHomeButton();
                    addSecondaryButton();
                    dis = true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    hideLandscapePanel();
                    removeNewPanel();
                    addHomeButton();
                    addSecondaryButton();
                    dis = true;
                } else {
                    dis = super.dispatchKeyEvent(event);
                }
                return dis;
            }
        };
        landscapePanel = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_service_land, landscapeKeyLayout);

        landscapeBackgroundPanel = (AppCompatImageView) landscapePanel.findViewById(R.id.back_ground_panel);
        landscapeBackgroundPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLandscapePanel();
                removeNewPanel();
                addHomeButton();
                addSecondaryButton();
            }
        });


        // Seeds the orientation cache; later changes come from the CONFIGURATION_CHANGED branch of
        // settingsReceiver.
        orientation = getResources().getConfiguration().orientation;
        // The buttons are attached at start. The hide calls right after change nothing yet,
        // because no panel has been shown.
        addHomeButton();
        addSecondaryButton();
        hidePortraitPanel();
        hideLandscapePanel();
        isTablet = getResources().getBoolean(R.bool.isTablet);
        removeNewPanel();

        // The button windows are attached even when the feature is off, but the home button stays
        // GONE until it is enabled.
        if (AppUtils.isHomeButtonEnabled(appContext)) {
            if (homeButtonView != null) {
                homeButtonView.setVisibility(View.VISIBLE);
            }
        } else {
            if (homeButtonView != null) {
                homeButtonView.setVisibility(View.GONE);
            }
        }

        // The callback is set before the receiver is made, so the first home or recents press
        // already closes the panel and restores the buttons.
        homeWatcher = new HomeKeyListener(this);
        homeWatcher.callback = new HomeKeyListener.HomeKeyCallback() {
            @Override
            public void onHomePressed() {
                hideForOrientation(orientation);
                removeNewPanel();
                addHomeButton();
                addSecondaryButton();
            }

            @Override
            public void onRecentAppsPressed() {
                hideForOrientation(orientation);
                removeNewPanel();
                addHomeButton();
                addSecondaryButton();
            }
        };
        homeWatcher.receiver = homeWatcher.new SystemDialogReceiver();
        if (homeWatcher.receiver != null) {
            homeWatcher.context.registerReceiver(homeWatcher.receiver, homeWatcher.filter);
        }

        // The tint view is made even when night mode is off, so later broadcasts can attach it
        // without building it again.
        backgroundBar = new RelativeLayout(this);
        backgroundBar.setBackgroundColor(AppUtils.getNightColor(appContext));
        if (PreferenceHelper.isNightMode(this)) {
            addBackgroundBar();
        } else {
            removeBackgroundBar();
        }
        // Inflated without a parent so it can be attached by addNewPanel as a window of its own.
        newPanelLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.view_service_bg, null
        );
        newBackgroundPanel = (AppCompatImageView) newPanelLayout.findViewById(R.id.back_ground_panel_new);
        openIcon = newPanelLayout.findViewById(R.id.im_open);
        // The controllers bind to the panels inflated above; a missing system setting during
        // binding is only logged, so the service still starts.
        portraitController = new NotchControlPanel(this);
        try {
            portraitController.bindViews(portraitPanel);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        landscapeController = new ControlPanelController(this);
        try {
            landscapeController.bindViews(landscapePanel);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Started at once so media info is ready before the first panel opens; ServiceStarterTask
        // starts it again later if it has stopped.
        startService(new Intent(appContext, RemoteControllerService.class));
        disableSetting = AppUtils.isDisabled(appContext);
        if (disableSetting) {
            addLayoutWatcher();
        } else removeLayoutWatcher();

        // Full-screen, non-touchable and non-focusable, so the overlay only draws and never takes
        // input from the apps below.
        overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
        overlayParams.x = 0;
        overlayParams.y = 100;

        // Called last because it needs overlayParams and windowManager, both set above.
        addOverlayView();
    }

    /**
     * Releases everything onCreate set up. Each window method checks its own flag, so windows that
     * were never attached are skipped.
     */
    @Override
    public void onDestroy() {
        // Stops any running strobe first, before the controller's views and receivers go away.
        portraitController.stopStrobe();
        try {
            if (appContext != null) {
                appContext.unregisterReceiver(settingsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeBackgroundBar();
        removeSecondaryButton();
        removeHomeButton();
        removeLayoutWatcher();
        hidePortraitPanel();
        hideLandscapePanel();
        removeNewPanel();
        removeOverlayView();
        // The home watcher's receiver is unregistered through the same context that registered it.
        if (homeWatcher.receiver != null) {
            homeWatcher.context.unregisterReceiver(homeWatcher.receiver);
        }
        unregisterReceiver(portraitController.receiver);

        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        AppUtils.showToast(appContext, "hihihihi");
    }

    /**
     * Limits events to window state changes. FLAG_RETRIEVE_INTERACTIVE_WINDOWS also lets the
     * service query the windows the user can interact with.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Window state changes are enough to track the foreground app.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        setServiceInfo(info);
    }

    /**
     * An updateKey start command reloads the app shortcut areas in both panels. START_STICKY asks
     * the system to recreate the service if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(XNotchConstants.updateKey)) {
                portraitController.appLayout.reload();
                landscapeController.appLayout.reload();
            }
        }
        return START_STICKY;
    }

    /**
     * One-shot background task that starts RemoteControllerService when it is not running. Each
     * panel opening runs a new instance, since an AsyncTask can execute only once.
     */
    public final class ServiceStarterTask extends AsyncTask {

        private Context context;

        public ServiceStarterTask(Context context) {
            this.context = context;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The running check happens off the main thread, and startService is called on the
            // outer service so the start uses its context.
            if (!AppUtils.isServiceRunning(context, RemoteControllerService.class)) {
                HomeButtonAccessibility.this.startService(new Intent(context, RemoteControllerService.class));
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}
