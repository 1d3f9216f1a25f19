/*
 * Base ArrayAdapter for equalizer preset lists that keeps track of a selected position and leaves
 * row setup to subclasses. getView inflates the constructor's layout only when no recycled view is
 * passed in and then calls initViewHolder once for that new view. It calls bindViewHolder on every
 * call. setSelectedPreset matches presets by id and refreshes the list.
 */
package com.belberio.miniequalizer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belberio.miniequalizer.models.EqualizerPreset;

import java.util.List;

public abstract class PresetAdapter extends ArrayAdapter<EqualizerPreset> {

    protected int selectedPosition;
    private int layoutResId;

    public PresetAdapter(Context context, int resource, List<EqualizerPreset> presets, EqualizerPreset selectedPreset) {
        super(context, resource, presets);
        this.layoutResId = resource;
        setSelectedPreset(selectedPreset);
    }

    abstract void initViewHolder(View convertView);

    abstract void bindViewHolder(View convertView, int position);

    /**
     * A null preset clears the selection to -1. A non-null preset whose id matches no item leaves
     * selectedPosition unchanged, which is the field's default 0 when this is called from the
     * constructor.
     */
    public void setSelectedPreset(EqualizerPreset selectedPreset) {
        if (selectedPreset != null) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getId() == selectedPreset.getId()) {
                    selectedPosition = i;
                    break;
                }
            }
        } else {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            initViewHolder(convertView);
        }

        bindViewHolder(convertView, position);

        return convertView;
    }
}
