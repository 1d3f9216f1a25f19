/*
 * Shows a bass boost dial and two or four sound bars that move with the low end of the audio
 * output's FFT. initViews restores the dial's strength and on/off state from AppPreferences and
 * applies the selected color. onShow starts the Visualizer when record audio permission is granted
 * and binds EffectService; once connected, the page pushes the dial's state to the service and
 * forwards every dial change to it. onHide releases the Visualizer, unbinds and saves the dial to
 * preferences. Product, color and effect state listeners are added on attach and removed on
 * detach.
 */
package com.belberio.miniequalizer.pages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.permissions.PermissionManager;
import com.belberio.miniequalizer.permissions.PermissionRequester;
import com.belberio.miniequalizer.helpers.AppPreferences;
import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ProductManager;
import com.belberio.miniequalizer.models.StoreLauncher;
import com.belberio.miniequalizer.receivers.ColorEventReceiver;
import com.belberio.miniequalizer.services.EffectService;
import com.belberio.miniequalizer.views.BassBoostView;
import com.belberio.miniequalizer.views.SoundBar;

/**
 * UI for bass boost.
 */
public class BassBoostPage extends RelativeLayout implements Visualizer.OnDataCaptureListener, View.OnClickListener, ProductManager.ProductListener, Page, BassBoostView.OnBassBoostValueChangeListener {

	/**
	 * Non-null only between startVisualizer and onHide; onHide uses null to tell whether sampling
	 * was started.
	 */
	protected Visualizer visualizer;

	/**
	 * Bars 3 and 4 are looked up only on tablets and stay null elsewhere, so every use of them is
	 * guarded by isTablet && !isPortrait.
	 */
	protected SoundBar soundBar1;
	protected SoundBar soundBar2;
	protected SoundBar soundBar3;
	protected SoundBar soundBar4;
	protected BassBoostView bassBoostView;
	protected ColorEventReceiver colorReceiver;
	protected EffectService effectService;
	/**
	 * True from onServiceConnected until onHide or onServiceDisconnected; dial changes reach the
	 * service only while it is set.
	 */
	protected boolean serviceBound;

	/**
	 * Button to open the store for bass boost if locked or enable/disable bass boost.
	 */
	private ImageButton toggleButton;
	private boolean isTablet;
	private boolean isPortrait;
	/**
	 * Banner displayed in case record audio permission is not granted yet.
	 */
	private View recordAudioBanner;

	/**
	 * flags 0 in onShow mean this connection fires only once EffectService is running.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBound = true;
			EffectService.LocalBinder binder = (EffectService.LocalBinder) service;
			effectService = binder.getService();
			effectService.addListener(effectStateListener);

			// The view takes the service's state, which also sends the strength.
			setBassBoostEnabled(effectService.isBassBoostEnabled());
			// The listener is attached only after the initial state has been pushed, so the
			// service gets no dial changes before it is known.
			bassBoostView.setOnBassBoostValueChangeListener(BassBoostPage.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (serviceBound) {
				serviceBound = false;
				// Detaching the listener stops onValueChanged from firing while the service is
				// gone.
				bassBoostView.setOnBassBoostValueChangeListener(null);
			}
		}
	};

	public BassBoostPage(Context context) {
		super(context);
		initViews(context);
	}

	public BassBoostPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public BassBoostPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BassBoostPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	/**
	 * Listener on bass boost operation state.
	 */
	private final EffectService.BassBoostListener effectStateListener = new EffectService.BassBoostListener() {
		@Override
		public void onBassBoostChanged(boolean enabled) {
			// Called by the service when bass boost is toggled elsewhere; going through
			// setBassBoostEnabled also resends the dial's strength.
			setBassBoostEnabled(enabled);
		}
	};

	/**
	 * Apply given color onto views.
	 *
	 * @param color color to apply
	 */
	private void applyColor(Color color) {
		// Only the foreground layer, caption and active bar color follow the theme.
		bassBoostView.setForegroundLayerColor(color.getAccentuatedValue());
		bassBoostView.setCaptionColor(color.getCaptionValue());
		soundBar1.setActiveColor(color.getAccentuatedValue());
		soundBar2.setActiveColor(color.getAccentuatedValue());
		// Only landscape tablets show four bars.
		if (isTablet && !isPortrait) {
			soundBar3.setActiveColor(color.getAccentuatedValue());
			soundBar4.setActiveColor(color.getAccentuatedValue());
		}
		bassBoostView.invalidate();

	}

	/**
	 * Apply state of bassboost to the UI.
	 *
	 * @param enabled is enabled
	 */
	private void setBassBoostEnabled(boolean enabled) {
		// Clears any leftover pressed state so the button reflects only the selected (enabled)
		// state.
		toggleButton.setPressed(false);
		bassBoostView.setEnabled(enabled);
		toggleButton.setSelected(enabled);
		// Skipped before the first connection, when effectService is still null.
		if (effectService != null) {
			// The strength is resent on every state change, including when disabling.
			effectService.setBassBoostStrength(bassBoostView.getValue());
		}
	}


	/**
	 * Start capturing FFT data of the audio output.
	 */
	private void startVisualizer() {
		// Session 0 attaches the Visualizer to the global output mix rather than one player.
		visualizer = new Visualizer(0);
		// The capture size can only be changed while the Visualizer is disabled, so it is turned
		// off first and re-enabled at the end.
		visualizer.setEnabled(false);
		// getCaptureSizeRange returns {min, max}; index 1 picks the largest size for the finest
		// frequency resolution.
		int captureSizeMax = Visualizer.getCaptureSizeRange()[1];
		int captureRateMax = Visualizer.getMaxCaptureRate();
		visualizer.setCaptureSize(captureSizeMax);
		// Waveform capture is off and FFT capture on, so only onFftDataCapture is called, at the
		// highest rate allowed.
		visualizer.setDataCaptureListener(BassBoostPage.this, captureRateMax, false, true);
		visualizer.setEnabled(true);
	}

	@Override
	public void onValueChanged(float value) {
		// Both checks keep changes from reaching a service that is not connected.
		if (serviceBound && effectService != null) {
			effectService.setBassBoostStrength(value);
		}
	}

	protected void initViews(Context context) {
		// Inflate layout
		View rootView = inflate(context, R.layout.page_bassboost, this);

		bassBoostView = rootView.findViewById(R.id.page_bassboost_bassboost_view);
		recordAudioBanner = rootView.findViewById(R.id.page_bassboost_record_audio_banner);
		recordAudioBanner.setOnClickListener(this);

		// These resource booleans pick the layout variant and decide whether bars 3 and 4 exist.
		isTablet = context.getResources().getBoolean(R.bool.is_tablet);
		isPortrait = context.getResources().getBoolean(R.bool.is_portrait_mode);

		soundBar1 = rootView.findViewById(R.id.page_bassboost_soundbar_1);
		soundBar2 = rootView.findViewById(R.id.page_bassboost_soundbar_2);
		if (isTablet) {
			soundBar3 = rootView.findViewById(R.id.page_bassboost_soundbar_3);
			soundBar4 = rootView.findViewById(R.id.page_bassboost_soundbar_4);
		}

		toggleButton = rootView.findViewById(R.id.page_bassboost_btn);
		// A locked product shows the lock icon; onProductsChanged swaps it back once unlocked.
		if (!ProductManager.getInstance(context).isProductUnlocked("productIdBassboost")) {
			toggleButton.setImageResource(R.drawable.ic_lock);
		}

		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View toggleButton) {
				// Checked again at click time because the product may have been unlocked after
				// initViews.
				if (!ProductManager.getInstance(toggleButton.getContext()).isProductUnlocked("productIdBassboost")) {
					StoreLauncher.openStoreForLockedEffect(getContext(), "productIdBassboost");
				} else if (serviceBound && effectService != null) {
					// toggleBassBoost returns the new state, which is applied to the dial and
					// button.
					setBassBoostEnabled(effectService.toggleBassBoost());
				}
			}
		});


		// Load values from saved app preferences
		bassBoostView.setValue(AppPreferences.getBassBoostValue(context));
		// The saved state shows until the service connects; onServiceConnected then replaces it
		// with the service's state.
		bassBoostView.setEnabled(AppPreferences.isBassBoostEnabled(context));
		toggleButton.setSelected(bassBoostView.isEnabled());

		// The receiver is only created here; it is registered in onAttachedToWindow.
		applyColor(ColorManager.getInstance(context).getSelectedColor());
		colorReceiver = new ColorEventReceiver(context) {
			@Override
			public void onColorChanged(Color color) {
				applyColor(color);
			}
		};
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to the caller.
		return false;
	}

	@Override
	public void onShow() {
		Context context = getContext();

		// Check permissions
		PermissionManager manager = PermissionManager.getInstance(context);
		// Without permission no Visualizer is created; clicking the banner requests permission and
		// starts sampling if granted.
		if (manager.hasPermissions(context)) {
			recordAudioBanner.setVisibility(GONE);

			// Start sampling
			startVisualizer();
		} else {
			recordAudioBanner.setVisibility(VISIBLE);
		}

		// Bind service
		context.bindService(new Intent(context, EffectService.class), serviceConnection, 0);

		// Set color
		toggleButton.getBackground().setColorFilter(ColorManager.getInstance(context)
				.getSelectedColor().getSolidDarkValue(), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public void onHide() {
		// Stop visualizer
		if (visualizer != null) {
			// Disable, drop the listener, then release so no more captures arrive; clearing the
			// field lets the next onShow create a fresh instance.
			visualizer.setEnabled(false);
			visualizer.setDataCaptureListener(null, 0, false, false);
			visualizer.release();
			visualizer = null;
		}

		// Unbind service: onShow always binds, also while the service does not run yet.
		getContext().unbindService(serviceConnection);
		// Cleared by hand because an explicit unbind does not call onServiceDisconnected.
		serviceBound = false;

		// Save value to preferences
		AppPreferences.setBassBoostValue(getContext(), bassBoostView.getValue());
		// Saved here so the next initViews restores the same strength and state.
		AppPreferences.setBassBoostEnabled(getContext(), bassBoostView.isEnabled());
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onProductsChanged() {
		// Runs on purchase changes so the button switches between the lock and on/off icons.
		if (!ProductManager.getInstance(getContext()).isProductUnlocked("productIdBassboost")) {
			toggleButton.setImageResource(R.drawable.ic_lock);
		} else {
			toggleButton.setImageResource(R.drawable.icon_on_off);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Attach listeners
		ProductManager productManager = ProductManager.getInstance(getContext());
		// Paired with removals in onDetachedFromWindow.
		productManager.addListener(this);
		ColorEventReceiver.register(colorReceiver);

		// effectService is set only after a first connection; on reattach the state listener is
		// added again.
		if (effectService != null) {
			effectService.addListener(effectStateListener);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the banner uses this listener; the toggle button has its own.
		if (v == recordAudioBanner) {
			// Open permission dialog
			PermissionManager.getInstance(v.getContext())
					.request((Activity) getContext(), new PermissionRequester.PermissionCallback() {
						@Override
						public void onPermissionResult(boolean permissionsGranted) {
							// On refusal the banner stays visible.
							if (permissionsGranted) {
								recordAudioBanner.setVisibility(GONE);

								// Start sampling
								startVisualizer();
							}
						}
					});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Detach listeners
		if (effectService != null) {
			// Mirrors the addition in onAttachedToWindow.
			effectService.removeListener(effectStateListener);
		}
		ProductManager productManager = ProductManager.getInstance(getContext());
		productManager.removeListener(this);
		ColorEventReceiver.unregister(colorReceiver);
	}

	@Override
	public void onFftDataCapture(android.media.audiofx.Visualizer visualizer, byte[] fftData, int samplingRate) {
		// average two adjacent bands at the start of the FFT data (the lowest frequencies) and
		// track their min and max
		int lowBandWidth = 25;
		int lowBandOffset = 50;
		// Both start at 0, so the range always includes 0: minDb only drops for negative values
		// and maxDb only rises for positive ones.
		byte minDb = 0;
		byte maxDb = 0;
		float bandLevel1 = 0;
		float bandLevel2 = 0;
		// i runs from 0 to 24, which is 25 iterations, and i + lowBandWidth covers 25 to 49. The
		// two bands are therefore the first 50 bytes, and fftData must hold at least 50 entries.
		for (int i = 0; i < lowBandOffset - lowBandWidth; i++) {
			byte db1 = fftData[i];
			byte db2 = fftData[i + lowBandWidth];
			if (db1 < minDb)
				minDb = db1;
			if (db2 < minDb)
				minDb = db2;
			if (db1 > maxDb)
				maxDb = db1;
			if (db2 > maxDb)
				maxDb = db2;

			// Sums each band; dividing by 25 below turns the sums into means.
			bandLevel1 += fftData[i];
			bandLevel2 += fftData[i + lowBandWidth];
		}

		// Uses lowBandWidth as the divisor because each band got exactly 25 values.
		bandLevel1 /= lowBandWidth;
		bandLevel2 /= lowBandWidth;

		// update level of sound bars
		float levelScale = 0.33333333333333333333f;
		// Disabled bass boost draws the bars at a third of their height. Example: band mean -10,
		// min -20, max 30 gives (−10+20)/50 = 0.2, level 1−0.2 = 0.8, or about 0.27 when disabled.
		if (bassBoostView.isEnabled()) {
			levelScale = 1f;
		}
		if (isTablet && !isPortrait) {
			// Four bars: bars 1 and 2 show the first band, bars 3 and 4 the second.
			soundBar1.setLevel((1 - ((bandLevel1 - minDb) / (maxDb - minDb))) * levelScale);
			soundBar2.setLevel((1 - ((bandLevel1 - minDb) / (maxDb - minDb))) * levelScale);
			soundBar3.setLevel((1 - ((bandLevel2 - minDb) / (maxDb - minDb))) * levelScale);
			soundBar4.setLevel((1 - ((bandLevel2 - minDb) / (maxDb - minDb))) * levelScale);
		} else {
			// Two bars: one per band.
			soundBar1.setLevel((1 - ((bandLevel1 - minDb) / (maxDb - minDb))) * levelScale);
			soundBar2.setLevel((1 - ((bandLevel2 - minDb) / (maxDb - minDb))) * levelScale);
		}
	}

	/**
	 * Waveform capture is not requested in startVisualizer, so this stays empty.
	 */
	@Override
	public void onWaveFormDataCapture(android.media.audiofx.Visualizer visualizer, byte[] waveform, int samplingRate) {
	}

}
