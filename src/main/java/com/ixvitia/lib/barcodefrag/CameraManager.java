/*
 * Drives one static Android camera shared by every instance for barcode scanning. It opens and
 * releases the camera, sizes the preview when the surface appears, and decodes preview frames with
 * a ZXing reader limited to Codabar and Data Matrix. Each frame arrives through a one-shot preview
 * callback, and onPreviewFrame tries up to imax rotated or inverted copies of its luminance,
 * cropped to the screen-sized centre. It then either passes the text to the fragment's sendResult
 * or re-arms the callback for the next frame. waitForResult gates decoding, and free stops a
 * second frame from starting while one is being decoded.
 */
package com.ixvitia.lib.barcodefrag;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CameraManager implements  SurfaceHolder.Callback,Camera.PreviewCallback,Camera.AutoFocusCallback{

	private static final String TAG = CameraManager.class.getSimpleName();

	/**
	 * Static, so all managers act on the same camera: openDriver opens one only when none is held,
	 * and any manager's closeDriver releases it for all.
	 */
	private static Camera camera = null;
	private LABarcodeFragment captureFragment;
	public Point cameraResolution;
	public Point screenResolution = null;
	private final MultiFormatReader multiFormatReader;
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
	/**
	 * While false, onPreviewFrame ignores frames and does not re-arm the callback, so frames stop
	 * arriving until setwaitForResult(true).
	 */
	public boolean waitForResult = true;
	public boolean free = true;
	/**
	 * Decode attempts per frame; at exactly 8 the attempts alternate rotation and inversion, below
	 * 8 every attempt rotates.
	 */
	public int imax = 8;
	
	// 聚焦
	private boolean AF = true;

	
	public CameraManager(LABarcodeFragment lcf) {
		this.captureFragment = lcf;
		multiFormatReader = new MultiFormatReader();
		// Only Codabar and Data Matrix are tried; other symbologies are not looked for.
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
		decodeFormats.add(BarcodeFormat.CODABAR);
		decodeFormats.add(BarcodeFormat.DATA_MATRIX);
	    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
	    multiFormatReader.setHints(hints);
	}
	
	
	public synchronized void openDriver() {
		if (camera == null) {
			camera = Camera.open();
		}
	}

	public void setImax(int im){
		imax = im;
	}
	
	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Picks the supported preview size with the most pixels, e.g. 1920x1080 (2,073,600) ahead of
	 * 1280x720 (921,600). If the camera lists no sizes, it falls back to the current preview size.
	 * Returns null when no camera is open.
	 */
	private Point getBestResolution() {
		Point size = null;

		if (camera == null) {
			return null;
		}
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

		if (sizes == null) {
			// Sizes can be null.
			Camera.Size defaultSize = camera.getParameters().getPreviewSize();
			size = new Point(defaultSize.width, defaultSize.height);
		} else {
			// Sort the preview sizes by number of pixels descending (larger first).
			List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(sizes);
			Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
				@Override
				public int compare(final Camera.Size a, final Camera.Size b) {
					final int aPixels = a.height * a.width;
					final int bPixels = b.height * b.width;
					if (bPixels < aPixels) {
						return -1;
					}
					if (bPixels > aPixels) {
						return 1;
					}
					return 0;
				}
			});
			size = new Point(supportedPreviewSizes.get(0).width,
					supportedPreviewSizes.get(0).height);
		}

		return size;
	}

	public synchronized void setTorch(boolean newSetting) {
	}

	public void setDisplayOrientation(int ang) {
		try {
			if (camera != null) {
				camera.setDisplayOrientation(ang);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		captureFragment.hasSurface = true;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(surfaceholder);
				cameraResolution = getBestResolution();
				Camera.Parameters param = camera.getParameters();
				if (param != null) {
					param.setPreviewSize(cameraResolution.x, cameraResolution.y);
					// A focus mode the camera lacks makes setParameters throw, so it is asked only
					// where supported.
					if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
						param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					camera.setParameters(param);
				}

				// The preview is turned 90 degrees, so the view below gets the camera's width and
				// height swapped.
				camera.setDisplayOrientation(90);
				
				// Filled from the surface frame only when the fragment has not already reported
				// its laid-out size.
				if(screenResolution==null){
					screenResolution = new Point(surfaceholder.getSurfaceFrame().width(), surfaceholder.getSurfaceFrame().height());
				}
				// Centres the swapped-size view. With a 1080x1920 screen and a 1280x720 camera,
				// the view is 720x1280 with margins of 180 left and right and 320 top and bottom;
				// a camera matching the screen gives zero margins.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cameraResolution.y, cameraResolution.x);
				layoutParams.setMargins(	
						(screenResolution.x-cameraResolution.y)/2, (screenResolution.y-cameraResolution.x)/2, 
						(screenResolution.x-cameraResolution.y)/2, (screenResolution.y-cameraResolution.x)/2														
						);
									
				
				captureFragment.fakeview.setLayoutParams(layoutParams);

				camera.startPreview();
				// One frame per arming; onPreviewFrame re-arms after a frame that yields no
				// result.
				camera.setOneShotPreviewCallback(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turning waiting back on re-arms the one-shot callback, which is how decoding resumes after a
	 * result switched it off.
	 */
	public synchronized void setwaitForResult(boolean wait){
		waitForResult = wait;
		if(waitForResult && camera != null)
			camera.setOneShotPreviewCallback(this);
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera previewCamera) {
		if(waitForResult && free)
		{
			com.google.zxing.Result rawResult = null;
			free = false;
			// Works on a copy, because each step below builds a new buffer from the previous
			// step's output.
			byte[] rotateddata =new byte[data.length];
			for(int i=0; i<data.length ;i++)
				rotateddata[i] = data[i];
				
				// With imax 8, the even attempts rotate and the odd ones invert the current
				// buffer, and the inversion carries into the next rotation. The resulting sequence
				// is: turn 1 plain, turn 1 inverted, turn 2 inverted, turn 2 plain, and so on.
				// Every orientation is therefore tried both plain and inverted.
				for(int i=0; i<imax ;i++){
					int cx = 0;
					int cy = 0;
					int sx = 0;
					int sy = 0;
					if( imax < 8 || i%2 == 0)
					{
						// Each rotation is by 90 degrees, so width and height alternate with every
						// rotation: every attempt below 8, every two attempts at 8; o picks which
						// orientation the buffer is in now.
						int o = imax < 8 ? i%2 : i/2%2;
						// rotateYUV turns a w-by-h buffer into h-by-w, so cx and cy are the new
						// width and height.
						rotateddata = rotateYUV(rotateddata, o==0 ? cameraResolution.x : cameraResolution.y,  o==0 ? cameraResolution.y : cameraResolution.x);
						cx = o==0 ? cameraResolution.y : cameraResolution.x;
						cy = o==0 ? cameraResolution.x : cameraResolution.y;
						// Screen size in the same orientation as the buffer, used to pick the
						// centred crop.
						sx = o==0 ? screenResolution.x : screenResolution.y;
						sy = o==0 ? screenResolution.y : screenResolution.x;
					}
					else
					{
						if(imax == 8) {
							rotateddata = negateYUV(rotateddata, (i-1)/2%2==0 ? cameraResolution.x : cameraResolution.y,  (i-1)/2%2==0 ? cameraResolution.y : cameraResolution.x);
							cx = (i-1)/2%2==0 ? cameraResolution.y : cameraResolution.x;
							cy = (i-1)/2%2==0 ? cameraResolution.x : cameraResolution.y;
							sx = (i-1)/2%2==0 ? screenResolution.x : screenResolution.y;
							sy = (i-1)/2%2==0 ? screenResolution.y : screenResolution.x;
						}
					}
						
					// Crops the centred screen-sized window, clamped to the frame. A 1080-wide
					// buffer on a 720-wide screen starts at (1080-720)/2 = 180 and is 720 wide; a
					// screen wider than the buffer gives offset 0 and the full width.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotateddata,
							cx, cy, 
							Math.max((cx-sx)/2, 0), Math.max((cy-sy)/2, 0),
							Math.min(cx, sx), Math.min(cy, sy),
							false);
					
					if (source != null) { 
					    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
					    try {
					      rawResult = multiFormatReader.decode(bitmap);
					    } catch (ReaderException re) {
					      // continue
					    } finally {
					      // Runs whether or not decode threw, so each attempt starts from a reset
					      // reader.
					      multiFormatReader.reset();
					    }
					    
					    
					}
					
					if(rawResult != null)
					{
						// Stopped before the handler runs, so a handler that restarts scanning
						// keeps it restarted.
						waitForResult = false;
						captureFragment.sendResult(rawResult.getText());
						camera = previewCamera;
						free = true;
						return;
					}
				}
				
				
				// No attempt decoded: the frame is released and the next one requested.
				free = true;
				if(camera != null)
					camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Records the fragment's laid-out size. Once the preview size is known, it also pads the
	 * preview view by half the difference on each side, using the same swapped camera size as
	 * surfaceCreated.
	 */
	public void setScreenResolution(int width, int height)
	{
		screenResolution = new Point(width, height);
		if(cameraResolution != null){
			captureFragment.fakeview.setPadding(
					(screenResolution.x - cameraResolution.y)/2,
					(screenResolution.y - cameraResolution.x)/2,
					(screenResolution.x - cameraResolution.y)/2,
					(screenResolution.y - cameraResolution.x)/2
					
					);
		}
	}
	
	/**
	 * Restarts the preview and arms one frame on every surface change; sizes are not recomputed
	 * here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		try {
			if (camera != null) {
				camera.startPreview();
				camera.setOneShotPreviewCallback(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Cleared so the next initCamera waits for a fresh surfaceCreated instead of starting the
		// preview itself.
		captureFragment.hasSurface = false;
		closeDriver();

	}

	/**
	 * Copies the w*h luma plane column by column, reading each column bottom to top, so output row
	 * x is input column x: a 90-degree clockwise turn. A 4x2 input gives a 2x4 output. The chroma
	 * bytes after the luma are then copied two at a time from the end backwards.
	 * PlanarYUVLuminanceSource reads only the luma.
	 */
	private byte[] rotateYUV(byte[] data, int imageWidth, int imageHeight)
    {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        for (int x = 0; x < imageWidth; x++)
        {
            for (int y = imageHeight - 1; y >= 0; y--)
            {
                yuv[i] = data[y* imageWidth + x];
                i++;
            }
        }

        i = imageWidth * imageHeight*3/2-1;
        for (int x = imageWidth-1; x > 0; x = x-2)
        {
            for (int y = 0; y < imageHeight/2; y++)
            {
                yuv[i] = data[(imageWidth*imageHeight)+(y* imageWidth) + x];
                i--;
                yuv[i] = data[(imageWidth*imageHeight)+(y* imageWidth) + (x-1)];
                i--;
            }
        }
        return yuv;
    }

	/**
	 * Turns each byte v into 255-v, e.g. 0x20 becomes 0xDF, so light bars on a dark ground read as
	 * dark on light.
	 */
	private byte[] negateYUV(byte[] data, int imageWidth, int imageHeight)
    {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        for (int x = 0; x < data.length; x++)
        {
            yuv[x] = (byte) (0xff -data[x]);
        }
        
        return yuv;
    }
	
	// 聚焦相关 ---------------------------------------------------------
	synchronized void startAF() {
		if(camera != null) {
			AF = true;
			try {
				camera.autoFocus(this);
			} catch (RuntimeException re) {				
			}
		}
	}
	
	/**
	 * Runs when a focus pass ends, successful or not, and schedules the next pass after a pause
	 * instead of focusing again at once.
	 */
	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {
		if(AF) {
			AutoFocusTask AFT = new AutoFocusTask();
			AFT.execute();
		}
	}
	/**
	 * Sleeps AUTO_FOCUS_INTERVAL_MS off the UI thread, then restarts focus under the manager's
	 * lock. AF and the camera are checked again because either may have changed during the wait.
	 */
	private final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... voids) {
			try {
				Thread.sleep(AUTO_FOCUS_INTERVAL_MS);
			} catch (InterruptedException e) {
			}
			synchronized(CameraManager.this) {
				if(AF && camera != null) {
					startAF();
				}
			}
			return null;
		}
	}
}
