/*
 * Icon click handler. It casts the icon's parent to LinearLayout, reads the MenuViewHolder from
 * that parent's tag, and runs the holder's action id through MorePageActivity.
 */
package com.solvavia.voip.calls;

import android.view.View;
import android.widget.LinearLayout;

final class MenuItemClickListener implements View.OnClickListener {
    final MenuAdapter adapter;

    MenuItemClickListener(MenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MenuViewHolder menuViewHolder = (MenuViewHolder) ((LinearLayout) v.getParent()).getTag();
        MorePageActivity.performMenuAction(adapter.activity, menuViewHolder.actionId);
    }
}
