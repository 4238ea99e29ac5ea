package com.galberia.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.galberia.permission.PermissionUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * The camera preview of the scanner: each preview frame is decoded with ZXing, and the first code
 * found goes to the result handler.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

	public interface ResultHandler {
		void handleScanResult(Result result);
	}

	public static final int REQUEST_CAMERA = 502;
	private final SurfaceView preview;
	private final MultiFormatReader reader = new MultiFormatReader();
	private ResultHandler resultHandler;
	private Camera camera;
	private boolean permissionAsked;

	public ZXingScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preview = new SurfaceView(context);
		addView(preview);
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * Opens the camera; a RuntimeException tells that the camera may not be used, an IOException
	 * that the device has no camera to open.
	 */
	public void startCamera(Activity activity) throws IOException {
		if (!PermissionUtils.hasPermissions(activity, Manifest.permission.CAMERA)) {
			// The first time the permission is asked for; the camera starts when the screen resumes
			// with it. Refused, the screen's camera-permission notice follows.
			if (permissionAsked) throw new SecurityException("Camera permission refused");
			permissionAsked = true;
			PermissionUtils.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
			return;
		}
		camera = Camera.open();
		if (camera == null) throw new IOException("No back-facing camera");
		camera.setPreviewCallback(this);
		preview.getHolder().addCallback(this);
		if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
			surfaceCreated(preview.getHolder());
		}
	}

	public void stopCamera() {
		preview.getHolder().removeCallback(this);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// the preview keeps the camera's own size
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) camera.stopPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (resultHandler == null) return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			ResultHandler handler = resultHandler;
			resultHandler = null;
			handler.handleScanResult(result);
		} catch (ReaderException e) {
			// no code in this frame: the next one is tried
		} finally {
			reader.reset();
		}
	}
}
