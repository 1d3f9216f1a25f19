/*
 * Vertical slider that draws a line down the middle of its padded area and a round knob with a
 * halo, with value 0 at the bottom and 1 at the top. onMeasure sets trackBounds, from which
 * updateKnobPosition places the knob. onTouchEvent sends events to handleDown, handleMove and
 * handleUp, which follow a single pointer by id and change value through updateValue, which also
 * notifies the listener. Each press and each release flips toggled and animates pressedProgress,
 * which drawKnob uses to grow or shrink the halo.
 */
package com.belberio.miniequalizer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.belberio.miniequalizer.helpers.DimensionUtils;

public class SeekBar extends View {

    protected static final int DEFAULT_LINE_COLOR = Color.parseColor("#FF6E6E6E");
    protected static final int DEFAULT_KNOB_COLOR = Color.parseColor("#FF6E6E6E");
    protected static final int DEFAULT_HALO_COLOR = Color.parseColor("#606E6E6E");

    protected Paint linePaint;
    protected int lineColor;
    protected float strokeWidth;
    protected Paint knobPaint;
    protected int knobColor;
    protected float knobRadius;
    protected Paint haloPaint;
    protected int haloColor;

    protected float haloMinRadius;
    protected float haloMaxRadius;

    protected RectF trackBounds;
    protected float value;

    protected PointF knobCenter;
    protected ObjectAnimator pressAnimator;
    /**
     * Id of the pointer dragging the knob, or INVALID_POINTER_ID when there is no drag; other
     * fingers are ignored.
     */
    protected int activePointerId;
    /**
     * Halo growth from 0 (haloMinRadius) to 1 (haloMaxRadius), set by pressAnimator through
     * setPressedState.
     */
    protected float pressedProgress;
    protected boolean toggled;

    protected OnValueChangedListener listener;

    public SeekBar(Context context) {
        super(context);
        init(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void drawKnob(Canvas canvas) {
        // The halo radius is interpolated linearly: with a minimum of 17, a maximum of 25 and
        // progress 0.5 it is 17 + 8 * 0.5 = 21. The halo is drawn first so the knob sits on top.
        canvas.drawCircle(knobCenter.x, knobCenter.y, haloMinRadius + (haloMaxRadius - haloMinRadius) * pressedProgress,
                haloPaint);
        canvas.drawCircle(knobCenter.x, knobCenter.y, knobRadius, knobPaint);
    }

    private void drawTrack(Canvas canvas) {
        canvas.drawLine(trackBounds.centerX(), trackBounds.top, trackBounds.centerX(), trackBounds.bottom, linePaint);
    }

    protected void updateKnobPosition() {
        knobCenter.x = trackBounds.centerX();
        // Screen y grows downward, so value 0 is at the track bottom: with top 0, bottom 200 and
        // value 0.25, y = 200 - 50 = 150.
        knobCenter.y = trackBounds.bottom - trackBounds.height() * value;
    }

    protected void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        strokeWidth = DimensionUtils.dpToPx(metrics, 1);
        lineColor = DEFAULT_LINE_COLOR;
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        knobRadius = DimensionUtils.dpToPx(metrics, 7);
        knobColor = DEFAULT_KNOB_COLOR;
        knobPaint = new Paint();
        knobPaint.setColor(knobColor);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setAntiAlias(true);

        haloMinRadius = DimensionUtils.dpToPx(metrics, 17);
        haloMaxRadius = DimensionUtils.dpToPx(metrics, 25);
        haloColor = DEFAULT_HALO_COLOR;
        haloPaint = new Paint();
        haloPaint.setColor(haloColor);
        haloPaint.setStyle(Paint.Style.FILL);
        haloPaint.setAntiAlias(true);

        trackBounds = new RectF(0, 0, 0, 0);

        knobCenter = new PointF(0, 0);
        value = 0.5f;

        activePointerId = MotionEvent.INVALID_POINTER_ID;
        toggled = false;
        pressedProgress = 0f;
        // The library turns the "pressedState" property into calls to setPressedState;
        // animatePressed sets the start and end values before each start.
        pressAnimator = ObjectAnimator.ofFloat(this, "pressedState", new float[]{0f});
    }

    protected void updateValue(MotionEvent event, int pointerIndex) {
        float y = event.getY(pointerIndex);

        // This is the inverse of updateKnobPosition, clamped to [0, 1]: on a 0 to 200 track a
        // touch at y 50 gives 0.75, and a touch at y -20 gives 1.1, clamped to 1.
        value = Math.min(1.f, Math.max(0.f, (trackBounds.bottom - y) / trackBounds.height()));

        if (listener != null) {
            listener.onValueChanged(this, value);
        }
    }

    protected boolean handleMove(MotionEvent event) {

        boolean isHandled = false;
        // The tracked pointer can be at any index while other fingers rest on the view.
        final int pointerIndex = event.findPointerIndex(activePointerId);

        // findPointerIndex returns -1 for an absent id, including INVALID_POINTER_ID, so a move
        // with no active drag is not consumed.
        if (pointerIndex >= 0 && pointerIndex < event.getPointerCount() && event.getPointerId(pointerIndex) == activePointerId) {
            isHandled = true;

            updateValue(event, pointerIndex);
            updateKnobPosition();

            invalidate();
        }

        return isHandled;
    }

    protected void animatePressed() {
        // Cancelling and then starting from the current pressedProgress lets a quick release
        // reverse a half-finished press without a jump.
        pressAnimator.cancel();
        toggled = !toggled;
        if (toggled) {
            pressAnimator.setFloatValues(new float[]{pressedProgress, 1f});
        } else {
            pressAnimator.setFloatValues(new float[]{pressedProgress, 0f});
        }
        pressAnimator.start();
    }

    protected boolean handleUp(MotionEvent event) {
        boolean isHandled = false;
        // For up, pointer-up and cancel, the action index points at the pointer that left; only
        // the tracked one ends the drag and reverses the halo.
        final int pointerIndex = event.getActionIndex();

        int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            isHandled = true;
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            animatePressed();
        }
        return isHandled;
    }

    protected boolean handleDown(MotionEvent event) {
        boolean isHandled = false;

        // A drag starts only when none is active and the touch hits the knob area; the knob then
        // jumps to the touch at once.
        if (activePointerId == MotionEvent.INVALID_POINTER_ID && hitsKnob(event)) {

            final int pointerIndex = event.getActionIndex();
            if (pointerIndex < event.getPointerCount()) {

                final int pointerId = event.getPointerId(pointerIndex);
                isHandled = true;
                activePointerId = pointerId;

                updateValue(event, pointerIndex);
                updateKnobPosition();
                invalidate();

                animatePressed();
            }
        }
        return isHandled;
    }

    protected boolean hitsKnob(MotionEvent event) {
        boolean hits = false;

        final int pointerIndex = event.getActionIndex();
        if (pointerIndex < event.getPointerCount()) {
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);

            // The hit area is a column as wide as the full halo and as tall as the whole track, so
            // a touch anywhere along the line counts, not only on the knob.
            if (x > knobCenter.x - haloMaxRadius && x < knobCenter.x + haloMaxRadius && y > trackBounds.top && y < trackBounds.bottom) {
                hits = true;
            }
        }

        return hits;
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTrack(canvas);
        drawKnob(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int left = getPaddingLeft();
        final int right = getMeasuredWidth() - getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = getMeasuredHeight() - getPaddingBottom();
        trackBounds.set(left, top, right, bottom);

        // Placing the knob again keeps it at the same value after a size change.
        updateKnobPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        boolean isHandled = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                isHandled = handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                isHandled = handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                isHandled = handleUp(event);
                break;
            default:
                break;
        }

        // If the first down misses the knob, false is returned and this view gets no further
        // events of that gesture.
        return isHandled;
    }

    public void setOnSeekBarListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setPressedState(float pressedState) {
        this.pressedProgress = pressedState;

        invalidate();
    }

    public void setValue(float value) {
        // The value is stored as given, with no clamping and no listener call; only touch input
        // through updateValue does those.
        this.value = value;
        updateKnobPosition();
        invalidate();
    }

    public interface OnValueChangedListener {
        void onValueChanged(SeekBar seekBar, float value);
    }
}
