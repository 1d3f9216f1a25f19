/*
 * Plain preset list rows showing a name, an icon and a lock icon for presets that the preset
 * manager reports as not editable. The base adapter calls initViewHolder once per inflated row to
 * cache the three views in the tag, and calls bindViewHolder each time a row is shown. The
 * selected row is marked only by setting its title's selected state.
 */
package com.belberio.miniequalizer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class SimplePresetAdapter extends PresetAdapter {

    public SimplePresetAdapter(Context context, List<EqualizerPreset> presets, EqualizerPreset selectedPreset) {
        super(context, R.layout.row_preset_simple, presets, selectedPreset);
    }

    @Override
    void initViewHolder(View convertView) {
        SimpleViewHolder holder = new SimpleViewHolder();
        holder.title = convertView.findViewById(R.id.row_preset_simple_title);
        holder.lockIcon = convertView.findViewById(R.id.row_preset_simple_lock);
        holder.icon = convertView.findViewById(R.id.row_preset_simple_icon);
        convertView.setTag(holder);
    }

    @Override
    void bindViewHolder(View convertView, int position) {
        EqualizerPreset preset = getItem(position);
        // The cast relies on initViewHolder having run for this view, which the base getView does
        // for every newly inflated row.
        SimpleViewHolder holder = (SimpleViewHolder) convertView.getTag();

        holder.title.setText(preset.getName());
        holder.icon.setImageResource(preset.getIconId());

        if (EqualizerPresetManager.getInstance(convertView.getContext()).isPresetEditable(preset)) {
            // INVISIBLE rather than GONE, so editable and locked rows keep the same layout space.
            holder.lockIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.VISIBLE);
            // Alpha is applied again on each bind because recycled rows share views.
            ViewHelper.setAlpha(holder.lockIcon, 0.6f);
        }

        // Both branches set the selected state, so a recycled title never keeps the highlight of
        // another position.
        if (selectedPosition == position) {
            holder.title.setSelected(true);
        } else {
            holder.title.setSelected(false);
        }
    }

    private static class SimpleViewHolder {

        TextView title;
        ImageView icon;
        View lockIcon;
    }
}
