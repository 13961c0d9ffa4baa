/*
 * A SurfaceView drawn over the scanner that paints a red crosshair: one horizontal and one
 * vertical two-pixel line through its centre. The resolution points are only stored through their
 * setters.
 */
package com.ixvitia.lib.barcodefrag;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView {

	private static final String TAG = "CameraPreview";

	private SurfaceHolder mHolder;
	public Point cameraResolution;
	public Point screenResolution;
	private Paint paint;

	public CameraPreview(LABarcodeFragment lcf) {
		super(lcf.getActivity());
		// SurfaceView skips onDraw unless this flag is cleared, so the crosshair depends on it.
		setWillNotDraw(false);
		mHolder = getHolder();
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setCameraResolution(Point p) {
		this.cameraResolution = p;
	}
	public void setScreenResolution(Point p) {
		this.screenResolution = p;
	}
	
	@Override
    public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lines follow the canvas size at each draw, e.g. a 1080x1920 canvas puts the horizontal
		// line at y=960 and the vertical one at x=540.
		canvas.drawLine(0, canvas.getHeight()/2, canvas.getWidth(), canvas.getHeight()/2, paint);
		canvas.drawLine(canvas.getWidth()/2, 0, canvas.getWidth()/2, canvas.getHeight(), paint);
	}
}
