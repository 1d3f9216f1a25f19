/*
 * Preset list rows where only the selected row can show inline save, edit or delete buttons, and
 * non-editable presets can show a lock icon. bindViewHolder chooses the buttons from the preset
 * id, whether "productIdPreset" is unlocked and whether the preset is a user preset. One adapter
 * instance listens to the buttons of every row. onClick ignores clicks while the product is
 * locked; otherwise it opens a creation, deletion or edition dialog through the activity's support
 * fragment manager. Edit and delete act on the selected preset, which is the row showing those
 * buttons.
 */
package com.belberio.miniequalizer.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.android.sdk.equalizerview.EqualizerView;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.fragments.PresetDeletionFragment;
import com.belberio.miniequalizer.fragments.PresetEditionFragment;
import com.belberio.miniequalizer.fragments.PresetCreationFragment;
import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;
import com.belberio.miniequalizer.models.ProductManager;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class PresetEnhancedAdapter extends PresetAdapter implements View.OnClickListener {

    private final EqualizerView equalizerView;
    private final FragmentManager fragmentManager;
    private final EqualizerPresetManager presetManager;
    /**
     * Tint for the selected row's title, icon and buttons. It starts as black and can be replaced
     * through setSelectedColor; unselected rows use white text.
     */
    private int selectedColor;
    private final int unselectedColor;

    public PresetEnhancedAdapter(Context context, EqualizerView eqView, List<? extends EqualizerPreset> presets, EqualizerPreset selectedPreset) {
        // The wildcard list is cast without a check; items are read back only as EqualizerPreset,
        // which every subtype satisfies.
        super(context, R.layout.row_preset_enhanced, (List<EqualizerPreset>) presets, selectedPreset);
        this.selectedColor = context.getResources().getColor(android.R.color.black);
        this.unselectedColor = context.getResources().getColor(android.R.color.white);
        this.equalizerView = eqView;
        // The context must be an ActionBarActivity, or construction throws
        // ClassCastException.
        this.fragmentManager = ((android.support.v7.app.ActionBarActivity) context).getSupportFragmentManager();
        this.presetManager = EqualizerPresetManager.getInstance(context);
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    @Override
    void initViewHolder(View convertView) {
        EnhancedViewHolder holder = new EnhancedViewHolder();

        holder.title = convertView.findViewById(R.id.row_preset_enhanced_title);
        holder.icon = convertView.findViewById(R.id.row_preset_enhanced_icon);
        holder.lockIcon = convertView.findViewById(R.id.row_preset_enhanced_lock);
        // Alpha is set once when the row is created, and recycled rows keep it.
        ViewHelper.setAlpha(holder.lockIcon, 0.6f);
        holder.saveButton = convertView.findViewById(R.id.row_preset_enhanced_btn_save);
        // Every button shares this adapter as its listener; onClick tells them apart by view id.
        holder.saveButton.setOnClickListener(this);
        holder.deleteButton = convertView.findViewById(R.id.row_preset_enhanced_btn_delete);
        holder.deleteButton.setOnClickListener(this);
        holder.editButton = convertView.findViewById(R.id.row_preset_enhanced_btn_edit);
        holder.editButton.setOnClickListener(this);
        holder.bottomShadow = convertView.findViewById(R.id.row_preset_enhanced_bottom_shadow);

        convertView.setTag(holder);
    }

    @Override
    void bindViewHolder(View view, int position) {
        EnhancedViewHolder holder = (EnhancedViewHolder) view.getTag();
        EqualizerPreset preset = getItem(position);

        holder.title.setText(preset.getName());
        holder.icon.setImageResource(preset.getIconId());

        if (selectedPosition == position) {
            holder.title.setTextColor(selectedColor);
            holder.icon.setColorFilter(selectedColor);
            view.setBackgroundResource(R.drawable.row_preset_enhanced_backround_selected);
            holder.bottomShadow.setVisibility(View.VISIBLE);
            // All three buttons are hidden first, and then at most one group is shown, so a
            // recycled row never keeps buttons from its previous preset.
            holder.saveButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);

            // The id -1 preset offers Save, which builds a new preset from the current equalizer
            // values, and only when productIdPreset is unlocked. A selected user preset gets Edit
            // and Delete instead.
            if (preset.getId() == -1L
                    && ProductManager.getInstance(view.getContext()).isProductUnlocked("productIdPreset")) {
                holder.saveButton.setVisibility(View.VISIBLE);
                holder.saveButton.setColorFilter(selectedColor);
            } else if (presetManager.isUserPreset(preset)) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setColorFilter(selectedColor);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setColorFilter(selectedColor);
            }

        } else {
            holder.bottomShadow.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(unselectedColor);
            // A colour filter of 0 is a fully transparent tint, which removes the selected tint a
            // recycled row may still carry.
            holder.icon.setColorFilter(0);
            view.setBackgroundResource(android.R.color.transparent);
            holder.saveButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        // This check runs after the selection branch and can override it. A non-editable id -1
        // preset loses its Save button even when selected and unlocked. Any other non-editable
        // preset shows the lock.
        if (!EqualizerPresetManager.getInstance(view.getContext()).isPresetEditable(preset)) {
            if (preset.getId() != -1L) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
                holder.saveButton.setVisibility(View.GONE);
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ProductManager productManager = ProductManager.getInstance(v.getContext());

        // While the product is locked, taps on save, edit or delete do nothing.
        if (!productManager.isProductUnlocked("productIdPreset")) return;

        if (id == R.id.row_preset_enhanced_btn_save) {
            // The dialog gets the equalizer view's values at the moment of the tap, not the values
            // stored in the row's preset.
            PresetCreationFragment.newInstance(equalizerView.getEqualizerValues()).show(fragmentManager, null);
        } else if (id == R.id.row_preset_enhanced_btn_delete) {
            PresetDeletionFragment.newInstance(getItem(selectedPosition)
            ).show(fragmentManager, null);
        } else if (id == R.id.row_preset_enhanced_btn_edit) {
            PresetEditionFragment.newInstance(getItem(selectedPosition)
            ).show(fragmentManager, null);
        }
    }

    private class EnhancedViewHolder {

        View lockIcon;
        TextView title;
        ImageView icon;
        ImageButton editButton;
        ImageButton saveButton;
        ImageButton deleteButton;
        View bottomShadow;
    }
}
