package com.belberio.android.sdk.end.admediation;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Main class for Ad Mediation.
 *
 * @see #initialize()
 */
@SuppressWarnings("unused")
public abstract class MediationManager {

    /**
     * One minute in milliseconds
     */
    static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Unique Instance for <b>END Manager SDK</b>
     */
    private static MediationManager instance = null;

    /**
     * Get the instance of <b>END Ad Mediation</b>.
     *
     * @return The only {@code MediationManager}
     */
    public static MediationManager getInstance() {
        // Created lazily on the first call. The EndMediationManager constructor throws
        // IllegalStateException when EndConfig has no context yet, so EndConfig must be set up
        // first. If it throws, instance stays null and the next call tries again.
        if (instance == null) {
            // Construction captures the main looper, EndConfig, NetworkStatusManager and the
            // application context. It does no network work; that starts with initialize().
            instance = new EndMediationManager();
        }
        // Expected order is initialize(), then addListener(), then startPlacement().
        // startPlacement() returns false while a mediation is running, that is, until onReady,
        // onFailed, reset() or a display of the current ad network clears it. Listener callbacks
        // always arrive on the main thread. A source registered with registerAdvertisersSource()
        // is only asked when the placement is neither cached nor stored. The first registration
        // for a placement wins. If the source returns null, a built-in default list is used.
        // onAdFilled, onAdDisplayed, onAdDismissed and skipAdvertiserForPlacement compare their
        // argument with the ad network of the current advertiser, not a placement name, and do
        // nothing on a mismatch. resume() reselects the first advertiser when the index is 0 and
        // otherwise moves to the next one. It only restarts the timer when that advertiser's
        // timeout is positive.
        return instance;
    }

    /**
     * Initialize this manager before the first call.
     */
    public abstract void initialize();

    /**
     * Resume a paused mediation for the current placement.
     *
     * @return {@code true} if mediation was paused and the current advertiser has a timeout
     */
    public abstract boolean resume();

    /**
     * Make mediation manager skip the current advertiser and go to the next one in list of advertisers. If current
     * advertiser is the last, onReady() method will be called on all attached listeners.
     * Call this method only if you are not able to show ad of current advertiser.
     *
     * @return {@code true} if manager has skipped to the next advertiser,
     * {@code false} if manager didn't select an advertiser for current placement
     */
    public abstract boolean skipToNextAdvertiser();

    /**
     * Start mediation for a specific placement. You can provide a list of advertiser by registering an
     * {@link AdvertisersSource}. It will be used when the placement is neither in the local nor in the remote list.
     *
     * @param placement Placement for which ad is requested
     * @return {@code false} if a mediation is already running
     * @see #registerAdvertisersSource(String, AdvertisersSource)
     */
    public abstract boolean startPlacement(final String placement);

    /**
     * Skip the advertiser (if it's the current one). If current advertiser for this placement
     * is the last, onReady() method will be called on all attached listeners.
     * Call this method after an error.
     * Do nothing if {@code placement} is not the current ad network.
     *
     * @return {@code false} if {@code placement} is not the current ad network
     */
    public abstract boolean skipAdvertiserForPlacement(final String placement);

    /**
     * Notify backend that related ad has been displayed. Call this method only after an ad is displayed,
     * that is,if and only if {@code onReady} method is called on all attached listeners to this manager.
     * Do nothing if {@code adNetwork} is not the current ad network.
     *
     * @param adNetwork Advertiser network of displayed ad
     * @return {@code false} if {@code adNetwork} is not the current ad network
     */
    public abstract boolean onAdDisplayed(final String adNetwork);

    /**
     * Notify backend that related ad has been dismissed. Call this method only when ad is no longer displayed,
     * that is,if and only if {@code onReady} method is called on all attached listeners AND ad is displayed. Do nothing
     * if {@code adNetwork} is not the current ad network.
     *
     * @param adNetwork Advertiser network of dismissed ad
     * @return {@code false} if {@code adNetwork} is not the current ad network
     * @see #removeListener(MediationListener)
     */
    public abstract boolean onAdDismissed(final String adNetwork);

    /**
     * Reset MediationManager instance so all following ad requests will iterate through list of available sources.
     */
    public abstract boolean reset();

    /**
     * Notify backend that related ad has been filled. Call this method only after an ad is loaded with success,
     * that is,if and only if {@code onReady} method is called on all attached listeners.
     * Do nothing if {@code adNetwork} is not the current ad network.
     *
     * @param adNetwork Advertiser network of filled ad
     * @return {@code false} if {@code adNetwork} is not the current ad network
     */
    public abstract boolean onAdFilled(final String adNetwork);

    /**
     * Register a list of advertisers which will be used if remote source is no available.
     *
     * @param placement The placement to filtered
     * @param source    list of advertisers to use by default
     * @return {@code false} if {@code source} is {@code null} or a source is already registered for {@code placement}
     */
    public abstract boolean registerAdvertisersSource(final String placement, final AdvertisersSource source);

    /**
     * Add a {@link MediationListener} to this manager. All attached listeners will be notify when this manager will receive
     * an operational information such a error, filling, displaying or when next advertiser is no more available.
     * <p>Do nothing if provided listener is either {@code null} or already registered
     *
     * @param listener The listener to add
     * @return {@code false} if listener is either {@code null} or already registered
     */
    public abstract boolean addListener(final MediationListener listener);

    /**
     * Remove a specific {@link MediationListener} if it is attached to this manager.
     *
     * @param listener Listener to remove
     * @return {@code true} if listener has been remove from registered listeners,
     * {@code false} otherwise
     */
    public abstract boolean removeListener(final MediationListener listener);

    /**
     * Advertisers source
     *
     */
    @SuppressWarnings("unused")
    public interface AdvertisersSource {
        /**
         * Provides a list of advertisers. It will be called only if there is no remote source available.
         *
         * @param placement Placement for which mediation needed
         * @return {@code null} if no list of advertiser available, a list otherwise
         */
        List<Advertiser> loadAdvertisers(final String placement);
    }

    /**
     * Operational events listener
     *
     */
    @SuppressWarnings("unused")
    public interface MediationListener {
        /**
         * Called as soon as an advertiser  is selected.
         *
         * @param userInfo   Information related to any advertiser listed in mediation system
         * @param position   Information related to each location within an app where an ad placement occurs
         * @param advertiser Information related to an advertiser configured in mediation system
         * @param isRetry    <code>true</code> if this is not the first advertiser of the current request,
         *                   <code>false</code> otherwise
         */
        void onAdvertiserSelected(final AdRequest userInfo, final AdSlot position,
                                  final Advertiser advertiser, final boolean isRetry);

        /**
         * Called as soon as the advertisers configuration could not be fetched.
         */
        void onFailed();

        /**
         * Called as soon as mediation is ready. Mediation is consider as ready when every advertiser for a specific placement
         * has been served.
         */
        void onReady();
    }
}
