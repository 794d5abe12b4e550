/*
 * Wraps a drawable built from a TintedConstantState's inner constant state and forwards drawing,
 * alpha and colour filter to it, while updateTint copies the state's tint list and mode onto it.
 * Each method does nothing when the state has no inner constant state.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable rebuilt from a TintedConstantState: it wraps the state's drawable and tints it with
 * the state's tint list and mode.
 */
public final class TintedDrawable
extends Drawable {
    public final TintedConstantState state;
    public final Drawable drawable;

    public TintedDrawable(TintedConstantState tintedConstantState, Resources resources) {
        this.state = tintedConstantState;
        // Null when the state has no inner constant state, which is why every method below checks
        // it first.
        this.drawable = tintedConstantState.constantState == null ? null : tintedConstantState.constantState.newDrawable(resources);
    }

    public final void updateTint() {
        if (this.drawable != null) {
            this.drawable.setTintList(this.state.tintList);
            this.drawable.setTintMode(this.state.tintMode);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.drawable != null) {
            this.drawable.draw(canvas);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        if (this.drawable != null) {
            this.drawable.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        if (this.drawable != null) {
            this.drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public final int getOpacity() {
        // With no wrapped drawable nothing is ever drawn, so TRANSPARENT is the fitting opacity.
        return this.drawable == null ? PixelFormat.TRANSPARENT : this.drawable.getOpacity();
    }
}
