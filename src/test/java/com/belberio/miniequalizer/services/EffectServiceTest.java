/*
 * Drives the app under Robolectric to check that screen actions, the quick settings tile and the
 * effect notification reach the running EffectService. Each test starts from reset models, with
 * the shadow AudioManager reporting music as active. Several tests launch the main screen through
 * AppHost, fetch the EffectService from it and give it a band level range, then act on a page,
 * list or tile. They then read the service's equalizer band levels or bass boost state. The
 * notification tests send the delete intent of notification 10 and idle the main looper, so that
 * the service's reaction runs before the checks.
 */
package com.belberio.miniequalizer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.ListView;

import com.belberio.android.sdk.equalizerview.EqualizerView;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.AppHost;
import com.belberio.miniequalizer.activities.MainActivity;
import com.belberio.miniequalizer.activities.PresetSelectionActivity;
import com.belberio.miniequalizer.activities.StoreActivity;
import com.belberio.miniequalizer.models.Models;
import com.belberio.miniequalizer.models.ProductManager;
import com.belberio.miniequalizer.pages.BassBoostPage;
import com.belberio.miniequalizer.pages.EqualizerPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EffectServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Before
    public void playMusic() throws Exception {
        Models.reset();
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
    }

    /** A drag of the MID band on the screen reaches the running effect service. */
    private void assertADragSetsTheBand(Activity activity) {
        EffectService service = host.service(EffectService.class);
        // The device's level range in millibels (the stand-in effect reports none).
        service.minBandLevel = -1500;
        service.maxBandLevel = 1500;

        ((EqualizerPage) activity.findViewById(R.id.activity_main_page_equalizer)).onSelectorValueChanged((short) 2, 0.75f);

        // With the range of -1500 to 1500, the selector value 0.75 is expected to land at -1500 +
        // 0.75 × 3000 = 750 millibels on band 2.
        assertEquals(750, service.equalizer.getBandLevel((short) 2));
    }

    private void dismissTheEffectNotification() throws Exception {
        // The tests expect the effect notification under id 10. Sending its delete intent does
        // what a swipe-away would do, and the idle runs whatever that intent triggers.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingABandSetsItsLevel() throws Exception {
        assertADragSetsTheBand(host.launch());
    }

    @Test
    public void presetPickedOnTheSelectionScreenIsApplied() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        // The host's startServices runs between start and resume, so the EffectService can be
        // fetched from the host before the screen is shown.
        host.startServices();
        main.resume().visible();
        EffectService service = host.service(EffectService.class);
        service.minBandLevel = -1500;
        service.maxBandLevel = 1500;
        main.get().findViewById(R.id.preset_selection_background).performClick();
        // The selection screen is built from the very intent the main screen fired on the click,
        // so it gets whatever extras the main screen put in it.
        Activity selection = Robolectric.buildActivity(PresetSelectionActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The main screen is paused as it would be while the selection screen covers it, and it is
        // resumed only after the pick.
        main.pause();
        ListView list = selection.findViewById(R.id.activity_preset_selection_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Dance (row 3) stays free while the presets are locked.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        selection.onBackPressed();
        // Idling for a second lets delayed work after the back press run before the main screen
        // resumes and picks up the chosen preset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(selection.isFinishing());
        EqualizerView curve = main.get().findViewById(R.id.page_equalizer_equalizer_layout);
        // Band 0 of the picked preset is 0.69 on the curve, so the service should hold -1500 +
        // 0.69 × 3000 = 570 millibels, within 1.
        assertEquals(0.69f, curve.getEqualizerValues()[0], 0.001f);
        assertEquals(570, service.equalizer.getBandLevel((short) 0), 1);
    }

    @Test
    @Config(qualifiers = "land")
    public void presetPickedInTheLandscapeListIsApplied() throws Exception {
        Activity activity = host.launch();
        EffectService service = host.service(EffectService.class);
        service.minBandLevel = -1500;
        service.maxBandLevel = 1500;
        ListView list = activity.findViewById(R.id.page_equalizer_list_view);

        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        EqualizerView curve = activity.findViewById(R.id.page_equalizer_equalizer_layout);
        assertEquals(0.69f, curve.getEqualizerValues()[0], 0.001f);
        assertEquals(570, service.equalizer.getBandLevel((short) 0), 1);
    }

    @Test
    public void bassBoostSliderSetsStrength() throws Exception {
        // Saves bass boost as last switched on, so the page and the service start from the enabled
        // state.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Preferences.Key.LAST_BASSBOOST_STATE", true).commit();
        Activity activity = host.launch();
        activity.findViewById(R.id.activity_main_btn_switch_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((BassBoostPage) activity.findViewById(R.id.activity_main_page_bassboost)).onValueChanged(0.4f);

        // Android's BassBoost strength runs from 0 to 1000, so a slider value of 0.4 should give
        // 400.
        assertEquals(400, host.service(EffectService.class).bassBoost.getRoundedStrength());
    }

    @Test
    public void leavingWithMusicPostsNotificationAndDismissingStopsService() throws Exception {
        // Binding and then unbinding with music active is expected to post the notification that
        // the next step dismisses.
        ServiceController<EffectService> service = Robolectric.buildService(EffectService.class).create().bind();
        service.unbind();

        dismissTheEffectNotification();

        assertEquals(EffectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void afterTheNotificationsExitTheReturnedScreenSetsBandsAgain() throws Exception {
        Activity activity = host.launch();
        host.leave();
        dismissTheEffectNotification();

        host.comeBack();

        assertADragSetsTheBand(activity);
    }

    @Test
    public void theTilesOnSurvivesOpeningTheBassBoostPage() throws Exception {
        // With the products locked, a tile tap opens the store instead, as tileTogglesBassBoost
        // shows, so everything is unlocked first.
        ProductManager.getInstance(app).unlockAll();
        Activity activity = host.launch();
        host.leave();
        BassBoostStateTileService tile = Robolectric.buildService(BassBoostStateTileService.class).create().get();
        tile.onStartListening();
        // startServices follows each tile step, so the service work that the tile asked for runs
        // before the next step.
        host.startServices();
        tile.onClick();
        host.startServices();
        tile.onStopListening();
        // The effect service ends with the notification, and starts again with the screen.
        dismissTheEffectNotification();

        host.comeBack();
        activity.findViewById(R.id.activity_main_btn_switch_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The bass boost switched on from the tile must survive the service's restart, both in the
        // service and on the page's button.
        assertTrue(host.service(EffectService.class).bassBoost.getEnabled());
        assertTrue(activity.findViewById(R.id.page_bassboost_btn).isSelected());
    }

    /** The tile, listening to the effect service that runs already (the tile binds without creating it). */
    private BassBoostStateTileService listeningTile() throws Exception {
        app.startService(new Intent(app, EffectService.class));
        host.startServices();
        BassBoostStateTileService tile = Robolectric.buildService(BassBoostStateTileService.class).create().get();
        tile.onStartListening();
        host.startServices();
        return tile;
    }

    @Test
    public void tileTogglesBassBoost() throws Exception {
        BassBoostStateTileService tile = listeningTile();

        // Locked, the tile opens the store instead.
        tile.onClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        ProductManager.getInstance(app).unlockAll();
        tile.onClick();
        host.startServices();
        Models.reset();

        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertTrue(host.service(EffectService.class).bassBoost.getEnabled());
    }

    @Test
    public void tileTappedWhileNoMusicPlaysShowsBassBoostOn() throws Exception {
        // With no music playing, the tap must still show bass boost as on in the tile's label.
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(false);
        ProductManager.getInstance(app).unlockAll();
        BassBoostStateTileService tile = listeningTile();

        tile.onClick();
        host.startServices();

        assertEquals(app.getString(R.string.tile_bassboost_on), tile.getQsTile().getLabel());
    }
}
