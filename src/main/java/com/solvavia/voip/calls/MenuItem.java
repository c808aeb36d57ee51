/*
 * Entry on the more page: a label read from a string resource at construction, an icon resource
 * id, and an action id.
 */
package com.solvavia.voip.calls;

final class MenuItem {
    String label;
    int iconResId;
    int actionId;
    final MorePageActivity activity;

    public MenuItem(MorePageActivity activity, int id, int resId, int actionId) {
        this.activity = activity;
        this.label = activity.getString(id);
        this.iconResId = resId;
        this.actionId = actionId;
    }
}
