/*
 * ArrayAdapter for drawer menu entries, with each row showing an item's icon and title. getView
 * reuses the recycled view when one is passed in. Otherwise createView inflates row_menu_item and
 * stores a MenuViewHolder in the view's tag. bindView then reads that tag, so any convertView
 * passed in must have been made by createView.
 */
package com.belberio.miniequalizer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.DrawerItem;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<DrawerItem> {

    public MenuAdapter(Context context, List<DrawerItem> objects) {
        super(context, R.layout.row_menu_item, objects);
    }

    protected View createView(ViewGroup parent) {
        // Inflating with attachToRoot set to false gives the row layout params from the parent but
        // leaves attaching the row to the list.
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_menu_item, parent, false);
        MenuViewHolder holder = new MenuViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    protected void bindView(View convertView, DrawerItem item) {
        // The cast relies on the tag set in createView; a view from elsewhere would throw
        // ClassCastException here.
        MenuViewHolder holder = (MenuViewHolder) convertView.getTag();
        holder.icon.setImageResource(item.getIconId());
        holder.text.setText(item.getTitle());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);

        if (convertView == null) {
            convertView = createView(parent);
        }

        bindView(convertView, item);
        return convertView;
    }

    protected static class MenuViewHolder {

        ImageView icon;
        TextView text;

        protected MenuViewHolder(View convertView) {
            icon = convertView.findViewById(R.id.row_menu_item_icon);
            text = convertView.findViewById(R.id.row_menu_item_text);
        }
    }
}
