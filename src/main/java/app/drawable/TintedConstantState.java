/*
 * Holds the shared state for TintedDrawable instances: a wrapped drawable's state, a
 * configuration-change mask and tint settings, from which new drawables are built.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class TintedConstantState
extends Drawable.ConstantState {
    public Drawable.ConstantState constantState;
    public int configChanges;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;

    @Override
    public final int getChangingConfigurations() {
        // A missing wrapped state contributes no bits, so the result is then just configChanges.
        int wrappedChanges = 0;
        if (this.constantState != null) {
            wrappedChanges = this.constantState.getChangingConfigurations();
        }
        return this.configChanges | wrappedChanges;
    }

    @Override
    public final Drawable newDrawable() {
        // Delegates with null resources.
        return this.newDrawable(null);
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        TintedDrawable tintedDrawable = new TintedDrawable(this, resources);
        // The new drawable's tint is updated before it is returned.
        tintedDrawable.updateTint();
        return tintedDrawable;
    }
}
