/*
 * Gives the showcase library a point at one toolbar menu item. getPoint looks the item up on every
 * call, so it follows the current layout. It centres on the item's action view or on the toolbar
 * view carrying the item's id, and otherwise uses a point half the toolbar's height in from its
 * top-right corner, in window coordinates.
 */
package com.nortatec.app.Libraries;

import android.graphics.Point;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/** A showcase target at a toolbar menu item: its action view, else the view with its id, else the toolbar's end. */
public class ToolbarActionItemTarget implements Target {
    private final Toolbar toolbar;
    private final int menuItemId;

    public ToolbarActionItemTarget(Toolbar toolbar, int menuItemId) {
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
    }

    @Override
    public Point getPoint() {
        MenuItem item = toolbar.getMenu().findItem(menuItemId);
        View view = item != null ? item.getActionView() : null;
        if (view == null) {
            view = toolbar.findViewById(menuItemId);
        }
        if (view != null) {
            return new ViewTarget(view).getPoint();
        }
        int[] location = new int[2];
        toolbar.getLocationInWindow(location);
        int half = toolbar.getHeight() / 2;
        return new Point(location[0] + toolbar.getWidth() - half, location[1] + half);
    }
}
