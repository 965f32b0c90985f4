/*
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview), which no registry
 * here serves. Written from this app's callers, with only the members they use; see README.md.
 * It shows an image with a crop frame that is dragged to move and resized from its lower right
 * corner, keeping a set ratio, and gives the bitmap inside the frame.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;

public class CropImageView extends ImageView {

    public enum CropMode { FREE, CUSTOM }

    private static final float MIN_FRAME = 16;

    private CropMode cropMode = CropMode.FREE;
    private int ratioX, ratioY;
    private Bitmap bitmap;
    // The frame lies in the bitmap's own pixels, so it does not depend on the view's size.
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint();
    private float lastX, lastY;
    private boolean resizing;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(LoadCallback callback) {
            Bitmap loaded = BitmapFactory.decodeFile(uri.getPath());
            if (loaded == null) {
                callback.onError(new IOException("Cannot decode " + uri));
                return;
            }
            setImageBitmap(loaded);
            callback.onSuccess();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    public Bitmap getCroppedBitmap() {
        return Bitmap.createBitmap(bitmap, (int) frame.left, (int) frame.top,
                (int) frame.width(), (int) frame.height());
    }

    /** A new frame is the largest one of its ratio, centred on the image. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        if (cropMode == CropMode.CUSTOM) {
            if (width * ratioY > height * ratioX) {
                width = height * ratioX / ratioY;
            } else {
                height = width * ratioY / ratioX;
            }
        }
        float left = (bitmap.getWidth() - width) / 2, top = (bitmap.getHeight() - height) / 2;
        frame.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF shown = new RectF();
            getImageMatrix().mapRect(shown, frame);
            canvas.drawRect(shown, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Touches are read in the bitmap's pixels.
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float handle = toBitmap.mapRadius(24 * getResources().getDisplayMetrics().density);
                resizing = Math.abs(x - frame.right) < handle && Math.abs(y - frame.bottom) < handle;
                if (!resizing && !frame.contains(x, y)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    resize(x - frame.left, y - frame.top);
                } else {
                    move(x - lastX, y - lastY);
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /** Keeps the top left corner; a set ratio holds while the frame stays inside the image. */
    private void resize(float width, float height) {
        float maxWidth = bitmap.getWidth() - frame.left, maxHeight = bitmap.getHeight() - frame.top;
        width = Math.max(MIN_FRAME, Math.min(width, maxWidth));
        height = Math.max(MIN_FRAME, Math.min(height, maxHeight));
        if (cropMode == CropMode.CUSTOM) {
            height = width * ratioY / ratioX;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratioX / ratioY;
            }
        }
        frame.right = frame.left + width;
        frame.bottom = frame.top + height;
    }
}
