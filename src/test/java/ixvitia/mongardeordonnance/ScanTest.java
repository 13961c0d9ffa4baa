/*
 * Exercises barcode scanning from the floating button's scan screen. scanScreen opens the screen
 * and fires the surface callbacks by hand; frame draws a ZXing-encoded code into a synthetic NV21
 * preview frame; preview hands that frame to the camera's preview callback through Robolectric's
 * shadow and idles so results reach the app. The tests cover the search a scan triggers, a custom
 * handler with stop and restart, scanning after pause and resume, and the turned and inverted
 * tries that setimax allows.
 */
package ixvitia.mongardeordonnance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixvitia.lib.barcodefrag.CameraManager;
import com.ixvitia.lib.barcodefrag.LABarcodeFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The tests encode this text as a Data Matrix; the bundled database's search lists a matching
     * medicine for it.
     */
    static final String KARDEGIC_GS1 = "01034009317071271725123110AB12";

    /** Opens the scan screen from the floating button, then lets the device create the preview surface. */
    static LABarcodeFragment scanScreen(MainActivity activity) {
        App.newProfile(activity, "Marie");
        App.click(activity, R.id.fab);
        App.click(activity, R.id.buttonScan);
        LABarcodeFragment camera = (LABarcodeFragment) activity.getFragmentManager()
                .findFragmentById(R.id.FragmentPlace).getChildFragmentManager().findFragmentById(R.id.frag_cam);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(camera.fakeview).getFakeSurfaceHolder();
        // The callbacks are copied first because a callback may add or remove callbacks while it
        // runs, which would break iteration over the live list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        App.idle();
        return camera;
    }

    /** The device hands a preview frame to the callback the app armed. */
    static void preview(byte[] frame) throws Exception {
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        // Robolectric's shadow passes the bytes to whatever preview callback the app set on that
        // camera.
        shadowOf((Camera) field.get(null)).invokePreviewCallback(frame);
        App.idle();
    }

    /** An NV21 frame of the camera's size with the code drawn in its centre, turned a quarter when upright. */
    static byte[] frame(LABarcodeFragment camera, BarcodeFormat format, String text, boolean upright, boolean lightOnDark) throws Exception {
        Point size = camera.cameraManager.cameraResolution;
        // A null format gives a 1 by 1 empty matrix, so the frame stays blank; Codabar is
        // one-dimensional and drawn 200 by 60, other formats 200 by 200.
        BitMatrix code = format == null ? new BitMatrix(1) : format == BarcodeFormat.CODABAR
                ? new MultiFormatWriter().encode(text, format, 200, 60) : new MultiFormatWriter().encode(text, format, 200, 200);
        // NV21 holds a full-size luma plane followed by interleaved chroma at half that size: a
        // 640 by 480 frame takes 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // Luma is white, or black for light on dark; chroma bytes of 128 carry no colour.
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i < size.x * size.y ? (lightOnDark ? 0 : 255) : 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Upright, code pixel (x, y) lands at column centre + height/2 - y and row centre
                // - width/2 + x, a quarter turn; otherwise it is just centred. For a 200 by 60
                // code in a 640 by 480 frame, (0, 0) goes to (350, 140) upright and (220, 210)
                // otherwise.
                int fx = upright ? size.x / 2 + code.getHeight() / 2 - y : size.x / 2 - code.getWidth() / 2 + x;
                int fy = upright ? size.y / 2 - code.getWidth() / 2 + x : size.y / 2 - code.getHeight() / 2 + y;
                if (code.get(x, y)) frame[fy * size.x + fx] = (byte) (lightOnDark ? 255 : 0);
            }
        }
        return frame;
    }

    @Test
    public void scannedDataMatrixOfABundledMedicineIsSearched() throws Exception {
        MainActivity activity = App.start();
        LABarcodeFragment camera = scanScreen(activity);

        preview(frame(camera, null, "", true, false));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.FragmentPlace) instanceof FragmentScanMedicament);

        preview(frame(camera, BarcodeFormat.DATA_MATRIX, KARDEGIC_GS1, true, false));
        assertEquals(KARDEGIC_GS1, App.texts(activity.findViewById(R.id.editTextSearch)).trim());
        assertEquals("KARDEGIC 75MG PDR\nSACHET/30\n", App.texts(App.row(activity.findViewById(R.id.listViewResuultProduitDB), 0)));
    }

    @Test
    public void hostScreenSetsTheHandlerAndStopsAndRestartsScanning() throws Exception {
        MainActivity activity = App.start();
        LABarcodeFragment camera = scanScreen(activity);
        List<String> results = new ArrayList<>();
        camera.setScanResultHandler(results::add);
        byte[] code = frame(camera, BarcodeFormat.DATA_MATRIX, KARDEGIC_GS1, true, false);

        camera.stopCameraForResult();
        preview(code);
        assertEquals(0, results.size());
        camera.restartCameraForResult();
        preview(code);
        assertEquals(List.of(KARDEGIC_GS1), results);

        // A handler that restarts scanning from its own call keeps it running.
        camera.setScanResultHandler(text -> { results.add(text); camera.restartCameraForResult(); });
        // The earlier result came through a handler that did not restart, so scanning is restarted
        // once before the two frames.
        camera.restartCameraForResult();
        preview(code);
        preview(code);
        assertEquals(3, results.size());
    }

    @Test
    public void scanningGoesOnAfterAPauseThatKeepsTheSurface() throws Exception {
        ActivityController<MainActivity> controller = App.launch();
        LABarcodeFragment camera = scanScreen(controller.get());
        // Pausing and resuming keeps the surface, so no new surfaceCreated is sent and scanning
        // has to resume without it.
        controller.pause().resume();
        App.idle();
        List<String> results = new ArrayList<>();
        camera.setScanResultHandler(results::add);

        preview(frame(camera, BarcodeFormat.DATA_MATRIX, KARDEGIC_GS1, true, false));
        assertEquals(List.of(KARDEGIC_GS1), results);
    }

    @Test
    public void framesAreTriedTurnedAndInvertedAsImaxSays() throws Exception {
        MainActivity activity = App.start();
        LABarcodeFragment camera = scanScreen(activity);
        List<String> results = new ArrayList<>();
        camera.setScanResultHandler(results::add);

        // With the screen's 2 tries, the second quarter turn reads a code lying across the frame.
        preview(frame(camera, BarcodeFormat.CODABAR, "A3170712A", false, false));
        // The Codabar start and stop characters are not part of the result.
        assertEquals(List.of("3170712"), results);

        // Light on dark is read only with 8 tries, through the inverted frame.
        camera.restartCameraForResult();
        preview(frame(camera, BarcodeFormat.CODABAR, "A3497221A", true, true));
        assertEquals(1, results.size());
        camera.setimax(8);
        preview(frame(camera, BarcodeFormat.CODABAR, "A3497221A", true, true));
        assertEquals(List.of("3170712", "3497221"), results);
    }
}
