/*
 * Owns the global Equalizer and BassBoost effects and the persisted bass boost flag that tiles and
 * views read and change. The flag is loaded from AppPreferences in onCreate and saved on each
 * change. The effects are created lazily by initEffects, and only while music is playing, so the
 * setters first call it and then skip work when an effect is still null. Clients reach the service
 * through LocalBinder or through sendBassBoostEnabled intents handled in onStartCommand, and bass
 * boost listeners are told of changes made by setBassBoostEnabled. Unbinding keeps the service
 * alive with a notification while music plays and stops it otherwise.
 */
package com.belberio.miniequalizer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.helpers.AppPreferences;
import com.belberio.miniequalizer.helpers.EffectNotification;
import com.belberio.player.library.logic.session.MediaKeys;

import java.util.ArrayList;
import java.util.List;

public class EffectService extends Service {

    protected final IBinder binder = new LocalBinder();

    protected Equalizer equalizer;
    protected BassBoost bassBoost;

    /**
     * Band level range reported by the equalizer, filled when it is created and used by
     * setBandLevel to map 0..1 onto device levels.
     */
    protected short minBandLevel, maxBandLevel;

    /**
     * Guarded by its own monitor in every add, remove and notify.
     */
    private final List<BassBoostListener> listeners = new ArrayList<BassBoostListener>();

    protected Toast toast;

    protected boolean bassBoostEnabled;

    /**
     * Static entry point that needs no binding: the extra reaches onStartCommand, which starts the
     * service if it is not already running.
     */
    public static void sendBassBoostEnabled(Context context, boolean enabled) {
        final Intent intent = new Intent(context.getApplicationContext(), EffectService.class);
        intent.putExtra("intent.extra.ACTION_BASS_BOOST_ENABLE", enabled);
        context.startService(intent);
    }

    /**
     * Cancels the previous toast first, so repeated errors replace one another instead of
     * queueing.
     */
    private void showToast(String message) {
        cancelToast();

        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void notifyBassBoostChanged(boolean isEnabled) {
        synchronized (listeners) {
            for (BassBoostListener listener : listeners) {
                listener.onBassBoostChanged(isEnabled);
            }
        }
    }

    private void initEffects() {
        // effects are only created while music is playing
        if (MediaKeys.isMusicActive(this)) {

            if (equalizer == null) {
                // First argument is the effect priority, second the audio session; bandLevelRange
                // then holds the minimum and maximum level, e.g. -1500 and 1500.
                equalizer = new Equalizer(1001, 0);
                final short[] bandLevelRange = equalizer.getBandLevelRange();
                minBandLevel = bandLevelRange[0];
                maxBandLevel = bandLevelRange[1];

                equalizer.setEnabled(true);
            }

            if (bassBoost == null) {
                bassBoost = new BassBoost(1002, 0);

                // A new BassBoost takes the stored flag, so a value set while nothing played is
                // applied once playback starts.
                bassBoost.setEnabled(bassBoostEnabled);
            }
        }

    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void setBassBoostStrength(float strength) {
        try {
            initEffects();

            if (isBassBoostEnabled()) {
                if (bassBoost != null) {
                    // Strength is scaled from 0..1 onto 0..1000, e.g. 0.75 becomes 750; nothing is
                    // applied while the flag is off.
                    short strengthValue = (short) (1000 * strength);
                    bassBoost.setStrength(strengthValue);
                }

            }

        } catch (UnsupportedOperationException exception) {
            showToast(getString(R.string.service_effect_error_bassboost_unsupported_operation,
                    exception.getMessage()));

            // Releasing the failed effect lets the next call's initEffects build a fresh one.
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
        }
    }

    public void setBandLevel(short band, float normalizedLevel) {
        try {
            initEffects();

            // Linear map from 0..1 onto the band range, e.g. min -1500, max 1500 and 0.25 give
            // -1500 + 3000 × 0.25 = -750.
            if (equalizer != null && equalizer.getEnabled()) {
                // set new level
                short newLevel = (short) (minBandLevel + (maxBandLevel - minBandLevel)
                        * normalizedLevel);

                equalizer.setBandLevel(band, newLevel);
            }

        } catch (UnsupportedOperationException exception) {
            showToast(getString(R.string.service_effect_error_equalizer_unsupported_operation,
                    exception.getMessage()));

            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
        }

    }

    public void setBassBoostEnabled(boolean enabled) {
        bassBoostEnabled = enabled;
        AppPreferences.setBassBoostEnabled(this, enabled);
        initEffects();

        // Without the effect (no playback) the flag is just stored for initEffects.
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
        notifyBassBoostChanged(enabled);

    }

    public void setBandLevels(float[] levels) {
        // Only an array of exactly five levels is applied, one per band index 0 to 4; any other
        // length is ignored.
        if (levels.length == 5) {
            for (short i = 0; i < 5; i++) {
                setBandLevel(i, levels[i]);
            }
        }
    }

    public boolean isBassBoostEnabled() {
        return bassBoostEnabled;
    }

    /**
     * Returns false for a listener already present, so one listener is never called twice for one
     * change.
     */
    public boolean addListener(BassBoostListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                return false;
            }
            return listeners.add(listener);
        }
    }

    /**
     * Flips and saves the flag and updates a live effect, but unlike setBassBoostEnabled it does
     * not call the listeners.
     */
    public boolean toggleBassBoost() {
        bassBoostEnabled = !bassBoostEnabled;
        AppPreferences.setBassBoostEnabled(this, bassBoostEnabled);

        if (bassBoost != null) {
            bassBoost.setEnabled(bassBoostEnabled);
        }

        return bassBoostEnabled;
    }

    public boolean removeListener(BassBoostListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        EffectNotification.cancelEffectNotification(this);

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bassBoostEnabled = AppPreferences.isBassBoostEnabled(this);

    }

    @Override
    public void onDestroy() {
        if (bassBoost != null) {
            bassBoost.setEnabled(false);
            bassBoost.release();
            bassBoost = null;
        }

        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
            equalizer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        EffectNotification.cancelEffectNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            if (intent.hasExtra("intent.extra.ACTION_BASS_BOOST_ENABLE")) {
                setBassBoostEnabled(intent.getBooleanExtra("intent.extra.ACTION_BASS_BOOST_ENABLE", false));
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // service then gets a null intent, which the check above ignores.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);

        if (!MediaKeys.isMusicActive(this)) {
            EffectNotification.cancelEffectNotification(this);

            stopSelf();
        } else {
            EffectNotification.showEffectNotification(this);
        }

        // Returning true makes later binds go through onRebind, which cancels the notification
        // just as onBind does.
        return true;
    }

    /**
     * Local binder for this service
     *
     */
    public class LocalBinder extends Binder {

        /**
         * Getter to get the service
         *
         * @return service
         */
        public EffectService getService() {
            return EffectService.this;
        }
    }

    public interface BassBoostListener {

        void onBassBoostChanged(boolean isEnabled);

    }

}
