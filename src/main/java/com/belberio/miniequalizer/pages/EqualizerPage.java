/*
 * Shows an equalizer curve whose band levels are edited by dragging selectors, and lets the user
 * pick or save presets. Portrait layouts use a preset selection button and a save button that fade
 * through the animated presetSelectionProgress property; other layouts use a preset list with
 * PresetEnhancedAdapter. currentPreset tracks the active preset; the first edit of a stored preset
 * switches to the custom preset (id -1), which takes the current values. Band changes go to
 * EffectService while bound. onHide stores the last preset and the custom preset. Receivers are
 * created and registered on attach and unregistered on detach.
 */
package com.belberio.miniequalizer.pages;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.belberio.android.sdk.equalizerview.EqualizerView;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.activities.MainActivity;
import com.belberio.miniequalizer.activities.PresetSelectionActivity;
import com.belberio.miniequalizer.adapters.PresetEnhancedAdapter;
import com.belberio.miniequalizer.fragments.PresetCreationFragment;
import com.belberio.miniequalizer.helpers.AppPreferences;
import com.belberio.miniequalizer.helpers.FadeCurve;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;
import com.belberio.miniequalizer.models.ProductManager;
import com.belberio.miniequalizer.models.StoreLauncher;
import com.belberio.miniequalizer.receivers.ColorEventReceiver;
import com.belberio.miniequalizer.receivers.PresetEventReceiver;
import com.belberio.miniequalizer.services.EffectService;
import com.belberio.miniequalizer.views.PresetSelectionButton;

/**
 * UI for equalizer.
 */
public class EqualizerPage extends RelativeLayout implements View.OnClickListener, EqualizerView.OnEqualizerValuesChangeListener, EqualizerView.OnSelectorPressedListener,
		ProductManager.ProductListener, Page {

	/**
	 * Hide preset animation.
	 */
	private ObjectAnimator hideAnimator;
	/**
	 * Custom view for equalizer.
	 */
	protected EqualizerView equalizerView;
	/**
	 * Button opening preset selection.
	 */
	protected PresetSelectionButton presetSelectionButton;
	/**
	 * Button for saving equalizer.
	 */
	protected ImageButton saveButton;
	/**
	 * Decides which views exist: portrait has the button, save button and animators, otherwise the
	 * list and adapter; the others stay null.
	 */
	protected boolean isPortrait;
	/**
	 * An id of -1L marks the custom, editable preset.
	 */
	protected EqualizerPreset currentPreset;
	protected PresetEventReceiver presetReceiver;
	protected EqualizerPresetManager presetManager;
	protected ListView presetListView;
	protected PresetEnhancedAdapter presetAdapter;
	protected ColorManager colorManager;
	protected ColorEventReceiver colorReceiver;
	protected EffectService effectService;
	/**
	 * Set by the connection and cleared in onHide; band changes are forwarded only while true.
	 */
	protected boolean serviceBound;
	private Interpolator interpolator;
	private ObjectAnimator showAnimator;

	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBound = true;
			EffectService.LocalBinder binder = (EffectService.LocalBinder) service;
			effectService = binder.getService();

			// Initialize effect
			equalizerView.setOnEqualizerValuesChangeListener(EqualizerPage.this);
			// Pushes the view's values right after binding so the effect matches what the page
			// shows, including edits made while unbound.
			effectService.setBandLevels(equalizerView.getEqualizerValues());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (serviceBound) {
				serviceBound = false;
				// Removing the listener stops forwarding while the service is gone.
				equalizerView.setOnEqualizerValuesChangeListener(null);
			}
		}
	};

	public EqualizerPage(Context context) {
		super(context);
		initViews(context);
	}

	public EqualizerPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public EqualizerPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EqualizerPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	protected void initViews(Context context) {
		// Inflate layout
		View rootView = inflate(context, R.layout.page_equalizer, this);

		isPortrait = context.getResources().getBoolean(R.bool.is_portrait_mode);
		presetManager = EqualizerPresetManager.getInstance(context);
		// Restores the preset active when the page was last hidden.
		currentPreset = AppPreferences.getLastPreset(context);

		equalizerView = rootView.findViewById(R.id.page_equalizer_equalizer_layout);
		equalizerView.setOnSelectorPressedListener(this);
		equalizerView.setEqualizerValues(currentPreset.getValues());

		if (isPortrait) {
			presetSelectionButton = rootView.findViewById(R.id.page_equalizer_btn_select);
			presetSelectionButton.setOnClickListener(this);
			saveButton = rootView.findViewById(R.id.page_equalizer_btn_save);
			saveButton.setOnClickListener(this);

			// Animators exist only in portrait.
			createAnimators();

			presetSelectionButton.setPreset(currentPreset);
			// Saving is possible only for the custom preset.
			saveButton.setEnabled(currentPreset.getId() == -1L);
		} else {
			// The adapter gets the equalizer view and the current preset so it can mark the
			// selected row.
			presetAdapter = new PresetEnhancedAdapter(context, equalizerView, presetManager.getAllPresets(), currentPreset);
			presetListView = rootView.findViewById(R.id.page_equalizer_list_view);
			presetListView.setAdapter(presetAdapter);
			// Scrolls so the current preset's row is in view.
			presetListView.setSelection(presetAdapter.getPosition(currentPreset));
			presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EqualizerPreset preset = presetAdapter.getItem(position);
					// Compared by reference: clicking the preset already selected does nothing.
					if (currentPreset != preset) {
						// Presets that are not editable open the store instead of being applied.
						if (!EqualizerPresetManager.getInstance(view.getContext()).isPresetEditable(preset)) {
							// Open store for locked preset
							StoreLauncher.openStoreForLockedEffect(getContext(),
									"productIdPreset");
						} else {
							// Set preset as current one
							currentPreset = preset;
							presetAdapter.setSelectedPreset(currentPreset);
							equalizerView.setEqualizerValuesWithAnimation(currentPreset.getValues());
						}
					}
				}
			});
		}

		// Colors are applied once here and again on every color change event.
		colorManager = ColorManager.getInstance(context);
		applyColor(colorManager.getSelectedColor());
	}

	@Override
	public void onSelectorPressed(EqualizerView.Selector selector) {
		// The first selector touch on a stored preset switches to the custom preset with the
		// view's current values, so the stored preset stays as it was. Example: preset 3 active,
		// touch → custom preset; later touches skip this since the id is already -1.
		if (currentPreset.getId() != -1L) {
			currentPreset = presetManager.getCustomPreset();
			currentPreset.setValues(equalizerView.getEqualizerValues());
			if (isPortrait) {
				presetSelectionButton.setPreset(currentPreset);
				saveButton.setEnabled(true);
			} else {
				presetAdapter.setSelectedPreset(currentPreset);
				// Scrolls back to the top of the list when it is not already there.
				if (presetListView.getFirstVisiblePosition() != 0) {
					presetListView.smoothScrollToPosition(0);
				}
			}
		}
	}

	/**
	 * Apply selected color to views: preset list and equalizer view.
	 *
	 * @param color color chosen
	 */
	protected void applyColor(Color color) {
		// The adapter exists only outside portrait.
		if (!isPortrait) {
			presetAdapter.setSelectedColor(color.getValue());
			presetAdapter.notifyDataSetChanged();
		}

		equalizerView.setCaptionColor(color.getCaptionValue());
		equalizerView.setGridColor(color.getGridValue());
		equalizerView.setLineColor(color.getAccentuatedValue());
		equalizerView.setSelectorColor(color.getAccentuatedValue());
		equalizerView.setSelectorShadowColor(color.getSelectorShadowValue());
		equalizerView.setSelectorLabelColor(color.getAccentuatedValue());
		equalizerView.invalidate();
	}

	@Override
	public void onSelectorValueChanged(short band, float level) {
		// Updates currentPreset, which after onSelectorPressed is the custom preset.
		currentPreset.setValue(band, level);

		// While unbound only the preset changes; onServiceConnected pushes the values later.
		if (serviceBound) {
			effectService.setBandLevel(band, level);
		}
	}

	@Override
	public void onValuesChanged(float[] values) {
		// Replaces all values of currentPreset at once.
		currentPreset.setValues(values);

		if (serviceBound) {
			effectService.setBandLevels(values);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to the caller.
		return false;
	}

	@Override
	public void onShow() {
		// flags 0 mean the connection fires only once EffectService is running.
		getContext().bindService(new Intent(getContext(), EffectService.class), serviceConnection, 0);

		// Tint save button and preset selection button
		if (isPortrait) {
			// The tint follows the selected color each time the page is shown.
			Color color = ColorManager.getInstance(getContext()).getSelectedColor();
			saveButton.getBackground().setColorFilter(color.getSolidDarkValue(), PorterDuff.Mode.SRC_ATOP);
			presetSelectionButton.setSelectionColor(color.getSolidDarkValue());
		}
	}

	@Override
	public void onHide() {
		// onShow always binds, also while the service does not run yet.
		getContext().unbindService(serviceConnection);
		// Cleared by hand because an explicit unbind does not call onServiceDisconnected.
		serviceBound = false;

		// Save custom preset
		AppPreferences.setLastPreset(getContext(), currentPreset);
		// Persists the custom preset's values along with the last preset choice.
		presetManager.saveCustomPreset();
	}

	/**
	 * Initialize animators for fading preset selection button and save button.
	 */
	protected void createAnimators() {
		// Apply animation to preset selection button and save button below
		interpolator = new DecelerateInterpolator();
		// The property name is resolved to setPresetSelectionProgress, so renaming that method
		// breaks both animators; show runs 0→1 and hide 1→0 over 400 ms.
		showAnimator = ObjectAnimator.ofFloat(this, "presetSelectionProgress", 0f, 1f).setDuration(400L);
		showAnimator.setInterpolator(interpolator);
		hideAnimator = ObjectAnimator.ofFloat(this, "presetSelectionProgress", 1f, 0f).setDuration(400L);
		hideAnimator.setInterpolator(interpolator);
	}

	/**
	 * Initialize receivers for dealing with editing presets, changing theme and selecting preset.
	 */
	protected void createReceivers() {
		// Create receivers
		Context context = getContext();
		// Re-applies colors whenever the theme color changes.
		colorReceiver = new ColorEventReceiver(context) {
			@Override
			public void onColorChanged(Color color) {
				applyColor(color);
			}
		};
		// Keeps currentPreset, the buttons and the list in step with preset events sent from
		// elsewhere in the app.
		presetReceiver = new PresetEventReceiver(context) {
			@Override
			protected void onSelectionFinished() {
				hidePresetSelection();
			}

			@Override
			protected void onPresetDeleted(long presetId) {
				// If the active preset was deleted, the page falls back to the custom preset with
				// the values still on screen.
				if (presetId == currentPreset.getId()) {
					// presetManager here is the receiver's own inherited field
					currentPreset = presetManager.getCustomPreset();
					currentPreset.setValues(equalizerView.getEqualizerValues());
					if (isPortrait) {
						presetSelectionButton.setPreset(currentPreset);
						saveButton.setEnabled(true);
					} else {
						presetAdapter.setSelectedPreset(currentPreset);
						presetListView.smoothScrollToPosition(0);
					}
				}
			}

			@Override
			protected void onPresetEdited(EqualizerPreset preset) {
				// Matched by id because the edited preset arrives as a different object.
				if (preset.getId() == currentPreset.getId()) {
					currentPreset = preset;
					if (isPortrait) {
						presetSelectionButton.setPreset(currentPreset);
					} else {
						presetAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			protected void onSelectionStarted() {
				showPresetSelection();
			}

			@Override
			protected void onPresetSelected(EqualizerPreset preset) {
				// Compared by reference; reselecting the current preset keeps the curve as is.
				if (preset != currentPreset) {
					currentPreset = preset;
					equalizerView.setEqualizerValuesWithAnimation(currentPreset.getValues());
					if (isPortrait) {
						presetSelectionButton.setPreset(currentPreset);
						// Save is enabled only when the selection is the custom preset.
						saveButton.setEnabled(currentPreset.getId() == -1L);
					}
				}
			}

			@Override
			protected void onPresetSaved(EqualizerPreset preset) {
				// The saved preset becomes current; in portrait the selection view is hidden.
				currentPreset = preset;
				if (isPortrait) {
					hidePresetSelection();
					presetSelectionButton.setPreset(preset);
					saveButton.setEnabled(currentPreset.getId() == -1L);
				} else {
					presetAdapter.setSelectedPreset(currentPreset);
					// Scrolls the list to the row of the newly saved preset.
					presetListView.smoothScrollToPosition(presetAdapter.getPosition(currentPreset));
				}
			}
		};
	}

	/**
	 * Open Preset Selection Activity.
	 */
	protected void openPresetSelection() {
		// Passes the button's top coordinate; the empty transition keeps the activity from
		// animating in.
		PresetSelectionActivity.start(getContext(), currentPreset, presetSelectionButton.getTop());
		((MainActivity) getContext()).overridePendingTransition(0, 0);

		// Send broadcast to start selection
		PresetEventReceiver.sendSelectionStarted(getContext());
	}

	/**
	 * Open dialog to save a new preset, or the store if presets are locked.
	 */
	protected void openSavePresetDialog() {
		// Saving needs the preset product; without it the store opens for that product.
		ProductManager productManager = ProductManager
				.getInstance(getContext());
		if (productManager.isProductUnlocked("productIdPreset")) {
			PresetCreationFragment.newInstance(equalizerView.getEqualizerValues())
					.show(((android.support.v7.app.ActionBarActivity) getContext()).getSupportFragmentManager(), null);
		} else {
			StoreLauncher.openStoreForLockedEffect(getContext(), "productIdPreset");
		}
	}

	@Override
	public View getView() {
		return this;
	}

	protected void hidePresetSelection() {
		// Cancels the opposite animator first so both never run at once; the isRunning check keeps
		// a running fade from restarting.
		showAnimator.cancel();
		if (!hideAnimator.isRunning()) {
			hideAnimator.start();
		}
	}

	protected void showPresetSelection() {
		// Same pattern as hidePresetSelection, in the opposite direction.
		hideAnimator.cancel();
		if (!showAnimator.isRunning()) {
			showAnimator.start();
		}
	}

	@Override
	public void onProductsChanged() {
		// Refreshes rows so lock state follows purchases; portrait has no list.
		if (!isPortrait) {
			presetAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Receivers are recreated on each attach and the same instances are unregistered on
		// detach.
		createReceivers();
		PresetEventReceiver.register(presetReceiver);
		ColorEventReceiver.register(colorReceiver);
		ProductManager.getInstance(getContext()).addListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id.
		int id = v.getId();
		if (id == R.id.preset_selection_background) {
			openPresetSelection();
		} else if (id == R.id.page_equalizer_btn_save) {
			openSavePresetDialog();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Mirrors the registrations in onAttachedToWindow.
		PresetEventReceiver.unregister(presetReceiver);
		ColorEventReceiver.unregister(colorReceiver);
		ProductManager.getInstance(getContext()).removeListener(this);
	}

	/**
	 * Setter for the animated "presetSelectionProgress" property,
	 * fading preset selection button and save button.
	 *
	 * @param progress progress of animation (going from 0 to 1)
	 */
	protected void setPresetSelectionProgress(float progress) {
		// Fade preset selection button and save button according to current progress
		if (isPortrait) {
			// FadeCurve maps animation progress to the alpha shared by both buttons.
			float fade = FadeCurve.computeFade(progress);
			ViewHelper.setAlpha(presetSelectionButton, fade);
			ViewHelper.setAlpha(saveButton, fade);
		}
	}
}
