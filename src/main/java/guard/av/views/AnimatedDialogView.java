/*
 * Draws one image resource into the view, scaled by a single factor so it fits both the width and
 * the height, centred horizontally, pinned to the top edge and moved sideways by movingStart.
 * setDrawable and setMovingStart only store state and ask for a redraw. onDraw works out the
 * bounds again from the current view size on every pass, so a resize or a new offset needs no
 * other call.
 */
package guard.av.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Shows one image of a tutorial animation, scaled to fit the view (centred horizontally, at the
 * top) and shifted sideways by a moving offset.
 */
public class AnimatedDialogView extends View {

    private Drawable drawable;
    private int drawableResId;
    private int movingStart;

    public AnimatedDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given image. Setting the image already shown changes nothing.
     */
    public void setDrawable(@DrawableRes int resId) {
        // The null check makes the first call load the image even when resId equals the field's
        // default of 0; after that, only a different id reloads.
        if (drawable != null && resId == drawableResId) {
            return;
        }
        drawableResId = resId;
        drawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * Sets the horizontal offset in pixels the image is drawn at; 0 puts it back in place.
     */
    public void setMovingStart(int movingStart) {
        this.movingStart = movingStart;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        // A drawable without an intrinsic size (e.g. a colour) fills the view.
        if (imageWidth <= 0 || imageHeight <= 0) {
            imageWidth = width;
            imageHeight = height;
        }
        // The smaller ratio wins so the whole image fits: a 400x300 view and a 200x100 image give
        // min(2.0, 3.0) = 2.0, drawn 400x200, while a 100x200 image gives min(4.0, 1.5) = 1.5,
        // drawn 150x300.
        float scale = Math.min((float) width / imageWidth, (float) height / imageHeight);
        int drawnWidth = Math.round(imageWidth * scale);
        int drawnHeight = Math.round(imageHeight * scale);
        // Centring uses the leftover width, e.g. (400 - 150) / 2 = 125, before the offset is
        // added. The top stays at 0, so any leftover height lies below the image.
        int left = (width - drawnWidth) / 2 + movingStart;
        drawable.setBounds(left, 0, left + drawnWidth, drawnHeight);
        drawable.draw(canvas);
    }
}
