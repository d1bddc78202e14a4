/*
 * Drives the camera flash as a steady torch or as a strobe, using the camera2 torch API from API
 * 23 and the legacy Camera class below it. The torch flag, the legacy camera, its parameters and
 * the bus are static, so all instances share them, and a new instance reapplies the stored torch
 * state through restoreState. A strobe runs on its own thread and flips the light every
 * strobeInterval milliseconds. The running, stopRequested and pendingTorchOn flags coordinate that
 * thread with turnOn, turnOff, release and startStrobe. State changes and failures go out as
 * FlashEvents on the shared bus.
 */
package com.selsalor.tools.xnotch_xoutof10.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.ScreenUtils;

import java.io.IOException;

public class FlashlightController {

    private static final String TAG = FlashlightController.class.getSimpleName();
    /**
     * Set by each constructor; it is true from API 23, where the torch is switched through
     * Camera2Torch.
     */
    private static boolean camera2Supported;

    private Context context;

    private static com.squareup.otto.Bus bus;
    private static Camera camera;
    private static Camera.Parameters cameraParams;

    private static boolean torchOn;
    private static boolean pendingTorchOn;
    private Camera2Torch camera2Torch;

    /**
     * Written by turnOn, release, startStrobe and the strobe thread, and read on each loop pass.
     * It is volatile so that a stop request from another thread is seen by the strobe thread.
     */
    private volatile boolean stopRequested;
    public volatile boolean running;

    /**
     * Length of each half cycle in milliseconds, read before every sleep, so a change takes effect
     * within one step. Each constructor resets it to 1000, which gives one 2-second on/off cycle.
     */
    private static volatile int strobeInterval;

    public FlashlightController(Context context) {
        this.context = context;

        camera2Supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        strobeInterval = 1000;

        // Only the first instance registers, because later instances find the static bus already
        // set.
        if (bus == null) {
            bus = BusHolder.getBus();
            bus.register(this);
        }

        initTorch();

        restoreState();
    }

    public static void setStrobeInterval(int interval) {
        strobeInterval = interval;
    }

    /**
     * CameraAccessException is already handled inside setTorch, so this catch only sees other
     * failures. It releases the controller and sets two issue flags to 1 in preferences.
     */
    private void applyTorch(boolean value) {
        try {
            camera2Torch.setTorch(bus, value);
        } catch (Exception ex) {
            release();
            AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.camera_issue", 1);
            AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.camera_issue_flash", 1);
        }
    }


    private void initTorch() {
        // From API 23 the Camera2Torch is created once per instance. Below that, the legacy camera
        // is opened only if none is open yet. Either way, restoreState then applies torchOn.
        if (camera2Supported) {
            if (camera2Torch == null) {
                camera2Torch = new Camera2Torch(context);
            }
        }
        else if (!camera2Supported && camera == null){
            openCamera();
        }
        restoreState();
    }


    /**
     * Opens the default camera with the flash forced off. Any failure posts a CameraErrorEvent on
     * the calling thread, and callers then check camera for null.
     */
    private static void openCamera() {
        try {
            camera = Camera.open();
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
        } catch (Exception ex) {
            bus.post(new FlashEvents.CameraErrorEvent());
        }
    }

    private void restoreState() {
        if (torchOn) {
            turnOn();
        } else {
            turnOff();
        }
    }

    private void turnOff() {
        // While a strobe runs this does nothing, leaving the strobe thread in control of the
        // light.
        if (!running) {
            torchOn = false;
            if (camera2Supported) {
                applyTorch(false);
            } else {
                // Returns without posting a state event when the legacy camera is not open.
                if (camera == null || cameraParams == null) {
                    return;
                }
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
            }
            // Posted on the calling thread, whereas turnOn posts through a main-looper Handler.
            bus.post(new FlashEvents.FlashStateEvent(false));
        }
    }

    public final void turnOn() {
        // Setting stopRequested ends a running strobe. pendingTorchOn makes the strobe thread call
        // turnOn once its loop exits.
        stopRequested = true;
        if (running) {
            pendingTorchOn = true;
        } else {
            torchOn = true;
            if (camera2Supported) {
                applyTorch(true);
            } else {
                if (camera == null || cameraParams == null) {
                    return;
                }
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
            }

            // Posting through a main-looper Handler keeps the bus post on the main thread, even
            // when the strobe thread calls turnOn after its loop ends.
            final Runnable postStateEvent = new Runnable() {
                @Override public void run() {
                    bus.post(new FlashEvents.FlashStateEvent(true));
                }
            };
            new Handler(context.getMainLooper()).post(postStateEvent);
        }
    }

    public final void toggleTorch(ImageView imageView) {
        // The flag flips first, and initTorch then applies it through restoreState. For example,
        // off becomes on, the icon changes to ic_flash_on and turnOn runs.
        torchOn = !torchOn;
        if (torchOn) {
            imageView.setImageResource(R.drawable.ic_flash_on);
        } else {
            imageView.setImageResource(R.drawable.ic_flash);
        }
        initTorch();
    }

    /**
     * Turns the torch off, closes the legacy camera and unregisters from the bus. It also sets
     * stopRequested so that a running strobe loop exits at its next check.
     */
    public final void release() {
        if (torchOn) {
            turnOff();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }

        // unregister this controller from the event bus
        if (bus != null) {
            bus.unregister(this);
        }

        torchOn = false;

        stopRequested = true;
    }

    private Runnable strobeTask = new Runnable() {
        @Override
        public void run() {

            // A second run while one is active returns at once. stopRequested is cleared here
            // because turnOn or release may have set it before any strobe started.
            if (!running) {
                stopRequested = false;
                running = true;

                // This branch tests for API 24, while camera2Supported tests for API 23, so on API
                // 23 the strobe uses the legacy camera.
                if (SdkCheck.isNougatOrLater()){
                    while (true) {
                        try {
                            if (stopRequested) {
                                break;
                            } else {
                                camera2Torch.setTorch(bus, true);
                                Thread.sleep(strobeInterval);
                                camera2Torch.setTorch(bus, false);
                                Thread.sleep(strobeInterval);
                            }
                        } catch (InterruptedException ex) {
                            stopRequested = true;
                        } catch (RuntimeException ex) {
                            stopRequested = true;
                        }
                    }
                }
                else {
                    if (camera == null) {
                        openCamera();
                    }

                    // Both parameter sets are prepared once, so each half cycle needs only a
                    // single setParameters call.
                    Camera.Parameters onParams = camera.getParameters();
                    Camera.Parameters offParams = camera.getParameters();
                    onParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    offParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                    // A throwaway SurfaceTexture gives startPreview a target without any visible
                    // view.
                    SurfaceTexture tempSurfaceTexture = new SurfaceTexture(1);
                    try {
                        camera.setPreviewTexture(tempSurfaceTexture);
                    } catch (IOException ignored) {
                    }
                    camera.startPreview();
                    while (true) {
                        try {
                            if (stopRequested) {
                                break;
                            } else {
                                camera.setParameters(onParams);
                                Thread.sleep(strobeInterval);
                                camera.setParameters(offParams);
                                Thread.sleep(strobeInterval);
                            }
                        } catch (InterruptedException ex) {
                            stopRequested = true;
                        } catch (RuntimeException ex) {
                            stopRequested = true;
                        }
                    }
                    tempSurfaceTexture.release();
                    try {
                        if (camera != null) {
                            camera.setParameters(offParams);
                            // The legacy camera stays open while a turnOn is pending so that
                            // turnOn can reuse it; otherwise it is released.
                            if (!pendingTorchOn || camera2Supported) {
                                camera.release();
                                camera = null;
                            }
                        }
                    } catch (RuntimeException ignored) {
                    }
                }

                // running must be cleared before turnOn; otherwise turnOn would only set
                // pendingTorchOn again.
                running = false;
                stopRequested = false;

                // Torch was requested to be turned on while strobing.
                if (pendingTorchOn) {
                    turnOn();
                    pendingTorchOn = false;
                }
            }
        }
    };


    /**
     * Toggles the strobe. A call while idle turns off a steady torch, colors the button and starts
     * the thread; a call while running requests a stop and resets the background. Returns false
     * only when the legacy camera cannot be opened.
     */
    public final boolean startStrobe(ImageView imageView) {
        if (!running) {
            //turn off if working
            turnOff();
        }

        // Below API 24 the strobe needs the legacy camera, so a failed open shows a toast instead
        // of starting the thread.
        if (!SdkCheck.isNougatOrLater()){
            if (camera == null) {
                openCamera();
            }
            if (camera == null) {
                Toast.makeText(context, context.getResources().getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        if (running) {
            stopRequested = true;
            imageView.setBackgroundResource(R.drawable.bg_item_off);
        }
        else {
            imageView.setBackground(ScreenUtils.createOvalDrawable(Color.parseColor("#FB8C00"), context));
            new Thread(strobeTask).start();
        }
        return true;
    }

}
