/*
 * Full-screen preset picker for portrait mode that animates in from the caller's list position and
 * out again before it finishes. onCreate reads the two required extras, looks up the selected
 * preset, and builds the adapter, list, animators and preset event receiver. One animationProgress
 * value from 0 to 1 drives the toolbar slide, the list fade and the list slide. Tapping an
 * editable preset selects it, broadcasts the selection, and slides the edit/delete buttons in for
 * user presets or out otherwise; a locked preset opens the store. Back and Up run the hide
 * animation, which broadcasts that selection finished and calls finish when it ends.
 */
package com.belberio.miniequalizer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.adapters.PresetAdapter;
import com.belberio.miniequalizer.adapters.SimplePresetAdapter;
import com.belberio.miniequalizer.fragments.PresetDeletionFragment;
import com.belberio.miniequalizer.fragments.PresetEditionFragment;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.EqualizerPreset;
import com.belberio.miniequalizer.models.EqualizerPresetManager;
import com.belberio.miniequalizer.models.StoreLauncher;
import com.belberio.miniequalizer.receivers.PresetEventReceiver;

public class PresetSelectionActivity extends android.support.v7.app.ActionBarActivity implements View.OnClickListener {

    /**
     * Extra used to tell the activity where to start the list.
     */
    private static final String EXTRA_STARTING_TOP_POSITION = PresetSelectionActivity.class.getSimpleName() + ".Extra" + ".EXTRA_STARTING_TOP_POSITION";
    /**
     * Extra used to tell the activity which preset to select in the list.
     */
    private static final String EXTRA_PRESET_TO_SELECT_ID = PresetSelectionActivity.class.getSimpleName() + ".Extra" + ".EXTRA_PRESET_TO_SELECT_ID";

    private Toolbar toolbar;
    /**
     * Pixel offset of the list at progress 0; the list slides from this offset up to 0 as progress
     * reaches 1.
     */
    private int startingTopPosition;
    private ListView listView;
    private PresetAdapter adapter;
    private Interpolator interpolator;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Registered in onStart and unregistered in onStop, so preset events are handled only while
     * the activity is started.
     */
    private PresetEventReceiver presetReceiver;
    private ViewGroup buttonContainer;
    private View deleteButton;
    private View editButton;
    private ObjectAnimator buttonContainerAnimator;
    /**
     * Records the target state, set as soon as a show or hide starts, not when its animation ends.
     */
    private boolean buttonsVisible;
    private EqualizerPreset selectedPreset;
    private EqualizerPresetManager presetRepository;

    /**
     * Starts the PresetSelectionActivity
     * <p/>
     * Use when the list position on the screen is known
     * @param context        Context to start the activity from
     * @param selectedPreset The {@link EqualizerPreset} to select in the list
     * @param topPosition    The top position of the list.
     */
    public static void start(Context context, EqualizerPreset selectedPreset, int topPosition) {
        // Both extras are required by onCreate, which throws if either is missing; selectedPreset
        // must be non-null because getId is called on it.
        Intent startActivityIntent = new Intent(context, PresetSelectionActivity.class);
        startActivityIntent.putExtra(EXTRA_PRESET_TO_SELECT_ID, selectedPreset.getId());
        startActivityIntent.putExtra(EXTRA_STARTING_TOP_POSITION, topPosition);
        context.startActivity(startActivityIntent);
    }

    private void createPresetReceiver() {
        presetReceiver = new PresetEventReceiver(this) {
            @Override
            protected void onPresetDeleted(long presetId) {
                // Only deleting the currently selected preset changes the list; the selection then
                // falls back to the custom preset, the buttons hide and the list scrolls to the
                // top.
                if (presetId == selectedPreset.getId()) {
                    adapter.remove(selectedPreset);
                    selectedPreset = presetManager.getCustomPreset();
                    adapter.setSelectedPreset(selectedPreset);
                    adapter.notifyDataSetChanged();
                    hideButtons();
                    listView.smoothScrollToPosition(0);
                }
            }

            @Override
            protected void onPresetEdited(EqualizerPreset editedPreset) {
                // Redraws the rows from the adapter's current data; the selection is left
                // unchanged.
                adapter.notifyDataSetChanged();
            }
        };
    }

    private void hideButtons() {
        buttonsVisible = false;

        // A running slide is cancelled first so two animators never drive translationX at once.
        if (null != buttonContainerAnimator && buttonContainerAnimator.isRunning()) {
            buttonContainerAnimator.cancel();
        }

        // Slides right by the container's own width, for example from 0 to 300 px over 400 ms when
        // the container is 300 px wide.
        buttonContainerAnimator = ObjectAnimator.ofFloat(buttonContainer, "translationX", 0, buttonContainer.getWidth()).setDuration(400);
        buttonContainerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator also calls onAnimationEnd after a cancel, so a hide cancelled by
                // showButtons still runs this line.
                buttonContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        buttonContainerAnimator.start();
    }

    private void showButtons() {
        buttonsVisible = true;

        if (null != buttonContainerAnimator && buttonContainerAnimator.isRunning()) {
            buttonContainerAnimator.cancel();
        }

        // Made visible after the cancel above, because cancelling a running hide fires its end
        // listener, which sets INVISIBLE.
        buttonContainer.setVisibility(View.VISIBLE);

        buttonContainerAnimator = ObjectAnimator.ofFloat(buttonContainer, "translationX", buttonContainer.getWidth(), 0).setDuration(400);
        buttonContainerAnimator.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Disable the default activity closing animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Configure the list view :
     * <p/>
     * - set the list adapter<br>
     * - set the list items selected state and background color<br>
     * - set the item click listener
     */
    protected void setupListView() {
        listView = findViewById(R.id.activity_preset_selection_list_view);
        listView.setAdapter(adapter);
        Color selectedColor = ColorManager.getInstance(this).getSelectedColor();
        listView.setBackgroundColor(selectedColor.getSolidDarkValue());
        // Scrolls the list so the selected preset's row is at the top on entry.
        listView.setSelection(adapter.getPosition(selectedPreset));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EqualizerPreset preset = adapter.getItem(position);
                // Compared by reference, so tapping the row that is already selected does nothing.
                if (selectedPreset != preset) {
                    if (EqualizerPresetManager.getInstance(view.getContext()).isPresetEditable(preset)) {
                        selectedPreset = preset;
                        adapter.setSelectedPreset(selectedPreset);
                        // Notify that a preset has been selected.
                        PresetEventReceiver.sendPresetSelected(PresetSelectionActivity.this, selectedPreset);
                        // The buttons slide only when their state must change, so moving between
                        // two user presets does not restart the animation.
                        if (presetRepository.isUserPreset(selectedPreset) && !buttonsVisible) {
                            showButtons();
                        }
                        else if (!presetRepository.isUserPreset(selectedPreset) && buttonsVisible){
                            hideButtons();
                        }
                    } else {
                        // Presets that are not editable are not selected; the store opens for them
                        // instead.
                        StoreLauncher.openStoreForLockedEffect(PresetSelectionActivity.this, "productIdPreset");
                    }
                }
            }
        });
    }

    protected void startShowAnimation() {
        // The isRunning guard keeps a second call from restarting the show from 0.
        if (!showAnimator.isRunning()) {
            showAnimator.start();
        }
    }

    protected void startHideAnimation() {
        // The broadcast is sent on every call, even when the hide animation is already running.
        PresetEventReceiver.sendSelectionFinished(this);

        if (!hideAnimator.isRunning()) {
            // The hide always starts from 1f, so the show is cancelled first to stop both
            // animators setting the same progress.
            showAnimator.cancel();
            hideAnimator.start();
        }
    }

    protected void createAnimators() {
        interpolator = new DecelerateInterpolator();

        createShowAnimator();
        createHideAnimator();
    }

    protected void createShowAnimator() {
        // ObjectAnimator finds setAnimationProgress by the property name "animationProgress", so
        // renaming that method breaks both animators.
        showAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 1f);
        showAnimator.setDuration(400);
        showAnimator.setInterpolator(interpolator);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Show the ListView when the show animation starts.
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    protected void createHideAnimator() {
        hideAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 1f, 0f);
        hideAnimator.setDuration(400);
        hideAnimator.setInterpolator(interpolator);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Finish the activity.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; finish runs when the hide animation ends.
        startHideAnimation();
    }

    @Override
    public void onClick(View v) {
        // Only the delete and edit buttons are handled; both open a dialog fragment for the
        // selected preset.
        switch (v.getId()) {
            case R.id.activity_preset_selection_delete_btn:
                PresetDeletionFragment.newInstance(selectedPreset).show(getSupportFragmentManager(), null);
                break;
            case R.id.activity_preset_selection_edit_btn:
                PresetEditionFragment.newInstance(selectedPreset).show(getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preset_selection);

        toolbar = findViewById(R.id.activity_preset_selection_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonsVisible = false;

        // The portrait check comes from a boolean resource, so it follows the current
        // configuration.
        if (!getResources().getBoolean(R.bool.is_portrait_mode)) {
            finish(); // Only used in portrait mode
        }

        Intent intent = getIntent();
        if (!intent.hasExtra(EXTRA_PRESET_TO_SELECT_ID) || !intent.hasExtra(EXTRA_STARTING_TOP_POSITION)) {
            throw new IllegalArgumentException("Some extras are missing, please use PresetSelectionActivity#startActivity.");
        }
        startingTopPosition = intent.getIntExtra(EXTRA_STARTING_TOP_POSITION, 0);
        // The -1 default is never used, because both extras were checked above.
        long selectedPresetId = intent.getLongExtra(EXTRA_PRESET_TO_SELECT_ID, -1);

        presetRepository = EqualizerPresetManager.getInstance(this);

        selectedPreset = presetRepository.getPresetById(selectedPresetId);
        adapter = new SimplePresetAdapter(this,presetRepository.getAllPresets(), selectedPreset);

        deleteButton = findViewById(R.id.activity_preset_selection_delete_btn);
        deleteButton.setOnClickListener(this);

        editButton = findViewById(R.id.activity_preset_selection_edit_btn);
        editButton.setOnClickListener(this);

        buttonContainer = findViewById(R.id.action_preset_selection_btn_container);
        // The starting state is set without animation; the click listener animates later changes.
        if (presetRepository.isUserPreset(selectedPreset)) {
            buttonContainer.setVisibility(View.VISIBLE);
            buttonsVisible = true;
        }

        // Order matters: the list needs the adapter and selected preset, and the animators must
        // exist before startShowAnimation runs.
        setupListView();
        createAnimators();

        // Created here so the receiver exists before onStart registers it.
        createPresetReceiver();

        // After a restore no show animation runs and the list is made visible directly.
        if (null == savedInstanceState) {
            // First launch of the activity : start the show animation.
            startShowAnimation();
        } else {
            // Simply show the ListView, then.
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startHideAnimation();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        PresetEventReceiver.register(presetReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        PresetEventReceiver.unregister(presetReceiver);
    }

    /**
     * Method used for the show/hide animations, called by the ObjectAnimators.
     */
    public void setAnimationProgress(float fraction) {
        // With a toolbar bottom of 112, a startingTopPosition of 600 and a fraction of 0.5, the
        // toolbar moves up 56, the list alpha is 0.5 and the list sits 300 px down; at fraction 1
        // all offsets are 0.
        ViewHelper.setTranslationY(toolbar, -toolbar.getBottom() * (1 - fraction));
        ViewHelper.setAlpha(listView, fraction);
        ViewHelper.setTranslationY(listView, startingTopPosition * (1 - fraction));
    }
}
