/*
 * Shows a downloaded image ad in a layout inflated from resources and reports progress to an
 * AdPictureListener. setup must run before show, since show reads the skippable flag and duration
 * it stores. show then starts a countdown that later reveals the close cross, or reveals the cross
 * at once, before displaying the image. The listener is set to null after the first onComplete or
 * onSkip, so only one of them is reported.
 */
package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.android.sdk.end.NullChecks;
import com.belberio.apps.eq.free.R;

class ImageAdView extends FrameLayout {

    private Context context;
    /**
     * Shared by the countdown and the cross, so both sit in the corner that setup chooses.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private long remainingTime;
    private long duration;
    private Runnable countdownTask;
    private AdPictureListener listener;
    private boolean skippable;
    private boolean fullscreen;

    interface AdPictureListener {
        void onPlay();
        void onComplete();
        void onSkip();
    }

    public ImageAdView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Code 1 becomes top-right in LayoutGravity.toGravity; used when setup gets no usable
     * orientation pair.
     */
    private int getDefaultPosition() {
        // Right top.
        return 1;
    }

    private void init(Context context) {

        NullChecks.requireNonNull(context);
        this.context = context.getApplicationContext();

        inflate(this.context, R.layout.view_ad_picture, this);
    }

    private void startCountdown() {

        // With a duration of 5000 the text starts at "5". The task, first posted one second after
        // the image appears, shows 4, 3, 2 and 1 a second apart. On its next run remainingTime is
        // 0, so the cross replaces the countdown five seconds in. show only calls this for
        // positive multiples of 1000, which lets remainingTime land exactly on 0.
        final TextView countdownView = findViewById(R.id.view_ad_picture_countdown_layout);
        NullChecks.requireNonNull(countdownView);
        countdownView.setLayoutParams(layoutParams);

        remainingTime = duration;
        final String initialText = String.valueOf((int) (remainingTime / 1000F));
        remainingTime -= 1000;
        countdownView.post(new Runnable() {
            @Override
            public void run() {
                countdownView.setText(initialText);
            }
        });

        countdownTask = new Runnable() {
            @Override
            public void run() {

                if (remainingTime == 0) {
                    showCrossButton();
                    countdownView.setVisibility(GONE);
                } else {
                    countdownView.postDelayed(this, 1000);
                    final String text = String.valueOf((int) (remainingTime / 1000F));
                    countdownView.post(new Runnable() {
                        @Override
                        public void run() {
                            countdownView.setText(text);
                        }
                    });
                    remainingTime -= 1000;
                }
            }
        };

        // Consumes the clicks on the countdown.
        countdownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        countdownView.setVisibility(VISIBLE);
    }

    private void showImage(String file) {
        ImageView adImageView = findViewById(R.id.ad_picture_iv);
        NullChecks.requireNonNull(adImageView);
        // Drawable.createFromPath gives null for a file it cannot decode, leaving the view empty;
        // onPlay is still reported.
        adImageView.setImageDrawable(Drawable.createFromPath(file));

        if (listener != null) {
            listener.onPlay();
        }

        // countdownTask exists only if startCountdown ran, so a cross shown at once starts no
        // timer.
        if (duration > 0 && countdownTask != null) {
            adImageView.postDelayed(countdownTask, 1000);
        }

        // Width of the edge strips: a 24 px status bar gives 38.4 px, and with no status bar
        // dimension it is 0.
        final float padding = getStatusBarHeight() * 1.6f;

        setOnTouchListener(new OnTouchListener() {
            private boolean inside = false;

            private boolean isNearEdge(float x, float y) {

                // Only the top, bottom and right strips count; the left edge does not.
                return (y < padding || y > getHeight() - padding || x > getWidth() - padding);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        inside = isNearEdge(event.getX(), event.getY());
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Completion fires unless the press began in an edge strip and ended
                        // outside it, so a plain tap anywhere, including one wholly inside a
                        // strip, ends the ad.
                        if ((!inside || isNearEdge(event.getX(), event.getY())) && listener != null) {
                            listener.onComplete();
                            // The ad has ended: a later tap reports nothing more.
                            listener = null;
                        }
                        return true;
                }
                // Other actions, such as moves, are not consumed.
                return false;

            }
        });
    }

    private void showCrossButton() {
        View crossButton = findViewById(R.id.cross_iv);
        NullChecks.requireNonNull(crossButton);
        crossButton.setLayoutParams(layoutParams);

        crossButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!= null) {
                    listener.onSkip();
                    // Skipped once: a second tap reports nothing more.
                    listener = null;
                }
            }
        });

        crossButton.setVisibility(View.VISIBLE);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name and returns 0 when it is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    void setListener(AdPictureListener imageListener) {
        this.listener = imageListener;
    }

    void show(String file) {
        // Skippable with 3000 ms starts the countdown; 2500 or 0 shows the cross at once; a
        // non-skippable ad shows neither.
        if (skippable) {
            if (duration > 0 && duration % 1000 == 0 ) {
                startCountdown();
            } else {
                showCrossButton();
            }
        }
        showImage(file);
    }

    void setup(String backgroundColor, boolean skippable, long duration, String horizontalOrientation, String verticalOrientation, boolean muted, boolean fullscreen) {

        int color;

        try {
            color = Color.parseColor(backgroundColor);
        } catch (IllegalArgumentException iae) {
            // Set a default color.
            color = Color.BLACK;
        }

        View view = findViewById(R.id.root_layout);
        NullChecks.requireNonNull(view);
        view.setBackgroundColor(color);

        int defaultPosition = getDefaultPosition();
        // Margin 0 is passed, and default position 1 applies when the orientation pair is missing
        // or is not L/R with T/B.
        LayoutGravity.applyPosition(layoutParams, horizontalOrientation, verticalOrientation, defaultPosition, 0);
        this.skippable = skippable;
        this.duration = duration;
        this.fullscreen = fullscreen;
    }
}
