/*
 * Handles each edit of the search text by tinting the owner's target view active or inactive,
 * based on isSearchActive, then calling SearchController.onSearchTextChanged.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.utilities.ViewUtils;

class SearchTextWatcher extends SimpleTextWatcher {
    final SearchController owner;

    SearchTextWatcher(SearchController controller) {
        this.owner = controller;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        ViewUtils.tintBackground(this.owner.targetView, this.owner.isSearchActive() ? this.owner.activeTint : this.owner.inactiveTint);
        SearchController.onSearchTextChanged(this.owner);
    }
}
