/*
 * Hosts the scanner as a support fragment. It stacks the preview SurfaceView and a CameraPreview
 * crosshair in a FrameLayout, and attaches a CameraManager to the preview surface's callbacks. On
 * resume it builds a fresh manager and reports the view's size once layout has finished; on pause
 * it closes the camera and drops the manager. Decoded text goes from the manager through
 * sendResult to the registered IScanResultHandler, and restartCameraForResult and
 * stopCameraForResult switch frame decoding on and off.
 */
package com.ixvitia.lib.barcodefrag;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class LABarcodeFragment extends Fragment {

	public CameraManager cameraManager;
	/** Set while the preview surface exists; a resume with the surface kept starts the preview itself. */
	boolean hasSurface = false;

	private static final String TAG = "CameraPreview";
	public FrameLayout frameLayout;
	public CameraPreview cameraPreview;
	/**
	 * Decode attempts per frame, kept here so every new manager built in initCamera receives it.
	 */
	public int imax = 8;

	public SurfaceView fakeview;

	private IScanResultHandler resultHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasSurface = false;
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		frameLayout = new FrameLayout(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		frameLayout.setLayoutParams(layoutParams);

		fakeview = new SurfaceView(getActivity());
		fakeview.setLayoutParams(layoutParams);
		frameLayout.addView(fakeview);

		cameraPreview = new CameraPreview(this);
		cameraPreview.setLayoutParams(layoutParams);
		cameraPreview.setWillNotDraw(false);
		frameLayout.addView(cameraPreview);

		// A manager is created here and again in onResume; the second replaces the first on the
		// surface.
		initCamera();

		return frameLayout;
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View myView = getView();
		// The listener removes itself after the first layout with a non-zero width, so the size is
		// reported once per registration to whichever manager is current then.
		myView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					@TargetApi(16)
					public void onGlobalLayout() {
						// Wait until the view has been laid out.
						if (getView().getWidth() > 0) {
							myView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);

							cameraManager.setScreenResolution(getView().getWidth(), getView().getHeight());
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		initCamera();
		
		View myView = getView();
		if (myView != null) {
			myView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						@TargetApi(16)
						public void onGlobalLayout() {
							// Wait until the view has been laid out.
							if (getView().getWidth() > 0) {
								myView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);

								cameraManager.setScreenResolution(getView().getWidth(), getView().getHeight());
							}
						}
					});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// cameraManager stays null from here until the next onResume, which is why the public
		// setters check it.
		cameraManager.closeDriver();
		if (mHolder != null)
			mHolder.removeCallback(cameraManager);

		cameraManager = null;
	}

	public void setimax(int im) {
		imax = im;
		if (cameraManager != null) {
			cameraManager.setImax(imax);
		}
	}

	private SurfaceHolder mHolder = null;
	private int CONECTTRY = 0;

	/**
	 * Removes the old manager from the surface before replacing it, so only the newest one gets
	 * surface callbacks.
	 */
	private void initCamera() {

		if (mHolder != null && cameraManager != null)
			mHolder.removeCallback(cameraManager);
		cameraManager = new CameraManager(this);
		cameraManager.setImax(imax);
		try {
			cameraManager.openDriver();
			mHolder = fakeview.getHolder();
			
			mHolder.addCallback(cameraManager);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// A surface kept across a pause is not created again, so the preview starts here, in
			// the view already laid out.
			if (hasSurface) {
				cameraManager.setScreenResolution(frameLayout.getWidth(), frameLayout.getHeight());
				cameraManager.surfaceCreated(mHolder);
			}
		} catch (RuntimeException ex) {
			cameraManager.closeDriver();
			CONECTTRY++;
			// CONECTTRY is only ever increased, so there are at most five attempts in a row. Once
			// the count reaches five, later failures are not retried.
			if (CONECTTRY < 5)
				initCamera();

		}
	}

	/**
	 * Resumes decoding after a result, since a successful decode sets waiting to false.
	 */
	public void restartCameraForResult() {
		if (cameraManager != null)
			cameraManager.setwaitForResult(true);
	}

	public void stopCameraForResult() {
		if (cameraManager != null)
			cameraManager.setwaitForResult(false);
	}

	public void setScanResultHandler(IScanResultHandler irh){
		resultHandler = irh;
	}
	
	/**
	 * Without a registered handler the text is dropped, yet decoding stays stopped until
	 * restartCameraForResult.
	 */
	public void sendResult(String strResult) {
		if (resultHandler != null) {
			resultHandler.scanResult(strResult);
		}
	}

}
