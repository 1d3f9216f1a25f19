/*
 * A Robolectric test, in landscape, of the equalizer page's preset list: a user preset is added,
 * selected, renamed and deleted through its row buttons and their confirmation dialogs.
 * pressAndConfirm clicks a row button, types a name if the dialog has a name field, presses OK and
 * runs the main looper. Models.reset before each test rebuilds the preset and product singletons
 * from preferences.
 */
package com.belberio.miniequalizer.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class EqualizerPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Presses a button of the list's row at position and OK in the dialog it opens. */
    private static void pressAndConfirm(ListView list, int position, int button) {
        // getView builds a row for the position with its click handlers, which need no attachment
        // to the list.
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
        // Idling lets the dialog the click queued be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.fragment_preset_edition_edit_text);
        // Only the edit dialog has the name field; the delete dialog is confirmed without typing.
        if (name != null) {
            name.setText("Loud");
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs the work that the OK press queued before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Also after each test, so that the products bought here stay out of other test classes. */
    @Before
    @After
    public void newProcess() throws Exception {
        Models.reset();
    }

    @Test
    public void userPresetIsRenamedThenDeletedFromTheList() throws Exception {
        // Everything is unlocked and the user preset added before launch, so the page opens
        // listing it.
        ProductManager.getInstance(app).unlockAll();
        EqualizerPresetManager presets = EqualizerPresetManager.getInstance(app);
        presets.addUserPreset(new EqualizerPreset(new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f}, "Mine"));
        Activity activity = host.launch();
        ListView list = activity.findViewById(R.id.page_equalizer_list_view);
        // The user preset is the twelfth row (index 11), after the 11 rows that remain once it is
        // deleted.
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);

        pressAndConfirm(list, 11, R.id.row_preset_enhanced_btn_edit);
        // The rename is saved to preferences, not only shown.
        assertEquals("Loud", AppPreferences.getUserPresets(app).get(0).getName());
        pressAndConfirm(list, 11, R.id.row_preset_enhanced_btn_delete);

        // Deleting removes the row and the saved preset.
        assertEquals(11, list.getCount());
        assertTrue(AppPreferences.getUserPresets(app).isEmpty());
        // The page falls back to the custom preset.
        assertSame(presets.getCustomPreset(), ((EqualizerPage) activity.findViewById(R.id.activity_main_page_equalizer)).currentPreset);
    }
}
