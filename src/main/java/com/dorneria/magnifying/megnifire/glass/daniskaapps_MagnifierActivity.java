/*
 * Runs a camera magnifier screen: it opens the device camera, drives zoom, flash or torch, colour
 * effects and display rotation from on-screen buttons, and saves either a frozen preview bitmap or
 * a freshly taken picture as a JPEG in an album folder on external storage. Settings live in a
 * GameOption object whose integer fields are reused as persisted state: view rotation and zoom,
 * torch on/off, colour effect, a destroy counter and a rating-dialog flag. onResume reads them
 * from a private binary file and re-applies them to the camera, while onStop and onDestroy write
 * them back. Static handlers reach the activity through a static instance reference to open
 * settings or the rating dialog, and an interstitial ad is loaded behind a short-lived progress
 * dialog on creation.
 */
package com.dorneria.magnifying.megnifire.glass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * The camera field is the single shared handle; every click listener and the zoom slider check it
 * for null, so after releaseCamera or a failed Camera.open they do nothing.
 */
public class daniskaapps_MagnifierActivity extends Activity {
	ProgressDialog loadingDialog;

	/**
	 * Set in onCreate; the static handlers and the out-of-memory toast in decodeRotated reach the
	 * activity only through it.
	 */
	static daniskaapps_MagnifierActivity instance;
	
	/**
	 * Appended to the external storage root by both createAlbumFolder and buildPhotoPath, so the
	 * folder that is created and the one written to always match.
	 */
	static String albumFolder = "/Magnifier";
	/**
	 * Decodes JPEG bytes and returns a copy rotated by angle degrees with filtering; for 90 or 270
	 * the width and height swap. Returns null on any decode or rotate exception, and on
	 * OutOfMemoryError after showing a toast through the static instance.
	 */
	private static Bitmap decodeRotated(byte[] data, float angle)
	{
		try
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		catch (Exception e)
		{
			return null;
		}
		catch (OutOfMemoryError e)
		{
			Toast.makeText(instance, instance.getString(R.string.out_of_memory), Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	
	/**
	 * For folder "P" and filename "N" the result is "P/Magnifier/N.jpg".
	 */
	public static String buildPhotoPath(String folder, String filename){
		return folder + albumFolder + "/" + filename + ".jpg";
	}
	
	/**
	 * mkdir creates only the last directory level, and its false result when the folder already
	 * exists is ignored.
	 */
	public static void createAlbumFolder(String parent){
	    String folder = parent + albumFolder;
	    File albumDir = new File(folder);
	    albumDir.mkdir();
	}
	
	public static void scanMediaFile(String filename, Context context){
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri uri = Uri.parse("file://" + filename);
	    intent.setData(uri);
	    context.sendBroadcast(intent);
	}
	
	/**
	 * Writes the bytes unchanged; try-with-resources closes the stream, and any exception makes
	 * the result false instead of propagating.
	 */
	public static boolean writeBytes(File file, byte[] bytes)
	{
		try (FileOutputStream stream = new FileOutputStream(file))
		{
			stream.write(bytes);
			stream.flush();
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false when decodeRotated gives null, so PhotoTakenCallback can fall back to writing
	 * the raw bytes to the same file.
	 */
	public static boolean writeRotatedJpeg(File file, byte[] bytes, float angle)
	{
		try
		{
			Bitmap bitmap = decodeRotated(bytes, angle);
			if (bitmap == null)
				return false;
			try (FileOutputStream stream = new FileOutputStream(file))
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.flush();
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	
	// Camera controls.
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusDoneCallback();
	/**
	 * Set when takePicture starts and cleared by PhotoTakenCallback, by AutoFocusDoneCallback, or
	 * when takePicture throws; FlashClickListener also ignores clicks while it is set.
	 */
	boolean pictureInProgress = false;
	public Camera camera = null;
	/**
	 * True while the live preview is showing and false while frozen; toggleFreeze and
	 * onBackPressed branch on it.
	 */
	boolean previewRunning = true;
	/**
	 * Int constants start at 1, so a mode minus one is its index into the flash mode table.
	 */
	final static class FlashMode
	{
		public static final int OFF = 1;
		public static final int ON = 2;
		public static final int TORCH = 3;

		private static final int[] allModes = { OFF, ON, TORCH };

		public static int[] values()
		{
			return allModes.clone();
		}

		@SuppressWarnings("unused")
		protected FlashMode()
		{
		}
	}

	/**
	 * Tracks the flash state for FlashClickListener's cycle; turnOnTorch and turnOffFlash set it.
	 */
	int flashMode = FlashMode.OFF;
	/**
	 * When non-null, the shutter saves this bitmap directly instead of asking the camera for a new
	 * picture; exitFreezeMode clears it.
	 */
	Bitmap frozenBitmap = null;

	private static int[] flashModeCache;
	/**
	 * Builds a mode-indexed table once and caches it in a static field; each entry maps to itself,
	 * e.g. ON (2) sits at index 1 and reads back as ON.
	 */
	static int[] getFlashModeTable()
	{
		int[] flashModeTable = flashModeCache;
		if (flashModeTable == null)
		{
			flashModeTable = new int[FlashMode.values().length];
			flashModeTable[FlashMode.OFF - 1] = FlashMode.OFF;
			flashModeTable[FlashMode.ON - 1] = FlashMode.ON;
			try
			{
				flashModeTable[FlashMode.TORCH - 1] = FlashMode.TORCH;
			}
			catch (NoSuchFieldError noSuchFieldError)
			{
				/* Ignore */
			}
			flashModeCache = flashModeTable;
		}
		return flashModeTable;
	}

	// FREEZE VIEW
	boolean pendingSave = false;
	/**
	 * Dialog id handled by onCreateDialog and requested by DialogHandler.
	 */
	static final int SAVE_DIALOG = 1;

	// GAME OPTIONS
	GameOption options = new GameOption();

	// PICTURE CALLBACK
	Camera.PictureCallback pictureCallback = new PhotoTakenCallback();

	// SETTINGS
	final class ViewSettings
	{
		boolean keepScreenOn = false;
		boolean showRotateButton = true;
	}

	/**
	 * Filled from shared preferences on every onResume.
	 */
	ViewSettings viewSettings = new ViewSettings();

	// UI ELEMENTS
	// +++++++++++++++++++++++++++++++++++
	ImageButton rotateButton;
	ImageButton shotButton;
	ImageButton flashButton;
	ImageButton freezeButton;
	ImageButton optionButton;
	ImageButton colorEffectButton;
	
	ZoomImageView freezeView;
	CameraView cameraView;
	SeekBar zoomSlider;
	TextView zoomText;

	// +++++++++++++++++++++++++++++++++++

	// DIFFERENT CAMERA FEATURES
	boolean flashOnSupported = false;
	boolean torchSupported = false;

	/**
	 * Colour effect in use: 0 none, 1 negative, 2 mono; ColorEffectListener and onResume keep it
	 * in step with options.lensShape.
	 */
	int colorEffectIndex = 0;

	// HANDLERS
	private static Handler settingsHandler = new SettingsHandler();
	/**
	 * Both handlers are static and act on the static instance, so messages posted to them go to
	 * whichever activity last ran onCreate.
	 */
	private static Handler dialogHandler = new DialogHandler();

	
	/**
	 * Each click advances the camera colour effect through none, negative, mono and back to none.
	 */
	final class ColorEffectListener implements View.OnClickListener
	{
		public final void onClick(View v)
		{
			if (camera != null)
			{
				Camera.Parameters parameters = camera.getParameters();

				// The branches run in sequence on the old index, e.g. 1 goes to mono and becomes
				// 2, and 2 goes to none and becomes 0.
				if (colorEffectIndex == 0)
				{
					parameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
					colorEffectIndex = 1;
				}
				else
				{
					if (colorEffectIndex == 1)
					{
						parameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
						colorEffectIndex = 2;
					}
					else
					{
						if (colorEffectIndex == 2)
						{
							parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
							colorEffectIndex = 0;
						}
					}
				}

				camera.setParameters(parameters);

				// Copies the new index into options.lensShape so onResume can re-apply the same
				// effect after the file is saved and read again.
				if (colorEffectIndex == 0)
				{
					options.lensShape = 0;
				}
				else
				{
					if (colorEffectIndex == 1)
					{
						options.lensShape = 1;
					}
					else
					{
						if (colorEffectIndex == 2)
						{
							options.lensShape = 2;
						}
					}
				}
			}
		}
	}
	
	
	final class FreezeClickListener implements View.OnClickListener
	{
		public final void onClick(View v)
		{
			if (camera != null)
				toggleFreeze();
		}
	}
	
	/**
	 * Cycles the flash. Where torch is supported, clicks alternate OFF and TORCH. Without torch,
	 * OFF goes to ON (set on the camera only if flash-on is supported) and ON goes back to OFF.
	 */
	final class FlashClickListener implements View.OnClickListener
	{
		public final void onClick(View v)
		{
			if (camera != null)
			{
				if (!pictureInProgress && camera != null)
				{
					// Looks the current mode up in the table by its 1-based value minus one.
					switch (getFlashModeTable()[flashMode - 1])
					{
					case FlashMode.OFF:
						// Torch support takes priority, so the ON state is skipped on devices that
						// offer it.
						if (torchSupported)
						{
							turnOnTorch();
							return;
						}
						// flashMode changes to ON even when the camera lacks flash-on, so the next
						// click still reaches the ON branch and turns the flash off.
						flashMode = FlashMode.ON;
						try
						{
							if (flashOnSupported)
							{
								Camera.Parameters parameters = camera.getParameters();
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
								camera.setParameters(parameters);
							}
						}
						catch (Exception e)
						{
							/* Ignore */
						}
						return;
					// Reached only when torch is unsupported, because with torch the OFF branch
					// jumps straight to TORCH.
					case FlashMode.ON:
						if (torchSupported)
							turnOnTorch();
						else
							turnOffFlash();
						return;
					case FlashMode.TORCH:
						turnOffFlash();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Rotation runs 0, 90, 180, 270 and wraps to 0, and it is stored on the CameraView, which
	 * saveState later reads back through get_view_rotate.
	 */
	final class RotateClickListener implements View.OnClickListener
	{
		public final void onClick(View v)
		{
			if (camera != null)
			{
				CameraView view = cameraView;
				if (view.camera != null)
				{
					// Step the display orientation by a quarter turn
					view.viewRotation += 90;
					if (view.viewRotation == 360)
						view.viewRotation = 0;
					view.camera.setDisplayOrientation(view.viewRotation);
					// Asks the view to pick a preview size again after the orientation change,
					// using the width and height it already holds.
					view.setBestPreviewSize(view.previewWidth, view.previewHeight);
				}
			}
		}
	}
	
	/**
	 * Saves the frozen bitmap synchronously when one exists; otherwise asks the camera to take a
	 * picture, which is saved later in PhotoTakenCallback.
	 */
	final class ShutterClickListener implements View.OnClickListener
	{
		public final void onClick(View v)
		{
			if (camera != null)
			{
				// The frozen path compresses at JPEG quality 100 and plays the shutter sound
				// itself, since no camera capture takes place.
				if (frozenBitmap != null)
				{
					String parent = Environment.getExternalStorageDirectory().getAbsolutePath();
					daniskaapps_MagnifierActivity.createAlbumFolder(parent);
					String name = daniskaapps_MagnifierActivity.generatePictureName();
					String path = daniskaapps_MagnifierActivity.buildPhotoPath(parent, name);

					boolean result = false;
					try (FileOutputStream stream = new FileOutputStream(new File(path)))
					{
						frozenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.flush();
						result = true;
					}
					catch (Exception e)
					{
						result = false;
					}
					showSaveResult(path, result);
					if (result)
					{
						daniskaapps_MagnifierActivity.scanMediaFile(path, daniskaapps_MagnifierActivity.this);
					}
					new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
				}
				else
				{
					// pictureInProgress blocks a second takePicture until PhotoTakenCallback has
					// run, or takePicture has failed.
					if (!pictureInProgress && camera != null)
					{
						pictureInProgress = true;
						try
						{
							// Only the JPEG callback is passed, so shutter, raw and postview
							// stages get no handler.
							camera.takePicture(null, null, null, pictureCallback);
						}
						catch (Exception e)
						{
							pictureInProgress = false;
							// The preview is restarted here because PhotoTakenCallback, which
							// would normally restart it, will not run.
							camera.startPreview();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs when the camera delivers JPEG data; it saves the image, restarts the preview that
	 * takePicture stopped, and clears pictureInProgress on both success and exception.
	 */
	final class PhotoTakenCallback implements Camera.PictureCallback
	{
		public final void onPictureTaken(byte[] data, Camera cam)
		{
			try
			{
				String parent = Environment.getExternalStorageDirectory().getAbsolutePath();
				daniskaapps_MagnifierActivity.createAlbumFolder(parent);
				String name = daniskaapps_MagnifierActivity.generatePictureName();
				String path = daniskaapps_MagnifierActivity.buildPhotoPath(parent, name);
				File file = new File(path);
				
				// Rotates the image by the current display rotation so the saved file matches what
				// was on screen, e.g. 90 after one press of the rotate button.
				boolean result = daniskaapps_MagnifierActivity.writeRotatedJpeg(file, data, cameraView
						.viewRotation);
				if (result == false)
				{
					// If decoding or rotating fails, the unrotated JPEG bytes are written as they
					// came from the camera.
					result |= daniskaapps_MagnifierActivity.writeBytes(file, data);
				}
				showSaveResult(path, result);
				if (result)
				{
					daniskaapps_MagnifierActivity.scanMediaFile(path, daniskaapps_MagnifierActivity.this);
				}
				camera.startPreview();
			}
			catch (Exception e)
			{
				camera.startPreview();
			}
			pictureInProgress = false;
		}
	}
	
	/**
	 * Clears pictureInProgress when an autofocus run completes, whether or not it succeeded.
	 */
	final class AutoFocusDoneCallback implements Camera.AutoFocusCallback
	{
		public final void onAutoFocus(boolean success, Camera cam)
		{
			pictureInProgress = false;
		}
	}

	/**
	 * Message 0 shows the rating dialog; any other message is ignored.
	 */
	final static class DialogHandler extends Handler
	{
		public final void handleMessage(Message message)
		{
			if (message.what == 0)
				instance.showDialog(SAVE_DIALOG);
		}
	}

	/**
	 * Message 0 starts PreferenceActivi with request code 1; onActivityResult does nothing beyond
	 * the base class.
	 */
	final static class SettingsHandler extends Handler
	{
		public final void handleMessage(Message message)
		{
			if (message.what == 0)
			{
				daniskaapps_MagnifierActivity activity = daniskaapps_MagnifierActivity.instance;
				Intent intent = new Intent().setClass(activity, PreferenceActivi.class);
				activity.startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Posts to the static handler instead of starting the activity directly, so the launch runs on
	 * the handler's looper.
	 */
	public static void openSettings()
	{
		settingsHandler.sendEmptyMessage(0);
	}

	/**
	 * Builds a timestamp name; Calendar months start at 0, so one is added, and fields are not
	 * zero-padded, e.g. minute 5 appears as "5".
	 */
	static String generatePictureName()
	{
		Calendar calendar = Calendar.getInstance();

		// The last field is the millisecond part of the current time (0 to 999), which keeps two
		// shots taken in the same second from sharing a name.
		return String.format("picture_%d_%d_%d_%d_%d_%d_%d",
				calendar.get(Calendar.YEAR),
				1 + calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND),
				(int)(System.currentTimeMillis() % 1000L));
	}

	/**
	 * Detaches the view and the preview callback before releasing, so neither is left holding a
	 * released camera; nulling the field makes later listener calls skip.
	 */
	private void releaseCamera()
	{
		if (camera != null)
		{
			cameraView.setCamera(null);
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	// SAVE/LOAD/ON_*
	// -----------------------------------------------------------------------------------------------------------
	private void saveState()
	{
		// Pulls rotation and zoom from the view because the rotate button changes them on the
		// view, not in options.
		options.viewRotation = cameraView.get_view_rotate();
		options.viewZoom = cameraView.get_view_zoom();

		writeOptionsFile();
	}

	/**
	 * Overwrites the private file "save_file.bin" on each call; write failures are silently
	 * ignored.
	 */
	private void writeOptionsFile()
	{
		try
		{
			DataOutputStream stream = new DataOutputStream(openFileOutput("save_file.bin", MODE_PRIVATE));
			options.save(stream);
			stream.close();
		}
		catch (Exception e)
		{
			/* Ignore */
		}
	}

	/**
	 * lensX is used as a counter of how many times the activity was destroyed, and it is
	 * incremented before saveState so the new count is persisted.
	 */
	@Override
	public void onDestroy()
	{
		options.lensX++;

		saveState();
		releaseCamera();

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releasing and nulling the wake lock lets onResume acquire a fresh one, since it only
	 * acquires when the field is null.
	 */
	@Override
	public void onPause()
	{
		if (wakeLock != null)
		{
			wakeLock.release();
			wakeLock = null;
		}
		super.onPause();
	}

	@Override
	public void onStop()
	{
		saveState();
		super.onStop();
	}

	/**
	 * Reloads preferences and saved options, re-applies rotation, zoom, torch and colour effect to
	 * the camera, sets up zoom range and flash button visibility, and acquires a screen wake lock
	 * when keep-screen-on is enabled.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		viewSettings.keepScreenOn = sharedPreferences.getBoolean("option_keep_screen_on", false);
		viewSettings.showRotateButton = sharedPreferences.getBoolean("option_show_rotate_button", true);

		try
		{
			FileInputStream fileInputStream = openFileInput("save_file.bin");
			// An empty file is skipped, so options keep their current values.
			if (fileInputStream.available() != 0)
			{
				DataInputStream stream = new DataInputStream(fileInputStream);
				try
				{
					// The first value in the file is not used
					stream.readInt();
					options.lensX = stream.readInt();
					options.lensY = stream.readInt();
					options.viewRotation = stream.readInt();
					options.lensSize = stream.readInt();
					options.lensShape = stream.readInt();
					options.viewZoom = stream.readInt();
				}
				catch (IOException e)
				{
					// A read that fails part-way leaves the fields read before the failure updated
					// and the rest unchanged.
					Log.d("abcd", "GameOption load exception : " + e.getMessage());
				}
			}
			fileInputStream.close();
		}
		catch (Exception e)
		{
			/* Ignore */
		}

		// Applied even when the camera failed to open, so the view keeps the saved rotation and
		// zoom.
		cameraView.set_view_rotate(options.viewRotation);
		cameraView.set_view_zoom_only_value(options.viewZoom);

		// Read the camera's zoom range and supported flash modes
		if (camera != null)
		{
			try
			{
				Camera.Parameters cameraParameters = camera.getParameters();
				if (cameraParameters.isZoomSupported())
				{
					// The slider range matches the camera's zoom steps; for example, a max zoom of
					// 30 gives slider positions 0 to 30.
					zoomSlider.setMax(cameraParameters.getMaxZoom());
				}
				else
				{
					// With zoom unsupported the slider has only position 0, so the user cannot
					// change it.
					zoomSlider.setMax(0);
				}

				// Sets torchSupported and flashOnSupported from the listed modes; the flash button
				// is hidden when torch is missing or no list is returned.
				List<String> flashModeList = cameraParameters.getSupportedFlashModes();
				if (flashModeList != null)
				{
					for (String s: flashModeList)
					{
						if (s.equals(Camera.Parameters.FLASH_MODE_TORCH))
							torchSupported = true;
						if (s.equals(Camera.Parameters.FLASH_MODE_ON))
							flashOnSupported = true;
					}
					if (torchSupported == false)
						hideFlashButton();
				}
				else
					hideFlashButton();
			}
			catch (Exception e)
			{
				/* Ignore */
			}

			// /// FLASH BUTTON //////////////////////////
			Camera.Parameters parameters;
			// lensSize holds the torch state, 1 after turnOnTorch and 0 after turnOffFlash, so a
			// torch left on is lit again after returning.
			if (options.lensSize > 0)
				turnOnTorch();

			// Only values 1 and 2 are applied; with 0 the camera's current effect and
			// colorEffectIndex are left as they are.
			int lensShape = options.lensShape;
			try
			{
				if (lensShape == 1)
				{
					parameters = camera.getParameters();
					parameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
					colorEffectIndex = 1;
					camera.setParameters(parameters);
				}
				else
				{
					if (lensShape == 2)
					{
						parameters = camera.getParameters();
						parameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
						colorEffectIndex = 2;
						camera.setParameters(parameters);
					}
				}
			}
			catch (Exception e)
			{
				/* Ignore */
			}

			// ////////////////////////////////////////////
			if (viewSettings.showRotateButton)
				rotateButton.setVisibility(View.VISIBLE);
			else
				rotateButton.setVisibility(View.GONE);
		}

		// The null check stops a second lock from being acquired on repeated resumes without a
		// pause in between.
		if (viewSettings.keepScreenOn && wakeLock == null)
		{
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			if (powerManager != null)
			{
				// The lock keeps the screen bright while the activity is in the foreground until
				// onPause releases it.
				wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Mag");
				if (wakeLock != null)
					wakeLock.acquire();
			}
		}
	}

	/**
	 * Back first unfreezes a frozen view. With the preview running it shows the rating dialog
	 * while options.lensY is 0, and otherwise releases the camera and closes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		// lensY becomes 1 only through the dialog's OK or No buttons, so choosing Later or
		// cancelling shows the dialog again on the next exit.
		if (!previewRunning)
			toggleFreeze();
		else if (options.lensY == 0)
			dialogHandler.sendEmptyMessage(0);
		else
		{
			releaseCamera();
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	/**
	 * Held only while keep-screen-on is enabled and the activity is resumed.
	 */
	PowerManager.WakeLock wakeLock = null;

	/**
	 * The slider position is offset by 10 before formatting, e.g. position 5 shows the formatted
	 * value of 15 followed by "x".
	 */
	public final void updateZoomText(int zoom)
	{
		zoomText.setText(DecimalFormatter.format(10 + zoom) + "x");
	}

	/**
	 * On success the saved path is appended to the message so the user sees where the file went.
	 */
	public final void showSaveResult(String path, boolean saved)
	{
		if (saved)
			Toast.makeText(this, getString(R.string.picture_saved) + path, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, getString(R.string.picture_failed), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets the view's captureRequested flag and hides the controls; frozenBitmap is not assigned
	 * here.
	 */
	private void enterFreezeMode()
	{
		previewRunning = false;
		cameraView.captureRequested = true;
		hideControls();
	}

	/**
	 * Called only from resumePreview, after the preview has been restarted.
	 */
	private void exitFreezeMode()
	{
		frozenBitmap = null;
		freezeView.setVisibility(View.GONE);
	}

	/**
	 * The rotate and flash buttons return only if allowed by settings and torch support, so a
	 * flash button hidden by hideFlashButton stays hidden.
	 */
	private void showControls()
	{
		zoomSlider.setVisibility(View.VISIBLE);
		if (viewSettings.showRotateButton)
			rotateButton.setVisibility(View.VISIBLE);
		colorEffectButton.setVisibility(View.VISIBLE);
		optionButton.setVisibility(View.VISIBLE);
		if (torchSupported)
			flashButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses GONE for buttons and INVISIBLE for the slider and option button.
	 */
	private void hideControls()
	{
		zoomSlider.setVisibility(View.INVISIBLE);
		if (viewSettings.showRotateButton)
			rotateButton.setVisibility(View.GONE);
		colorEffectButton.setVisibility(View.GONE);
		optionButton.setVisibility(View.INVISIBLE);
		if (torchSupported)
			flashButton.setVisibility(View.GONE);
	}

	private void hideFlashButton()
	{
		flashButton.setVisibility(View.GONE);
	}

	/**
	 * Alternates between the two modes based on previewRunning.
	 */
	public final void toggleFreeze()
	{
		if (!previewRunning)
		{
			resumePreview();
			return;
		}
		enterFreezeMode();
	}

	/**
	 * Restarts the camera preview and re-attaches the view's callback before discarding the frozen
	 * bitmap and restoring the controls.
	 */
	public final void resumePreview()
	{
		previewRunning = true;
		camera.startPreview();
		cameraView.attach_callback();
		exitFreezeMode();
		showControls();
	}

	/**
	 * flashMode and lensSize record the torch as on even without torch support; only the camera
	 * mode and button icon depend on torchSupported.
	 */
	public final void turnOnTorch()
	{
		flashMode = FlashMode.TORCH;
		options.lensSize = 1;
		try
		{
			if (torchSupported)
			{
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				flashButton.setImageResource(R.drawable.flash_button_2);
			}
		}
		catch (Exception e)
		{
			/* Ignore */
		}
	}

	/**
	 * The state fields are reset before the camera call, so they read as off even if setParameters
	 * throws.
	 */
	public final void turnOffFlash()
	{
		flashMode = FlashMode.OFF;
		options.lensSize = 0;
		try
		{
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			flashButton.setImageResource(R.drawable.flash_button);
		}
		catch (Exception e)
		{
			/* Ignore */
		}
	}

	// ONCREATE -------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the window, ad, views, camera and listeners, then ends with enterFreezeMode, so
		// the screen begins in frozen mode.
		super.onCreate(savedInstanceState);
		// Set first so the static handlers and the toasts below can use it.
		instance = this;

		// The no-title feature must be requested before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		// Ads
		// ************************************************************************************************************************
		loadingDialog = new ProgressDialog(daniskaapps_MagnifierActivity.this, R.style.FbAdDialogStyle);
		// The dialog is dismissed by whichever comes first: the 5-second timer, the ad loading, or
		// 2 seconds after an ad error.
		loadingDialog.setMessage("Loading Ads..");
		loadingDialog.show();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadingDialog.dismiss();
			}
		}, 5000);
		
		// The ad placement id comes from a string resource.
		interstitialAd = new InterstitialAd(daniskaapps_MagnifierActivity.this, getString(R.string.mainfbint));		
		interstitialAd.setAdListener(new InterstitialAdListener() {
	
			@Override
			public void onAdClicked(Ad ad) {
			}
	
			@Override
			public void onAdLoaded(Ad ad) {
	            // Shows the interstitial as soon as it loads and removes the loading dialog first.
	            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
	            	loadingDialog.dismiss();
					interstitialAd.show();
	            }
			}
			@Override
			public void onError(Ad ad, AdError adError) {
				Log.i("ok", "onError:n " + adError.getErrorCode() + " "
						+ adError.getErrorMessage());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
					}
				}, 2000);
			}
	
			@Override
			public void onInterstitialDismissed(Ad ad) {
	
			}
	
			@Override
			public void onInterstitialDisplayed(Ad ad) {
	
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				
			}
		});
	
		// Loading is asynchronous, and the listener above handles the result.
		interstitialAd.loadAd();

		// *****************************************************************************************************************************
		
		// Create the views
		freezeView = findViewById(R.id.freeze_view);
		// The views must be found before any listener or camera call below touches them.
		cameraView = findViewById(R.id.camera_view);

		rotateButton = findViewById(R.id.rotate_2);
		shotButton = findViewById(R.id.shot_2);
		flashButton = findViewById(R.id.flash_2);
		freezeButton = findViewById(R.id.freeze_2);
		colorEffectButton = findViewById(R.id.filter_2);
		optionButton = findViewById(R.id.option_2);
		zoomSlider = findViewById(R.id.zoom_slider);
		zoomText = findViewById(R.id.zoom_text);

		// Gives the view a reference back to this activity.
		cameraView.set_main_activity(this);

		if (camera == null)
		{
			try
			{
				// If the camera is busy, Camera.open throws, camera stays null and a toast is
				// shown; the view still receives null.
				camera = Camera.open();
			}
			catch (RuntimeException e)
			{
				Toast.makeText(instance, getString(R.string.camera_already_used), Toast.LENGTH_LONG).show();
			}
			cameraView.setCamera(camera);
		}
		// BUTTON LISTENERS
		rotateButton.setOnClickListener(new RotateClickListener());
		// Each listener checks camera for null itself, so a failed open leaves the buttons inert.
		shotButton.setOnClickListener(new ShutterClickListener());
		flashButton.setOnClickListener(new FlashClickListener());
		freezeButton.setOnClickListener(new FreezeClickListener());
		colorEffectButton.setOnClickListener(new ColorEffectListener());
		// Settings open only when a camera is available.
		optionButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if (camera != null)
					daniskaapps_MagnifierActivity.openSettings();
			}
		});

		zoomSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags change the camera; programmatic changes to the slider are
				// ignored.
				if (fromUser && camera != null)
				{
					try
					{
						Camera.Parameters parameters = camera.getParameters();
						parameters.setZoom(progress);
						camera.setParameters(parameters);
					}
					catch (Exception e)
					{
						/* Ignore */
					}
					// The displayed text, the saved option and the view's zoom value are updated
					// even when setting the camera zoom throws.
					updateZoomText(progress);
					options.viewZoom = progress;
					cameraView.set_view_zoom_only_value(progress);
				}
			}

			public final void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public final void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		// Start the first picture
		enterFreezeMode();
	}

	// DIALOG -------------------------------------------------------------------------------------------------------
	@Override
	public Dialog onCreateDialog(int id)
	{
		// Only SAVE_DIALOG is built here; any other id returns null.
		switch (id)
		{
		case SAVE_DIALOG:

			// The rating dialog ends the activity on every outcome: OK, Later, No and cancel all
			// call finish.
			return new AlertDialog.Builder(daniskaapps_MagnifierActivity.this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.dialog_title)
					.setMessage(R.string.dialog_message)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
					{
						public final void onClick(DialogInterface dialog, int which)
						{
							// Marks the dialog as answered before opening the store page, so
							// onBackPressed will not show it again once state is saved.
							options.lensY = 1;
							try
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// Opens the store page for this app's package; a failure to
								// resolve the intent is ignored and the activity still finishes.
								intent.setData(Uri.parse("market://details?id=" + getPackageName()));
								startActivity(intent);
								
							}
							catch (Exception e)
							{
							}
							daniskaapps_MagnifierActivity.this.finish();
						}
					})
					.setNeutralButton(R.string.dialog_later, new DialogInterface.OnClickListener()
					{
						// Later does not set lensY, so the dialog returns on the next back press
						// from live preview.
						public final void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener()
					{
						public final void onClick(DialogInterface dialog, int which)
						{
							// No marks the dialog as answered, the same as OK, but without opening
							// the store page.
							options.lensY = 1;
							finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						// Cancelling leaves lensY unchanged, the same as Later.
						public final void onCancel(DialogInterface dialog)
						{
							finish();
						}
					}).create();
		}
		return null;
	}

	/**
	 * Assigned in onCreate before the ad listener can run, so the listener's null check passes
	 * once the ad has loaded.
	 */
	InterstitialAd interstitialAd; 
}
