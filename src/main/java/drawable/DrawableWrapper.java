/*
 * Makes one Drawable stand in for another by passing almost every query, drawing call and setting
 * straight to the wrapped drawable. The wrapper also registers itself as that drawable's callback.
 * Invalidation and scheduling requests from the wrapped drawable are then relayed through the
 * wrapper's own callback, so whatever hosts the wrapper redraws it and runs its animation frames.
 * Bounds and level changes reach the wrapper first and are then pushed down, keeping both
 * drawables on the same rectangle and level.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * Wrapped drawable instance, may be null
     */
    public Drawable wrapped;

    /**
     * Wraps the given drawable and registers this wrapper as its callback.
     *
     * @param drawable wrapped Drawable instance
     */
    public DrawableWrapper(final Drawable drawable) {
        final Drawable old = wrapped;
        if (old != null) {
            old.setCallback(null);
        }
        wrapped = drawable;
        if (drawable != null) {
            // Registering as the callback is what lets invalidateDrawable and scheduleDrawable
            // below receive the wrapped drawable's requests.
            drawable.setCallback(this);
        }
    }

    @Override
    public boolean isAutoMirrored() {
        return wrapped.isAutoMirrored();
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        wrapped.setAutoMirrored(mirrored);
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    /**
     * Returns the wrapped drawable's current frame rather than the wrapper.
     */
    @Override
    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public boolean getPadding(Rect rect) {
        return wrapped.getPadding(rect);
    }

    @Override
    public int[] getState() {
        return wrapped.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    /**
     * Ignores which drawable asked and invalidates the wrapper, so the host redraws the whole
     * wrapper.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        wrapped.jumpToCurrentState();
    }

    /**
     * The inner drawable must get the wrapper's bounds because draw delegates to it and paints
     * within its own bounds.
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        wrapped.setBounds(bounds);
    }

    /**
     * Drawable.setLevel uses this result to decide whether to invalidate, so the wrapper redraws
     * only when the wrapped drawable's look changed.
     */
    @Override
    public boolean onLevelChange(int level) {
        return wrapped.setLevel(level);
    }

    /**
     * Schedules through the wrapper's own callback, tying the runnable to the drawable the host
     * knows about.
     */
    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        scheduleSelf(runnable, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        // DrawableCompat applies hotspot and tint calls according to the running platform's
        // support.
        DrawableCompat.setHotspot(wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Returns true only when the new state set changed the wrapped drawable's appearance.
        return wrapped.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(wrapped, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrapped, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrapped, tintMode);
    }

    /**
     * With |, the wrapped drawable is always told about visibility, also when the wrapper's own
     * visibility changed.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) | wrapped.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Removes the runnable through the wrapper's callback, the same place where
        // scheduleDrawable registered it.
        unscheduleSelf(what);
    }

}
