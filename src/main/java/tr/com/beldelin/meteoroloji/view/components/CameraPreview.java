/*
 * Shows a live camera preview in a SurfaceView and takes still pictures, handing the JPEG data to
 * the PictureCallback given to the constructor. The constructor opens camera 0 and registers the
 * view for surface events. surfaceCreated reopens the camera and starts the preview,
 * surfaceChanged restarts it, and surfaceDestroyed releases it. openCamera picks preview and
 * picture sizes from the view's measured size and applies fixed settings. takePicture either
 * captures at once or waits for an autofocus result; it shares the previewing and captureRequested
 * flags with the focus callback and resumePreview.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Only 0 and 1 are ever assigned here, by the default and by switchCamera's toggle, and the
	 * value goes straight to Camera.open.
	 */
	private int currentCameraId = 0;
	private SurfaceHolder mHolder;
	private Camera mCamera = null;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Last size chosen from the supported preview sizes; onMeasure derives the view height from
	 * it.
	 */
	private Camera.Size mPreviewSize;
	/**
	 * True while a preview is running. It is cleared on capture because a picture needs a running
	 * preview, and resumePreview sets it again.
	 */
	private boolean previewing = false;
	/**
	 * Marks that the next autofocus result should trigger one capture; the focus callback clears
	 * it after shooting.
	 */
	private boolean captureRequested = false;
	private Camera.PictureCallback pictureCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera.PictureCallback pictureCallback) {

		super(context);
		this.pictureCallback = pictureCallback;
		// Reads pictureCallback when focus completes, not when this object is built, so it passes
		// whatever the field holds at that moment.
		autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {

				try {
					if (previewing && captureRequested) {
						camera.takePicture(null, null, CameraPreview.this.pictureCallback);
						previewing = false;
						captureRequested = false;
					}
				} catch (Exception e) {
					Log.e("Camera Exception", "Take Picture Exception: " + e);
				}
			}
		};

		// The view is not measured yet, so sizes are chosen against zero dimensions;
		// surfaceCreated later releases this camera and opens it again.
		openCamera(currentCameraId);

		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * Keeps sizes whose width/height equals the view's height/width exactly, since the tolerance
	 * is 0, and prefers the height closest to the view width. Example: a 1080x1920 view gives
	 * target 1.777…, so 1920x1080 matches with a height difference of 0. Ties keep the earlier
	 * size because the test is strict, and a null or empty list gives null.
	 */
	private Camera.Size chooseOptimalSize(List<Camera.Size> choices) {
		final double ASPECT_TOLERANCE = 0;
		// Before the first measure pass both dimensions are 0 and this ratio is NaN. The tolerance
		// test below is then false for every size, so the smallest height wins.
		double targetRatio = (double) viewHeight / viewWidth;
		if (choices == null)
			return null;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = viewWidth;
		for (Camera.Size size : choices) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// With no exact ratio match, the height closest to the view width wins regardless of
		// ratio; for example, heights 480, 720 and 1080 against width 1000 pick 1080.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : choices) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Releases the current camera before opening the other id, then restarts the preview on the
	 * existing holder. If opening fails, mCamera stays null, and the exception that follows in the
	 * block below is only printed.
	 */
	public void switchCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (currentCameraId == 0)
			currentCameraId = 1;
		else
			currentCameraId = 0;
		openCamera(currentCameraId);

		try {
			// A newly opened camera starts at display orientation 0, so the 90-degree rotation is
			// reapplied after every open, as in surfaceCreated.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			previewing = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCurrentCameraId() {

		return currentCameraId;
	}

	/**
	 * Does not release an already open camera, so callers release first. Settings reach the camera
	 * only through the single setParameters call, so any earlier exception leaves the camera on
	 * default parameters and is only printed. One such exception is a null size from an empty
	 * list.
	 */
	public void openCamera(int cameraId) {

		try {
			mCamera = Camera.open(cameraId);

			Camera.Parameters param = mCamera.getParameters();

			List<Camera.Size> pSize = param.getSupportedPreviewSizes();
			if (pSize != null) {
				mPreviewSize = chooseOptimalSize(pSize);
				param.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
			}
			List<Camera.Size> pSizePicture = param.getSupportedPictureSizes();
			if (pSizePicture != null) {
				// Uses the same view-based target as the preview, so the still picture gets the
				// preview's aspect whenever an exact match exists.
				Camera.Size pictureSize = chooseOptimalSize(pSizePicture);
				param.setPictureSize(pictureSize.width, pictureSize.height);
			}
			List<String> FlashModes = param.getSupportedFlashModes();
			if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			List<String> FocusModes = param.getSupportedFocusModes();
			if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			List<String> SceneModes = param.getSupportedSceneModes();
			if (SceneModes != null && SceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
				param.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			}
			List<String> WhiteBalanceModes = param.getSupportedWhiteBalance();
			if (WhiteBalanceModes != null && WhiteBalanceModes.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
				param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}
			List<Integer> PictureFormats = param.getSupportedPictureFormats();
			if (PictureFormats != null && PictureFormats.contains(ImageFormat.JPEG)) {
				param.setPictureFormat(ImageFormat.JPEG);
			}
			param.setExposureCompensation(0);
			param.setJpegQuality(80);
			// This is the rotation applied to captured images, separate from the preview's display
			// orientation.
			param.setRotation(90);

			mCamera.setParameters(param);
			// Triggers a new measure pass so onMeasure can size the view from the new preview
			// size.
			requestLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mHolder = null;
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			pictureCallback = null;
			Log.d("CameraRelease", "mCamera not null, release called");
		}
		Log.d("CameraRelease", "release Camera called ");
	}

	/**
	 * Maps 0 to on, 1 to auto and 2 to off, checking support each time. Any other mode writes the
	 * parameters back unchanged and returns false. With no open camera, the exception is printed
	 * and false is returned.
	 */
	public boolean setFlashMode(int mode) {
		boolean result = false;
		try {
			Camera.Parameters params = mCamera.getParameters();
			List<String> FlashModes = params.getSupportedFlashModes();
			switch (mode) {
				case 0: //ON
					if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						result = true;
					}
					break;
				case 1: //AUTO
					if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						result = true;
					}
					break;
				case 2: //OFF
					if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						result = true;
					}
					// Off is written even when it is not listed as supported, but the result is
					// true only when it is listed.
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					break;
				default:
					break;
			}
			mCamera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Needed after a capture because the camera stops its preview when it takes a picture; it also
	 * re-arms previewing so the next capture can run.
	 */
	public void resumePreview() {
		if (mCamera != null) {
			try {
				mCamera.startPreview();
				previewing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When continuous-picture focus is supported, the shot waits for the autofocus callback, which
	 * captures only if previewing is still true. Otherwise it captures at once while previewing
	 * and does nothing between a capture and resumePreview.
	 */
	public void takePicture() {
		if (mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		List<String> FocusModes = params.getSupportedFocusModes();

		if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			captureRequested = true;
			// Cancels any running focus first so the new autoFocus call reports a fresh result.
			mCamera.cancelAutoFocus();
			mCamera.autoFocus(autoFocusCallback);
		} else {
			if (previewing) {

				mCamera.takePicture(null, null, pictureCallback);
				previewing = false;
				captureRequested = true;
			}
		}
	}

	/**
	 * Keeps the spec width and sets the height to width times the preview's long-to-short side
	 * ratio. Example: preview 1920x1080 and width 1080 give ratio 1.777… and height 1920. Without
	 * a camera, the spec sizes are used unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		viewHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		if (mCamera != null) {
			List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
			// The preview size is only re-chosen when one was already set.
			if (sizes != null && mPreviewSize != null)
				mPreviewSize = chooseOptimalSize(sizes);
			Camera.Size localSize = mPreviewSize;
			float ratio;
			if (localSize.height >= localSize.width) {
				ratio = (float) localSize.height / (float) localSize.width;
			} else {
				ratio = (float) localSize.width / (float) localSize.height;
			}
			int width = viewWidth;
			// The product is cut to whole pixels; for example, width 1001 with ratio 4/3 gives
			// 1334.67, stored as 1334.
			float height = (int) (width * ratio);
			setMeasuredDimension(width, (int) height);
			Log.d("Cam Log", localSize.width + " | " + localSize.height + " | ratio - " + ratio + " | A_width - " + width + " | A_height - " + height + "| O_Width - " + viewWidth + " | O_Height - " + viewHeight);
		} else
			setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.
		if (mHolder.getSurface() == null)
			// preview surface does not exist
			return;

		// stop preview before making changes
		try {
			mCamera.stopPreview();
		} catch (Exception ignored) {
			// ignore: tried to stop a non-existent preview
		}

		// The display orientation set earlier persists, so only the surface and the preview are
		// redone. This also runs right after surfaceCreated, which is where previewing first
		// becomes true.
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			previewing = true;
		} catch (Exception e) {
			Log.d("Camera", "Error starting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Releases the camera from the constructor, or any earlier one, and opens the current id
	 * again, so a surface returning after surfaceDestroyed gets a fresh camera.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		try {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			openCamera(currentCameraId);
			if (mCamera != null) {
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			}
		} catch (IOException e) {
			Log.d("Camera", "Error setting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Pairs with surfaceCreated, which opens a new camera when the surface comes back.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			mHolder = null;
		}
	}

}
