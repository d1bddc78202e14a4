package com.selsalor.tools.xnotch_xoutof10.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.OrientationEventListener;

import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.XNotchConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one screenshot through MediaProjection, stores it in XNotchConstants.notchBitmap and keeps
 * it as an image file. Then it stops the projection and finishes.
 */
public class ScreenCaptureActivity extends Activity
{

	private static final String tag = ScreenCaptureActivity.class.getName();
	private MediaProjectionManager projectionManager;
	private int width;
	private int height;
	private int densityDpi;
	private MediaProjection mediaProjection;
	private ImageReader imageReader;
	private VirtualDisplay virtualDisplay;
	private boolean imageCaptured = false;
	private RotationListener rotationListener;
	private Display display;
	private int rotation;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handler is created on this new looper thread, so it stays null until that thread
		// runs. It carries the delayed setup and the image and display callbacks, keeping them off
		// the main thread.
		Thread thread = new Thread()
		{
			@Override public void run()
			{
				Looper.prepare();
				handler = new Handler();
				Looper.loop();
			}
		};
		thread.start();
		projectionManager = (MediaProjectionManager) getSystemService(
				Context.MEDIA_PROJECTION_SERVICE);
		rotationListener = new RotationListener(this);

		requestCapture();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 100 is the request code used by requestCapture. Any other result releases everything
		// and finishes.
		if (requestCode == 100)
		{
			if (resultCode == RESULT_OK)
			{
				mediaProjection = projectionManager.getMediaProjection(resultCode, data);
				handler.postDelayed(() ->
				{
					if (mediaProjection != null)
					{
						densityDpi = getResources().getDisplayMetrics().densityDpi;
						display = getWindowManager().getDefaultDisplay();
						Point point = new Point();
						display.getSize(point);
						width = point.x;
						height = point.y;
						// The reader is sized to the current display and keeps at most 2 images.
						// RGBA_8888 gives 4 bytes per pixel, matching the ARGB_8888 bitmap the
						// bytes are copied into.
						imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
						virtualDisplay = mediaProjection.createVirtualDisplay("screenshot_", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, handler);
						imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);
						if (rotationListener.canDetectOrientation())
						{
							rotationListener.enable();
						}
					}
				}, 50);
			}
			else
			{
				releaseDisplay();
				stopProjection();
				finish();
			}
		}
	}

	private final class ImageAvailableListener implements ImageReader.OnImageAvailableListener
	{
		@Override
		public void onImageAvailable(ImageReader reader)
		{
			Bitmap paddedBitmap = null;
			Image image = null;
			try
			{
				image = imageReader.acquireLatestImage();
				// Only the first available image is turned into a bitmap. The imageCaptured flag
				// is never reset.
				if (image != null && !imageCaptured)
				{
					imageCaptured = true;
					final Image.Plane plane = image.getPlanes()[0];
					final ByteBuffer buffer = plane.getBuffer();
					final int pixelStride = plane.getPixelStride();
					final int rowStride = plane.getRowStride();
					// Rows can be longer than width * pixelStride. Example: width 1080,
					// pixelStride 4 and rowStride 4352 give rowPadding 32. The bitmap is then 1088
					// pixels wide so whole rows copy in, and the extra columns on the right are cut off.
					final int rowPadding = rowStride - (pixelStride * width);
					paddedBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
					paddedBitmap.copyPixelsFromBuffer(buffer);
					try
					{
						// The bitmap is published before the display and projection are torn down.
						XNotchConstants.notchBitmap = Bitmap.createBitmap(paddedBitmap, 0, 0, width, height);
						saveScreenshot(XNotchConstants.notchBitmap);
						releaseDisplay();
						stopProjection();
						finish();
					}
					catch (Exception e)
					{
						if (paddedBitmap != null)
						{
							paddedBitmap.recycle();
						}
						if (image != null)
						{
							image.close();
						}
						finish();
					}
				}

				// This broadcast goes out on every image callback, whether or not a frame was
				// captured.
				Intent intent = new Intent();
				intent.setAction(AppUtils.SHOW_BY_S8NAVIGATION_ACTION);
				sendBroadcast(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (image != null)
				{
					image.close();
				}
			}
		}
	}

	/**
	 * When the display rotation differs from the last stored value (initially 0), the virtual
	 * display and reader are rebuilt at the new size.
	 */
	private final class RotationListener extends OrientationEventListener
	{
		RotationListener(Context context)
		{
			super(context);
		}

		@Override public void onOrientationChanged(int i)
		{
			// The display is assigned only in the delayed setup, and this listener is enabled only
			// after that setup.
			int rotation = display.getRotation();
			if (rotation != ScreenCaptureActivity.this.rotation)
			{
				ScreenCaptureActivity.this.rotation = rotation;
				try
				{
					if (virtualDisplay != null)
					{
						virtualDisplay.release();
					}
					if (imageReader != null)
					{
						imageReader.setOnImageAvailableListener(null, null);
						imageReader.close();
					}
					Point point = new Point();
					display.getSize(point);
					width = point.x;
					height = point.y;
					imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
					virtualDisplay = mediaProjection.createVirtualDisplay("screenshot_", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, handler);
					imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Keeps the screenshot as a PNG file in Pictures/Screenshots and sounds the shutter unless the
	 * screenshot sound is muted.
	 */
	void saveScreenshot(Bitmap screenshot)
	{
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		File file = new File(dir, "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".png");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
		if (!AppUtils.isScreenShotMuted(this))
		{
			new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
		}
	}

	private void requestCapture()
	{
		Intent captureIntent = projectionManager.createScreenCaptureIntent();
		startActivityForResult(captureIntent, 100);
	}

	/**
	 * After stopping, mediaProjection is set to null, so a second call does nothing.
	 */
	private void stopProjection()
	{
		if (mediaProjection != null)
		{
			mediaProjection.stop();
			mediaProjection = null;
		}
	}

	/**
	 * The reader is detached and closed only when a virtual display existed.
	 */
	private void releaseDisplay()
	{
		if (virtualDisplay != null)
		{
			virtualDisplay.release();
			virtualDisplay = null;
			if (imageReader != null)
			{
				imageReader.setOnImageAvailableListener(null, null);
				imageReader.close();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		rotationListener.disable();
		releaseDisplay();
		stopProjection();
		if (handler != null)
		{
			handler.getLooper().quitSafely();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 repeats the capture request whatever the grant results are.
		if (requestCode == 1)
		{
			requestCapture();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
