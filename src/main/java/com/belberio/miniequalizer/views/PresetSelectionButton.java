/*
 * Composite preset button that inflates a layout into itself and keeps its icon, label and
 * background children. Every constructor calls inflateViews, so these fields are set before any
 * setter runs. Clicks and the selection tint both go to the background child.
 */
package com.belberio.miniequalizer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.EqualizerPreset;

public class PresetSelectionButton extends RelativeLayout {

    protected ImageView iconView;
    protected TextView labelView;
    protected View backgroundView;

    public PresetSelectionButton(Context context) {
        super(context);

        inflateViews(context);
    }

    public PresetSelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateViews(context);
    }

    public PresetSelectionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PresetSelectionButton(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflateViews(context);
    }

    /**
     * SRC_ATOP paints the color only over the drawable's opaque pixels, so its shape is kept; the
     * background child must have a drawable.
     */
    public void setSelectionColor(int selectedColor) {
        backgroundView.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
    }

    protected void inflateViews(Context context) {

        // With this view as root, inflate attaches the layout here and returns this view, so the
        // lookups below search the new children.
        View wrapper = inflate(context, R.layout.custom_view_preset_selection_button, this);

        iconView = wrapper.findViewById(R.id.preset_selection_button_bg_icon);
        labelView = wrapper.findViewById(R.id.preset_selection_button_label);
        backgroundView = wrapper.findViewById(R.id.preset_selection_background);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes only to the background child, so taps are handled there and not by
        // this layout.
        backgroundView.setOnClickListener(l);
    }

    public void setPreset(EqualizerPreset preset) {
        // A null preset leaves the current icon and label unchanged.
        if (preset != null) {
            iconView.setImageResource(preset.getIconId());
            labelView.setText(preset.getName());
        }
    }
}
