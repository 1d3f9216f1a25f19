/*
 * Keeps a quick-settings tile in step with the bass boost flag of EffectService and flips that
 * flag on tap. While the tile is listening it starts and binds the service. Once connected it
 * reads the current flag, paints the tile and registers a listener, so later changes repaint it. A
 * tap sends the opposite of the tile's current state to the service by intent and shows a loading
 * label until the service reports back through the listener. Stopping listening removes the
 * listener and unbinds, so each listen cycle pairs one bind with one unbind.
 */
package com.belberio.miniequalizer.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.ProductManager;
import com.belberio.miniequalizer.models.StoreLauncher;

/**
 * Toggle tile for bass boost effect enabled state
 *
 */

@SuppressLint("Override")
@TargetApi(Build.VERSION_CODES.N)
public class BassBoostStateTileService extends TileService {

    /**
     * EffectService calls this from setBassBoostEnabled, so the tile follows changes made
     * anywhere, including the ones this tile's own clicks request.
     */
    private final EffectService.BassBoostListener listener = new EffectService.BassBoostListener() {
        @Override
        public void onBassBoostChanged(boolean isEnabled) {
            setTileState(isEnabled);
        }
    };
    protected EffectService effectService;
    protected boolean bound;
    protected final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            EffectService.LocalBinder binder = (EffectService.LocalBinder) service;
            effectService = binder.getService();
            bound = true;

            // Runs before the listener is added, so the tile shows the stored flag at once instead
            // of waiting for the next change.
            updateTileState();

            if (effectService != null) {
                effectService.addListener(listener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // do nothing
        }
    };

    private void updateTileState() {
        boolean isEnabled = false;

        if (effectService != null) {
            isEnabled = effectService.isBassBoostEnabled();
        }

        setTileState(isEnabled);
    }

    /**
     * Builds the label, icon and state and pushes them in one updateTile call; does nothing when
     * the system has no tile attached.
     */
    private void setTileState(boolean isEnabled) {
        final Icon icon = Icon.createWithResource(this, R.drawable.ic_tile_bass_boost);
        final String label = getString(getLabelResource(isEnabled));
        final int newState = getTileState(isEnabled);

        final Tile tile = getQsTile();
        if (tile != null) {
            tile.setLabel(label);
            tile.setIcon(icon);
            tile.setState(newState);
            tile.updateTile();
        }
    }

    private int getTileState(boolean isEnabled) {
        return isEnabled ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
    }

    /**
     * Shown between a click and the service's callback; the state is forced inactive whatever the
     * real flag is.
     */
    private void showLoadingState() {
        final Icon icon = Icon.createWithResource(this, R.drawable.ic_tile_bass_boost);
        final String label = getString(R.string.tile_bassboost_loading);

        final Tile tile = getQsTile();
        if (tile != null) {
            tile.setLabel(label);
            tile.setIcon(icon);
            tile.setState(Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    private int getLabelResource(boolean isEnabled) {
        return isEnabled ? R.string.tile_bassboost_on : R.string.tile_bassboost_off;
    }

    @Override
    public void onClick() {
        super.onClick();

        // A locked bass boost opens the store, as the page's toggle does.
        if (!ProductManager.getInstance(this).isProductUnlocked("productIdBassboost")) {
            StoreLauncher.openStoreForLockedEffect(getApplicationContext(), "productIdBassboost");
            return;
        }

        final Tile tile = getQsTile();
        // The requested value is the inverse of what the tile shows, e.g. an ACTIVE tile sends
        // false; the service applies it in onStartCommand, and its listener callback then replaces
        // the loading state.
        EffectService.sendBassBoostEnabled(getApplicationContext(), tile.getState() != Tile.STATE_ACTIVE);

        showLoadingState();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        // create and bind effect service
        startService(new Intent(this, EffectService.class));
        // Binding uses flags 0, which never creates the service, so the startService call above is
        // what keeps it running; bound is set before the connection arrives so repeated listen
        // calls do not bind twice.
        if (!bound) {
            bound = true;

            getApplicationContext().bindService(//
                    new Intent(getApplicationContext(), EffectService.class),//
                    connection,//
                    0);
        }
    }

    @Override
    public void onStopListening() {
        if (bound) {
            bound = false;

            // effectService is only non-null once the connection has come up, so a stop before
            // that unbinds without touching the listener list.
            if (effectService != null) {
                effectService.removeListener(listener);
                effectService = null;
            }

            getApplicationContext().unbindService(connection);
        }

        super.onStopListening();
    }

}
