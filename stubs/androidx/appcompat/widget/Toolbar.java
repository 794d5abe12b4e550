/*
 * Stand-in for AndroidX AppCompat's Toolbar, which is not served as a jar here: only the member
 * the app reads, K, the presenter of the toolbar's expanded menu item.
 */
package androidx.appcompat.widget;

import app.click.ExpandedMenuPresenter;

public class Toolbar {
    public ExpandedMenuPresenter K;
}
