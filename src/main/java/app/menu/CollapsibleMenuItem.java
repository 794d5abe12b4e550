package app.menu;

import android.view.CollapsibleActionView;
import android.view.View;

/**
 * A menu item with an action view that can be expanded in place of the item and collapsed again.
 */
public final class CollapsibleMenuItem {
    public final View actionView;
    public boolean expanded;

    public CollapsibleMenuItem(View actionView) {
        this.actionView = actionView;
    }

    /** Collapses the action view; false when it was not expanded. */
    public final boolean collapseActionView() {
        if (!this.expanded) {
            return false;
        }
        this.expanded = false;
        if (this.actionView instanceof CollapsibleActionView) {
            ((CollapsibleActionView) this.actionView).onActionViewCollapsed();
        }
        return true;
    }
}
