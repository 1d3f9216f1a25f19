/*
 * Custom slider drawn as a labelled track whose filled part rises to the thumb, with a free edge
 * that bends and springs back. onMeasure lays out the label column or row and the track and
 * derives stepSize. The value in 0..1 maps to thumbPosition, and onDraw paints the labels, the
 * track, seven grid lines and, when enabled, the curve. Touches go through onTouchEvent to one of
 * four handlers: a down on the thumb starts a drag that updates value and bendAmount on every
 * move, while a down elsewhere in the track is kept as a tap that sets the value on release unless
 * it drifts. Each release feeds a Rebound spring that settles bendAmount back to 0, redrawing at
 * every step.
 */
package com.belberio.miniequalizer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.helpers.DimensionUtils;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class BassBoostView extends View {

    /**
     * Low friction relative to tension lets the bend overshoot and wobble before it settles.
     */
    private static final SpringConfig springConfig = SpringConfig.fromOrigamiTensionAndFriction(40, 3);
    private static final int defaultCaptionColor = Color.parseColor("#33000000");
    private static final int defaultBackgroundColor = Color.parseColor("#3C000000");
    private static final int defaultGridColor = Color.parseColor("#2d000000");
    private static final int defaultOrientation = Orientation.VERTICAL.code;

    protected Orientation orientation;

    protected int strokeWidth;
    protected float labelGap;
    protected float textSize;
    protected float thumbRadius;
    protected float curveDepth;

    protected int foregroundColor;
    protected int backgroundColor;
    protected int captionColor;
    protected int gridColor;

    protected Paint foregroundPaint;
    protected Paint backgroundPaint;
    protected Paint textPaint;
    protected Paint gridPaint;

    /**
     * Layout values in pixels, set by onMeasure; every draw and hit test reads them, so they only
     * mean something after the first measure.
     */
    protected float labelX, labelY;
    protected float trackLeft, trackTop;
    protected float trackRight, trackBottom;

    /**
     * Slider value in 0..1, with 0 at the bottom in vertical layout or at the left in horizontal
     * layout.
     */
    protected float value;
    /**
     * Signed bend of the curve's free edge; while dragging it is a fraction of half the track
     * length, and it is multiplied by curveDepth when drawn.
     */
    protected float bendAmount;
    protected OnBassBoostValueChangeListener valueChangeListener;

    /**
     * The pointer of a tap inside the track, which acts on release, and the pointer dragging the
     * thumb. -1 means no pointer. At most one of the two is set, since a down is only accepted
     * while both are -1.
     */
    protected int tapPointerId;
    protected int thumbPointerId;

    /**
     * Where a tap went down, used by the drift check.
     */
    protected float downPosition;
    /**
     * Last thumb or tap position; a tap's release compares against it to choose the bend
     * direction.
     */
    protected float touchStart;
    protected float touchSlop;

    protected float thumbPosition;

    protected Spring spring;
    protected Rect textBounds;
    protected float labelWidth;
    /**
     * Distance between neighbouring grid lines: the track length divided by 6, giving seven lines
     * for seven labels.
     */
    protected float stepSize;

    /**
     * Listed top to bottom for vertical layout; horizontal layout draws them reversed, so -18 is
     * on the left.
     */
    private String[] labels = new String[]{"+18", "+12", "+6", "0", "-6", "-12", "-18"};

    public BassBoostView(Context context) {
        super(context);

        initialize(context, null);
    }

    public BassBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public BassBoostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BassBoostView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context, attrs);
    }

    private void updateThumbPosition() {
        if (Orientation.VERTICAL.equals(orientation)) {
            // Vertical tracks grow upward: e.g. trackTop 0, trackBottom 600 and value 0.25 put the
            // thumb at 600 + (0 − 600) × 0.25 = 450.
            thumbPosition = trackBottom + (trackTop - trackBottom) * value;
        } else {
            thumbPosition = trackLeft + (trackRight - trackLeft) * value;
        }

        invalidate();
    }

    /**
     * Fills the area between the track's base (bottom or left edge) and the thumb line; the thumb
     * edge is a quadratic curve whose control point sits mid-track, pushed by bendAmount ×
     * curveDepth, so a bend of 0 draws a straight edge.
     */
    private void drawCurve(Canvas canvas) {
        Path curvePath = new Path();
        if (Orientation.VERTICAL.equals(orientation)) {
            final float distance = bendAmount * curveDepth;
            final float controlX = (trackLeft + trackRight) / 2;

            curvePath.moveTo(trackLeft, trackBottom);
            curvePath.lineTo(trackLeft, thumbPosition);
            curvePath.quadTo(controlX, thumbPosition + distance, trackRight, thumbPosition);
            curvePath.lineTo(trackRight, trackBottom);
            curvePath.close();
        } else {
            final float distance = bendAmount * curveDepth;
            final float controlY = (trackTop + trackBottom) / 2;

            curvePath.moveTo(trackLeft, trackTop);
            curvePath.lineTo(thumbPosition, trackTop);
            curvePath.quadTo(thumbPosition + distance, controlY, thumbPosition, trackBottom);
            curvePath.lineTo(trackLeft, trackBottom);
            curvePath.close();
        }

        canvas.drawPath(curvePath, foregroundPaint);
    }

    private boolean handlePointerCancel(MotionEvent event) {
        final int actionIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(actionIndex);

        if (pointerId >= event.getPointerCount()) {
            return false;// not handle
        }

        boolean handle = false;

        // A cancelled tap just ends; a cancelled drag also springs the bend back and lets the
        // parent intercept touches again.
        if (pointerId == tapPointerId) { // on tap finger
            tapPointerId = -1;

            handle = true;
        } else if (pointerId == thumbPointerId) { // on thumb finger
            // cancel to press on thumb
            thumbPointerId = -1;
            releaseBend(bendAmount);
            getParent().requestDisallowInterceptTouchEvent(false);

            handle = true;
        }

        return handle;
    }

    private void drawGridLines(Canvas canvas) {
        if (Orientation.VERTICAL.equals(orientation)) {
            final float left = trackLeft;
            final float right = trackRight;
            // Seven lines, from step 0 at trackTop to step 6 at trackBottom, or from left to right
            // in horizontal layout.
            for (int step = 0; step <= 6; step++) {
                float top = trackTop + stepSize * step;
                canvas.drawLine(left, top, right, top, gridPaint);
            }
        } else {
            final float top = trackTop;
            final float bottom = trackBottom;
            for (int step = 0; step <= 6; step++) {
                float left = trackLeft + stepSize * step;
                canvas.drawLine(left, top, left, bottom, gridPaint);
            }
        }
    }

    private boolean handlePointerMove(MotionEvent event) {
        final int actionIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(actionIndex);

        if (pointerId >= event.getPointerCount()) {
            return false;// not handle
        }

        boolean handle = false;

        // For ACTION_MOVE the action index is 0, so only the first pointer is followed.
        if (pointerId == thumbPointerId) { // on thumb finger
            float position = getPointerPosition(event, actionIndex);
            if (Orientation.VERTICAL.equals(orientation)) {
                float offset = position - touchStart;
                // Bend is the drag distance from the press point over half the track, e.g. a 600px
                // track dragged 150px down gives 150 / 300 = 0.5.
                bendAmount = offset / ((trackBottom - trackTop) / 2);
            } else {
                float offset = position - touchStart;
                bendAmount = offset / ((trackRight - trackLeft) / 2);
            }
            handle = true;

            // The value follows the finger along the whole track and is clamped to 0..1 by
            // getTrackFraction.
            setValueNotify(getTrackFraction(event, actionIndex), true);
        } else if (pointerId == tapPointerId) {
            // A tap that slides at least touchSlop or leaves the track is abandoned without
            // changing the value.
            if (isPointerDrifted(event, actionIndex)) {
                // cancel this touch, finger has moved too far
                tapPointerId = -1;
                handle = true;
            }
        }

        return handle;
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(trackLeft, trackTop, trackRight, trackBottom, backgroundPaint);
    }

    private boolean handlePointerUp(MotionEvent event) {
        final int actionIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(actionIndex);

        boolean handle = false;

        // A tap counts only if it is released inside the track; the value then jumps to that
        // point.
        if (pointerId == tapPointerId && isInsideTrack(event, actionIndex)) {
            // on tap finger
            float position = getPointerPosition(event, actionIndex);
            // The bend springs from -1 or 1 depending on whether the tap lands before or after
            // touchStart, which holds the previous gesture's last position.
            float direction = (position < touchStart ? -1 : 1);

            touchStart = position;
            setValueNotify(getTrackFraction(event, actionIndex), true);

            releaseBend(direction);

            tapPointerId = -1;
            handle = true;
        } else if (pointerId == thumbPointerId) { // on thumb finger
            // The spring starts from the drag's current bend, so the edge swings back from where
            // the finger left it.
            touchStart = getPointerPosition(event, actionIndex);
            releaseBend(bendAmount);

            setValueNotify(getTrackFraction(event, actionIndex), true);

            thumbPointerId = -1;
            getParent().requestDisallowInterceptTouchEvent(false);

            handle = true;
        } else {
            // An up from an unknown pointer, or a tap up outside the track, resets both
            // gestures and still releases any bend.
            thumbPointerId = -1;
            tapPointerId = -1;
            releaseBend(bendAmount);
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        return handle;
    }

    private void drawLabels(Canvas canvas) {
        if (Orientation.VERTICAL.equals(orientation)) {
            for (int i = 0; i <= 6; i++) {
                final String label = labels[i];
                // textBounds is reused for every label, so drawing allocates no new Rect.
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                // Each label's centre is placed at labelX + labelWidth across and on grid line i
                // down; exactCenterY is negative for text above the baseline, so subtracting it
                // moves the text down onto the line.
                canvas.drawText(label,
                        (int) (labelX + (labelWidth - textBounds.exactCenterX())),
                        (int) (labelY - textBounds.exactCenterY() + stepSize * i),
                        textPaint);
            }
        } else {
            for (int i = 0; i <= 6; i++) {
                final String label = labels[6 - i];
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                // Centred across on grid line i, with its baseline at labelY plus the text's
                // descent.
                canvas.drawText(label,
                        (int) (labelX + stepSize * i - textBounds.exactCenterX()),
                        (int) (labelY + textBounds.bottom),
                        textPaint);
            }
        }
    }

    private boolean handlePointerDown(MotionEvent event) {
        final int actionIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(actionIndex);

        if (pointerId >= event.getPointerCount()) {
            return false;// not handle
        }

        // A down is accepted only while no gesture is active, and the thumb test runs first, so a
        // press on the thumb never becomes a tap.
        boolean handle = false;

        // check if on thumb
        if (isOnThumb(event, actionIndex) && tapPointerId == -1 && thumbPointerId == -1) {
            thumbPointerId = pointerId;

            touchStart = getPointerPosition(event, actionIndex);
            setValueNotify(getTrackFraction(event, actionIndex), true);

            // Keeps scrolling parents from taking over the drag; up and cancel allow interception
            // again.
            getParent().requestDisallowInterceptTouchEvent(true);

            handle = true;
        } else if (isInsideTrack(event, actionIndex) && tapPointerId == -1 && thumbPointerId == -1) {
            // use as tap only if not on thumb just to take action after
            // ACTION_UP (if finger has not been moved too far)
            tapPointerId = pointerId;
            downPosition = getPointerPosition(event, actionIndex);

            handle = true;
        }

        return handle;
    }

    protected float getPointerPosition(MotionEvent event, int index) {
        return Orientation.VERTICAL.equals(orientation) ? event.getY(index) : event.getX(index);
    }

    protected float measureMaxWidth(String[] labels) {
        float maxWidth = 0;

        for (String label : labels) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(label));
        }

        return maxWidth;
    }

    /**
     * Restarts the spring from the bend amount startBend and lets it settle at 0, redrawing on
     * each step.
     */
    protected void releaseBend(float startBend) {
        // spring
        spring.setAtRest();
        spring.setCurrentValue(startBend);
        spring.setEndValue(0);
    }

    /**
     * Throws for values outside 0..1; setValue calls this without notifying, so only touch-driven
     * changes reach the listener.
     */
    public void setValueNotify(float value, boolean notify) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException("Value range is [0; 1], found " + value);
        }

        this.value = value;

        updateThumbPosition();

        if (notify && valueChangeListener != null) {
            valueChangeListener.onValueChanged(this.value);
        }
    }

    protected void initialize(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        SpringSystem springSystem = SpringSystem.create();
        // The spring's listener copies each step into bendAmount and invalidates, so releaseBend
        // alone drives the animation.
        spring = springSystem.createSpring()
                .setSpringConfig(springConfig)
                .addListener(new SimpleSpringListener() {

                    @Override
                    public void onSpringUpdate(Spring spring) {
                        bendAmount = (float) BassBoostView.this.spring.getCurrentValue();
                        invalidate();
                    }

                });

        tapPointerId = -1;
        thumbPointerId = -1;
        textBounds = new Rect();

        // The thumb hit area spans this far on either side of thumbPosition, across the full width
        // or height of the track.
        thumbRadius = DimensionUtils.dpToPx(metrics, 35);

        // A tap that moves this far is dropped.
        touchSlop = DimensionUtils.dpToPx(metrics, 40);

        textSize = DimensionUtils.spToPx(metrics, 12);
        captionColor = defaultCaptionColor;
        textPaint = new Paint();
        textPaint.setColor(captionColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        labelGap = DimensionUtils.dpToPx(metrics, 16);

        backgroundColor = defaultBackgroundColor;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        foregroundColor = Color.WHITE;
        foregroundPaint = new Paint();
        foregroundPaint.setColor(foregroundColor);
        foregroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
        foregroundPaint.setAntiAlias(true);
        strokeWidth = DimensionUtils.dpToPx(metrics, 0.25f);

        gridColor = defaultGridColor;
        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);

    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BassBoostView, 0, 0);

        try {
            // Codes other than 0 or 1 make fromCode throw during inflation.
            orientation = Orientation.fromCode(
                    a.getInt(R.styleable.BassBoostView_bbv_orientation, defaultOrientation));
            // Curve depth is fixed at 18dp; no attribute sets it.
            curveDepth = DimensionUtils.dpToPx(metrics, 18);
        } finally {
            a.recycle();
        }
    }

    protected boolean isPointerDrifted(MotionEvent event, int pointerIndex) {
        float position = getPointerPosition(event, pointerIndex);

        return Math.abs(position - downPosition) >= touchSlop
                || !isInsideTrack(event, pointerIndex);
    }

    protected boolean isOnThumb(MotionEvent event, int pointerIndex) {
        return Orientation.VERTICAL.equals(orientation) ?
                isOnVerticalThumb(event, pointerIndex) : isOnHorizontalThumb(event, pointerIndex);
    }

    protected boolean isOnVerticalThumb(MotionEvent event, int pointerIndex) {
        final float top = thumbPosition - thumbRadius;
        final float bottom = thumbPosition + thumbRadius;
        final float left = trackLeft;
        final float right = trackRight;
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        return y > top && y < bottom && x > left && x < right;
    }

    protected boolean isOnHorizontalThumb(MotionEvent event, int pointerIndex) {
        final float top = trackTop;
        final float bottom = trackBottom;
        final float left = thumbPosition - thumbRadius;
        final float right = thumbPosition + thumbRadius;
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        return y > top && y < bottom && x > left && x < right;
    }

    protected boolean isInsideTrack(MotionEvent event, int pointerIndex) {
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        return x > trackLeft && x < trackRight && y > trackTop && y < trackBottom;
    }

    /**
     * Position along the track as 0..1, measured from the bottom or left and clamped; e.g.
     * trackTop 0, trackBottom 600 and y 150 give (150 − 600) / (0 − 600) = 0.75.
     */
    protected float getTrackFraction(MotionEvent event, int pointerIndex) {
        float range, offset;

        if (Orientation.VERTICAL.equals(orientation)) {
            range = trackTop - trackBottom;
            offset = event.getY(pointerIndex) - trackBottom;
        } else {
            range = trackRight - trackLeft;
            offset = event.getX(pointerIndex) - trackLeft;
        }

        float fraction = offset / range;
        return Math.min(1, Math.max(0, fraction));
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn in layer order: labels and background first, the grid over the background, then
        // the curve on top.
        drawLabels(canvas);
        drawBackground(canvas);
        drawGridLines(canvas);

        // A disabled view still shows its labels, track and grid, but no filled curve.
        if (isEnabled()) {
            drawCurve(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The layout is recomputed on each measure from the measured size minus padding.
        final int top = getPaddingTop();
        final int bottom = getMeasuredHeight() - getPaddingBottom();
        final int left = getPaddingLeft();
        final int right = getMeasuredWidth() - getPaddingRight();

        labelWidth = measureMaxWidth(labels);
        if (Orientation.VERTICAL.equals(orientation)) {
            labelX = left;
            labelY = top;
            trackRight = right;
            // Vertical layout: the labels fill a column as wide as the widest label on the left,
            // then comes labelGap, then the track up to the right edge.
            trackLeft = labelX + labelWidth + labelGap;
            trackBottom = bottom;
            trackTop = top;
            stepSize = (trackBottom - trackTop) / 6;
        } else {
            labelX = left;
            // Horizontal layout: one text height at the bottom holds the labels, with labelGap
            // between them and the track above.
            labelY = bottom - textPaint.getTextSize();
            trackRight = right;
            trackLeft = left;
            trackBottom = labelY - labelGap;
            trackTop = top;
            stepSize = (trackRight - trackLeft) / 6;
        }

        // Recomputes the thumb from the stored value, since the track may have just moved.
        updateThumbPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;// not handle
        }

        boolean handle = false;
        final int action = event.getActionMasked();

        // ACTION_POINTER_DOWN and ACTION_POINTER_UP match no case and go unhandled, so extra
        // fingers never start a gesture.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                handle = handlePointerDown(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                handle = handlePointerMove(event);
                break;
            }

            case MotionEvent.ACTION_UP: {
                handle = handlePointerUp(event);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                handle = handlePointerCancel(event);
                break;
            }
        }

        return handle;
    }

    public void setCaptionColor(int color) {
        captionColor = color;
        textPaint.setColor(captionColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Enabling springs the bend from -1 for a wobble, while disabling starts and ends the
        // spring at 0 so the edge stays flat; both clear any gesture in progress.
        releaseBend(enabled ? -1 : 0);
        tapPointerId = -1;
        thumbPointerId = -1;
    }

    public void setForegroundLayerColor(int color) {
        foregroundColor = color;
        foregroundPaint.setColor(foregroundColor);
    }

    public void setOnBassBoostValueChangeListener(OnBassBoostValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setValue(float value) {
        setValueNotify(value, false);
    }

    private enum Orientation {

        VERTICAL(0), HORIZONTAL(1);

        private int code;

        Orientation(int code) {
            this.code = code;
        }

        /**
         * Linear search over the two constants; any other code throws IllegalArgumentException.
         */
        public static Orientation fromCode(int code) {
            for (Orientation orientation : Orientation.values()) {
                if (orientation.code == code) {
                    return orientation;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public interface OnBassBoostValueChangeListener {

        void onValueChanged(float value);

    }

}
