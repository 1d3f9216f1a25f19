/*
 * Drives the preset screens through AppHost. The main activity's preset button opens
 * PresetSelectionActivity from the intent it starts. A locked preset opens the store until
 * ProductManager unlocks everything. Saving, renaming and deleting user presets change
 * AppPreferences. Models.reset before and after each test, and in the middle of some, is what
 * stands for a process restart, so only persisted state survives it.
 */
package com.belberio.miniequalizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.AppHost;
import com.belberio.miniequalizer.helpers.AppPreferences;
import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;
import com.belberio.miniequalizer.models.Models;
import com.belberio.miniequalizer.models.ProductManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PresetSelectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Also after each test, so that the products bought here stay out of other test classes. */
    @Before
    @After
    public void newProcess() throws Exception {
        Models.reset();
    }

    /** Opens the selection screen from the equalizer page's preset button. */
    private Activity openSelection(Activity main) {
        // The click only queues the intent, so the activity is built and set up by hand from it.
        main.findViewById(R.id.preset_selection_background).performClick();
        return Robolectric.buildActivity(PresetSelectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void tap(ListView list, int position) {
        // The view comes from the adapter and the id passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Types the name (if any) into the dialog now shown and presses its OK button. */
    private static void answer(String name) {
        // Idling first lets the dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.fragment_preset_creation_edit_text);
        // Tries the creation dialog's field, then the edition dialog's. The field may stay null,
        // which is harmless only when name is null, since then it is never touched.
        if (field == null) {
            field = dialog.findViewById(R.id.fragment_preset_edition_edit_text);
        }
        if (name != null) {
            field.setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedPresetOpensTheStoreUntilBought() throws Exception {
        Activity selection = openSelection(host.launch());
        ListView list = selection.findViewById(R.id.activity_preset_selection_list_view);
        EqualizerPresetManager presets = EqualizerPresetManager.getInstance(app);

        // Position 1 is expected to be locked, so tapping it starts the store.
        tap(list, 1);

        assertEquals(StoreActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        // Preset 100 is locked until unlockAll, while preset 102 and the custom preset are
        // editable without it.
        assertFalse(presets.isPresetEditable(presets.getPresetById(100)));
        assertTrue(presets.isPresetEditable(presets.getPresetById(102)) && presets.isPresetEditable(presets.getCustomPreset()));
        ProductManager.getInstance(app).unlockAll();
        assertTrue(presets.isPresetEditable(presets.getPresetById(100)));
    }

    @Test
    public void savedPresetIsListedAndKeptAfterARestart() throws Exception {
        ProductManager.getInstance(app).unlockAll();
        Activity main = host.launch();

        main.findViewById(R.id.page_equalizer_btn_save).performClick();
        // A save answered with an empty name comes first. Only the second save, named Mine, is
        // checked.
        answer("");
        main.findViewById(R.id.page_equalizer_btn_save).performClick();
        answer("Mine");

        assertEquals("Mine", ((TextView) main.findViewById(R.id.preset_selection_button_label)).getText().toString());
        ListView list = openSelection(main).findViewById(R.id.activity_preset_selection_list_view);
        // Eleven entries come before the user preset, which is at index 11.
        assertEquals(12, list.getCount());
        assertEquals("Mine", ((EqualizerPreset) list.getItemAtPosition(11)).getName());
        // After a restart, in the landscape list.
        Models.reset();
        RuntimeEnvironment.setQualifiers("+land");
        // A new host is used because the old one still holds the first launch's services.
        ListView landscape = new AppHost().launch().findViewById(R.id.page_equalizer_list_view);
        assertEquals("Mine", ((EqualizerPreset) landscape.getItemAtPosition(11)).getName());
    }

    @Test
    public void userPresetIsRenamedThenDeleted() throws Exception {
        ProductManager.getInstance(app).unlockAll();
        EqualizerPresetManager.getInstance(app).addUserPreset(new EqualizerPreset(new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f}, "Mine"));
        Activity selection = openSelection(host.launch());
        ListView list = selection.findViewById(R.id.activity_preset_selection_list_view);
        // Index 11 is the one user preset added above.
        tap(list, 11);

        selection.findViewById(R.id.activity_preset_selection_edit_btn).performClick();
        answer("Loud");
        // The rename is stored in the preferences, not only in the list.
        assertEquals("Loud", AppPreferences.getUserPresets(app).get(0).getName());
        selection.findViewById(R.id.activity_preset_selection_delete_btn).performClick();
        // Confirms the delete. No name is typed.
        answer(null);

        // Back to the 11 entries with no user preset.
        assertEquals(11, list.getCount());
        assertTrue(AppPreferences.getUserPresets(app).isEmpty());
    }

    @Test
    public void lastPresetComesBackAfterARestart() throws Exception {
        // Built by hand rather than with host.launch so the controller can be destroyed later.
        // Services are still started between start and resume, in the same order launch uses.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        host.startServices();
        main.resume().visible();
        // Position 3 is expected to be the dance preset.
        tap(openSelection(main.get()).findViewById(R.id.activity_preset_selection_list_view), 3);
        main.pause().stop().destroy();

        Models.reset();
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();

        // After the reset, a freshly built activity must show the dance title, so the last choice
        // was persisted.
        assertEquals(app.getString(R.string.equalizer_preset_title_dance),
                ((TextView) again.findViewById(R.id.preset_selection_button_label)).getText().toString());
    }
}
