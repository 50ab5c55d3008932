/*
 * Forwards a click on a toolbar view to the controller's item click listener, passing the toolbar
 * item bound at construction, not the clicked view.
 */
package com.pspdfkit.framework;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
    final ToolbarController owner;
    final ToolbarItem item;

    ToolbarClickListener(ToolbarController toolbarController, ToolbarItem toolbarItem) {
        owner = toolbarController;
        item = toolbarItem;
    }

    @Override
    public final void onClick(View view) {
        // The listener is fetched on each click, so a listener set after construction is still
        // used.
        owner.getItemClickListener().onItemClicked(item);
    }
}
