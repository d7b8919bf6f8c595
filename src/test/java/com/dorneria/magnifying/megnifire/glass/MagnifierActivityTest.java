/*
 * Robolectric tests that drive daniskaapps_MagnifierActivity and its ZoomImageView against a
 * shadow camera. open() builds the activity and writes the device's supported modes, zoom range
 * and preview sizes into the camera before start and resume. It then fires the surface callbacks
 * by hand at 480x800. deliverFrame feeds one frame to the preview callback, and in these tests
 * that frame becomes the frozen picture, with ShadowNv21YuvImage, named in @Config, letting frame
 * encoding run on the host. Saved pictures are found through the latest toast, and touch and pinch
 * build the multi-finger events. Preferences and files written in a test stay visible to a later
 * open() in the same test.
 */
package com.dorneria.magnifying.megnifire.glass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNv21YuvImage.class)
public class MagnifierActivityTest
{
	/**
	 * Replaced on every open(), so after a second open() the fields refer only to the new
	 * activity.
	 */
	private ActivityController<daniskaapps_MagnifierActivity> controller;
	private daniskaapps_MagnifierActivity activity;
	private Camera camera;

	/** Builds the activity as the system does, on a camera that plays the given device (its first focus mode current), and lays out a 480x800 surface. */
	private void open(String flashModes, String focusModes, String previewSizes)
	{
		// Only created, not started: activity.camera exists by now, and the capabilities below are
		// set before start, resume and the surface callbacks run.
		controller = Robolectric.buildActivity(daniskaapps_MagnifierActivity.class).create();
		activity = controller.get();
		camera = activity.camera;
		Camera.Parameters params = camera.getParameters();
		// The supported lists come from the comma lists, and the first focus mode is made current,
		// as a device reports one of its own modes.
		shadowOf(params).setSupportedFocusModes(focusModes.split(","));
		params.setFocusMode(focusModes.split(",")[0]);
		shadowOf(params).setSupportedFlashModes(flashModes.split(","));
		// The raw keys Camera.Parameters reads for isZoomSupported and getMaxZoom.
		params.set("zoom-supported", "true");
		params.set("max-zoom", "20");
		// The key getSupportedPreviewSizes parses: a comma list of WIDTHxHEIGHT.
		params.set("preview-size-values", previewSizes);
		// Stores the edited parameters on the camera so the activity's own getParameters calls see
		// them.
		camera.setParameters(params);
		controller.start().resume().visible();
		// Robolectric creates no real surface, so the holder callbacks are invoked directly;
		// 480x800 is a portrait surface, given as width then height.
		activity.cameraView.surfaceCreated(activity.cameraView.holder);
		activity.cameraView.surfaceChanged(activity.cameraView.holder, PixelFormat.RGBA_8888, 480, 800);
	}

	private void open()
	{
		// Default device: torch available, continuous-video offered besides the current auto, and
		// three preview sizes, of which the tests expect 800x480 at first.
		open("off,torch", "auto,continuous-video", "320x240,800x480,1280x720");
	}

	private void deliverFrame()
	{
		// 800*480*3/2 = 576000 bytes, the size of one NV21 frame at the 800x480 preview: a
		// 384000-byte luma plane plus 192000 bytes of interleaved chroma.
		shadowOf(camera).invokePreviewCallback(new byte[800 * 480 * 3 / 2]);
	}

	private static Bitmap read(String path) throws Exception
	{
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private String savedPath()
	{
		// The save toast is the picture_saved text followed directly by the path, so the path is
		// whatever follows that prefix; call this only when the latest toast is a save toast.
		return ShadowToast.getTextOfLatestToast().substring(activity.getString(R.string.picture_saved).length());
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// xy holds x,y pairs in turn; an odd trailing value is dropped by the integer division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// Ids equal indices, so pointer index 1 in a POINTER_DOWN or POINTER_UP action names
			// the second finger.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// No times, meta state, buttons, device, edge flags, source or flags; precision is 1 on
		// both axes.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers 100 px apart, the second moved out to 200 px apart, where the scale begins, and then to endX, then lifted. */
	private static void pinch(View view, float endX)
	{
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 200, 200));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
		// The span goes from 200 px to endX - 100, so the gesture scales by (endX - 100) / 200:
		// 290 gives 0.95 and 500 gives 2.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, endX, 200));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, endX, 200));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
	}

	@Test
	public void surfaceSetsUpAndStartsThePreview()
	{
		open();
		Camera.Parameters params = camera.getParameters();
		assertEquals(ImageFormat.NV21, params.getPreviewFormat());
		// A portrait surface gets a 90 degree display orientation.
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		// The activity starts at the maximum of 20. Both zoom texts checked in these tests fit
		// 1.0x plus 0.1x per step: 20 gives 3.0x and 12 gives 2.2x.
		assertEquals(20, params.getZoom());
		assertEquals(20, activity.zoomSlider.getProgress());
		assertEquals("3.0x", activity.zoomText.getText().toString());
		assertEquals(800, params.getPreviewSize().width);
		assertEquals(480, params.getPreviewSize().height);
		// Continuous-video replaces the current auto mode when the device offers it.
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, params.getFocusMode());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void previewRulesTakeNearestHeightAndASupportedFocusMode()
	{
		// A device with only fixed focus keeps that mode and still previews.
		open("off,torch", "fixed", "800x480");
		assertEquals("fixed", camera.getParameters().getFocusMode());
		assertTrue(shadowOf(camera).isPreviewing());

		// All three sizes share the 5:3 shape; the test expects the largest, 1280x768, with auto
		// kept as the only mode.
		open("off,torch", "auto", "640x384,800x480,1280x768");
		Camera.Parameters params = camera.getParameters();
		assertEquals(1280, params.getPreviewSize().width);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());

		// A second setBestPreviewSize call over other sizes picks 640x480 over 320x240 for the
		// same surface.
		params.set("preview-size-values", "320x240,640x480");
		activity.cameraView.setBestPreviewSize(480, 800);
		assertEquals(640, camera.getParameters().getPreviewSize().width);
	}

	@Test
	public void freezeShowsTheTurnedFrameAndFreezeAgainResumes()
	{
		open();
		deliverFrame();
		// The 800x480 frame comes back turned a quarter turn to a portrait 480x800, matching the
		// 90 degree display orientation.
		assertEquals(480, activity.frozenBitmap.getWidth());
		assertEquals(800, activity.frozenBitmap.getHeight());
		assertEquals(View.VISIBLE, activity.freezeView.getVisibility());
		// While frozen, the zoom slider is hidden but keeps its space, and the colour effect
		// button is removed from the layout.
		assertEquals(View.INVISIBLE, activity.zoomSlider.getVisibility());
		assertEquals(View.GONE, activity.colorEffectButton.getVisibility());
		assertFalse(shadowOf(camera).isPreviewing());

		// A second press unfreezes: the bitmap is dropped and the live preview restarts.
		activity.freezeButton.performClick();
		assertNull(activity.frozenBitmap);
		assertEquals(View.GONE, activity.freezeView.getVisibility());
		assertEquals(View.VISIBLE, activity.colorEffectButton.getVisibility());
		assertTrue(shadowOf(camera).isPreviewing());

		activity.freezeButton.performClick();
		// After another press, a 16-byte frame, far short of the 576000 bytes an 800x480 NV21
		// frame needs, makes the freeze fail with a toast while the preview keeps running.
		shadowOf(camera).invokePreviewCallback(new byte[16]);
		assertTrue(activity.previewRunning);
		assertEquals(activity.getString(R.string.freeze_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void frozenPicturePinchesWithinBoundsDragsToEdgesAndTaps()
	{
		open();
		deliverFrame();
		// Lets the view's layout and posted work run, so its size is known before the scales are
		// measured.
		ShadowLooper.idleMainLooper();
		ZoomImageView view = activity.freezeView;
		assertTrue(view.viewWidth > 0);
		// The picture is 800 px tall; at zoom 1 it is scaled to fit the view height, the base that
		// zoomScale multiplies.
		float fitScale = view.viewHeight / 800f;
		float[] values = new float[9];

		// 290 gives a factor of 190 / 200 = 0.95, below 1, so zoom is held at 1 and the matrix at
		// the fit scale.
		pinch(view, 290);
		assertEquals(1f, view.zoomScale, 0.001f);
		view.matrix.getValues(values);
		assertEquals(fitScale, values[Matrix.MSCALE_X], 0.001f);

		// 500 gives 400 / 200 = 2, so zoom doubles and so does the matrix scale.
		pinch(view, 500);
		assertEquals(2f, view.zoomScale, 0.001f);
		view.matrix.getValues(values);
		assertEquals(2 * fitScale, values[Matrix.MSCALE_X], 0.001f);

		final boolean[] clicked = new boolean[1];
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				clicked[0] = true;
			}
		});
		// A drag far down and right stops at translation 0, with the picture's left and top edges
		// against the view's.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3000, 3000));
		view.matrix.getValues(values);
		assertEquals(0f, values[Matrix.MTRANS_X], 0.001f);
		assertEquals(0f, values[Matrix.MTRANS_Y], 0.001f);
		// A drag far up and left stops at the opposite limits, -maxTranslateX and -maxTranslateY.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -3000, -3000));
		view.matrix.getValues(values);
		assertEquals(-view.maxTranslateX, values[Matrix.MTRANS_X], 0.001f);
		assertEquals(-view.maxTranslateY, values[Matrix.MTRANS_Y], 0.001f);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -3000, -3000));
		// Lifting the finger after a drag is not a click.
		assertFalse(clicked[0]);

		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		// A 1 px move still counts as a tap, so the click listener fires.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 51, 51));
		assertTrue(clicked[0]);

		// A span of 2900 px asks for 14.5 times; the result is clamped to maxZoom.
		pinch(view, 3000);
		assertEquals(view.maxZoom, view.zoomScale, 0.001f);
		view.matrix.getValues(values);
		assertEquals(view.maxZoom * fitScale, values[Matrix.MSCALE_X], 0.001f);
	}

	@Test
	public void shutterSavesTheFrozenFrame() throws Exception
	{
		open();
		deliverFrame();
		// With a frozen frame, the shutter saves that bitmap at once; no picture callback is
		// needed before the toast appears.
		activity.shotButton.performClick();
		String path = savedPath();
		// Saved as picture_*.jpg in a Magnifier folder under external storage; width 480 is the
		// turned frame.
		assertTrue(path.startsWith(new File(android.os.Environment.getExternalStorageDirectory(), "Magnifier/picture_").getPath()));
		assertTrue(path.endsWith(".jpg"));
		assertEquals(480, read(path).getWidth());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Broadcasts are kept in order, so the last one is the scan request for the new file.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + path, scan.getDataString());
	}

	@Test
	public void shutterTakesAPictureFromTheLivePreview() throws Exception
	{
		open();
		deliverFrame();
		// Unfreezes first, so the shutter goes to the camera instead of the frozen bitmap.
		activity.freezeButton.performClick();
		activity.shotButton.performClick();
		// Stays set until the picture callback runs; the shadow camera never calls it, so the test
		// does so below.
		assertTrue(activity.pictureInProgress);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A landscape 80x60 JPEG, as the camera would deliver.
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		activity.pictureCallback.onPictureTaken(jpeg.toByteArray(), camera);
		Bitmap saved = read(savedPath());
		// Saved turned a quarter turn, as 60x80, as the frozen frame was.
		assertEquals(60, saved.getWidth());
		assertEquals(80, saved.getHeight());
		// The preview restarts and the flag clears once the picture is stored.
		assertTrue(shadowOf(camera).isPreviewing());
		assertFalse(activity.pictureInProgress);

		activity.shotButton.performClick();
		// Bytes that do not decode as an image are written to the file unchanged.
		byte[] raw = { 1, 2, 3 };
		activity.pictureCallback.onPictureTaken(raw, camera);
		assertArrayEquals(raw, Files.readAllBytes(new File(savedPath()).toPath()));
	}

	/** A camera that is busy: takePicture throws, as a device does when it can't take one. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera
	{
		/**
		 * Same signature as Camera's four-callback takePicture, so Robolectric routes that call
		 * here.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
				Camera.PictureCallback jpeg)
		{
			throw new RuntimeException("takePicture failed");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void aFailedPictureLeavesTheShutterAndFlashWorking()
	{
		open();
		// The throw must still clear pictureInProgress, and the flash button must work afterwards.
		activity.shotButton.performClick();
		assertFalse(activity.pictureInProgress);
		activity.flashButton.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
	}

	@Test
	public void zoomSliderSetsZoomTextAndSavedZoomOnUserChange()
	{
		open();
		// Called directly with fromUser true, as a drag by the user would report.
		shadowOf(activity.zoomSlider).getOnSeekBarChangeListener().onProgressChanged(activity.zoomSlider, 12, true);
		assertEquals(12, camera.getParameters().getZoom());
		assertEquals("2.2x", activity.zoomText.getText().toString());
		// The zoom is also kept in the saved options and in the camera view.
		assertEquals(12, activity.options.viewZoom);
		assertEquals(12, activity.cameraView.get_view_zoom());
		// A change with fromUser false leaves the camera zoom as it was.
		shadowOf(activity.zoomSlider).getOnSeekBarChangeListener().onProgressChanged(activity.zoomSlider, 5, false);
		assertEquals(12, camera.getParameters().getZoom());
	}

	@Test
	public void flashButtonTogglesTheTorchAndIsHiddenWithoutIt()
	{
		open();
		activity.flashButton.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		// Drawables loaded twice are different objects, so their shared constant state is compared
		// instead.
		assertSame(activity.getDrawable(R.drawable.flash_button_2).getConstantState(), activity.flashButton.getDrawable().getConstantState());
		activity.flashButton.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertSame(activity.getDrawable(R.drawable.flash_button).getConstantState(), activity.flashButton.getDrawable().getConstantState());

		// A device with flash "on" but no torch mode hides the flash button.
		open("off,on", "auto", "800x480");
		assertEquals(View.GONE, activity.flashButton.getVisibility());
	}

	@Test
	public void filterButtonCyclesTheColourEffects()
	{
		open();
		// Starting from none, each press steps to negative, then mono, then back to none.
		activity.colorEffectButton.performClick();
		assertEquals(Camera.Parameters.EFFECT_NEGATIVE, camera.getParameters().getColorEffect());
		activity.colorEffectButton.performClick();
		assertEquals(Camera.Parameters.EFFECT_MONO, camera.getParameters().getColorEffect());
		activity.colorEffectButton.performClick();
		assertEquals(Camera.Parameters.EFFECT_NONE, camera.getParameters().getColorEffect());
	}

	@Test
	public void rotateButtonStepsTheOrientationAndIsHiddenBySetting()
	{
		open();
		// Each press adds 90 degrees to the initial 90; the preview width alternates between 1280
		// at 180 and 0 and 800 at 270 and 90.
		int[] orientations = { 180, 270, 0, 90 };
		int[] widths = { 1280, 800, 1280, 800 };
		for (int i = 0; i < 4; i++)
		{
			activity.rotateButton.performClick();
			assertEquals(orientations[i], shadowOf(camera).getDisplayOrientation());
			assertEquals(widths[i], camera.getParameters().getPreviewSize().width);
		}

		// commit writes at once, so the preference is in place when the next open() creates the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("option_show_rotate_button", false).commit();
		open();
		assertEquals(View.GONE, activity.rotateButton.getVisibility());
	}

	@Test
	public void optionsButtonOpensTheSettings()
	{
		open();
		activity.optionButton.performClick();
		// Lets any work the click posted run before the started intent is read.
		ShadowLooper.idleMainLooper();
		// The settings screen is started for a result.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PreferenceActivi.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void stateIsSavedOnStopAndRestoredOnResumeWithTheWakeLock()
	{
		open();
		activity.rotateButton.performClick();
		shadowOf(activity.zoomSlider).getOnSeekBarChangeListener().onProgressChanged(activity.zoomSlider, 12, true);
		activity.flashButton.performClick();
		activity.colorEffectButton.performClick();
		// Stopping writes the options to save_file.bin in the app's files directory.
		controller.pause().stop();
		assertTrue(new File(activity.getFilesDir(), "save_file.bin").exists());

		// Set before the reopen so the new activity takes a wake lock.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("option_keep_screen_on", true).commit();
		open();
		// Orientation, zoom, torch and effect, all set before the stop, come back.
		assertEquals(180, shadowOf(camera).getDisplayOrientation());
		assertEquals(12, camera.getParameters().getZoom());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(Camera.Parameters.EFFECT_NEGATIVE, camera.getParameters().getColorEffect());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// The wake lock is held only while resumed; pause releases it.
		controller.pause();
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void optionsFileIsReadBackFieldByField() throws Exception
	{
		GameOption written = new GameOption();
		written.lensX = 5;
		written.lensY = 1;
		written.viewRotation = 270;
		written.lensSize = 1;
		written.lensShape = 2;
		written.viewZoom = 7;
		// Mode 0 is MODE_PRIVATE; the file is written before open() so the new activity loads
		// these values.
		written.save(new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("save_file.bin", 0)));
		open();
		GameOption read = activity.options;
		assertEquals(5, read.lensX);
		assertEquals(1, read.lensY);
		assertEquals(270, read.viewRotation);
		assertEquals(1, read.lensSize);
		assertEquals(2, read.lensShape);
		assertEquals(7, read.viewZoom);
	}

	@Test
	public void backWithAFrozenFrameResumesThePreview()
	{
		open();
		deliverFrame();
		// Back while frozen only unfreezes; the activity stays open.
		activity.onBackPressed();
		assertTrue(activity.previewRunning);
		assertEquals(View.GONE, activity.freezeView.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backFromTheLivePreviewAsksForARatingUntilAnswered()
	{
		open();
		activity.freezeButton.performClick();
		// Back from the live view shows the rating dialog once the looper runs.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialog_title), shadowOf(dialog).getTitle());
		// Answering with the negative button finishes the activity and sets options.lensY to 1.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertEquals(1, activity.options.lensY);
		// Stopping writes the options, so lensY = 1 reaches the next open().
		controller.pause().stop().destroy();

		open();
		activity.freezeButton.performClick();
		// Remembered so the check below proves that back showed no new dialog.
		Object shown = ShadowDialog.getLatestDialog();
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
		// The activity has let go of its camera on the way out.
		assertNull(activity.camera);
	}

	@Test
	public void decimalFormatterGivesTenths()
	{
		// The argument is in tenths: 7 gives 0.7 and 110 gives 11.0, always with one decimal.
		assertEquals("0.7", DecimalFormatter.format(7));
		assertEquals("1.0", DecimalFormatter.format(10));
		assertEquals("2.5", DecimalFormatter.format(25));
		assertEquals("11.0", DecimalFormatter.format(110));
	}
}
