/*
 * Asks the user to confirm deleting a user preset and removes it when confirmed. newInstance keeps
 * only the preset id in the arguments. onCreateDialog fetches the preset through
 * EqualizerPresetManager, formats its name into the message, and wires the positive button to
 * removeUserPreset.
 */
package com.belberio.miniequalizer.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;

/**
 * Class used for request deletion of a preset in database.
 */
public class PresetDeletionFragment extends DialogFragment {

    /**
     * Argument keys.
     */
    private static class Args {
        // Used to set preset id
        private static final String ARGS_PRESET_ID = "PresetDeletionFragment.Args.ARGS_PRESET_ID";
    }

    /**
     * Get instance of {@link com.belberio.miniequalizer.fragments.PresetDeletionFragment}.
     *
     * @param preset preset to remove of the database.
     * @return a {@link com.belberio.miniequalizer.fragments.PresetDeletionFragment} instance.
     */
    public static PresetDeletionFragment newInstance(EqualizerPreset preset) {
        final PresetDeletionFragment userPresetDeletionDialogFragment = new PresetDeletionFragment();

        Bundle args = new Bundle();
        // Storing the id rather than the object lets the dialog be rebuilt from the arguments
        // after the fragment is recreated.
        args.putLong(Args.ARGS_PRESET_ID, preset.getId());
        userPresetDeletionDialogFragment.setArguments(args);

        return userPresetDeletionDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (!args.containsKey(Args.ARGS_PRESET_ID)) {
            throw new IllegalArgumentException("No preset id found. Please use PresetDeletionFragment#newInstance(EqualizerPreset)");
        }

        final EqualizerPresetManager presetManager = EqualizerPresetManager.getInstance(getActivity());
        // The lookup must find a preset, because its name is read immediately to build the
        // message.
        final EqualizerPreset preset = presetManager.getPresetById(args.getLong(Args.ARGS_PRESET_ID));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message string takes the preset name as its format argument, so a preset named
        // "Rock" appears by name in the prompt text.
        builder.setTitle(R.string.fragment_preset_deletion_fragment)
                .setMessage(getActivity().getString(R.string.fragment_preset_deletion_message, preset.getName()))
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The preset instance fetched when the dialog was built is the one
                        // removed; a negative click or a cancel leaves it in place.
                        presetManager.removeUserPreset(preset);
                        PresetDeletionFragment.this.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, null);

        return builder.create();
    }

}
