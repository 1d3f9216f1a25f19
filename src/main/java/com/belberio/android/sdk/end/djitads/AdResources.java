/*
 * Collects the app's resource ids that the ad package uses, grouped into layouts, view ids and
 * strings, so the ad code reads them from one place tied to the app's R class. Each field is the
 * same int as its R counterpart.
 */
package com.belberio.android.sdk.end.djitads;

import com.belberio.apps.eq.free.R;

/**
 * Holds constants only, and no code here needs an instance.
 */
final class AdResources {
    /**
     * Layout ids, to be inflated or set as content views.
     */
    final static class LayoutResources {
        final static int activity_interstitial_ad = R.layout.activity_interstitial_ad;
        final static int view_ad_video = R.layout.view_ad_video;
    }

    /**
     * View ids, which resolve only inside a view inflated from the matching layout.
     */
    final static class IdResources {
        final static int activity_interstitial_ad_root = R.id.activity_interstitial_ad_root;
        final static int root_layout = R.id.root_layout;
        final static int transient_video_view = R.id.transient_video_view;
        final static int view_ad_video_video_view = R.id.view_ad_video_video_view;
        final static int view_ad_video_progress_layout = R.id.view_ad_video_progress_layout;
        final static int view_ad_video_progress_bar = R.id.view_ad_video_progress_bar;
        final static int view_ad_video_progress_tv = R.id.view_ad_video_progress_tv;
        final static int view_ad_video_countdown_layout = R.id.view_ad_video_countdown_layout;
        final static int view_ad_view_skip_layout = R.id.view_ad_view_skip_layout;
        final static int view_ad_video_muted_layout = R.id.view_ad_video_muted_layout;
    }

    /**
     * These are string ids, not text; turn them into text through the app's resources.
     */
    final static class StringResources {
        final static int end_ads_progress_layout_text = R.string.end_ads_progress_layout_text;
        final static int end_ads_video_countdown_layout_text = R.string.end_ads_video_countdown_layout_text;
    }
}
