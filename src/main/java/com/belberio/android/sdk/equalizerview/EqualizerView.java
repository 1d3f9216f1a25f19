/*
 * Draws a five-band equalizer as a custom Android view and lets the user drag one handle per band
 * with one or more fingers. Each band is a Selector holding a fraction from 0 (grid bottom) to 1
 * (grid top), drawn over a grid of six rows and five columns with gain labels on the left, band
 * captions above or below, and a stroked curve over a filled layer. The constructors run init,
 * which reads XML attributes, builds the paints and sets every selector to 0.5. onMeasure then
 * fills the layout fields that every draw and hit-test helper reads, so positions mean nothing
 * before the first measure. Touch events move the selectors through yToFraction. Press feedback is
 * a per-selector ObjectAnimator on "pressedFraction", and animated value changes go through the
 * "animatedEqualizerValues" property, both driven by reflection on their setters.
 */
package com.belberio.android.sdk.equalizerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Layout fields are derived from padding and text metrics in onMeasure, and the selectors array is
 * indexed by band column, so array index, band index and column position always agree.
 */
public class EqualizerView extends View {

    /*
     * ***********************************************************************************************************************
     * TYPEDEF
     * ***********************************************************************************************************************
     */

    private static enum CaptionPosition {
        /**
         * The integer values match what readAttributes reads from the eqv_captionFreqPosition
         * attribute.
         */
        TOP(0),
        BOTTOM(1);

        private int value;

        CaptionPosition(int value) {
            this.value = value;
        }

        /**
         * Scans every constant and throws IllegalArgumentException for an integer with no match,
         * so an unknown attribute value makes view construction fail; the other enums below use
         * the same lookup.
         */
        public static CaptionPosition fromValue(int value) {
            for (CaptionPosition l : CaptionPosition.values()) {
                if (l.value == value) {
                    return l;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * QUADRATIC selects drawQuadraticCurve, which joins the points with cubic Bezier segments;
     * LINEAR selects straight segments.
     */
    private static enum LineStyle {
        QUADRATIC(0),
        LINEAR(1);

        private int value;

        LineStyle(int value) {
            this.value = value;
        }

        public static LineStyle fromValue(int value) {
            for (LineStyle l : LineStyle.values()) {
                if (l.value == value) {
                    return l;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * SIDE starts and ends the curve at the left and right grid edges on the middle row; BOTTOM
     * starts and ends it on the grid bottom, directly under the first and last selectors.
     */
    private static enum FinishLinePosition {
        SIDE(0),
        BOTTOM(1);

        private int value;

        FinishLinePosition(int value) {
            this.value = value;
        }

        public static FinishLinePosition fromValue(int value) {
            for (FinishLinePosition l : FinishLinePosition.values()) {
                if (l.value == value) {
                    return l;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * X turns on the horizontal row lines, Y the vertical column lines, as drawGrid reads them.
     */
    private static enum GridLineDisplay {
        X(0),
        Y(1),
        BOTH(2),
        NONE(3);

        private int value;

        GridLineDisplay(int value) {
            this.value = value;
        }

        public static GridLineDisplay fromValue(int value) {
            for (GridLineDisplay l : GridLineDisplay.values()) {
                if (l.value == value) {
                    return l;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * X stretches the horizontal lines across the whole view width, Y stretches the vertical lines
     * over the whole view height; otherwise lines stay inside the equalizer grid.
     */
    private static enum FullLengthGridLine {
        X(0),
        Y(1),
        BOTH(2),
        NONE(3);

        private int value;

        FullLengthGridLine(int value) {
            this.value = value;
        }

        public static FullLengthGridLine fromValue(int value) {
            for (FullLengthGridLine l : FullLengthGridLine.values()) {
                if (l.value == value) {
                    return l;
                }
            }
            throw new IllegalArgumentException();
        }
    }


    /*
     * ***********************************************************************************************************************
     * INNER CLASS
     * ***********************************************************************************************************************
     */

    public static interface OnEqualizerValuesChangeListener {
        /**
         * Receives the whole value array from setEqualizerValues and from state restore; an
         * animated change reports only the target array, once, when the animation starts.
         */
        public void onValuesChanged(float[] equalizerValues);
        /**
         * Called on each move event for every selector being dragged, with its band index 0 to 4
         * and its new fraction.
         */
        public void onSelectorValueChanged(short selectorIndex, float selectorValue);
    }

    public static interface OnSelectorPressedListener {
        /**
         * Called when a pointer goes down inside a selector's hit circle, after that selector is
         * marked pressed.
         */
        public void onSelectorPressed(Selector selector);
    }

    /**
     * One band handle: its gain fraction, the id of the pointer dragging it, and an animated press
     * amount that controls how the view draws it.
     */
    public static class Selector {

        private EqualizerView view;
        private boolean pressed;
        /**
         * Stays INVALID_POINTER_ID while no finger drags the selector; onPointerMove only updates
         * selectors whose id matches a moving pointer.
         */
        private int pointerId;

        /**
         * Handle pressed state animation
         */
        private ObjectAnimator mAnimator;

        /* --------------------------------------
         ------------ PROPERTY ------------------
         --------------------------------------*/

        private final short index;
        /**
         * 0 maps to gridBottomY and 1 to gridTopY; it starts at 0 and init sets it to 0.5.
         */
        private float value;
        /**
         * 0 when fully released, 1 when fully pressed; drawSelector uses it to grow the shadow and
         * fade in the value label.
         */
        private float pressedFraction;

        @SuppressLint("NewApi")
        private Selector(EqualizerView view, short index) {
            this.view = view;
            // No pointer owns this selector yet; onPointerUp sets the same value on release.
            this.pointerId = MotionEvent.INVALID_POINTER_ID;

            // The animator finds setPressedFraction and getPressedFraction by property name
            // through reflection, so those accessors must keep their names; the single start value
            // is replaced before each run.
            this.mAnimator = ObjectAnimator.ofFloat(this, "pressedFraction", new float[]{0});

            this.index = index;
        }

        /*
         * --------------------------------------------------------------------------------------
         * PRIVATE METHODS
         * --------------------------------------------------------------------------------------
         */

        /**
         * Start pressing/releasing animation
         */
        protected void animatePressedFraction() {
            // Cancelling first makes a quick press and release reverse smoothly from the current
            // fraction, for example from 0.4 back to 0 instead of first reaching 1.
            this.mAnimator.cancel();
            if(pressed) {
                this.mAnimator.setFloatValues(new float[] {this.pressedFraction, 1});
            } else {
                this.mAnimator.setFloatValues(new float[] {this.pressedFraction, 0});
            }

            this.mAnimator.start();
        }

        /* --------------------------------------
         ------------- PROPERTY SETTING ---------
         --------------------------------------*/

        public void setValue(float value) {
            // Drags never reach this exception because yToFraction clamps to the grid, but values
            // passed to setEqualizerValues must already lie in 0..1.
            if(value < 0 || value > 1) {
                throw new IllegalArgumentException("Required value between 0 and 1, found " + value);
            }
            this.value = value;
        }

        public void setPointerId(int pointerId) {
            this.pointerId = pointerId;
        }

        /**
         * Starts a new animation on every call, even when the pressed state does not change.
         */
        public void setPressed(boolean pressed) {
            this.pressed = pressed;

            animatePressedFraction(); // start animation
        }

        /* --------------------------------------
         ------------- PROPERTY GETTING ---------
         --------------------------------------*/

        public float getValue() {
            return value;
        }

        public int getPointerId() {
            return pointerId;
        }

        public float getPressedFraction() {
            return pressedFraction;
        }

        public short getIndex() {
            return index;
        }

        /* --------------------------------------
         ------------- ANIMATED PROPERTY ---------
         --------------------------------------*/

        public void setPressedFraction(float pressedFraction) {
            // Each animation frame repaints only the selector's area, through invalidateSelector.
            this.pressedFraction = pressedFraction;
            view.invalidateSelector(this);
        }

    }

    /*
     * ***********************************************************************************************************************
     * CONST/VAR
     * ***********************************************************************************************************************
     */
    private static final int COUNT = 5;
    /**
     * Six rows give seven horizontal lines, one per entry in gainLabels; RANGE is the largest gain
     * shown, so value labels run from -18 to +18.
     */
    private static final int ROWS = 6;
    private static final int RANGE = 18;

    private static final short LOW_INDEX = 0;
    private static final short LOW_MID_INDEX = 1;
    private static final short MID_INDEX = 2;
    private static final short MID_HIGH_INDEX = 3;
    private static final short HIGH_INDEX = 4;

    private static final int DEFAULT_CAPTION_COLOR 	 = Color.parseColor("#3C000000");
    private static final int DEFAULT_SHADOW_COLOR  	 = Color.parseColor("#88FFFFFF");
    private static final int DEFAULT_GRID_COLOR      = Color.parseColor("#66000000");
    private static final int DEFAULT_LAYER_COLOR     = Color.parseColor("#3C000000");

    /**
     * Holds 2*RANGE+1 = 37 labels, where index = gain + RANGE: index 0 is "-18", 18 is "0" and 36
     * is "+18".
     */
    private static final String[] valueLabels = new String[RANGE + RANGE + 1];

    static {
        // Zero and negative gains get no sign prefix; the second loop adds a "+" to the positive
        // ones.
        for (int value = -RANGE; value <= 0; ++value) {
            valueLabels[value + RANGE] = String.valueOf(value);
        }
        for (int value = 1; value <= RANGE; ++value) {
            valueLabels[value + RANGE] = "+" + value;
        }
    }

    /**
     * Shared padding from android:padding, used as the fallback for each side that has no value of
     * its own.
     */
    private float padding = 0;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;

    /* measured grid data */
    private float measuredHeight;
    private float measuredWidth;

    /* master grid data */
    private float gridLeft;
    private float gridRight;
    private float gridTop;
    private float gridBottom;

    /* equalizer grid data */
    private float gridStartX;
    private float gridEndX;
    private float gridTopY;
    private float gridBottomY;

    /**
     * Width of one band column and height of one gain row, both recomputed on each measure.
     */
    private float columnWidth;
    private float rowHeight;
    /**
     * The label y never goes above this baseline, which keeps a selector's value label inside the
     * view when the selector is near the top.
     */
    private float labelBaseline;

    private float gridMargin;
    /**
     * Scratch rectangle reused for text measurement so no Rect is allocated on each measure.
     */
    private Rect labelBounds;

    private Selector[] selectors;

    protected Paint captionPaint;
    protected Paint selectorPaint;
    protected Paint shadowPaint;
    protected Paint labelPaint;
    protected Paint gridPaint;
    protected Paint linePaint;
    protected Paint layerPaint;

    protected Path curvePath;
    protected Path layerPath;

    /**
     * Most recent value animation; a new touch cancels it so it does not overwrite the drag.
     */
    protected ObjectAnimator animator;

    private OnSelectorPressedListener selectorPressedListener;
    private OnEqualizerValuesChangeListener valuesChangeListener;

    protected int captionColor;
    protected int captionSize;
    protected CaptionPosition captionPosition;
    protected boolean captionContainer;
    /**
     * One caption per band; their widths are measured once in init so each caption can be centred
     * in its column.
     */
    private String[] captionTexts = new String[COUNT];
    private float[] captionWidths = new float[COUNT];
    protected int selectorColor;
    protected int selectorRadius;
    protected int shadowColor;
    protected int shadowRadius;
    protected int shadowPressedRadius;
    protected int labelColor;
    protected int labelSize;
    protected int labelMargin;

    protected int gridColor;
    protected int gridWidth;
    protected GridLineDisplay gridLineDisplay;
    protected FullLengthGridLine fullLengthGridLine;

    protected int lineColor;
    protected int lineWidth;
    protected LineStyle lineStyle;
    protected FinishLinePosition finishLinePosition;
    protected int layerColor;

    /**
     * Ordered top to bottom, so entry i sits on horizontal grid line i: "+18" on the top line, "0"
     * on the middle one.
     */
    private String[] gainLabels = {"+18", "+12", "+6", "0", "-6", "-12", "-18"};
    private Rect[] gainLabelBounds = new Rect[gainLabels.length];

    /**
     * Width of the widest gain label, doubled in onMeasure when captionContainer is set so the
     * boxed labels fit.
     */
    protected float gainLabelWidth;
    /**
     * The caption text size, used as the height of the caption band.
     */
    protected float captionHeight;


    /*
     * ***********************************************************************************************************************
     * CONSTRUCTORS
     * ***********************************************************************************************************************
     */
    public EqualizerView(Context context) {
        super(context);
        init(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The four-argument View constructor exists only from API level 21.
     */
    @SuppressLint("NewApi") public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /*
     * ***********************************************************************************************************************
     * VIEW OVERRIDES
     * ***********************************************************************************************************************
     */

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call stores the measured size from the specs; every layout field below is
        // derived from that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.measuredHeight = getMeasuredHeight();
        this.measuredWidth = getMeasuredWidth();

        /*
         * master grid data
         */
        this.gridLeft   = (int) (paddingLeft);
        this.gridRight  = (int) (measuredWidth - paddingRight);
        this.gridTop    = (int) (paddingTop);
        this.gridBottom = (int) (measuredHeight - paddingBottom);

        /*
         * equalizer grid data
         */
        gainLabelWidth = maxTextWidth(gainLabels);
        if(captionContainer) {
            gainLabelWidth *= 2f;
        }

        gridStartX = (int) (paddingLeft + gainLabelWidth + gridMargin);
        gridEndX = (int) (measuredWidth - paddingRight);

        // With captions at the bottom, the caption band and gridMargin are taken off the bottom,
        // and the top edge sits paddingTop below gridTop, which is itself already paddingTop from
        // the view top.
        if (CaptionPosition.BOTTOM.equals(captionPosition)) {
            gridTopY = (int) (gridTop + paddingTop);
            gridBottomY = (int) (gridBottom - captionHeight - gridMargin);
        }
        else {
            // With captions on top, the grid starts below a captionHeight band plus gridMargin,
            // and the bottom edge sits paddingBottom above gridBottom.
            gridTopY = (int) (gridTop + captionHeight + gridMargin);
            gridBottomY = (int) (gridBottom - paddingBottom);
        }

        // Example: width 400, left and right padding 16, gainLabelWidth 30, gridMargin 16 gives
        // gridStartX 62, gridEndX 384 and columnWidth 322 / 5 = 64.4.
        columnWidth = (gridEndX - gridStartX) / COUNT;
        rowHeight = (gridBottomY - gridTopY) / ROWS;

        // getValueLabel(1f) gives index (int)(36 * 1) = 36, which is "+18". labelBaseline centres
        // that text height in the space above gridTopY; the half height uses integer division.
        String label = getValueLabel(1f);
        labelPaint.getTextBounds(label, 0, label.length(), labelBounds);
        labelBaseline = (gridTopY / 2f) + (labelBounds.height() / 2);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The masked action drops the pointer index bits, so extra fingers arrive as
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP. If ACTION_DOWN returns false, Android sends
        // the rest of that gesture elsewhere.
        final int action = event.getActionMasked();

        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                handled = onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = onPointerMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handled = onPointerUp(event);
                break;
        }
        return handled;
    }

    @Override protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The super state and the band values go into one Bundle; the two key strings must match
        // those read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putFloatArray("Bundle.Keys.EQUALIZER_VALUES", getEqualizerValues());
        return bundle;
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        // Restoring calls setEqualizerValues, so the values listener also fires on restore; state
        // that is not a Bundle passes EMPTY_STATE to the super class.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            final Parcelable superState = bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE");
            super.onRestoreInstanceState(superState);
            setEqualizerValues(bundle.getFloatArray("Bundle.Keys.EQUALIZER_VALUES"));
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        // Later calls paint over earlier ones: captions, grid and gain labels first, then the
        // filled layer and curve, and the selectors last so they sit on top.
        super.onDraw(canvas);
        drawCaption(canvas);
        drawGrid(canvas);
        drawGainLabels(canvas);
        drawCurve(canvas);
        drawSelectors(canvas);
    }

    /*
     * ***********************************************************************************************************************
     * HELPERS
     * ***********************************************************************************************************************
     */

    protected static int dipToPx(DisplayMetrics dm, float dip) {
        // Converts density-independent pixels to pixels and truncates the result to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dm);
    }

    protected static String getStringOrDefault(TypedArray array, int resource, String def) {
        String value = array.getString(resource);
        return (value != null) ? value : def;
    }

    protected static void cancelIfRunning(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Always measures with captionPaint, whatever paint the texts will be drawn with.
     */
    protected float maxTextWidth(String[] texts) {
        float max = 0f;
        for (String text : texts) {
            max = Math.max(max, captionPaint.measureText(text));
        }
        return max;
    }

    /**
     * Returns the centre of column index; for example index 2 with gridStartX 62 and columnWidth
     * 64.4 gives 62 + 128.8 + 32.2 = 223.
     */
    protected float getSelectorX(Selector selector, int index) {
        return gridStartX + (index * columnWidth) + (columnWidth / 2);
    }

    /**
     * Get the y-axis position of a selector
     * @param selector the selector
     * @return the y-axis position
     */
    protected float getSelectorY(Selector selector, int index) {
        // Maps value 1 to gridTopY and 0 to gridBottomY; with the top at 40 and the bottom at 340,
        // value 0.5 gives 40 + 300 * 0.5 = 190.
        return gridTopY + (gridBottomY - gridTopY) * (1f - selector.getValue());
    }


    protected String getSelectorLabel(Selector selector) {
        return getValueLabel(selector.getValue());
    }

    protected String getValueLabel(float value) {
        // Scales 0..1 onto indexes 0..36 and truncates: 0.5 gives 18 ("0"), 0.74 gives (int) 26.64
        // = 26 ("+8"), and only exactly 1 reaches 36.
        int labelIndex = (int) ((RANGE + RANGE) * value);
        return valueLabels[labelIndex];
    }

    protected float yToFraction(float y) {
        // Clamps y into the grid first, so a finger above the grid gives 1 and one below gives 0;
        // with the top at 40 and the bottom at 340, y = 100 gives 240 / 300 = 0.8.
        y = Math.max(Math.min(y, gridBottomY), gridTopY);

        return (gridBottomY - y) / (gridBottomY - gridTopY);
    }

    /* --------------------------------------
     ------------- META DATA SETTER ---------
     --------------------------------------*/

    /**
     * Setup Grid's paint objects
     */
    @SuppressLint("NewApi")
    protected void init(Context context, AttributeSet attrs) {
        // attributes
        readAttributes(context, attrs);

        this.labelBounds = new Rect();

        /* init caption paint */
        this.captionPaint = new Paint();
        this.captionPaint.setTextSize(captionSize);
        this.captionPaint.setColor(captionColor);
        this.captionPaint.setAntiAlias(true);
        // The caption band is as tall as the caption text size.
        this.captionHeight = captionPaint.getTextSize();
        for (int i = 0; i < COUNT; ++i) {
            captionWidths[i] = captionPaint.measureText(captionTexts[i]);
        }

        // The seven gainLabels are measured once here with captionPaint and reused on every frame.
        for (int i = 0; i <= ROWS; i++) {
            String label = gainLabels[i];
            gainLabelBounds[i] = new Rect();
            captionPaint.getTextBounds(label, 0, label.length(), gainLabelBounds[i]);
        }


        /* init selector paint */
        this.selectorPaint = new Paint();
        this.selectorPaint.setColor(selectorColor);
        this.selectorPaint.setStyle(Paint.Style.FILL);
        this.selectorPaint.setAntiAlias(true);

        /* init shadow paint */
        this.shadowPaint = new Paint();
        this.shadowPaint.setColor(shadowColor);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        this.shadowPaint.setAntiAlias(true);

        /* init label paint */
        this.labelPaint = new Paint();
        this.labelPaint.setColor(labelColor);
        this.labelPaint.setTextSize(labelSize);
        this.labelPaint.setAntiAlias(true);

        this.gridPaint = new Paint();
        this.gridPaint.setColor(gridColor);
        this.gridPaint.setStrokeWidth(gridWidth);

        this.linePaint = new Paint();
        this.linePaint.setColor(lineColor);
        this.linePaint.setStrokeWidth(lineWidth);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setAntiAlias(true);

        this.layerPaint = new Paint();
        this.layerPaint.setColor(layerColor);
        this.layerPaint.setStyle(Paint.Style.FILL);

        // init selectors array
        selectors = new Selector[] {
                new Selector(this, LOW_INDEX),              // LOW
                new Selector(this, LOW_MID_INDEX),          // LOW-MID
                new Selector(this, MID_INDEX),              // MID
                new Selector(this, MID_HIGH_INDEX),         // MID-HIGH
                new Selector(this, HIGH_INDEX),             // HIGH
        };
        // init each selector
        for (Selector selector : selectors) {
            // Every band starts at 0.5, the "0" gain label on the middle grid line.
            selector.setValue(0.5f);
        }

        curvePath = new Path();
        layerPath = new Path();
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // The custom styleable attributes come from the theme; the second array reads the platform
        // padding attributes, whose positions 0 to 4 follow the order given in the int array.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.EqualizerView, 0, 0);

        final TypedArray paddingArray = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop,
                android.R.attr.paddingRight, android.R.attr.paddingBottom,});

        try {
            captionColor = a.getColor(R.styleable.EqualizerView_eqv_captionColor,
                    DEFAULT_CAPTION_COLOR);
            captionSize = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_captionSize,
                    dipToPx(dm, 12));
            captionTexts[0] = getStringOrDefault(a,
                    R.styleable.EqualizerView_eqv_captionFreqBass, "BASS");
            captionTexts[1] = getStringOrDefault(a,
                    R.styleable.EqualizerView_eqv_captionFreqLow, "LOW");
            captionTexts[2] = getStringOrDefault(a,
                    R.styleable.EqualizerView_eqv_captionFreqMid, "MID");
            captionTexts[3] = getStringOrDefault(a,
                    R.styleable.EqualizerView_eqv_captionFreqUpper, "UPPER");
            captionTexts[4] = getStringOrDefault(a,
                    R.styleable.EqualizerView_eqv_captionFreqHigh, "HIGH");
            // The attribute defaults map through fromValue: 0 here means TOP.
            captionPosition = CaptionPosition.fromValue(a
                    .getInt(R.styleable.EqualizerView_eqv_captionFreqPosition, 0));
            captionContainer = a.getBoolean(R.styleable.EqualizerView_eqv_captionContainer, false);
            selectorColor = a.getColor(R.styleable.EqualizerView_eqv_selectorColor, Color.WHITE);
            selectorRadius = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_selectorRadius,
                    dipToPx(dm, 7));
            shadowColor = a.getColor(R.styleable.EqualizerView_eqv_selectorShadowColor,
                    DEFAULT_SHADOW_COLOR);
            shadowRadius = a.getDimensionPixelSize(
                    R.styleable.EqualizerView_eqv_selectorShadowRadius, dipToPx(dm, 17));
            shadowPressedRadius = a.getDimensionPixelSize(
                    R.styleable.EqualizerView_eqv_selectorShadowPressedRadius, dipToPx(dm, 25));
            labelColor = a.getColor(R.styleable.EqualizerView_eqv_selectorLabelColor, Color.WHITE);
            labelSize = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_selectorLableSize,
                    dipToPx(dm, 34));
            // The label margin is a fixed 20dp and has no attribute.
            labelMargin = dipToPx(dm, 20);
            gridColor = a.getColor(R.styleable.EqualizerView_eqv_gridColor, DEFAULT_GRID_COLOR);
            gridWidth = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_gridWidth,
                    dipToPx(dm, 0.25f));
            // Default 2 is BOTH, so both sets of grid lines show; the full-length default 3 is
            // NONE.
            gridLineDisplay = GridLineDisplay.fromValue(a.getInt(
                    R.styleable.EqualizerView_eqv_displayGridLine, 2));
            fullLengthGridLine = FullLengthGridLine.fromValue(a.getInt(
                    R.styleable.EqualizerView_eqv_fullLengthGridLine, 3));
            gridMargin = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_gridMargin,
                    dipToPx(dm, 16));
            lineColor = a.getColor(R.styleable.EqualizerView_eqv_lineColor, Color.WHITE);
            lineWidth = a.getDimensionPixelSize(R.styleable.EqualizerView_eqv_lineWidth,
                    dipToPx(dm, 2));
            // Default 0 gives QUADRATIC curves and SIDE finish points.
            lineStyle = LineStyle.fromValue(a.getInt(R.styleable.EqualizerView_eqv_lineStyle, 0));
            finishLinePosition = FinishLinePosition.fromValue(a.getInt(
                    R.styleable.EqualizerView_eqv_whereFinishLine, 0));
            layerColor = a.getColor(R.styleable.EqualizerView_eqv_layerColor, DEFAULT_LAYER_COLOR);

            /*
             * Padding
             */
            padding = paddingArray.getDimensionPixelSize(0, dipToPx(dm, 16));
            paddingLeft = paddingArray.getDimensionPixelSize(1, (int) padding);
            paddingTop = paddingArray.getDimensionPixelSize(2, (int) padding);
            paddingRight = paddingArray.getDimensionPixelSize(3, (int) padding);
            paddingBottom = paddingArray.getDimensionPixelSize(4, (int) padding);
        } finally {
            a.recycle();
            paddingArray.recycle();
        }
    }

    /*
     * ***********************************************************************************************************************
     * DRAWINGS
     * ***********************************************************************************************************************
     */

    protected void drawCaption(Canvas canvas) {
        if (CaptionPosition.TOP.equals(captionPosition)) {
            drawTopCaption(canvas);
        }
        else if (CaptionPosition.BOTTOM.equals(captionPosition)) {
            drawBottomCaption(canvas);
        }
    }

    protected void drawTopCaption(Canvas canvas) {
        // The baseline sits one caption height below gridTop, so the text fills the caption band
        // above the grid.
        drawCaptionTexts(canvas, gridTop + captionHeight);
    }

    protected void drawBottomCaption(Canvas canvas) {
        // The baseline sits on the content bottom, inside the band reserved under the grid.
        drawCaptionTexts(canvas, gridBottom);
    }

    protected void drawCaptionTexts(Canvas canvas, float baseline) {
        for (int i = 0; i < COUNT; ++i) {
            // Centres the caption in its column: x = column left + (columnWidth - text width) / 2.
            canvas.drawText(captionTexts[i],
                    gridStartX + (i * columnWidth) + ((columnWidth - captionWidths[i]) / 2.f),
                    baseline,
                    captionPaint);
        }
    }

    protected void drawGainLabels(Canvas canvas) {
        // Margin 15 and padding 5 are raw pixels, not dp, and apply only when labels are drawn in
        // boxes.
        int rectMargin = 0;
        int rectPadding = 0;
        if (captionContainer) {
            rectMargin = 15;
            rectPadding = 5;
        }

        for (int i = 0; i <= ROWS; i++) {
            final String label = gainLabels[i];

            final Rect rect = gainLabelBounds[i];
            // Centres the label horizontally within the gain-label column, shifted right by the
            // box margin and padding.
            final int x = (int) (gridLeft + ((gainLabelWidth - rect.width()) / 2f) + rectPadding + rectMargin);
            // exactCenterY is negative for text above its baseline, so subtracting it centres the
            // text vertically on grid line i.
            int y = (int) (gridTopY - rect.exactCenterY() + (rowHeight * i));

            // captionPaint is shared, so its color is switched to gridColor for the box and set
            // back to captionColor before the text; the box's bottom edge sits one pixel below
            // line i, which also becomes the text baseline.
            if (captionContainer) {
                int liney = (int) (gridTopY + (rowHeight * i) + 1);
                captionPaint.setColor(gridColor);
                canvas.drawRect(rectMargin + gridLeft, liney, rectMargin + (gridLeft + gainLabelWidth + (rectPadding * 2)),
                        liney - rect.height() - (rectPadding * 2), captionPaint);
                captionPaint.setColor(captionColor);
                y = liney;
            }

            canvas.drawText(label, x, y - rectPadding, captionPaint);

        }
    }

    protected void drawGrid(Canvas canvas) {

        // Draws ROWS + 1 = 7 horizontal lines, one for each gain label.
        if(gridLineDisplay == GridLineDisplay.BOTH || gridLineDisplay == GridLineDisplay.X) {
            float startX = gridStartX;
            float endX = gridEndX;

            if(fullLengthGridLine == FullLengthGridLine.X || fullLengthGridLine == FullLengthGridLine.BOTH) {
                startX = 0;
                endX = measuredWidth;
            }

            for (int i = 0; i <= ROWS; ++i) {
                float y = gridTopY + (i * rowHeight);
                canvas.drawLine(startX, y, endX, y, gridPaint);
            }
        }

        if(gridLineDisplay == GridLineDisplay.BOTH || gridLineDisplay == GridLineDisplay.Y) {
            float startY = gridTopY;
            float endY = gridBottomY;


            if(fullLengthGridLine == FullLengthGridLine.Y || fullLengthGridLine == FullLengthGridLine.BOTH) {
                startY = 0;
                endY = measuredHeight;
            }
            // Draws COUNT + 1 = 6 vertical lines, the edges of the five band columns.
            for (int i = 0; i <= COUNT; ++i) {
                float x = gridStartX + (i * columnWidth);
                canvas.drawLine(x, startY, x, endY, gridPaint);
            }
        }

    }

    protected void drawSelectors(Canvas canvas) {
        for (int i = 0; i < COUNT; ++i) {
            drawSelector(canvas, selectors[i], i);
        }
    }

    protected void drawSelector(Canvas canvas, Selector selector, int index) {
        final float cx = getSelectorX(selector, index);
        final float cy = getSelectorY(selector, index);
        final float fraction = selector.getPressedFraction();

        // While pressed, the value label fades in with alpha 255 * fraction and the shadow grows
        // from shadowRadius toward shadowPressedRadius; for example 17 and 25 at fraction 0.5 give
        // 21. The label sits labelMargin above the full pressed shadow but no higher than
        // labelBaseline.
        if (Float.compare(fraction, 0) != 0) {
            // draw label
            String label = getSelectorLabel(selector);
            float textWidth = this.labelPaint.measureText(label);
            float tx = cx - (textWidth / 2);
            float ty = Math.max(labelBaseline, cy - shadowPressedRadius - labelMargin);
            float radius = shadowRadius + (fraction * (shadowPressedRadius - shadowRadius));
            labelPaint.setAlpha((int)(255 * fraction));
            canvas.drawText(label, tx, ty, this.labelPaint);
            // draw shadow
            canvas.drawCircle(cx, cy, radius, this.shadowPaint);
        } else {
            // A fully released selector draws only its resting shadow, with no label.
            canvas.drawCircle(cx, cy, shadowRadius, this.shadowPaint);
        }

        // draw selector
        canvas.drawCircle(cx, cy, selectorRadius, selectorPaint);
    }

    protected void drawCurve(Canvas canvas) {

        if (LineStyle.QUADRATIC.equals(lineStyle)) {
            drawQuadraticCurve(canvas);
        }
        else if (LineStyle.LINEAR.equals(lineStyle)) {
            drawLinearCurve(canvas);
        }
        else {
            throw new IllegalArgumentException("Unsupported LineStyle " + lineStyle);
        }
    }

    /**
     * Both paths are fields reused on every frame, so they are reset first. curvePath is stroked
     * through the end points and selectors; layerPath traces the same points and closes along the
     * grid bottom to fill the area under the line.
     */
    protected void drawLinearCurve(Canvas canvas) {
        this.curvePath.reset();
        this.layerPath.reset();

        float startX;
        float startY;

        // SIDE starts at the left grid edge on row 3, the "0" line; BOTTOM starts on the grid
        // bottom under the first selector.
        if (FinishLinePosition.SIDE == this.finishLinePosition) {
            startX = gridStartX;
            startY = gridTopY + (rowHeight * 3);
        }
        else {
            startX = getSelectorX(selectors[LOW_INDEX], LOW_INDEX);
            startY = gridBottomY;
        }

        // The filled layer begins at the grid's bottom-left corner, so its outline runs up to the
        // start point before following the curve.
        this.layerPath.moveTo(gridStartX, gridBottomY);
        this.layerPath.lineTo(startX, startY);

        this.curvePath.moveTo(startX, startY);

        for (int i = 0; i < COUNT; i++) {
            final Selector selector = this.selectors[i];

            final float endX = getSelectorX(selector, i);
            final float endY = getSelectorY(selector, i);

            this.layerPath.lineTo(endX, endY);
            this.curvePath.lineTo(endX, endY);
        }

        float endX;
        float endY;

        if (FinishLinePosition.SIDE == this.finishLinePosition) {
            endX 	= gridEndX;
            endY 	= gridTopY + (rowHeight * 3);
        }
        else {
            endX 	= getSelectorX(selectors[HIGH_INDEX], HIGH_INDEX);
            endY 	= gridBottomY;
        }

        this.layerPath.lineTo(endX, endY);
        this.curvePath.lineTo(endX, endY);

        // Going down to the bottom-right corner and closing back to the start gives the fill its
        // flat base.
        this.layerPath.lineTo(gridEndX, gridBottomY);
        this.layerPath.close();

        // The layer is drawn first so the line stays visible on top of it.
        canvas.drawPath(this.layerPath, layerPaint);
        canvas.drawPath(this.curvePath, linePaint);
    }

    /**
     * Draw from selectors a quadratic curve
     *
     * @param canvas the canvas
     */
    protected void drawQuadraticCurve(Canvas canvas) {
        // Each segment is a cubic Bezier with both control points at the midpoint x, the first at
        // the start height and the second at the end height, so the curve is flat at every point;
        // for example (62,190) to (94,100) uses controls (78,190) and (78,100).
        this.curvePath.reset();
        this.layerPath.reset();

        float startX;
        float startY;

        if (FinishLinePosition.SIDE == this.finishLinePosition) {
            startX 	= gridStartX;
            startY 	= gridTopY + (rowHeight * 3);
        }
        else {
            startX 	= getSelectorX(selectors[LOW_INDEX], LOW_INDEX);
            startY 	= gridBottomY;
        }

        this.layerPath.moveTo(gridStartX, gridBottomY);
        this.layerPath.lineTo(startX, startY);


        this.curvePath.moveTo(startX, startY);

        Selector selector;
        float endX;
        float endY;
        float controlX;
        float controlY;
        for (int i = 0; i < COUNT; ++i) {
            selector = this.selectors[i];

            endX 	= getSelectorX(selector, i);
            endY 	= getSelectorY(selector, i);
            controlX = (startX + endX) * 0.5f;
            controlY = startY;

            this.curvePath.cubicTo(controlX, controlY, controlX, endY, endX, endY);
            this.layerPath.cubicTo(controlX, controlY, controlX, endY, endX, endY);

            // Each segment's end becomes the next segment's start, so the pieces join into one
            // smooth path.
            startX 	= endX;
            startY 	= endY;
        }

        if (FinishLinePosition.SIDE == this.finishLinePosition) {
            endX 	= gridEndX;
            endY 	= gridTopY + (rowHeight * 3);
        }
        else {
            endX 	= getSelectorX(selectors[HIGH_INDEX], HIGH_INDEX);
            endY 	= gridBottomY;
        }

        // The last segment, to the finish point, uses the same midpoint control rule.
        controlX = (startX + endX) * 0.5f;
        controlY = startY;

        this.curvePath.cubicTo(controlX, controlY, controlX, endY, endX, endY);
        this.layerPath.cubicTo(controlX, controlY, controlX, endY, endX, endY);


        this.layerPath.lineTo(gridEndX, gridBottomY);
        this.layerPath.close();

        canvas.drawPath(this.layerPath, layerPaint);
        canvas.drawPath(this.curvePath, linePaint);
    }

    /*
     * ***********************************************************************************************************************
     * SETTERS - GETTERS
     * ***********************************************************************************************************************
     */

    public void setOnEqualizerValuesChangeListener(OnEqualizerValuesChangeListener listener) {
        this.valuesChangeListener = listener;
    }

    public void setOnSelectorPressedListener(OnSelectorPressedListener listener) {
        this.selectorPressedListener = listener;
    }

    public float[] getEqualizerValues() {
        // Returns a new array on each call, in band order, so callers can change it without
        // affecting the view.
        final float[] equalizerValues = new float[selectors.length];
        for (int i = 0; i < selectors.length; i++) {
            equalizerValues[i] = selectors[i].getValue();
        }
        return equalizerValues;
    }

    /**
     * Color setters only update the field and the paint; the change shows on the next redraw.
     */
    public void setCaptionColor(int color) {
        // drawGainLabels sets captionPaint back to this field after each box, so the field must
        // change along with the paint.
        this.captionColor = color;
        this.captionPaint.setColor(captionColor);
    }

    public void setSelectorColor(int color){
        this.selectorColor = color;
        this.selectorPaint.setColor(selectorColor);
    }

    public void setSelectorShadowColor(int color){
        this.shadowColor = color;
        this.shadowPaint.setColor(shadowColor);
    }

    public void setSelectorLabelColor(int color){
        this.labelColor = color;
        this.labelPaint.setColor(labelColor);
    }

    public void setGridColor(int color) {
        this.gridColor = color;
        this.gridPaint.setColor(gridColor);
    }

    public void setLineColor(int color){
        this.lineColor = color;
        this.linePaint.setColor(lineColor);
    }

    public void setLayerColor(int color) {
        this.layerColor = color;
        this.layerPaint.setColor(layerColor);
    }


    /*
     * ***********************************************************************************************************************
     * PUBLIC METHODS
     * ***********************************************************************************************************************
     */

    public void setEqualizerValues(float[] values) {
        // Applies the values at once and notifies the values listener.
        applyEqualizerValues(values, true);
    }

    public void setEqualizerValuesWithAnimation(float[] values) {
        /*
         * Initialize animator on values changed from current fraction to new fraction
         */
        animator = ObjectAnimator.ofObject(this, "animatedEqualizerValues", new TypeEvaluator<float[]>() {

            @Override public float[] evaluate(float fraction, float[] array, float[] array2) {
                float[] result = new float[array.length];
                for (int i = 0; i < array.length; i++) {
                    result[i] = array[i] + (array2[i] - array[i]) * fraction;
                }
                return result;
            }
        }, new Object[]{getEqualizerValues(), values});

        // Runs for 500 ms, slowing toward the end.
        animator.setDuration(500L);

        animator.setInterpolator(new DecelerateInterpolator());

        // start animation
        animator.start();

        // The listener receives the target values once, at the start; the animation frames apply
        // values without notifying.
        if (valuesChangeListener != null) {
            valuesChangeListener.onValuesChanged(values);
        }

    }

    /*
     * ***********************************************************************************************************************
     * PRIVATE METHODS
     * ***********************************************************************************************************************
     */



    protected boolean onPointerDown(MotionEvent event) {
        // A new touch stops any running value animation so it does not overwrite the selector
        // being dragged.
        cancelIfRunning(animator);

        final int actionIndex = event.getActionIndex();
        // Rejects an action index that does not refer to a pointer in this event.
        if (actionIndex >= event.getPointerCount()) {
            return false;
        }

        final int pointerId = event.getPointerId(actionIndex);
        // The first selector whose hit circle contains the touch takes the pointer and the loop
        // ends there, so one down event presses at most one selector; a selector already held by
        // another finger can be taken over.
        for (int i = 0; i < selectors.length; i++) {
            final Selector selector = selectors[i];
            if (isTouchingSelector(event, selector, i)) {
                selector.setPointerId(pointerId);
                selector.setPressed(true);

                if (selectorPressedListener != null) {
                    selectorPressedListener.onSelectorPressed(selector);
                }

                invalidate();
                return true;
            }
        }

        return false;

    }

    protected boolean isTouchingSelector(MotionEvent event, Selector selector, int index) {
        final int actionIndex = event.getActionIndex();
        final float eventX = event.getX(actionIndex);
        final float eventY = event.getY(actionIndex);
        final float selectorX = getSelectorX(selector, index);
        final float selectorY = getSelectorY(selector, index);

        // Compares squared distances to avoid a square root; with a pressed radius of 25 a touch
        // counts when dx squared plus dy squared is under 625.
        return Math.pow(eventX - selectorX, 2) + Math.pow(eventY - selectorY, 2) < Math.pow(shadowPressedRadius, 2);
    }

    protected boolean onPointerUp(MotionEvent event) {
        final int actionIndex = event.getActionIndex();

        if (actionIndex >= event.getPointerCount()) {
            return false;
        }


        final int pointerId = event.getPointerId(actionIndex);
        boolean handled = false;
        // Every selector bound to the lifted pointer, or on a cancel every held selector, is
        // released. Its id goes back to INVALID_POINTER_ID, the value the Selector constructor
        // uses for "not tracking".
        final boolean cancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        for (final Selector selector : selectors) {
            if (pointerId == selector.getPointerId()
                    || (cancel && selector.getPointerId() != MotionEvent.INVALID_POINTER_ID)) {
                handled = true;
                selector.setPointerId(MotionEvent.INVALID_POINTER_ID);
                selector.setPressed(false);
            }
        }
        // Repaints the whole view, even when no selector was released.
        invalidate();

        return handled;
    }

    protected boolean onPointerMove(MotionEvent event) {

        boolean handled = false;

        // Each pointer in the move event updates the first selector it owns; the break stops the
        // inner loop there, so one pointer moves at most one selector.
        for (int i = 0; i < event.getPointerCount(); i++) {
            final int pointerId = event.getPointerId(i);
            for (final Selector selector : selectors) {
                if (pointerId == selector.getPointerId()) {
                    handled = true;
                    final float y = event.getY(i);
                    final float value = yToFraction(y);
                    selector.setValue(value);
                    if (valuesChangeListener != null) {
                        valuesChangeListener.onSelectorValueChanged(selector.getIndex(), value);
                    }
                    break;
                }
            }

        }

        // Repaints the whole view on every move, even when no pointer owns a selector.
        invalidate();

        return handled;
    }

    /**
     * Selector does not override equals, so this finds the identical instance, or returns -1.
     */
    protected int indexOfSelector(Selector selector) {
        for (int i = 0; i < selectors.length; i++) {
            if (selectors[i].equals(selector)) {
                return i;
            }
        }
        return -1;
    }

    private void applyEqualizerValues(float[] values, boolean notify) {
        // Requires exactly one value per band, five in all; each value must also pass the 0..1
        // check in setValue.
        if (values.length != selectors.length) {
            throw new IllegalArgumentException("Required " + selectors.length + " values");
        }
        for (int i = 0; i < selectors.length; i++) {
            selectors[i].setValue(values[i]);
        }
        if (notify && valuesChangeListener != null) {
            valuesChangeListener.onValuesChanged(values);
        }

        // Repaints the grid grown by the pressed shadow radius on each side, so circles at the
        // grid edges are fully redrawn.
        invalidate((int) gridStartX -  shadowPressedRadius,
                (int) gridTopY - shadowPressedRadius,
                (int) gridEndX + shadowPressedRadius,
                (int) gridBottomY + shadowPressedRadius);
    }

    protected void invalidateSelector(Selector selector) {
        // Repaints a box around the selector that fits the full pressed shadow and the label above
        // it: half its width is the larger of the pressed radius and half the label width, and its
        // top includes labelMargin plus the label text size.
        float textWidth = this.labelPaint.measureText(getSelectorLabel(selector));
        int index = indexOfSelector(selector);
        float cx = getSelectorX(selector, index);
        float cy = getSelectorY(selector, index);

        int width = (int) Math.max(shadowPressedRadius, textWidth / 2);

        invalidate((int) (cx - width), (int) (cy - shadowPressedRadius - labelMargin - this.labelPaint.getTextSize()), (int)(width + cx), (int) (cy + shadowPressedRadius));
    }

    /**
     * Returns true whether or not a click listener was set.
     */
    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        return true;
    }

    /* Target of the "animatedEqualizerValues" property animation */
    public void setAnimatedEqualizerValues(float[] values) {
        applyEqualizerValues(values, false);
    }


}
