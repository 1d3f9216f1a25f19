/*
 * Keeps at most one of two video views and forwards playback and listener calls to whichever one
 * is stored, so callers need not know which kind they found. setView stores the view by its
 * runtime type and clears the other field, which keeps the exactly-one test in every forwarding
 * method true for the stored view. Until setView receives a view of either type, getView returns
 * null and every other call does nothing, so setView has to come before the path, listeners and
 * playback calls.
 */
package com.belberio.android.sdk.end.djitads;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

/**
 * Wraps either a VideoView or a DisplayTransientVideoView and forwards calls to whichever
 * of them is set.
 */
class VideoPlayerHolder<T extends SurfaceView> {

    /**
     * Null until setView receives a VideoView, and cleared again when a DisplayTransientVideoView
     * is stored instead.
     */
    private VideoView videoView = null;
    private DisplayTransientVideoView transientVideoView = null;

    /**
     * Getter for View.
     *
     * @return the view if not null, null otherwise.
     */
    T getView() {
        // Stays null when no view has been stored; VideoAdView rejects that case with
        // requireNonNull right after setView.
        T view = null;
        if (videoView != null && transientVideoView == null) {
            // The cast is unchecked because T is erased, so no type test happens at this point.
            view = (T) videoView;
        } else if (videoView == null && transientVideoView != null) {
            view = (T) transientVideoView;
        }
        return view;
    }

    /**
     * Like each forwarding method below, this does nothing when no view is stored, so a listener
     * passed before setView is not kept anywhere.
     */
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener
                                                onCompletionListener) {
        if (videoView != null && transientVideoView == null) {
            videoView.setOnCompletionListener(onCompletionListener);
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.setOnCompletionListener(onCompletionListener);
        }
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener onErrorListener) {
        if (videoView != null && transientVideoView == null) {
            videoView.setOnErrorListener(onErrorListener);
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.setOnErrorListener(onErrorListener);
        }
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener onPreparedListener) {
        if (videoView != null && transientVideoView == null) {
            videoView.setOnPreparedListener(onPreparedListener);
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.setOnPreparedListener(onPreparedListener);
        }
    }

    /**
     * Aims to set underlying object view. The type will be lost thanks to Java's type erasure
     *
     * @param view a view object.
     */
    void setView(final T view) {
        // A null or a view of any other type matches neither branch and leaves the previously
        // stored view in place.
        if (view instanceof VideoView) {
            videoView = (VideoView) view;
            transientVideoView = null;
        } else if (view instanceof DisplayTransientVideoView) {
            transientVideoView = (DisplayTransientVideoView) view;
            videoView = null;
        }
    }

    public void setOnTouchListener(final View.OnTouchListener onTouchListener) {
        if (videoView != null && transientVideoView == null) {
            videoView.setOnTouchListener(onTouchListener);
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.setOnTouchListener(onTouchListener);
        }
    }

    public void setVideoPath(final String videoPath) {
        if (videoView != null && transientVideoView == null) {
            videoView.setVideoPath(videoPath);
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.setVideoPath(videoPath);
        }
    }

    public void start() {
        if (videoView != null && transientVideoView == null) {
            videoView.start();
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.start();
        }
    }

    public void pause() {
        if (videoView != null && transientVideoView == null) {
            videoView.pause();
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.pause();
        }
    }

    public void stop() {
        if (videoView != null && transientVideoView == null) {
            // VideoView calls this step stopPlayback, while the other view type exposes it as
            // stop.
            videoView.stopPlayback();
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.stop();
        }
    }

    public void suspend() {
        if (videoView != null && transientVideoView == null) {
            videoView.suspend();
        } else if (videoView == null && transientVideoView != null) {
            transientVideoView.suspend();
        }
    }
}
