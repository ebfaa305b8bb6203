package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Stands in for the ScratchView of the com.anupkumarpanwar.scratchview library, which no registry
 * serves: a cover layer over what lies beneath it, which touch strokes erase. It has only the
 * members the app calls. The share scratched away is counted on a grid of cells, reported when a
 * stroke ends; reveal() takes the whole cover away.
 */
public class ScratchView extends View {

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private static final int COVER_COLOR = 0xFFB8B8C4;
    private static final int GRID = 20;

    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final boolean[] erased = new boolean[GRID * GRID];
    private Canvas coverCanvas;
    private Bitmap cover;
    private float lastX, lastY;
    private boolean revealed;
    private IRevealListener revealListener;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 20 * getResources().getDisplayMetrics().density;
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeWidth(2 * radius);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRevealListener(IRevealListener revealListener) {
        this.revealListener = revealListener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    public void reveal() {
        revealed = true;
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealed(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) return;
        // A new size starts a fresh cover.
        cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cover.eraseColor(COVER_COLOR);
        coverCanvas = new Canvas(cover);
        Arrays.fill(erased, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!revealed && cover != null) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once revealed, or before it has a size, the view lets touches pass.
        if (revealed || cover == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                scratch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratch(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scratch(x, y);
                if (revealListener != null) {
                    revealListener.onRevealPercentChangedListener(this, erasedShare());
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /** Erases the stroke from the last point to (x, y) and marks the cells it passed over. */
    private void scratch(float x, float y) {
        coverCanvas.drawLine(lastX, lastY, x, y, eraser);
        float cellW = (float) getWidth() / GRID, cellH = (float) getHeight() / GRID;
        int steps = (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / (Math.min(cellW, cellH) / 2)) + 1;
        for (int s = 0; s <= steps; s++) {
            float px = lastX + (x - lastX) * s / steps, py = lastY + (y - lastY) * s / steps;
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    if (Math.hypot((col + 0.5f) * cellW - px, (row + 0.5f) * cellH - py) <= radius) {
                        erased[row * GRID + col] = true;
                    }
                }
            }
        }
        lastX = x;
        lastY = y;
        invalidate();
    }

    private float erasedShare() {
        int count = 0;
        for (boolean cell : erased) {
            if (cell) count++;
        }
        return (float) count / erased.length;
    }
}
