package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.belberio.android.sdk.end.NullChecks;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Video ad inflatable view
 */
class VideoAdView extends FrameLayout {

    // Playback controls
    private VideoAdControls controls;

    // Listener
    private VideoAdListener listener;

    // Position
    private android.widget.FrameLayout.LayoutParams overlayParams;

    // Mute button
    private android.widget.FrameLayout.LayoutParams muteParams;

    // VideoHolder
    private VideoPlayerHolder<SurfaceView> videoHolder;

    // MediaPlayer (used for mute/unmute)
    private MediaPlayer mediaPlayer;

    // Progress data
    private boolean progressHidden;
    /**
     * Reposts itself on the progress layout about once a second while the player keeps playing.
     */
    private Runnable progressTask;

    // Countdown data
    private long durationMillis;
    /**
     * Drops by 1000 per tick and is compared with exactly 0, so the countdown only ends on whole
     * seconds.
     */
    private long remainingMillis;
    /**
     * Created in startCountdown before startVideo runs, so onPrepared finds it set and posts the
     * first tick.
     */
    private Runnable countdownTask;

    // Mute data
    private boolean muted;

    // Fullscreen data
    private boolean fullscreen;


    /**
     * Constructor
     *
     * @param context Context
     */
    public VideoAdView(final Context context) {
        // Inflates the layout here, so findViewById works from configure onward. configure must
        // run before startPlayback, which reads the flags configure stores.
        super(context);

        // Initialisation
        overlayParams = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        muteParams = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        videoHolder = new VideoPlayerHolder<>();

        // UI Initialisation
        init(context);
    }

    /**
     * Time format For progress bar
     *
     * @param millis time in milliseconds
     *
     * @return formated time as string
     */
    private static String formatTime(final int millis) {
        // Minutes do not wrap at 60: 75000 ms gives "01:15" and 3725000 ms gives "62:05".
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        );
    }

    /**
     * Progress format For progress bar
     *
     * @param millisProgress progress in milliseconds
     * @param millisDuration progress in milliseconds
     *
     * @return formated progress as string
     */
    private String formatProgress(final int millisProgress, final int millisDuration) {
        // Produces the localized label, a space, then position and total, e.g. label + " 00:05
        // (00:30)".
        return getResources().getText(AdResources.StringResources.end_ads_progress_layout_text) + " "
                + formatTime(millisProgress) + " (" + formatTime(millisDuration) + ")";
    }

    /**
     * Inflate the layout, get references to the views, update them and display the view
     *
     * @param context the application context
     */
    private void init(final Context context) {
        NullChecks.requireNonNull(context);

        // Set controls
        controls = new VideoAdPlayer(context);

        // Inflate
        inflate(context, AdResources.LayoutResources.view_ad_video, this);
    }

    /**
     * Test if the position of the button needs a status bar offset or not
     *
     * @return true if the button position needs offset, false otherwise
     */
    private boolean hasStatusBarOffset() {
        // Always true, so configure always moves the overlay buttons down by twice the status bar
        // height.
        return true;
    }

    /**
     * @return the xml values position of the button
     */
    private int getButtonPosition() {
        return 3;
    }

    /**
     * Start the video
     *
     * @param assetPath path of the video
     */
    private void startVideo(final String assetPath) {

        // Lollipop and newer play through DisplayTransientVideoView and older releases through
        // VideoView. Both come from the inflated layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DisplayTransientVideoView view
                    = findViewById(
                    AdResources.IdResources.transient_video_view
            );
            videoHolder.setView(view);
        } else {
            VideoView view = findViewById(AdResources.IdResources.view_ad_video_video_view);
            videoHolder.setView(view);
        }
        // Fails fast if the layout lacks the view for this API level. setView ignores a null
        // lookup, which would leave the holder empty.
        NullChecks.requireNonNull(videoHolder.getView());

        // Video configuration
        videoHolder.setVideoPath(assetPath);

        // On Prepared event
        videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // The MediaPlayer exists only from this callback on, so mute, countdown start and
            // progress setup all wait for it.
            @Override
            public void onPrepared(final MediaPlayer player) {
                // Set MediaPlayer variable
                mediaPlayer = player;

                // Controls
                if (controls != null) {
                    controls.start();
                }

                // Start the video view
                videoHolder.start();

                // Start the countdown (if any)
                if (durationMillis > 0 && countdownTask != null) {
                    // First countdown tick after one second
                    videoHolder.getView().postDelayed(countdownTask, 1000);
                }

                // Initialize progress and show progress bar if not hidden
                if (!progressHidden) {
                    // Layout and progress bar
                    final LinearLayout progressLayout = findViewById(
                            AdResources.IdResources.view_ad_video_progress_layout
                    );
                    final ProgressBar progressBar = findViewById(
                            AdResources.IdResources.view_ad_video_progress_bar
                    );
                    final TextView progressText = findViewById(
                            AdResources.IdResources.view_ad_video_progress_tv
                    );

                    // Progress is shown only when all three views exist in the layout. Otherwise
                    // it stays hidden.
                    if (progressLayout != null && progressBar != null && progressText != null) {
                        // Progress Runnable
                        progressTask = new Runnable() {
                            @Override
                            public void run() {
                                // Calls on a stopped or released player throw
                                // IllegalStateException. Catching it ends the loop without a
                                // repost.
                                try {
                                    // The loop ends by not reposting: once the player is paused,
                                    // finished or at its last position, no further tick is
                                    // scheduled.
                                    if (player != null && player.isPlaying()
                                            && player.getCurrentPosition() < player.getDuration()
                                            ) {
                                        // Wait until the first second has been played
                                        if (player.getCurrentPosition() < 1000) {
                                            // Waits out the rest of the first second. At position
                                            // 300 ms the next tick comes 700 ms later.
                                            progressLayout.postDelayed(progressTask, (1000 - player.getCurrentPosition()));
                                        } else {
                                            // Set text and progress
                                            progressText.setText(
                                                    formatProgress(
                                                            player.getCurrentPosition(), player.getDuration()
                                                    )
                                            );
                                            // The bar max is the duration in ms, so the position
                                            // in ms is the progress value directly.
                                            progressBar.setProgress(player.getCurrentPosition());

                                            // Update the progress
                                            // Each second at the moment
                                            progressLayout.postDelayed(progressTask, 1000);
                                        }
                                    }

                                } catch (java.lang.IllegalStateException e) {
                                    // Silent catch
                                }
                            }
                        };

                        // Set text and progress
                        progressText.setText(
                                formatProgress(
                                        player.getCurrentPosition(), player.getDuration()
                                )
                        );
                        // Sets the first values now, and the first tick runs right after this on
                        // the UI queue.
                        progressBar.setProgress(player.getCurrentPosition());

                        // Set max progress
                        progressBar.setMax(player.getDuration());

                        // Display progress layout
                        progressLayout.setVisibility(VISIBLE);

                        // Start progress immediately after this
                        if (progressTask != null) {
                            progressLayout.post(progressTask);
                        }
                    }
                }

                // Apply initial mute state
                if (muted) {
                    // Applies only the initial mute state. Later changes go through the mute
                    // button listener.
                    mediaPlayer.setVolume(0.f, 0.f);
                }

                // View has been prepared
                if (listener != null) {
                    listener.onPlay();
                }
            }
        });

        // On Touch event
        videoHolder.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View pView, final MotionEvent pEvent) {
                // Only ACTION_DOWN is consumed, so the listener fires once per press. Every other
                // action returns false.
                boolean onTouchConsumed = false;

                // Only handle the ACTION_DOWN event
                switch (pEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Perform click action cues
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        // Press down
                        // Set the consumed boolean to true
                        onTouchConsumed = true;
                        break;

                    default:
                        // Nothing to do
                        break;
                }

                return onTouchConsumed;
            }
        });

        // On Completion (End) event
        videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Progress is forced to the full duration here because the last tick may have run up
            // to a second before the end.
            @Override
            public void onCompletion(final MediaPlayer player) {
                // Controls
                if (controls != null) {
                    controls.stop();
                }

                // Final progress
                if (!progressHidden) {
                    ProgressBar progressBar = findViewById(
                            AdResources.IdResources.view_ad_video_progress_bar
                    );
                    if (progressBar != null) {
                        progressBar.setProgress(player.getDuration());
                    }

                    TextView progressText = findViewById(
                            AdResources.IdResources.view_ad_video_progress_tv
                    );

                    if (progressText != null) {
                        progressText.setText(
                                formatProgress(
                                        player.getDuration(), player.getDuration()
                                )
                        );
                    }
                }

                // Video ended
                videoHolder.pause();
                videoHolder.stop();
                videoHolder.suspend();
                // Nulled so the mute toggle no longer touches a player that has been stopped and
                // suspended.
                mediaPlayer = null;

                // View has ended
                if (listener != null) {
                    listener.onComplete();
                    // The ad has ended: a later tap on skip reports nothing more.
                    listener = null;
                }
            }
        });

        // On Error event
        videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            @Override
            public boolean onError(final MediaPlayer player, final int what, final int extra) {
                // Controls stop
                if (controls != null) {
                    controls.stop();
                }

                // Notify listener
                if (listener != null) {
                    // Only the extra code reaches the listener. The what code is dropped.
                    listener.onError("AD_ERROR_CANT_PLAY_VIDEO", extra);
                }

                // Handled: No propagation
                return true;
            }
        });
    }

    /**
     * Initialize the countdown
     */
    private void startCountdown() {
        final TextView countdownView = findViewById(
                AdResources.IdResources.view_ad_video_countdown_layout
        );
        NullChecks.requireNonNull(countdownView);
        // Shares overlayParams with the skip button, so the skip button appears where the
        // countdown was.
        countdownView.setLayoutParams(overlayParams);

        // Set initial text
        remainingMillis = durationMillis;
        // The first value is shown at once, before playback has been prepared.
        final String countdownText = getContext()
                .getString(
                        AdResources.StringResources.end_ads_video_countdown_layout_text,
                        (int) (remainingMillis / (float) 1000)
                );
        // Stays one second ahead of the text on screen. With 5000 the view shows 5 and this
        // becomes 4000.
        remainingMillis -= 1000;

        // Display initial text
        countdownView.post(new Runnable() {
            @Override
            public void run() {
                countdownView.setText(countdownText);
            }
        });

        // Create next countdown runnable
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Reaches exactly 0 only because startPlayback requires a positive multiple of
                // 1000. Starting from 4000, the ticks show 4, 3, 2, 1, and the fifth tick, five
                // seconds after prepare, shows the skip button.
                if (remainingMillis == 0) {
                    // Show skip button
                    showSkipButton();

                    // We're over, hide countdown
                    countdownView.setVisibility(View.GONE);
                } else {
                    // We're not over, loop
                    countdownView.postDelayed(this, 1000);

                    // Set text
                    final String text = getContext()
                            .getString(
                                    AdResources.StringResources.end_ads_video_countdown_layout_text,
                                    (int) (remainingMillis / (float) 1000)
                            );
                    countdownView.post(new Runnable() {
                        @Override
                        public void run() {
                            countdownView.setText(text);
                        }
                    });

                    // Decrement counter
                    remainingMillis = remainingMillis - 1000;
                }
            }
        };

        // Block click propagation
        countdownView.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        /* Empty */
                    }
                }
        );

        // Display countdown text
        countdownView.setVisibility(VISIBLE);
    }

    /**
     * Display skip button
     */
    private void showSkipButton() {
        View skipView = findViewById(AdResources.IdResources.view_ad_view_skip_layout);
        NullChecks.requireNonNull(skipView);

        // Uses the same position as the countdown, which is hidden once this appears.
        skipView.setLayoutParams(overlayParams);

        // Skipping video is over
        skipView.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // A click does nothing until startVideo has set a video view.
                        if (videoHolder.getView() != null) {
                            // Controls
                            if (controls != null) {
                                controls.stop();
                            }

                            // Video stopped
                            videoHolder.pause();
                            videoHolder.stop();
                            videoHolder.suspend();
                            // The teardown matches completion, but the listener is told onSkip
                            // instead of onComplete.
                            mediaPlayer = null;

                            // View has been skipped
                            if (listener != null) {
                                listener.onSkip();
                                // Skipped once: a second tap reports nothing more.
                                listener = null;
                            }
                        }
                    }
                }
        );

        // Display skip view
        skipView.setVisibility(VISIBLE);
    }

    /**
     * Display mute button
     */
    private void showMuteButton() {
        ToggleButton muteButton = findViewById(
                AdResources.IdResources.view_ad_video_muted_layout
        );

        // The button is optional in the layout. Checked means sound on, so it starts as the
        // inverse of muted.
        if (muteButton != null) {
            // muteParams were derived from overlayParams by LayoutGravity.mirrorGravity in
            // configure.
            muteButton.setLayoutParams(muteParams);
            // Go with (inverse) muted
            muteButton.setChecked(!muted);

            // Toggle mute on/off
            muteButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            // Checked gives full volume 1 and unchecked gives 0, on both channels.
                            final float muteLevel = isChecked ? 1.f : 0.f;
                            // Before onPrepared and after completion or skip there is no player,
                            // so the toggle changes only the button.
                            if (mediaPlayer != null) {
                                mediaPlayer.setVolume(muteLevel, muteLevel);
                            }
                        }
                    }
            );

            // Display mute button
            muteButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Get the status bar height
     *
     * @return the status bar height in pixels, or a fallback size
     */
    private int getStatusBarHeight() {
        // Fallback size
        int result = 64;
        // Looked up by name in the platform resources. An id of 0 means not found, which keeps the
        // 64 px fallback.
        int resourceId = this.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            try {
                // Try to get the size
                result = this.getResources().getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException e) {
                // Keep the fallback size
            }
        }

        return result;
    }

    /**
     * Listener setter
     *
     * @param listener the listener
     */
    void setListener(final VideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Start playing the cached video
     *
     * @param cachedVideoPath path of the cached video
     */
    void startPlayback(final String cachedVideoPath) {
        // Countdown or skip button is set up only when progress is hidden. With progress shown,
        // neither is shown here.
        if (progressHidden) {
            // Needs a positive whole number of seconds, such as 5000. A value of 5500 or 0 shows
            // the skip button at once instead.
            if (durationMillis > 0 && (durationMillis % 1000 == 0)) {
                startCountdown();
            } else {
                showSkipButton();
            }
        }

        // The mute button is shown after startVideo. Its listener acts only once onPrepared has
        // set mediaPlayer.
        startVideo(cachedVideoPath);

        // Display mute button
        showMuteButton();
    }

    /**
     * Configure view according to arguments.
     * Background color needs to be a proper color (not integer)
     *
     * @param backgroundColor background color
     * @param progressHidden  hide progress layout ?
     * @param durationMillis  duration of displayed ad
     * @param hAlignment      horizontal alignment of skip and mute buttons
     * @param vAlignment      vertical alignment of skip and mute buttons
     * @param muted           mute ?
     * @param fullscreen      fullscreen ?
     */
    void configure(
            final String backgroundColor, final boolean progressHidden, final long durationMillis,
            final String hAlignment, final String vAlignment, final boolean muted, final boolean fullscreen) {

        // Parse the background color
        int backgroundColorInt;
        try {
            // An unparseable colour string falls back to black instead of making configure fail.
            backgroundColorInt = Color.parseColor(backgroundColor);
        } catch (IllegalArgumentException iae) {
            backgroundColorInt = Color.BLACK;
        }

        // Set the background
        View rootView = findViewById(AdResources.IdResources.root_layout);
        NullChecks.requireNonNull(rootView);
        rootView.setBackgroundColor(backgroundColorInt);

        // Compute the Y offset
        final int yOffset = hasStatusBarOffset() ?
                getStatusBarHeight() * 2 :
                0;

        // Apply position
        LayoutGravity.applyPosition(
                overlayParams, hAlignment, vAlignment, getButtonPosition(),
                yOffset
        );

        // Set mirror gravity
        LayoutGravity.mirrorGravity(overlayParams, muteParams);

        // Set mute/progress/duration
        this.progressHidden = progressHidden;
        // progressHidden, durationMillis and muted are read only later, by startPlayback and
        // onPrepared, so configure must come first.
        this.durationMillis = durationMillis;
        this.muted = muted;

        this.fullscreen = fullscreen;
    }

    /**
     * Callback for video ad events
     */
    interface VideoAdListener {

        /**
         * Callback triggered when the video ad is prepared and ready to start playing
         */
        void onPlay();

        /**
         * Callback triggered when the video ad has been touched
         */
        void onDismiss();

        /**
         * Callback triggered when the video ad has completed playing
         */
        void onComplete();

        /**
         * Callback triggered when the video ad has been skipped
         */
        void onSkip();

        /**
         * Callback triggered when the video ad has encountered an error
         *
         * @param message video ad manager error
         * @param code    error code
         */
        void onError(String message, int code);
    }
}
