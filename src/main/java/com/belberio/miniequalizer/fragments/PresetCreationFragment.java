/*
 * Asks the user for a name and saves the band values passed in as a new user preset. newInstance
 * puts the float array into the arguments, and onCreateDialog reads it back and inflates a layout
 * with a text field. On the positive button it builds an EqualizerPreset from the values and the
 * typed name, adds it through EqualizerPresetManager, and announces it with
 * PresetEventReceiver.sendSaveCompleted.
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
import com.belberio.miniequalizer.receivers.PresetEventReceiver;

/**
 * Class used for request creation of a user preset.
 */
public class PresetCreationFragment extends DialogFragment {

    /**
     * Arguments keys.
     */
    private static class Args {
        // Values of the user's preset
        private static final String ARGS_VALUES = "PresetCreationFragment.Args.ARGS_VALUES";
    }

    /**
     * Get instance of {@link com.belberio.miniequalizer.fragments.PresetCreationFragment}.
     *
     * @param values values of the user's preset.
     * @return a {@link com.belberio.miniequalizer.fragments.PresetCreationFragment} instance.
     */
    public static PresetCreationFragment newInstance(float[] values) {
        final PresetCreationFragment userPresetCreationDialogFragment = new PresetCreationFragment();

        Bundle args = new Bundle();
        // The array travels in the arguments bundle so the dialog can be rebuilt with the same
        // values after the fragment is recreated.
        args.putFloatArray(Args.ARGS_VALUES, values);
        userPresetCreationDialogFragment.setArguments(args);

        return userPresetCreationDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // A fragment created without newInstance has no values to save, so dialog creation stops
        // here.
        if (!args.containsKey(Args.ARGS_VALUES)) {
            throw new IllegalArgumentException("No values found. Please use PresetCreationFragment#newInstance(float[])");
        }

        final EqualizerPresetManager presetManager = EqualizerPresetManager.getInstance(getActivity());
        final float[] values = args.getFloatArray(Args.ARGS_VALUES);

        final View contentView = View.inflate(getActivity(), R.layout.fragment_preset_creation, null);
        final EditText editText = contentView.findViewById(R.id.fragment_preset_creation_edit_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.activity_preset_save_label)
                .setCancelable(true)
                .setView(contentView)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // TextUtils.isEmpty is true only for null or zero-length text, so a name
                        // of spaces such as "  " is still saved. An empty field closes the dialog
                        // without saving or sending any event.
                        if (!TextUtils.isEmpty(editText.getText())) {
                            EqualizerPreset userPreset = new EqualizerPreset(values, editText.getText().toString());
                            presetManager.addUserPreset(userPreset);
                            // Sent only after addUserPreset returns, so the event refers to a
                            // preset already handed to the manager.
                            PresetEventReceiver.sendSaveCompleted(PresetCreationFragment.this.getActivity(), userPreset);
                        }
                        PresetCreationFragment.this.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, null);

        // Forces the inverse background only on API levels below 11 (Honeycomb); newer versions
        // keep the builder's default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.setInverseBackgroundForced(true);
        }

        return builder.create();
    }

}
