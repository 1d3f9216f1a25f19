/*
 * Lets the user rename an existing user preset. newInstance stores the preset id, and
 * onCreateDialog reloads the preset through EqualizerPresetManager and fills a text field with its
 * current name. On OK it writes the new name into that preset object and passes it to
 * updateUserPreset. Cancel leaves both the object and the stored preset unchanged.
 */
package com.belberio.miniequalizer.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;

/**
 * Class used for request edition of a preset in database.
 */
public class PresetEditionFragment extends DialogFragment {

    /**
     * Argument keys.
     */
    private static class Args {
        // Used to set preset id
        private static final String ARGS_PRESET_ID = "PresetEditionFragment.Args.ARGS_PRESET_ID";
    }

    /**
     * Get instance of {@link com.belberio.miniequalizer.fragments.PresetEditionFragment}.
     *
     * @param preset preset to edit of the database.
     * @return a {@link com.belberio.miniequalizer.fragments.PresetEditionFragment} instance.
     */
    public static PresetEditionFragment newInstance(EqualizerPreset preset) {
        final PresetEditionFragment userPresetEditionDialogFragment = new PresetEditionFragment();

        Bundle args = new Bundle();
        // Only the id is kept, so the preset is read fresh each time the dialog is created,
        // including after the fragment is recreated.
        args.putLong(Args.ARGS_PRESET_ID, preset.getId());
        userPresetEditionDialogFragment.setArguments(args);

        return userPresetEditionDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (!args.containsKey(Args.ARGS_PRESET_ID)) {
            throw new IllegalArgumentException("No preset id found. Please use PresetDeletionFragment#newInstance(EqualizerPreset)");
        }

        final EqualizerPresetManager presetManager = EqualizerPresetManager.getInstance(getActivity());
        final EqualizerPreset preset = presetManager.getPresetById(args.getLong(Args.ARGS_PRESET_ID));

        final View contentView = View.inflate(getActivity(), R.layout.fragment_preset_edition, null);
        final EditText editText = contentView.findViewById(R.id.fragment_preset_edition_edit_text);
        // Because the field is prefilled, pressing OK without edits still calls updateUserPreset
        // with the unchanged name.
        editText.setText(preset.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.fragment_preset_edition_title)
                .setView(contentView)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Empty text skips the rename entirely, so a preset cannot get a
                        // zero-length name here, though whitespace-only text still passes.
                        if (!TextUtils.isEmpty(editText.getText())) {
                            // The name is set on the object before updateUserPreset so that the
                            // update carries the new name.
                            preset.setName(editText.getText().toString());
                            presetManager.updateUserPreset(preset);
                        }
                        PresetEditionFragment.this.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        // The inverse background is forced only on API levels below 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.setInverseBackgroundForced(true);
        }

        return builder.create();
    }

}
