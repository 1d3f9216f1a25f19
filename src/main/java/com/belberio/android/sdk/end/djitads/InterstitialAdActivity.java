/*
 * Shows one registered interstitial ad full screen. startForAd packs the placement id and
 * orientation into an intent; onCreate reads them back, finds the ad in AdRegistry, locks the
 * orientation and builds an image or video view from the content chosen for that orientation. The
 * shared AdActivityLauncher, held as presenter, is the views' listener and receives errors; it is
 * detached in close and onDestroy. Back presses are ignored until an error is shown. On devices
 * without a hardware back key, an OrientationWatcher is started.
 */
package com.belberio.android.sdk.end.djitads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belberio.android.sdk.end.NullChecks;

import java.io.File;

public class InterstitialAdActivity extends Activity implements AdPlayer.Listener {

    /**
     * Turned on only by showError, so the back key can leave only after an error has been shown.
     */
    private boolean backEnabled = false;
    private InterstitialAd ad;
    private OrientationWatcher motionDetector;
    /**
     * Configuration orientation value used to pick the ad content, taken from the extra or from
     * the current configuration.
     */
    private int requestedOrientation;

    /**
     * Clears the presenter's listener before finishing, so the shared presenter no longer refers
     * to this activity.
     */
    @Override
    public void close() {
        presenter.setListener(null);
        finish();
    }

    /**
     * Only landscape and portrait lock a sensor orientation. Any other value is returned unchanged
     * and leaves the requested orientation as it was.
     */
    private int applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        return orientation;
    }

    static final String STARTER_EXTRA_PLACEMENT_ID = "InterstitialAdActivity.Extra.EXTRA_INTERSTITIAL_PLACEMENT_ID";
    static final String STARTER_EXTRA_ORIENTATION = "InterstitialAdActivity.Extra.EXTRA_INTERSTITIAL_ORIENTATION";

    /**
     * NEW_TASK lets a context that is not an activity start this one. CLEAR_TOP closes any
     * activities above an existing instance in its task.
     */
    static void startForAd(final Context context,
                           final String placement,
                           final int orientation) {
        final Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.putExtra(STARTER_EXTRA_PLACEMENT_ID, placement);
        intent.putExtra(STARTER_EXTRA_ORIENTATION, orientation);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.setListener(this);

        final Bundle extras = getIntent().getExtras();
        // Missing extras throw at once instead of showing an empty screen.
        if (extras == null || !extras.containsKey(STARTER_EXTRA_PLACEMENT_ID)) {
            throw new IllegalStateException("Missing args. You should use the startForAd() function");
        }

        final String id = extras.getString(STARTER_EXTRA_PLACEMENT_ID);
        NullChecks.requireNonNull(id, "Can't get the InterstitialAd placement id: " + null);

        this.ad = AdRegistry.getInstance().findAdById(id);
        NullChecks.requireNonNull(ad, "Can't get the InterstitialAd object with the placement id: " + id);

        setContentView(AdResources.LayoutResources.activity_interstitial_ad);

        // Example: an extra of ORIENTATION_LANDSCAPE locks sensor landscape and selects landscape
        // content. Without the extra, the current configuration decides both.
        if (extras.containsKey(STARTER_EXTRA_ORIENTATION)) {
            requestedOrientation = extras.getInt(STARTER_EXTRA_ORIENTATION);
            applyOrientation(requestedOrientation);
        } else {
            requestedOrientation = currentOrientation();
        }

        // Runs after the content view is set and before the ad view is added to its root.
        configureWindow();

        if (ad == null) {
            showError("AD_ERROR_FILL_NOT_VALID", 0);
        } else {
            showAd();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.setListener(null);
        if (null != motionDetector) {
            motionDetector.stop();
        }
        motionDetector = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    /**
     * Restarts the watcher if it is available and applies the fullscreen flag again after each
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (null != motionDetector) {
            if (motionDetector.isAvailable()) {
                motionDetector.start();
            }
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Same locking as applyOrientation, applied to the device's present orientation. Values other
     * than landscape or portrait are returned without a lock.
     */
    private int currentOrientation() {
        int currentOrientation;

        currentOrientation = getResources().getConfiguration().orientation;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        return currentOrientation;
    }

    private void configureWindow() {
        // Only devices reporting no hardware back key get the watcher. Otherwise motionDetector
        // stays null, and the null checks elsewhere skip it.
        boolean hasHardwareButtons = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasHardwareButtons) {
            // The listener restarts the watcher when motion is reported. The null check covers
            // callbacks that arrive after onDestroy has cleared the field.
            motionDetector = new OrientationWatcher(this, 3, 2, new OrientationWatcher.OrientationListener() {
                @Override
                public void onMotionChanged(boolean detectMotion) {
                    if (detectMotion && motionDetector != null) {
                        motionDetector.start();
                    }
                }
            });
            if (motionDetector.isAvailable()) {
                motionDetector.start();
            }
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Enables back before passing the code and level to the presenter, so the user can leave the
     * error screen.
     */
    private void showError(final String code, final int level) {
        backEnabled = true;
        presenter.onError(code, level);
    }

    private void showAd() {
        // A null result means no content matched requestedOrientation.
        final InterstitialAdMetaData content = presenter.getOrientedAd(ad, requestedOrientation);

        if (content == null) {
            showError("AD_ERROR_DISPLAY_CANNOT_FIND_ORIENTATION_CONTENT", 0);
            return;
        }

        final String type = content.getType();

        // Only an image or video type, compared ignoring case and with a uuid, is accepted;
        // anything else is reported as an invalid fill.
        if (type == null || content.getUuid() == null || !("image".equalsIgnoreCase(type) || "video".equalsIgnoreCase(type))) {
            showError("AD_ERROR_FILL_NOT_VALID", 0);
            return;
        }

        // The media file is looked up in the cache by ad id and content uuid.
        final File media = AdMediaCache.getInstance(this).getMedia(ad.getId(), content.getUuid());

        String horizontal = null;
        String vertical = null;
        // Without a skip gravity, both horizontal and vertical stay null.
        if (content.getSkipGravity() != null) {
            horizontal = content.getSkipGravity().getHorizontal();
            vertical = content.getSkipGravity().getVertical();
        }

        if ("image".equalsIgnoreCase(type)) {
            final ImageAdView pictureView = new ImageAdView(this);

            pictureView.setup(
                    content.getBgColor(),
                    content.isSkippable(),
                    content.getSkipTimer(),
                    horizontal,
                    vertical,
                    content.isMuted(),
                    content.isFullscreen());

            pictureView.setListener(presenter);
            pictureView.show(media.getPath());
            pictureView.setVisibility(View.VISIBLE);

            FrameLayout root = findViewById(AdResources.IdResources.activity_interstitial_ad_root);
            // Existing children are removed so the root holds only the new ad view.
            root.removeAllViews();
            root.addView(pictureView);
        } else if ("video".equalsIgnoreCase(type)) {
            final VideoAdView videoView = new VideoAdView(this);

            videoView.configure(
                    content.getBgColor(),
                    content.isSkippable(),
                    content.getSkipTimer(),
                    horizontal,
                    vertical,
                    content.isMuted(),
                    content.isFullscreen());

            videoView.setListener(presenter);
            videoView.startPlayback(media.getPath());
            videoView.setVisibility(View.VISIBLE);

            // Same replacement as in the image branch, with the video view.
            FrameLayout root = findViewById(AdResources.IdResources.activity_interstitial_ad_root);
            root.removeAllViews();
            root.addView(videoView);
        }
    }

    /**
     * Shared launcher instance that also acts as the listener for the image and video views.
     */
    private final AdPlayer presenter = AdActivityLauncher.getInstance();
}
