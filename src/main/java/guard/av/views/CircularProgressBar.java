/*
 * Draws a ring-shaped percentage indicator. init turns the 8 dp stroke width into pixels once and
 * sets up both paints, reading the arc colour from the theme when the view is built. setProgress
 * clamps and stores the value and asks for a redraw. onDraw sizes the largest square that fits
 * inside the padding, strokes the full track, and then strokes the arc over it in the same bounds.
 */
package guard.av.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring showing a percentage: a gray full circle as the track and a coloured arc drawn clockwise
 * from the top. The arc takes the theme's colorAccent.
 */
public class CircularProgressBar extends View {

    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int FALLBACK_COLOR = 0xFF2E7D32;
    private static final float STROKE_WIDTH_DP = 8;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Always within 0 to 100, since setProgress clamps every value it stores.
     */
    private float progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Density converts dp to px, e.g. 8 dp at density 2.625 gives a 21 px stroke; it is fixed
        // when the view is built and shared by both paints.
        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(TRACK_COLOR);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(resolveAccentColor());
    }

    private int resolveAccentColor() {
        TypedValue value = new TypedValue();
        // The value is used only when it resolves to a plain colour int; anything else, such as a
        // missing attribute or one that resolves to a non-colour type, falls back to
        // FALLBACK_COLOR.
        if (getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return FALLBACK_COLOR;
    }

    /**
     * Sets the filled part in percent. Values outside 0 to 100 are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring is the largest circle that fits, with the stroke kept inside the view.
        float diameter = Math.min(width, height) - trackPaint.getStrokeWidth();
        if (diameter <= 0) {
            return;
        }
        // A stroke straddles its path, so half of it lies outside the bounds. For a 200x200 view
        // with no padding and a 21 px stroke, the diameter is 179 and left is (200 - 179) / 2 =
        // 10.5, so the outer edge of the stroke meets the view edge.
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        arcBounds.set(left, top, left + diameter, top + diameter);

        canvas.drawOval(arcBounds, trackPaint);
        // At 0 only the track is drawn.
        if (progress > 0) {
            // A start angle of -90 is twelve o'clock and the sweep grows clockwise: 25 percent
            // sweeps 360 * 25 / 100 = 90 degrees, ending at three o'clock.
            canvas.drawArc(arcBounds, -90, 360 * progress / 100, false, progressPaint);
        }
    }
}
