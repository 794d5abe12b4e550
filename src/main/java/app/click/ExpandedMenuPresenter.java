package app.click;

import app.menu.CollapsibleMenuItem;

/**
 * Presents a toolbar's menu; currentItem is the item whose action view is expanded, if any.
 */
public final class ExpandedMenuPresenter {
    public CollapsibleMenuItem currentItem;
}
