/*
 * Keeps the bitmap's whole placement in one Matrix and changes only that matrix on touches.
 * corners maps the bitmap's four corners through it, and both drawing and the handle tests use
 * those points; onPicture maps the touch back through the inverse instead. The mode chosen at
 * ACTION_DOWN holds until ACTION_UP. The bitmap has to be set before layout or drawing, since
 * onSizeChanged and onDraw read it.
 */
package com.solrodor.cutpastephotoeffect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture over the photo. It fills its parent, starts in the middle of it, and takes only the
 * touches that land on the picture or, in edit mode, on its two handles: a drag on the picture
 * moves it, the top-left handle deletes it and a drag of the bottom-right handle scales and
 * rotates it about its centre. Other touches go on to the views below.
 */
public class StickerView extends View {
    /**
     * The gesture mode, chosen at ACTION_DOWN and set back to NONE at ACTION_UP.
     */
    private static final int NONE = 0, MOVE = 1, DELETE = 2, ZOOM = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * The matrix as it was when a handle drag began. Each move rebuilds from it, so scale and
     * angle are measured from the start of the drag and are not compounded step by step.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drawn handle radius, 12 dp in pixels; touches count as hits up to 1.5 times this.
     */
    private final float handleRadius;
    private boolean inEdit;
    /**
     * False until onSizeChanged centres the bitmap. setBitmap clears it, so a new bitmap is
     * centred again only at the next size change.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY, startDistance, startAngle;
    private OperationListener operationListener;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        this.handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        this.paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImageResource(int resId) {
        this.setBitmap(BitmapFactory.decodeResource(this.getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.placed = false;
        this.invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        this.invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!this.placed) {
            // Example: a 720x1000 view and a 68x68 bitmap put the bitmap's top left at (326, 466).
            this.matrix.setTranslate((w - this.bitmap.getWidth()) / 2f, (h - this.bitmap.getHeight()) / 2f);
            this.placed = true;
        }
    }

    /**
     * The picture's corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float w = this.bitmap.getWidth(), h = this.bitmap.getHeight();
        // The order matters: onDraw joins each point to the next and the last to the first, and
        // the handles use indices 0 and 4, the top-left and bottom-right corners.
        float[] points = {0, 0, w, 0, w, h, 0, h};
        this.matrix.mapPoints(points);
        return points;
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.matrix, null);
        if (this.inEdit) {
            float[] c = this.corners();
            this.paint.setColor(Color.WHITE);
            // i steps one point at a time; (i + 2) % 8 wraps the fourth edge back to the first
            // corner, so the outline closes.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], this.paint);
            }
            this.paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], this.handleRadius, this.paint);
            this.paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], this.handleRadius, this.paint);
        }
    }

    private boolean onHandle(float[] c, int corner, float x, float y) {
        // A touch within 18 dp of the corner counts, a wider area than the drawn circle.
        return Math.hypot(x - c[corner], y - c[corner + 1]) <= this.handleRadius * 1.5f;
    }

    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch into bitmap coordinates, so a turned picture is hit only inside its real
        // outline and not inside its bounding box.
        this.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= this.bitmap.getWidth() && point[1] <= this.bitmap.getHeight();
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float[] c = this.corners();
        // The midpoint of the top-left and bottom-right corners is the centre for any mix of move,
        // scale and turn.
        float centreX = (c[0] + c[4]) / 2, centreY = (c[1] + c[5]) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the picture and only in edit mode, so a touch on a
                // handle that also lies over the picture takes the handle.
                if (this.inEdit && this.onHandle(c, 0, x, y)) {
                    this.mode = DELETE;
                } else if (this.inEdit && this.onHandle(c, 4, x, y)) {
                    this.mode = ZOOM;
                    this.startMatrix.set(this.matrix);
                    this.startDistance = (float) Math.hypot(x - centreX, y - centreY);
                    this.startAngle = (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX));
                } else if (this.onPicture(x, y)) {
                    this.mode = MOVE;
                    // A sticker not yet in edit asks the listener to make it the edited one and
                    // bring it to the front; one already in edit is just moved.
                    if (!this.inEdit) {
                        this.operationListener.onEdit(this);
                        this.operationListener.onTop(this);
                    }
                } else {
                    // Refusing ACTION_DOWN lets the parent offer the touch to the views below,
                    // since every sticker fills the same parent.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == MOVE) {
                    // lastX and lastY hold the previous event's point, so each move adds only the
                    // step since then.
                    this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                } else if (this.mode == ZOOM) {
                    // The start matrix has the same centre, since scaling and turning keep it.
                    float scale = (float) Math.hypot(x - centreX, y - centreY) / this.startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX));
                    this.matrix.set(this.startMatrix);
                    this.matrix.postScale(scale, scale, centreX, centreY);
                    this.matrix.postRotate(angle - this.startAngle, centreX, centreY);
                }
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The delete only fires if the finger is lifted while still on the handle, so
                // sliding off before lifting cancels it.
                if (this.mode == DELETE && this.onHandle(c, 0, x, y)) {
                    this.operationListener.onDeleteClick();
                }
                this.mode = NONE;
                break;
        }
        // Stored for every event, ACTION_DOWN included, so the first move is measured from the
        // touch-down point.
        this.lastX = x;
        this.lastY = y;
        // Once ACTION_DOWN is taken, every later event of that gesture comes here.
        return true;
    }
}
