package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video surface of the video ad view (API 21 and newer), with a stop() that ends playback.
 */
public class DisplayTransientVideoView extends VideoView {

    public DisplayTransientVideoView(Context context) {
        super(context);
    }

    public DisplayTransientVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void stop() {
        stopPlayback();
    }
}
