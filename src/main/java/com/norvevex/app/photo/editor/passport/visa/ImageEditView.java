/*
 * An ImageView that draws a bitmap through a transformation matrix and lets the user pan and
 * pinch-zoom it, trace a cut path, or paint erase spots, then bakes those edits into new bitmaps.
 * onTouch reads the current action, updates the matrix or collects screen-space points into path
 * and points, and onDraw overlays the path, eraser circles and pointers on the image. The crop,
 * delete and erase methods map those screen points back to bitmap pixels by removing the image
 * translation and dividing by its X scale, then composite with PorterDuff modes onto a fresh
 * bitmap. Each baked result becomes tempBmp and enters a five-slot history that undo walks back.
 * bitmapMain must be set through setBitmap or reset before cropping, and initCutImagePointer needs
 * a laid-out view because it reads getWidth().
 */
package com.norvevex.app.photo.editor.passport.visa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/*
    Custom ImageView to cut/erase/zoom image
 */
public class ImageEditView extends ImageView implements View.OnTouchListener {

    /**
     * Action codes that decide how onTouch treats touches; ACTION_NONE makes the view consume
     * touches without doing anything.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_CUT = 1;
    public static final int ACTION_ZOOM = 2;
    public static final int ACTION_ERASER = 3;
    public int currentAction = ACTION_NONE;

    private static final String TAG = "norvevex"; // Logging:

    /**
     * matrix is the live image matrix. savedMatrix is its snapshot at gesture start, so each move
     * event reapplies the total displacement or scale from that snapshot instead of piling up
     * per-event deltas.
     */
    private Matrix matrix = new Matrix();   // Image Matrix
    private Matrix savedMatrix = new Matrix();

    // Touch Events
    private static final int NONE = 0;
    /**
     * Gesture state within one touch sequence, reset to NONE on every finger release.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int DRAW = 3;
    private int mode = NONE;

    private int pointX, pointY; // New touch point
    private PointF start = new PointF();    // 1st Point
    private PointF mid = new PointF();  // MidPoint
    /**
     * Finger spacing at the second finger's down event. Zoom only starts above 5 pixels, so the
     * scale ratio never divides by a near-zero distance.
     */
    private float oldDist = 5f; // Initial distance between two fingers

    private Bitmap bitmapMain;  // Main Image
    private Bitmap tempBmp; // Image after cut/erase edits
    /**
     * History of baked bitmaps with the newest in slot 4; stays null until the first delete or
     * erase is applied.
     */
    private Bitmap[] undoEraserList = null; // IMage list for erased history

    private Paint paint;    // Paint for cutting
    private Paint paintEraser;  // Paint for erasing
    private Paint paintPointer; // Paint for movePointer circle
    private Bitmap bitmapPointer, bitmapPencil; // Pencil & Movepointer Bitmap

    private Path path;  // Path for cutting
    /**
     * The image translation at the time path and points were recorded. updatePathPoints shifts
     * them by the change from this value, and getErasedImage uses it as the origin when mapping
     * points to bitmap pixels.
     */
    private float pathStartX, pathStartY;  // Path's first point intially it stores the matrix[2],matrix[5]
    /**
     * Refreshed on finger release and in setAction just before updatePathPoints reads the new
     * translation.
     */
    private float[] values = new float[9];  // Matrix values used for drawing the path
    private boolean showMovePointer = false;    // used to show/hide the movePointer
    private boolean showEraser = false;   // Flag for showing eraser
    private boolean showEraserPoint = false;  // Flag for showing eraser point

    private boolean showPencil = false; // flag for showing pencil
    /**
     * Stays 0 until initCutImagePointer runs. It is also the side of the pencil's square hit box.
     */
    private int pointerR = 0;  // Radius of movePointer & drawPointer

    private int movePointerX;   // Move pointer
    private int movePointerY;   // Move pointer point's y value
    /**
     * Keeps the pencil at the same offset from the finger when the pencil itself is grabbed, so it
     * doesn't jump to the touch point.
     */
    private int pointDiffX; // Offset of the touch point from the drawPointer
    private int pointDiffY;
    private int movePointerRadius, eraserRadius;

    private int drawPointerX; // draw pointer
    private int drawPointerY; // draw pointer
    /**
     * Screen coordinates. In erase mode they are the spots to clear; in cut mode they repeat the
     * path's vertices so undo can rebuild a shorter path.
     */
    private List<Point> points; // points for eraser

    // Constructor's
    public ImageEditView(Context context) {
        super(context);
        init(context);
    }

    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sets default radii, builds the three paints and loads the move-pointer and knife bitmaps
     * that the overlays draw.
     */
    void init(Context context) {
        path = new Path();
        movePointerRadius = 40;
        eraserRadius = 30;

        setFocusable(true);
        setFocusableInTouchMode(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);

        paintPointer = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPointer.setStyle(Paint.Style.FILL);
        paintPointer.setStrokeWidth(2);
        paintPointer.setColor(0x8CFF8A00);

        paintEraser = new Paint();
        paintEraser.setAntiAlias(true);
        // CLEAR makes each eraser circle punch a transparent hole in the view's drawing, and the
        // blur softens its edge.
        paintEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paintEraser.setMaskFilter(new BlurMaskFilter(5f,
                BlurMaskFilter.Blur.NORMAL));
        paintEraser.setColor(Color.RED);

        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        points = new ArrayList<>();

        bitmapPointer = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_edit_move);
        bitmapPencil = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.knife);
        // BlurMaskFilter is not supported by hardware-accelerated drawing, so the view renders in
        // a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Runs only while pointerR is still 0. For a 1080-pixel-wide view, pointerR becomes 216, the
     * knife is scaled to 216x216 and movePointerRadius to 108. The view must already be laid out
     * so getWidth() is not zero.
     */
    void initCutImagePointer() {
        if (pointerR == 0) {
            pointerR = getWidth() / 5; // Fifth of the view width
            bitmapPencil = Bitmap.createScaledBitmap(bitmapPencil, pointerR,
                    pointerR, true);
            movePointerRadius = pointerR / 2;
        }
    }

    // Fits the image in the center of screen & resets matrix values
    void setImageCenter(int bm_width, int bm_height) {

        // A zero-sized bitmap would give an empty source rect, so the matrix is left untouched.
        if (bm_width == 0 || bm_height == 0)
            return;

        RectF src = new RectF(0, 0, bm_width, bm_height);
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales uniformly to fit and centres the image. A 2000x1000 bitmap in a 1000x1000
        // view gets scale 0.5 and a vertical translation of 250.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // Fix image center
        setImageMatrix(matrix);

    }

    // Sets the bitmap from parent activity
    public void setBitmap(Bitmap bitmap) {
        bitmapMain = bitmap;
    }

    // Draw different actions on image
    @Override
    public void onDraw(Canvas canvas) {
        // Overlays are drawn after the image, with the move pointer last so it sits on top.
        super.onDraw(canvas);
        if (showEraser == true)
            drawEraser(canvas);
        if (showPencil == true)
            drawPencil(canvas);
        if (showMovePointer == true)
            drawPointer(canvas);
    }

    /***
     * Draw the cut path and the pencil.
     *
     * @param canvas Take the canvas to draw the path.
     */
    private void drawPencil(Canvas canvas) {
        canvas.drawPath(path, paint);
        // The knife's top-left corner is placed at the draw pointer, which matches
        // drawPointerTouched's box extending right and down by pointerR.
        canvas.drawBitmap(bitmapPencil, drawPointerX, drawPointerY, null);
    }

    private void drawPointer(Canvas canvas) {
        // Both the translucent circle and the icon are centred on the move pointer.
        canvas.drawCircle(movePointerX, movePointerY, movePointerRadius,
                paintPointer);
        canvas.drawBitmap(
                bitmapPointer,
                movePointerX - bitmapPointer.getWidth() / 2,
                movePointerY - bitmapPointer.getHeight() / 2,
                null);
    }

    private void drawEraser(Canvas canvas) {
        // Only a preview in screen coordinates; the bitmap itself changes in getErasedImage.
        for (Point point : points)
            canvas.drawCircle(point.x, point.y, eraserRadius, paintEraser);
        if (showEraserPoint)
            canvas.drawCircle(drawPointerX, drawPointerY, eraserRadius, paint);
        canvas.drawBitmap(bitmapPencil, drawPointerX, drawPointerY, null);
    }

    /***
     * Handles drag, zoom, cut and erase touches depending on the current action.
     *
     * @param view
     * @param event
     * @return boolean
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        /* For Nothing */
        if (currentAction == ACTION_NONE)
            return true;
        // Truncated to int for the hit tests and the stored points.
        pointX = (int) event.getX();
        pointY = (int) event.getY();
        // ACTION_MASK strips the pointer-index bits, so the second finger's down and up events
        // match the POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // In zoom mode, a single finger starts a pan from a snapshot of the matrix.
                if (currentAction == ACTION_ZOOM) {
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;
                }
                if (currentAction == ACTION_CUT || currentAction == ACTION_ERASER) {
                    // In cut or erase mode, touching the move pointer pans the image. The pointer
                    // is enlarged while held and shrinks back on release.
                    if (movePointerTouched(pointX, pointY)) {
                        mode = DRAG;
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        movePointerRadius = pointerR / 2 + 10;
                    } else {
                        // Grabbing the pencil keeps its offset from the finger; touching anywhere
                        // else jumps the pointer under the finger.
                        if (drawPointerTouched(pointX, pointY)) {
                            pointDiffX = pointX - drawPointerX;
                            pointDiffY = pointY - drawPointerY;
                        } else {
                            drawPointerY = pointY;
                            drawPointerX = pointX;
                            pointDiffX = 0;
                            pointDiffY = 0;
                        }
                        mode = DRAW;
                        if (currentAction == ACTION_ERASER)
                            showEraser = true;
                        if (currentAction == ACTION_CUT)
                            showPencil = true;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentAction == ACTION_ZOOM) {
                    // The second finger switches to zoom about the midpoint, but only if the
                    // fingers are more than 5 pixels apart.
                    oldDist = spacing(event);
                    if (oldDist > 5f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (currentAction == ACTION_ZOOM) {
                    if (mode == DRAG) {
                        // Down at (100,100) and now at (130,90) gives a translation of (30,-10)
                        // applied to the snapshot.
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY()
                                - start.y); // create the translation
                    } else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 5f) {
                            matrix.set(savedMatrix);
                            // Spacing growing from 200 to 300 gives scale 1.5 about the starting
                            // midpoint.
                            float scale = newDist / oldDist;
                            matrix.postScale(scale, scale, mid.x, mid.y);
                            // A cut path is dropped when zooming, because updatePathPoints only
                            // shifts stored points by translation and cannot follow a scale
                            // change.
                            if (!path.isEmpty())
                                clear();
                        }
                    }
                } else if (currentAction == ACTION_CUT
                        || currentAction == ACTION_ERASER) {
                    if (mode == DRAG) {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY()
                                - start.y); // create the translation
                        // The move pointer follows the finger while it drags the image.
                        movePointerX = pointX;
                        movePointerY = pointY;
                    } else if (mode == DRAW) {
                        // The draw pointer follows the finger minus the offset captured at touch
                        // down.
                        drawPointerX = pointX - pointDiffX;
                        drawPointerY = pointY - pointDiffY;

                        if (currentAction == ACTION_CUT)
                            drawPencil(drawPointerX, drawPointerY);
                        else if (currentAction == ACTION_ERASER) {
                            erase(drawPointerX, drawPointerY);
                            showEraserPoint = true;
                        }
                    }
                }
                // Applied on every move, including draw moves where the matrix hasn't changed.
                setImageMatrix(matrix);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Captures the translation reached by this gesture for updatePathPoints.
                getImageMatrix().getValues(values);

                /* Assign the points */
                if (mode == DRAG) {
                    // After a pan, the path and points move by the same amount so they stay over
                    // the same image pixels.
                    updatePathPoints();
                }
                mode = NONE;
                // After any release the move pointer returns to the view centre at its normal
                // radius.
                movePointerX = getWidth() / 2;
                movePointerY = getHeight() / 2;
                movePointerRadius = pointerR / 2;
                showEraserPoint = false;
                break;
        }
        this.invalidate();
        return true; // indicate event was handled

    }

    /**
     * The first vertex starts the path and records the current translation as the baseline for
     * later shifts and mapping. Every vertex is also kept in points for undo.
     */
    private void drawPencil(int x, int y) {
        if (path.isEmpty()) {
            path.moveTo(x, y);
            float[] a = new float[9];
            getImageMatrix().getValues(a);
            pathStartX = a[Matrix.MTRANS_X];
            pathStartY = a[Matrix.MTRANS_Y];
        }
        path.lineTo(x, y);
        points.add(new Point(x, y));
    }

    /**
     * The first erase spot records the translation baseline that getErasedImage uses to map the
     * spots into the bitmap.
     */
    private void erase(int x, int y) {
        if (points.isEmpty()) {
            float[] a = new float[9];
            getImageMatrix().getValues(a);
            pathStartX = a[Matrix.MTRANS_X];
            pathStartY = a[Matrix.MTRANS_Y];
        }
        points.add(new Point(x, y));
    }

    /***
     * Remove the selection path
     */
    public void clear() {
        points.clear();
        path.reset();
        invalidate();
    }

    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // Is moving point is around the move pointer
    private boolean movePointerTouched(int x, int y) {
        // A square of side movePointerRadius centred on the pointer. With radius 108 at (540,960),
        // x from 486 to 594 is accepted.
        if (x >= (movePointerX - (movePointerRadius / 2))
                && x <= (movePointerX + (movePointerRadius / 2)))
            if (y >= (movePointerY - (movePointerRadius / 2))
                    && y <= (movePointerY + (movePointerRadius / 2))) {
                return true;
            }
        return false;
    }

    private boolean drawPointerTouched(int x, int y) {
        // A pointerR-sided square extending right and down from the draw pointer, where the knife
        // bitmap is drawn.
        if ((x >= drawPointerX && x <= drawPointerX + pointerR))
            if ((y >= drawPointerY && y <= drawPointerY + pointerR)) {
                return true;
            }
        return false;
    }

    // Crop the selected part of the image
    public Bitmap getCropedImage() {

        /******************************************************************************
         * If draw path is empty then return Bitmap
         * **************************************************************************
         */

        if (path.isEmpty()) {
            // Without a path, the current edited bitmap (or the original) is returned as is, not
            // copied.
            return (tempBmp != null ? tempBmp : bitmapMain);
        }

        /******************************************************************************
         * Select the draw path
         * **************************************************************************
         */
        float[] f = new float[9];
        getImageMatrix().getValues(f);
        Matrix matrix = new Matrix(); // new matrix

        Path p = new Path(); // new path
        // Works on a copy so the on-screen path stays in screen coordinates.
        p.set(path);

        /******************************************************************************
         * Change the position of selected path
         * **************************************************************************
         */
        matrix.postTranslate(-f[Matrix.MTRANS_X], -f[Matrix.MTRANS_Y]);
        // Undoes the image matrix: screen point minus translation, divided by scale. With
        // translation (0,250) and scale 0.5, screen (100,350) maps to bitmap (200,200). MSCALE_X
        // is used for both axes.
        matrix.postScale(1.0f / f[Matrix.MSCALE_X], 1.0f / f[Matrix.MSCALE_X]);

        p.transform(matrix);


        /******************************************************************************
         * Create the new bitmap where the mask & image is for selected path
         * **************************************************************************
         */
        Bitmap resultBitmap = null;
        try {
            // Sized from bitmapMain. If allocation runs out of memory the error is swallowed and
            // the unedited image is returned below.
            resultBitmap = Bitmap.createBitmap(bitmapMain.getWidth(),
                    bitmapMain.getHeight(), bitmapMain.getConfig());
        } catch (OutOfMemoryError ome) {
        }
        if (resultBitmap == null) {
            return (tempBmp != null ? tempBmp : bitmapMain);
        }
        Canvas mCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        // The default FILL style turns the closed path into a slightly blurred mask. SRC_IN then
        // keeps image pixels only inside it, leaving the outside transparent.
        mCanvas.drawPath(p, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (tempBmp != null)
            mCanvas.drawBitmap(tempBmp, 0, 0, paint);
        else
            mCanvas.drawBitmap(bitmapMain, 0, 0, paint);

        System.gc();
        return resultBitmap;
    }

    /***
     * Delete the selected part of the image and clear the path
     */
    public void getDeletedImage() {
        // Without a cut path there is nothing to remove.
        if (path.isEmpty()) {
            return;
        }
        float[] f = new float[9];
        getImageMatrix().getValues(f);
        Matrix matrix = new Matrix(); // new matrix

        Path p = new Path(); // new path
        p.set(path);

        /******************************************************************************
         * Change the position of selected path
         * **************************************************************************
         */
        matrix.postTranslate(-f[Matrix.MTRANS_X], -f[Matrix.MTRANS_Y]);
        // Same screen-to-bitmap mapping as in getCropedImage.
        matrix.postScale(1.0f / f[Matrix.MSCALE_X], 1.0f / f[Matrix.MSCALE_X]);
        p.transform(matrix);

        /******************************************************************************
         * Create the new bitmap where the mask & image is for selected path
         * **************************************************************************
         */
        if (tempBmp == null)
            tempBmp = bitmapMain;
        Bitmap resultBitmap = null;

        try {
            // tempBmp falls back to bitmapMain just above, so the first delete starts from the
            // original. On out-of-memory the method returns with nothing changed.
            resultBitmap = Bitmap.createBitmap(tempBmp.getWidth(),
                    tempBmp.getHeight(), tempBmp.getConfig());
        } catch (OutOfMemoryError ome) {
        }
        if (resultBitmap == null) {
            return;
        }
        Canvas mCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();

        paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        // Copies the current image, then CLEAR punches the filled path region out as transparent.
        mCanvas.drawBitmap(tempBmp, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPath(p, paint);
        // History is pushed before tempBmp is replaced, because addHistory's first call seeds its
        // oldest slot from the still-current tempBmp.
        addHistory(resultBitmap);
        tempBmp = resultBitmap;
        setImageBitmap(resultBitmap);
        // The path is consumed once it is applied.
        clear();
    }

    public void getErasedImage() {
        // Nothing to bake without erase spots.
        if (points.isEmpty()) {
            return;
        }
        float[] f = new float[9];
        getImageMatrix().getValues(f);
        if (tempBmp == null)
            tempBmp = bitmapMain;
        Bitmap resultBitmap = null;

        try {
            resultBitmap = Bitmap.createBitmap(tempBmp.getWidth(),
                    tempBmp.getHeight(), tempBmp.getConfig());
        } catch (OutOfMemoryError ome) {
        }
        if (resultBitmap == null) {
            return;
        }
        Canvas mCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();

        paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        mCanvas.drawBitmap(tempBmp, 0, 0, paint);

        // Each screen spot maps to the bitmap by subtracting pathStart and dividing by the scale,
        // and the radius is scaled too. With scale 0.5 and pathStart (0,250), spot (100,350) with
        // radius 30 clears a circle of radius 60 at (200,200).
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        /******************************************************************************
         * Erase the points
         * **************************************************************************
         */
        for (Point point : points)
            mCanvas.drawCircle((point.x - pathStartX) / f[Matrix.MSCALE_X],
                    (point.y - pathStartY) / f[Matrix.MSCALE_X], 1 / f[Matrix.MSCALE_X] * eraserRadius,
                    paint);
        // Same order as in getDeletedImage: history first, then tempBmp, display, and clearing the
        // consumed spots.
        addHistory(resultBitmap);
        tempBmp = resultBitmap;
        setImageBitmap(resultBitmap);
        clear();
        System.gc();
    }

    // Switch to different Actions
    public void setAction(int action) {
        // Leaving erase mode with pending spots bakes them in first, so switching actions doesn't
        // drop them.
        if (!points.isEmpty() && currentAction == ACTION_ERASER)
            getErasedImage();
        clear();
        showPencil = false;
        showEraser = false;
        if (action == ACTION_ERASER || action == ACTION_CUT) {
            // Entering cut or erase centres the move pointer, puts the draw pointer at the origin
            // and realigns stored points to the current translation.
            movePointerX = getWidth() / 2;
            movePointerY = getHeight() / 2;
            drawPointerX = 0;
            drawPointerY = 0;
            showMovePointer(true);
            getImageMatrix().getValues(values);
            updatePathPoints();
            // The bitmap history is dropped on entering cut or erase, so undo cannot go back past
            // this switch.
            undoEraserList = null;
        } else
            showMovePointer(false);

        if (action != ACTION_CUT)
            showPencil = false;
        currentAction = action;
    }

    // Apply Straighten Value
    public void adjustStraighten(long t) {
        // Rotation about the view centre builds up across calls; the long angle is used as float
        // degrees.
        matrix.postRotate(t, getWidth() / 2, getHeight() / 2);
        setImageMatrix(matrix);
    }

    /***
     * Flip the image right<->left or top<->bottom depending on argument
     *
     * @param img
     * @param flip
     * @return
     */
    public Bitmap flipImage(Bitmap img, int flip) {
        // preScale(-1,1) mirrors horizontally. Any flip value other than 1 mirrors vertically.
        Matrix m = new Matrix();
        if (flip == 1)// Horizontal
            m.preScale(-1, 1);
        else
            // Vertical
            m.preScale(1, -1);
        Bitmap dst = null;
        System.gc();
        try {
            // Creates a mirrored copy and displays it. On out-of-memory the input is returned and
            // the display is left unchanged.
            dst = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
                    img.getHeight(), m, false);
            setImageBitmap(dst);
        } catch (OutOfMemoryError e) {
        }
        if (dst == null)
            dst = img;
        return dst;
    }

    /***
     * after change the image , update the path and point with the new matrix
     * values
     */
    void updatePathPoints() {
        // x and y are how far the translation has moved since the baseline. A baseline of 0 and a
        // current translation of 40 give x = -40, so points move 40 pixels right.
        int x = (int) (pathStartX - (int) values[Matrix.MTRANS_X]), y = (int) (pathStartY - (int) values[Matrix.MTRANS_Y]); // difference
        drawPointerX = drawPointerX - x;
        drawPointerY = drawPointerY - y;
        for (Point point : points)
            point.set(point.x - x, point.y - y);
        Matrix matrix = new Matrix();
        // The path gets the same shift as a float translation.
        matrix.postTranslate(values[Matrix.MTRANS_X] - pathStartX,
                values[Matrix.MTRANS_Y] - pathStartY);
        path.transform(matrix);
        // The baseline becomes the current translation, truncated like the int shift above.
        pathStartX = (int) values[Matrix.MTRANS_X];
        pathStartY = (int) values[Matrix.MTRANS_Y];
    }

    private void addHistory(Bitmap resultBitmap) {
        // The first call seeds slot 4 with the pre-edit image, so undo can return to it.
        if (undoEraserList == null) {
            undoEraserList = new Bitmap[5];
            undoEraserList[4] = (tempBmp == null ? bitmapMain : tempBmp);
        }
        // Shifts everything down a slot, dropping the oldest in slot 0 and putting the newest in
        // slot 4.
        undoEraserList[0] = undoEraserList[1];
        undoEraserList[1] = undoEraserList[2];
        undoEraserList[2] = undoEraserList[3];
        undoEraserList[3] = undoEraserList[4];
        undoEraserList[4] = resultBitmap;

    }

    /***
     * Function to undo the image.
     */
    public void undo() {

        // In cut mode, undo trims the last 10 vertices. With 35 points the path is rebuilt from
        // the first 25 and the pencil moves to the 25th. With 11 to 20 points everything is
        // cleared. With 10 or fewer it falls back to bitmap history.
        if (currentAction == ACTION_CUT) {
            List<Point> pointList = new ArrayList<>();
            int cuted = points.size() - 10;
            if (cuted > 0) {
                path.reset();
                if (cuted > 10) {
                    for (int i = 0; i < cuted; i++) {
                        Point p = this.points.get(i);
                        pointList.add(p);
                        if (path.isEmpty())
                            path.moveTo(p.x, p.y);
                        else
                            path.lineTo(p.x, p.y);
                    }
                    this.points = pointList;
                    drawPointerX = this.points.get(cuted - 1).x;
                    drawPointerY = this.points.get(cuted - 1).y;
                } else {
                    this.points = new ArrayList<>();
                }
                invalidate();
            } else
                undoHistory();
        } else if (currentAction == ACTION_ERASER) {
            List<Point> pointList = new ArrayList<>();
            // In erase mode, the last 10 spots are dropped, and 20 or fewer clears them all.
            // Bitmap history is never touched here.
            int cuted = points.size() - 10;
            if (cuted > 10) {
                for (int i = 0; i < cuted; i++)
                    pointList.add(this.points.get(i));
                this.points = pointList;
            } else
                this.points = new ArrayList<>();
            invalidate();
        } else
            undoHistory();

    }

    private void undoHistory() {
        // Needs a previous image in slot 3.
        if (undoEraserList == null || undoEraserList[3] == null)
            return;

        // Shifts every slot up. Slot 0 empties and slot 4 becomes the previous image, which is
        // then shown.
        undoEraserList[4] = (undoEraserList[3]);
        undoEraserList[3] = (undoEraserList[2]);
        undoEraserList[2] = (undoEraserList[1]);
        undoEraserList[1] = (undoEraserList[0]);
        undoEraserList[0] = null;
        tempBmp = undoEraserList[4];
        if (tempBmp != null)
            setImageBitmap(tempBmp);
    }

    /**
     * Drops all edits and history, and the given bitmap becomes both the displayed image and the
     * new base.
     */
    public void reset(Bitmap b) {
        tempBmp = null;
        undoEraserList = null;
        clear();
        setImageBitmap(b);
        setBitmap(b);
    }

    // Reset the matrix rotation
    public void resetRotation() {
        // setImageCenter rebuilds the whole matrix, so pan, zoom and rotation are all reset to a
        // centred fit of bitmapMain.
        matrix.setRotate(0, getWidth() / 2, getHeight() / 2);
        setImageCenter(bitmapMain.getWidth(), bitmapMain.getHeight());
    }

    // Send erased Bitmap to activity
    public Bitmap getErasedImg() {
        // Bakes any pending erase spots, then returns the latest edited bitmap or the original.
        if (!points.isEmpty())
            getErasedImage();
        if (tempBmp == null)
            return bitmapMain;
        else
            return tempBmp;
    }

    void showMovePointer(boolean flag) {
        showMovePointer = flag;
    }

    public boolean emptyPath() {
        return path.isEmpty();
    }
}
