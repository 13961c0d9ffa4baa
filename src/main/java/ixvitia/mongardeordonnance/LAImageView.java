/*
 * Shows a picture through one Matrix that the user can pinch-zoom and drag. Any image setter
 * records the EXIF turn (only for files) and calls FirstView, which fits the picture to the
 * measured view, stores the rotated picture bounds in DRA and builds the start transform in
 * StartPosition. Touch events go first to a ScaleGestureDetector for pinch zoom and then to
 * onTouch for panning and tap detection. Both paths pass each proposed translation through
 * TranslateCheck, which centres a picture smaller than the view and stops a larger one from
 * uncovering the view's edges. The fit only takes effect once onMeasure has run, because it sets
 * FIRSTPASS.
 */
package ixvitia.mongardeordonnance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LAImageView extends ImageView implements View.OnTouchListener{

    // VARIABLE
    String TAG = "LAImageView";
    /**
     * Must be an Activity whenever FirstView has to size a view measured at zero, because it casts
     * this to reach the window manager.
     */
    Context CONTEXT;

    /**
     * The only transform drawn: scale, then the EXIF rotation about the origin, then translation.
     * StartPosition rebuilds it and the gestures add to it.
     */
    Matrix matrix = new Matrix();
    int mode = NONE;
    PointF last = new PointF();
    PointF start = new PointF();
    /**
     * Picture bounds after rotation about the origin but before scaling and translation, in
     * picture pixels; on screen an edge sits at that edge times saveScale plus the matrix
     * translation.
     */
    RectF DRA = new RectF();
    PointF PIVOT = new PointF();
    float minScale = 1f;
    float maxScale = 4f;
    /**
     * Copy of the matrix's nine values, taken in onTouch; TranslateCheck reads the current
     * translation from it.
     */
    float[] m;
    float width = 0, height = 0;
    /**
     * Total scale now applied; minScale holds the fitted scale, and both are set together in
     * FirstView.
     */
    float saveScale = 1f;
    float bmWidth, bmHeight;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Also serves as the tap tolerance in pixels in onTouch.
     */
    static final int CLICK = 3;
    Boolean tobeResized = false;
    boolean FIRSTPASS = false;
    /**
     * Degrees from the file's EXIF orientation; only 0, 90, 180 or 270 are ever stored.
     */
    float ROTATE = 0.0f;
    ScaleGestureDetector mScaleDetector;
    boolean ZOOMABLE = true;

    // XML FUNCTION

    public LAImageView(Context context) {
        super(context);
        initialize(context);
    }

    public LAImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initialize(context);
    }

    public LAImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        initialize(context);
    }

    // INITIALISATION

    public void initialize(Context ctx)
    {
        // Clickable, so the performClick from onTouch reaches a click listener.
        super.setClickable(true);
        CONTEXT = ctx;
        mScaleDetector = new ScaleGestureDetector(CONTEXT, new ScaleListener());
        matrix.setTranslate(0, 0);
        m = new float[9];
        // The matrix scale type is what makes setImageMatrix take effect.
        setScaleType(ImageView.ScaleType.MATRIX);

        setOnTouchListener(this);
    }

    /*******************************************************************************************************
     *******************************************************************************************************
     * IMAGE FUNCTIONS
     *******************************************************************************************************
     *******************************************************************************************************/

    public void setImageFile (String path)
    {
        // Reset first, so a file with no readable EXIF, or with a flipped or transposed
        // orientation, is shown unturned; an exception while reading is ignored and leaves 0.
        ROTATE = 0.0f;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: ROTATE = 90.0f; break;
                case ExifInterface.ORIENTATION_ROTATE_180: ROTATE = 180.0f; break;
                case ExifInterface.ORIENTATION_ROTATE_270: ROTATE = 270.0f; break;
                case ExifInterface.ORIENTATION_NORMAL: ROTATE = 0.0f; break;
            }
        }catch (Exception e){}
        // Decoded as stored: the EXIF turn is applied once, by the matrix.
        super.setImageBitmap(BitmapFactory.decodeFile(path));

        // Runs after the decode, when the picture size and turn are known. The bitmap goes through
        // the superclass setter because this class's own setImageBitmap would set ROTATE back to
        // 0.
        FirstView();
    }

    @Override
    public void setImageResource(int resId) {
        // Pictures from a resource, bitmap or URI are not read for EXIF, so any turn left from an
        // earlier file is dropped.
        ROTATE = 0.0f;
        super.setImageResource(resId);
        FirstView();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        ROTATE = 0.0f;
        super.setImageBitmap(bitmap);
        FirstView();
    }

    @Override
    public void setImageURI(Uri uri) {
        ROTATE = 0.0f;
        super.setImageURI(uri);
        FirstView();
    }

    /*******************************************************************************************************
     *******************************************************************************************************
     * IMAGE EVENT FUNCTIONS
     *******************************************************************************************************
     *******************************************************************************************************/

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            mode = ZOOM;

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Change since the last scale event, e.g. 1.1 when the fingers spread by a tenth.
            float mScaleFactor = detector.getScaleFactor();
            float origScale = saveScale;

            PointF curr = new PointF(detector.getCurrentSpanX(), detector.getCurrentSpanY());

            saveScale *= mScaleFactor;
            // A picture smaller than the view is fitted above scale 1, so its maximum is counted
            // from that fit.
            float max = maxScale * Math.max(minScale, 1f);

            if (saveScale > max) {
                saveScale = max;
                // Applies only the part of the factor that reaches the maximum, e.g. at 3.5 with
                // max 4 the factor becomes 4/3.5.
                mScaleFactor = max / origScale;
            } else if (saveScale < minScale) {
                // The floor is not applied partly: -1 marks the case and StartPosition redraws the
                // fitted, centred picture. Example: minScale 0.5, saveScale 0.55 and factor 0.8
                // give 0.44, so the view snaps back to 0.5.
                saveScale = minScale;
                mScaleFactor = -1;
            }
            if (mScaleFactor != -1)
            {

                matrix.postScale(mScaleFactor, mScaleFactor, PIVOT.x, PIVOT.y);

                // With a zero drag, TranslateCheck only recentres a picture narrower or shorter
                // than the view or pulls back an edge that the zoom uncovered.
                PointF delta = TranslateCheck(0f, 0f, curr);

                matrix.postTranslate(delta.x, delta.y);
            }
            else
                StartPosition();

            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (ZOOMABLE) {

            // The detector sees each event first, so onScale may change the matrix before m is
            // refreshed on the next line.
            mScaleDetector.onTouchEvent(event);
            matrix.getValues(m);

            PointF curr = new PointF(event.getX(), event.getY());

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // last feeds the move deltas; start is kept for the tap test on release.
                    last.set(event.getX(), event.getY());
                    start.set(last);
                    mode = DRAG;
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Also pans during a pinch, following the first pointer, because getX without
                    // an index reads pointer 0.
                    float deltaX = curr.x - last.x;
                    float deltaY = curr.y - last.y;
                    PointF delta = TranslateCheck(deltaX, deltaY, curr);

                    matrix.postTranslate(delta.x, delta.y);
                    last.set(curr.x, curr.y);
                    break;

                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    int xDiff = (int) Math.abs(curr.x - start.x);
                    int yDiff = (int) Math.abs(curr.y - start.y);
                    // A tap needs under CLICK (3) pixels on both axes, e.g. 2 right and 1 down
                    // counts. start may have been moved to a clamped point by TranslateCheck
                    // during the drag.
                    if (xDiff < CLICK && yDiff < CLICK) {

                        performClick();

                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Resets to the first pointer's position so the next move does not jump by
                    // what it travelled before.
                    last.set(event.getX(), event.getY());
                    start.set(last);
                    mode = ZOOM;
                    break;
            }

            setImageMatrix(matrix);
        }

        // The event is always consumed, so with zoom off touches are swallowed and no tap click is
        // fired.
        return true;
    }

    public PointF TranslateCheck(float dx, float dy,PointF curr)
    {
        // Current translation, from the copy of the matrix values held in m.
        float x = m[Matrix.MTRANS_X];
        float y = m[Matrix.MTRANS_Y];

        // A picture that fits horizontally is forced to the centre whatever the drag. Example:
        // view width 1000, scaled width 600, left edge at 150: dx = 400/2 - 150 = 50, so the left
        // edge lands at 200.
        if (DRA.width()*saveScale<=width)
            dx = (width - DRA.width()*saveScale)/2 - (DRA.left*saveScale+x);
        else
        {
            // Stops the right edge from moving inside the view. Example: view 1000, DRA 0..1000 at
            // scale 2, x = -900, drag -200: the right edge would be at 900, so dx becomes 1000 -
            // 1100 = -100.
            if (DRA.right*saveScale+x+dx<width)
            {
                dx = width - (DRA.right*saveScale + x);
                // When a clamp applies, the tap test restarts from this point.
                start.set(curr);
            }
            else if (DRA.left*saveScale+x+dx>0)
            {
                dx = -DRA.left*saveScale - x;
                start.set(curr);
            }
        }

        // Same rules vertically, using the top and bottom edges and the view height.
        if (DRA.height()*saveScale<=height)
            dy = (height -  DRA.height()*saveScale)/2 - (DRA.top*saveScale + y);
        else
        {
            if (DRA.bottom*saveScale+y+dy<height)
            {
                dy = height - (DRA.bottom*saveScale + y);
                start.set(curr);
            }
            else if (DRA.top*saveScale+y+dy>0)
            {
                dy = -DRA.top*saveScale - y;
                start.set(curr);
            }
        }

        return new PointF(dx, dy);
    }

    /*******************************************************************************************************
     *******************************************************************************************************
     * IMAGE PARAMETER FUNCTIONS
     *******************************************************************************************************
     *******************************************************************************************************/

    public void setMaxZoom(float x)
    {
        // Used as a multiple: onScale caps the scale at x times the larger of minScale and 1.
        maxScale = x;
    }

    public void setZoomable(boolean b)
    {
        ZOOMABLE =  b;
    }

    /*******************************************************************************************************
     *******************************************************************************************************
     * SIZE CHANGE FUNCTIONS
     *******************************************************************************************************
     *******************************************************************************************************/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are read from the specs, which can be 0 (e.g. an unspecified spec); FirstView then
        // falls back to a square size.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0 || height == 0)
        {
            tobeResized = true;
        }
        else
            tobeResized = false;

        // Before the first measure, FirstView only records the picture size. Every measure pass
        // refits, so zoom and pan go back to the start position whenever the view is remeasured.
        FIRSTPASS = true;
        FirstView();
    }

    public void FirstView()
    {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;     // nothing to measure
        }

        // A quarter turn swaps the sides, e.g. a 4000x3000 photo at 90 degrees is fitted as 3000
        // wide by 4000 high.
        if (ROTATE == 90.0f || ROTATE == 270.0f)
        {
            bmHeight = drawable.getIntrinsicWidth();
            bmWidth = drawable.getIntrinsicHeight();
        }
        else {
            bmWidth = drawable.getIntrinsicWidth();
            bmHeight = drawable.getIntrinsicHeight();
        }

        if (FIRSTPASS && (width == 0 || height == 0)) {

            // With no size at all the view becomes a square of the shorter screen side, e.g. 1080
            // on a 1080x1920 screen; with one side zero it becomes a square of the other, e.g.
            // 500x500. Needs layout params already set.
            if (width == 0 && height == 0) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int w = displaymetrics.widthPixels;
                int h = displaymetrics.heightPixels;

                ViewGroup.LayoutParams params = getLayoutParams();
                width = height = Math.min(w, h);
                params.height = (int) height;
                params.width = (int) width;

                setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = getLayoutParams();
                width = height = Math.max(width, height);
                params.height = (int) height;
                params.width = (int) width;

                setLayoutParams(params);
            }
        }

        if (!(width == 0 || height == 0) && FIRSTPASS) {

            // Fits the whole picture: view 1000x800 and picture 2000x1000 give 0.5 and 0.8, so 0.5
            // is used.
            float scaleX = width / bmWidth;
            float scaleY = height / bmHeight;
            float scale = Math.min(scaleX, scaleY);
            saveScale = scale;
            minScale = scale;

            if (ROTATE == 90.0f)
            {
                // Rotating w x h by 90 degrees about the origin moves it to x from -h to 0 and y
                // from 0 to w; bmWidth and bmHeight already hold the swapped sides.
                DRA.set(-bmWidth,0,0,bmHeight);
            }
            else if (ROTATE == 180.0f)
            {
                DRA.set(-bmWidth,-bmHeight,0,0);
            }
            else if (ROTATE == 270.0f)
            {
                DRA.set(0,-bmHeight,bmWidth,0);
            }
            else if (ROTATE == 0.0f)
            {
                DRA.set(0,0,bmWidth,bmHeight);
            }

            // Centre of the unscaled, rotated bounds; onScale scales about it before
            // TranslateCheck recentres or clamps.
            PIVOT.set(DRA.centerX(), DRA.centerY());

            StartPosition();
        }
    }

    public void StartPosition()
    {

        // CENTER IMAGE
        matrix.setScale(minScale, minScale);
        matrix.postRotate(ROTATE);
        // Shifts the scaled bounds into the middle of the view. Example at 90 degrees: DRA.left =
        // -bmWidth, so the -DRA.left*minScale term moves the picture, which lies left of the
        // origin, back into view.
        matrix.postTranslate((width - DRA.width() * minScale) / 2f - DRA.left*minScale, (height - DRA.height() * minScale) / 2f  - DRA.top*minScale);

        setImageMatrix(matrix);
    }
}
