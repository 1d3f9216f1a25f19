/*
 * Robolectric tests of the drawer's colour list: picking a colour themes the main screen and the
 * effect notification, a locked colour opens the store, and a selected custom colour can be
 * deleted. Rows are tapped with real touch events, which needs the drawer laid out and open as
 * AppHost.launch leaves it. Models.reset runs before and after each test so selections and unlocks
 * do not leak.
 */
package com.belberio.miniequalizer.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.AppHost;
import com.belberio.miniequalizer.models.Models;
import com.belberio.miniequalizer.activities.StoreActivity;
import com.belberio.miniequalizer.helpers.EffectNotification;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.ProductManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetModels() throws Exception {
        Models.reset();
    }

    /** Taps the row of the drawer's colour list at the position; the app's first start opened the drawer. */
    private static View tap(Activity activity, int position) {
        // getChildAt counts only laid-out children, so the position must be on screen; row
        // coordinates are relative to the list, which is the view receiving the events.
        RecyclerView list = activity.findViewById(R.id.fragment_navigation_drawer_colors);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN then an UP 50 ms later at the row's centre is handled by the list as a single
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return row;
    }

    @Test
    public void aPickedColourThemesTheScreenAndTheNotification() throws Exception {
        Activity activity = new AppHost().launch();

        // Row 1 selects the colour with id 2.
        tap(activity, 1);

        Color orange = ColorManager.getInstance(app).getSelectedColor();
        assertEquals(2, orange.getId());
        // The drawer layout's background is a ColorDrawable carrying the selected colour's value.
        assertEquals(orange.getValue(), ((ColorDrawable) activity.findViewById(R.id.activity_main_drawer_layout).getBackground()).getColor());
        // Shown after the selection so that notification 10 is built with the new colour.
        EffectNotification.showEffectNotification(app);
        assertEquals(orange.getValue(), shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10).color);
    }

    @Test
    public void aLockedColourOpensTheStore() throws Exception {
        Activity activity = new AppHost().launch();

        View red = tap(activity, 0);

        // The tapped row shows its lock icon, the store is started from the activity, and the
        // selection stays at id 7.
        assertEquals(View.VISIBLE, red.findViewById(R.id.row_color_lock).getVisibility());
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, ColorManager.getInstance(app).getSelectedColor().getId());
    }

    @Test
    public void aTapOnTheSelectedCustomColourDeletesItAndTheDefaultComesBack() throws Exception {
        // Everything is unlocked and a custom colour with id 100 is added and selected before
        // launch, so the screen opens themed with it.
        ProductManager.getInstance(app).unlockAll();
        Color custom = new Color(100, 0xFF123456);
        ColorManager.getInstance(app).addCustomColor(custom);
        ColorManager.getInstance(app).selectColor(custom);
        Activity activity = new AppHost().launch();

        // The custom colour is the eighth row (index 7); the looper is idled so the confirmation
        // dialog shows, and again after OK so the deletion takes effect.
        tap(activity, 7);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Seven rows remain, and the background switches to the colour with id 7.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.fragment_navigation_drawer_colors)).getChildCount());
        assertEquals(ColorManager.getInstance(app).getColorById(7).getValue(),
                ((ColorDrawable) activity.findViewById(R.id.activity_main_drawer_layout).getBackground()).getColor());
    }
}
