package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * This class is an interstitial promotion ad.<br>
 * It is an entity representing an available ad on current app with a specific placementId.
 * <p>
 * Instances of this class can only be obtained through {@link InterstitialAdManager#obtain(String)}.
 * </p>
 * <p>
 * A newly obtained {@link InterstitialAd} is in the initial state and must be loaded before it can
 * be displayed.
 * </p>
 * <ul>
 * <li><strong>Loading</strong>: While in initial state a <code>{@link InterstitialAd}</code> will do nothing until
 * <code>{@link InterstitialAd#load()}</code> is called.</li>
 * <li><strong>Loaded</strong>: Once the <code>InterstitialAd</code> is loaded, it is ready to be displayed.
 * <code>{@link Ad.AdListener#onAdLoaded(Ad)}</code> is called to notify
 * the developer that the <code>InterstitialAd</code> is loaded.</li>
 * </ul>
 * After the <code>InterstitialAd</code> is loaded, call <code>{@link InterstitialAd#display(Context context)}</code>.
 * While the ad is displayed, the user may click on the <code>InterstitialAd</code> or dismiss it.
 * The matching <code>{@link Ad.AdActionListener}</code> method is called when the user clicks on the
 * <code>InterstitialAd</code>. <code>{@link Ad.AdListener#onAdDismissed(String, Ad)}</code>
 * is called when the user dismisses the <code>InterstitialAd</code>.
 *
 * @see InterstitialAdManager#obtain(String)
 */
public class InterstitialAd extends TimedAd implements Ad {

    private int clickKind;
    private InterstitialAdMetaData portraitMetaData;
    private InterstitialAdMetaData landscapeMetaData;
    private String clickServiceName;
    private String itemId;
    private String clickData;
    private String clickUrl;
    private String clickPackage;
    private String orientationUsed = "not_displayed_yet";
    private AdListener adListener;
    private AdActionListener adActionListener;
    /**
     * The current status of the ad. The ad manage the ad by status.
     */
    private int status = 0;
    private boolean isAppWaitingForCallback = false;
    /**
     * Placement id used to identify the current ad.
     */
    private String placementId;
    /**
     * Business logic singleton.
     */
    private final InterstitialAdManager manager = InterstitialAdManager.getInstance();
    private final Thread mainThread;
    private final Handler handler;

    /**
     * Create an ad object with the provided placement id. The other data are set later.
     */
    InterstitialAd(String placementId) {
        // The main thread and a Handler on its looper are captured once so every listener callback
        // can be reposted there from any thread.
        Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        handler = new Handler(mainLooper);
        this.placementId = placementId;
    }

    /**
     * Check the callback validity and notify the user that an ad was dismissed.
     */
    private void notifyDismissed() {
        // Off the main thread, the call re-posts itself and returns at once, so the listener
        // always runs on the main thread.
        if (Thread.currentThread() != mainThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDismissed();
                }
            });
        } else {
            // Only delivered while the app waits for a callback. The flag is cleared afterwards
            // either way, so later events on this display reach no listener.
            if (adListener != null && isAppWaitingForCallback) {
                String displayedUuid = getDisplayedUuid();
                if (displayedUuid == null) {
                    adListener.onAdError(this, new AdError(
                        "AD_ERROR_AD_DISPLAYED_BUT_CANT_GET_THE_DISMISS_UUID", "The user dismissed the add but the End sdk can't find the displayedUuid."
                        + " Be sure that the " + AdActivityLauncher.class.getCanonicalName() + " or the " + InterstitialAdActivity.class.getCanonicalName() + " call InterstitialAd.setOrientationUsed."));
                } else {
                    adListener.onAdDismissed(displayedUuid, this);
                }
            }
            isAppWaitingForCallback = false;
        }
    }

    /**
     * Check click kind and call suitable method of the ClickListener with all needed data.
     */
    private void performClickAction() {
        // With no action listener or no resolvable uuid the click is dropped silently, with no
        // error reported.
        if (adActionListener == null) {
            return;
        }
        String displayedUuid = getDisplayedUuid();
        if (displayedUuid == null) {
            return;
        }
        // clickKind 0 installs an app, 1 opens a service, 2 opens the store and 3 opens a url.
        // After resetTimes it is -1, which falls to the unknown-action error.
        switch (clickKind) {
            // open service
            case 1: {
                // reportError here runs on the main thread, so it notifies the listener once and
                // also resets the whole ad to initial status.
                if (clickServiceName == null) {
                    reportError(new AdError(
                        "AD_ERROR_NO_PARAMS_FOR_AD_ACTION",
                        "Service name is missing for OpenService Ad action."));
                    return;
                }
                adActionListener.onOpenService(displayedUuid, this, clickServiceName, clickData);
                break;
            }
            // open store
            case 2: {
                if (itemId == null) {
                    reportError(new AdError(
                        "AD_ERROR_NO_PARAMS_FOR_AD_ACTION",
                        "Package name is missing for OpenStore Ad action."));
                    return;
                }
                adActionListener.onOpenStore(displayedUuid, this, itemId);
                break;
            }
            // install application
            case 0: {
                if (clickPackage == null) {
                    reportError(new AdError(
                        "AD_ERROR_NO_PARAMS_FOR_AD_ACTION",
                        "Package is missing for InstallApp Ad action."));
                    return;
                }
                adActionListener.onInstallApplication(displayedUuid, this, clickPackage, clickUrl);
                break;
            }
            // open url
            case 3: {
                if (clickUrl == null) {
                    reportError(new AdError(
                        "AD_ERROR_NO_PARAMS_FOR_AD_ACTION",
                        "Url is missing for OpenUrl Ad action."));
                    return;
                }
                adActionListener.onOpenUrl(displayedUuid, this, clickUrl);
                break;
            }
            default: {
                reportError(new AdError(
                    "AD_ERROR_UNKNOWN_ACTION", "This kind action is not managed : " + clickKind));
                break;
            }
        }
    }

    /**
     * Check the callback validity and notify the user that an ad was displayed.
     */
    private void notifyDisplayed() {
        if (Thread.currentThread() != mainThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDisplayed();
                }
            });
        } else {
            // Unlike dismiss and click, this does not clear isAppWaitingForCallback, so the later
            // click or dismiss callback can still reach the listener.
            if (adListener != null && isAppWaitingForCallback) {
                String displayedUuid = getDisplayedUuid();
                if (displayedUuid == null) {
                    adListener.onAdError(this, new AdError(
                        "AD_ERROR_AD_DISPLAYED_BUT_CANT_GET_THE_DISPLAY_UUID", "The user displayed the add but the End sdk can't find the displayedUuid."
                        + " Be sure that the " + AdActivityLauncher.class.getCanonicalName() + " or the " + InterstitialAdActivity.class.getCanonicalName() + " call InterstitialAd.setOrientationUsed."));
                    return;
                }
                adListener.onAdDisplayed(displayedUuid, this);
            }
        }
    }

    private void notifyClicked() {
        if (Thread.currentThread() != mainThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyClicked();
                }
            });
        } else {
            // performClickAction runs while the flag is still true, so its own errors reach the
            // listener. The flag is cleared only after it returns.
            if (adListener != null && isAppWaitingForCallback) {
                String displayedUuid = getDisplayedUuid();
                if (displayedUuid == null) {
                    adListener.onAdError(this, new AdError(
                        "AD_ERROR_AD_CLICKED_BUT_CANT_GET_THE_DISPLAY_UUID",
                        "The user clicked the add but the End sdk can't find the displayedUuid."
                                + " Be sure that the " + AdActivityLauncher.class.getCanonicalName() + " or the " + InterstitialAdActivity.class.getCanonicalName() + " call InterstitialAd.setOrientationUsed."));
                } else {
                    performClickAction();
                }
            }
            isAppWaitingForCallback = false;
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * Set the click parameters of the ad.
     *
     * @param clickKind        the kind of the click.
     * @param clickPackage     the package name of the application that must be install.
     * @param clickUrl         the url associated to the click.
     * @param clickData        the data associated to the click.
     * @param clickServiceName the name of the service associated to the click.
     * @param itemId           the id of the store item.
     */
    void setClickData(int clickKind, String clickPackage, String clickUrl, String clickData, String clickServiceName, String itemId) {
        this.clickKind = clickKind;
        this.clickPackage = clickPackage;
        this.clickUrl = clickUrl;
        this.clickData = clickData;
        this.clickServiceName = clickServiceName;
        this.itemId = itemId;
    }

    /**
     * Set the listener that will receive click-based events.
     *
     * @param listener the listener to set.
     * @see AdActionListener
     */
    public void setAdActionListener(Ad.AdActionListener listener) {
        this.adActionListener = listener;
    }

    /**
     * Must be called by the user to register a listener that will be called when the state of the <code>InterstitialAd</code> changes.
     *
     * @param listener the listener to set.
     * @see AdListener
     */
    public void setAdListener(Ad.AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Delivers the error at most once per wait, then always resets the ad. Any failed mark* call
     * therefore sends the ad back to status 0 with no metadata.
     */
    public void reportError(final AdError error) {
        if (Thread.currentThread() != mainThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(error);
                }
            });
        } else {
            // The flag is cleared only when an error is actually delivered. Without a listener it
            // stays set for a later callback.
            if (adListener != null && isAppWaitingForCallback) {
                adListener.onAdError(this, error);
                isAppWaitingForCallback = false;
            }
            resetTimes();
        }
    }

    /**
     * Store the meta-data of the ad until it can be process.
     * The {@link InterstitialAd} is filled with these metadata.
     *
     * @param portraitMetaData {@link InterstitialAdMetaData} used in portrait orientation for the current ad.
     * @param landscapeMetaData {@link InterstitialAdMetaData} used in landscape orientation for the current ad.
     */
    void setMetaData(InterstitialAdMetaData portraitMetaData, InterstitialAdMetaData landscapeMetaData) {
        this.portraitMetaData = portraitMetaData;
        this.landscapeMetaData = landscapeMetaData;
    }

    /**
     * Expected values are "not_displayed_yet", "portrait" and "landscape". Any other string makes
     * getDisplayedUuid and getMetaDataForOrientation return null.
     */
    public void setOrientationUsed(String orientationUsed) {
        this.orientationUsed = orientationUsed;
    }

    @Override
    public void release(boolean forceDeletion) {
        // A forced release keeps both listeners, while a normal release detaches them. Both paths
        // reset the ad's state through the manager.
        if (!forceDeletion) {
            adListener = null;
            adActionListener = null;
        }
        manager.discardAd(this);
    }

    @Override
    public boolean display(Context context) {
        // The flag is set before the manager runs, so errors the manager reports synchronously
        // still reach the listener.
        isAppWaitingForCallback = true;
        return manager.displayAd(this, context);
    }

    @Override
    public String getDisplayedUuid() {
        String displayedUuid;
        // Before display the portrait uuid is preferred and the landscape one used as fallback.
        // For example, if portrait metadata exists with a null uuid, the landscape uuid is
        // returned.
        switch (orientationUsed) {
            case "not_displayed_yet": {
                if (portraitMetaData != null) {
                    displayedUuid = portraitMetaData.getUuid();
                    if (displayedUuid != null) {
                        break;
                    }
                }
                if (landscapeMetaData != null) {
                    displayedUuid = landscapeMetaData.getUuid();
                    if (displayedUuid != null) {
                        break;
                    }
                }
                displayedUuid = null;
                break;
            }
            case "portrait": {
                // If portrait metadata exists but its uuid is null, null is returned with no
                // landscape fallback. If the metadata is missing, control falls through to
                // landscape.
                if (portraitMetaData != null) {
                    displayedUuid = portraitMetaData.getUuid();
                    break;
                }
            }
            // falls through to the landscape metadata
            case "landscape": {
                // Falls through to default, giving null when landscape metadata is missing.
                if (landscapeMetaData != null) {
                    displayedUuid = landscapeMetaData.getUuid();
                    break;
                }
            }
            default: {
                displayedUuid = null;
                break;
            }
        }
        return displayedUuid;
    }

    @Override
    public boolean load() {
        // Marks the app as waiting so the fill and load callbacks are delivered, then asks the
        // manager to load or re-announce the ad.
        super.load();
        isAppWaitingForCallback = true;
        return manager.loadAd(this);
    }

    /**
     * Reset the timers and the whole state of this ad.
     */
    @Override
    void resetTimes() {
        super.resetTimes();
        isAppWaitingForCallback = false;
        status = 0;
        setMetaData(null, null);
        // clickKind -1 matches no case in performClickAction, so a click on a reset ad reports an
        // unknown action.
        setClickData(-1, null, null, null, null, null);
        setOrientationUsed("not_displayed_yet");
    }

    /**
     * @return whether the ad is in initial status.
     */
    public boolean isInitial() {
        // Status values: 0 initial, 1 filling, 2 filled, 3 loading, 4 loaded, 5 displaying, 6
        // displayed, 7 clicked, 8 dismissed.
        return status == 0;
    }

    /**
     * @return whether the ad is at least filled.
     */
    public boolean isFilled() {
        // Counts every later status too. A displayed, clicked or dismissed ad is also filled.
        return status >= 2;
    }

    /**
     * @return whether the ad is in filling status.
     */
    public boolean isFilling() {
        return status == 1;
    }

    /**
     * @return whether the ad is at least loaded.
     */
    public boolean isLoaded() {
        // True for statuses 4 through 8, including displaying, displayed, clicked and dismissed.
        return status >= 4;
    }

    /**
     * @return whether the ad is in loading status.
     */
    public boolean isLoading() {
        return status == 3;
    }

    /**
     * @return whether the ad is in displayed status.
     */
    public boolean isDisplayed() {
        return status == 6;
    }

    /**
     * @return whether the ad is in displaying status.
     */
    public boolean isDisplaying() {
        return status == 5;
    }

    /**
     * @return the stored metaData.
     */
    public InterstitialAdMetaData getLandscapeMetaData() {
        return landscapeMetaData;
    }

    /**
     * @return the stored metaData.
     */
    public InterstitialAdMetaData getPortraitMetaData() {
        return portraitMetaData;
    }

    /**
     * @return the metaData for the orientation used.
     */
    public InterstitialAdMetaData getMetaDataForOrientation() {
        // Mirrors getDisplayedUuid: portrait falls through to landscape when its metadata is
        // missing, and null is returned before display.
        switch (orientationUsed) {
            case "not_displayed_yet": {
                return null;
            }
            case "portrait": {
                if (portraitMetaData != null) {
                    return portraitMetaData;
                }
            }
            case "landscape": {
                if (landscapeMetaData != null) {
                    return landscapeMetaData;
                }
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Put the current ad in filled status.
     *
     * @return boolean set to true if the ad is successfully filled.
     */
    boolean markFilled() {
        // At least one orientation must be present, and every present one needs a uuid and an http
        // or https url. Only then is the status transition attempted.
        if ((portraitMetaData != null || landscapeMetaData != null)
                && (portraitMetaData == null || portraitMetaData.hasValidSource())
                && (landscapeMetaData == null || landscapeMetaData.hasValidSource())) {
            if (status == 1) {
                status = 2;
                recordFillTime();
                return true;
            } else {
                // The metadata was valid but the status was not 1. reportError resets the ad,
                // including the metadata that was just set.
                reportError(new AdError("AD_ERROR_WRONG_STATUS", "markFilled without STATUS_FILLING. The current status is " + status));
                return false;
            }
        } else {
            reportError(new AdError("AD_ERROR_FILL_FAILED", "markFilled with wrong metadata.\nportrait: " + portraitMetaData + "\nlandscape: " + landscapeMetaData + "\n"));
            return false;
        }
    }

    /**
     * Put the current ad in filling status.
     *
     * @return boolean set to true if the ad is successfully in filling status.
     */
    boolean markFilling() {
        if (status == 0) {
            status = 1;
            return true;
        } else {
            reportError(new AdError("AD_ERROR_WRONG_STATUS", "markFilling without STATUS_INITIAL. The current status is " + status));
            return false;
        }
    }

    /**
     * Put the current ad in loaded status.
     *
     * @return boolean set to true if the ad is successfully loaded.
     */
    public boolean markLoaded() {
        if (status == 3) {
            status = 4;
            recordLoadTime();
            return true;
        } else {
            reportError(new AdError("AD_ERROR_WRONG_STATUS", "markLoaded without STATUS_CONTENT_LOADING. The current status is " + status));
            return false;
        }
    }

    /**
     * Put the current ad in loading status.
     *
     * @return boolean set to true if the ad is successfully in loading status.
     */
    public boolean markLoading() {
        if (status == 2) {
            status = 3;
            return true;
        } else {
            reportError(new AdError("AD_ERROR_WRONG_STATUS", "markLoading without STATUS_FILLED. The current status is " + status));
            return false;
        }
    }

    /**
     * Put the current ad in displaying status.
     *
     * @return boolean set to true if the ad is successfully in displaying status.
     */
    public boolean markDisplaying() {
        if (status == 4) {
            status = 5;
            return true;
        } else {
            reportError(new AdError("AD_ERROR_WRONG_STATUS", "markDisplaying without STATUS_CONTENT_LOADED. The current status is " + status));
            return false;
        }
    }

    /**
     * Put the current ad in displayed status.
     *
     * @return boolean set to true if the ad is successfully displayed.
     */
    public boolean markDisplayed() {
        if (status == 5) {
            status = 6;
            // Notify after the status changes, so a listener querying isDisplayed() sees true.
            notifyDisplayed();
            return true;
        } else {
            reportError(new AdError("AD_ERROR_WRONG_STATUS", "markDisplayed without STATUS_DISPLAYING. The current status is " + status));
            return false;
        }
    }

    @Override
    public String toString() {
        return "InterstitialAd{" +
                "mStatus=" + status +
                ", mIsAppWaitingForCallback=" + isAppWaitingForCallback +
                ", mPlacementId='" + placementId + '\'' +
                ", mClickKind=" + clickKind +
                ", mPortraitInterstitialAdMetaData=" + portraitMetaData +
                ", mLandscapeInterstitialAdMetaData=" + landscapeMetaData +
                ", mClickServiceName='" + clickServiceName + '\'' +
                ", mItemId='" + itemId + '\'' +
                ", mClickData='" + clickData + '\'' +
                ", mClickUrl='" + clickUrl + '\'' +
                ", mClickPackage='" + clickPackage + '\'' +
                ", mOrientationUsed='" + orientationUsed + '\'' +
                ", mAdListener=" + adListener +
                ", mAdActionListener=" + adActionListener +
                ", mLoadDuration=" + loadDuration +
                ", mFillDuration=" + fillDuration +
                '}';
    }

    /**
     * Put the current ad in clicked status.
     *
     * @return boolean set to true if the ad is successfully clicked.
     */
    public boolean markClicked() {
        if (status == 6) {
            // Status 7 is not 6, so a later markDismissed on this ad fails with a wrong-status
            // error.
            status = 7;
            notifyClicked();
            return true;
        } else {
            reportError(new AdError("AD_ERROR_WRONG_STATUS", "markClicked without STATUS_DISPLAYED. The current status is " + status));
            return false;
        }
    }

    /**
     * Put the current ad in dismissed status.
     *
     * @return boolean set to true if the ad is successfully dismissed.
     */
    public boolean markDismissed() {
        if (status == 6) {
            status = 8;
            notifyDismissed();
            return true;
        } else {
            reportError(new AdError("AD_ERROR_WRONG_STATUS", "markDismissed without STATUS_DISPLAYED. The current status is " + status));
            return false;
        }
    }

    @Override
    void recordFillTime() {
        if (Thread.currentThread() != mainThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordFillTime();
                }
            });
        } else {
            // The flag is left set so the onAdLoaded callback that follows loading can still be
            // delivered.
            if (adListener != null && isAppWaitingForCallback) {
                super.recordFillTime();
                adListener.onAdFilled(this);
            }
        }
    }

    @Override
    void recordLoadTime() {
        if (Thread.currentThread() != mainThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordLoadTime();
                }
            });
        } else {
            // The flag is cleared before the callback, so a display() call made inside onAdLoaded
            // sets it again and keeps it for the display events.
            boolean isWaitingForLoaded = isAppWaitingForCallback;
            isAppWaitingForCallback = false;
            if (adListener != null && isWaitingForLoaded) {
                super.recordLoadTime();
                adListener.onAdLoaded(this);
            }
        }
    }


}
