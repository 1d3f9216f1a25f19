/*
 * Asks the user to confirm removing a custom color and, on the positive button, removes it.
 * newInstance stores only the color's id in the arguments bundle. onCreateDialog reads that id
 * back, looks the color up again through ColorManager, and builds the alert whose confirm listener
 * calls removeCustomColor.
 */
package com.belberio.miniequalizer.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;

/**
 * Class used for request deletion of a color in database.
 */
public class ColorDeletionFragment extends DialogFragment {

    /**
     * Argument keys.
     */
    private static class Args {
        // Used to set color id
        private static final String ARGS_COLOR_ID = "ColorDeletionFragment.Args.ARGS_COLOR_ID";
    }

    /**
     * Get instance of {@link ColorDeletionFragment}.
     *
     * @param color color to remove of the database.
     * @return a {@link ColorDeletionFragment} instance.
     */
    public static ColorDeletionFragment newInstance(Color color) {
        final ColorDeletionFragment colorDeletionFragment = new ColorDeletionFragment();

        Bundle args = new Bundle();
        // Only the id goes into the bundle, so the dialog can be rebuilt from the arguments after
        // the framework recreates the fragment, for example on rotation.
        args.putLong(Args.ARGS_COLOR_ID, color.getId());
        colorDeletionFragment.setArguments(args);

        return colorDeletionFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Guards against a fragment built without newInstance, since the dialog cannot be created
        // without the id.
        if (!args.containsKey(Args.ARGS_COLOR_ID)) {
            throw new IllegalArgumentException("No preset id found. Please use PresetDeletionFragment#newInstance(EqualizerPreset)");
        }

        final ColorManager colorManager = ColorManager.getInstance(getActivity());
        final Color color = colorManager.getColorById(args.getLong(Args.ARGS_COLOR_ID));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.fragment_color_deletion_title)
                .setMessage(R.string.fragment_color_deletion_message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The color object was looked up when the dialog was built, so the removal
                        // acts on the instance fetched at that moment.
                        colorManager.removeCustomColor(color);

                        ColorDeletionFragment.this.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, null);

        return builder.create();
    }

}
