/*
 * Grid adapter for the more page. Each MenuItem is shown as a square cell of the activity's
 * itemSize, with a label and an icon about half that size. Cells are recycled through a
 * MenuViewHolder tag. Clicking an icon finds that holder through the icon's parent and passes the
 * stored action id to MorePageActivity.
 */
package com.solvavia.voip.calls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class MenuAdapter extends BaseAdapter {
    /**
     * Raw list of MenuItem objects; getMenuItem casts each one as it is read.
     */
    private ArrayList items;
    final MorePageActivity activity;

    public MenuAdapter(MorePageActivity activity, ArrayList items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    private MenuItem getMenuItem(int position) {
        return (MenuItem) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder menuViewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.morepage_item_layout, null);

            // The cell is itemSize by itemSize. This is set only when the view is first inflated,
            // and recycled views keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(activity.itemSize, activity.itemSize));

            menuViewHolder = new MenuViewHolder();
            menuViewHolder.label = (TextView) convertView.findViewById(R.id.menu_icon_text);
            menuViewHolder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);

            // Example: itemSize 200 gives 200 - 100 = 100. An odd 201 gives 201 - 100 = 101,
            // because integer halving rounds down.
            int iconSize = activity.itemSize - activity.itemSize / 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            menuViewHolder.icon.setLayoutParams(layoutParams);

            convertView.setTag(menuViewHolder);
        } else {
            menuViewHolder = (MenuViewHolder) convertView.getTag();
        }

        menuViewHolder.icon.setImageResource(getMenuItem(position).iconResId);
        menuViewHolder.label.setText(getMenuItem(position).label);
        // Kept on the holder because the click listener takes the action from the parent's tag,
        // not from a position. The icon's direct parent must therefore be the tagged cell view.
        menuViewHolder.actionId = getMenuItem(position).actionId;
        menuViewHolder.icon.setOnClickListener(new MenuItemClickListener(this));
        return convertView;
    }
}
