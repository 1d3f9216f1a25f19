package com.belberio.miniequalizer.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.m;

import com.belberio.miniequalizer.AppHost;
import com.belberio.miniequalizer.models.Models;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorDeletionFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Before
    @After
    public void resetModels() throws Exception {
        Models.reset();
    }

    @Test
    public void deletingTheSelectedCustomColourFallsBackToTheDefault() throws Exception {
        Color custom = new Color(100, 0xFF123456);
        ColorManager.getInstance(app).addCustomColor(custom);
        ColorManager.getInstance(app).selectColor(custom);
        m activity = (m) host.launch();

        ColorDeletionFragment.newInstance(custom).a(activity.e(), null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, ColorManager.getInstance(app).getSelectedColor().getId());
        // The app starts again from the saved state.
        Models.reset();
        host.launch();
    }
}
