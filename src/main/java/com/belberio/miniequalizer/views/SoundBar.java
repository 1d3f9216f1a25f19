/*
 * Level meter drawn as a vertical stack of horizontal segments across the padded width. The bottom
 * share of the segments, set by level, is drawn in the active color and the rest in the inactive
 * color. onMeasure works out how many segments fit and how many are active, and setLevel
 * recomputes the active count and redraws.
 */
package com.belberio.miniequalizer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.belberio.miniequalizer.helpers.DimensionUtils;

public class SoundBar extends View {

    private static final int DEFAULT_INACTIVE_COLOR = Color.parseColor("#3C000000");

    /**
     * Edge coordinates of the content area inside the padding.
     */
    protected int contentLeft;
    protected int contentRight;
    protected int contentTop;

    protected int activeColor;
    protected int inactiveColor;

    protected Paint activePaint;
    protected Paint inactivePaint;

    protected float segmentGap;
    protected float segmentHeight;
    /**
     * Number of whole segments that fit the content height; it is 0 until the first measure.
     */
    protected int segmentCount;
    /**
     * Number of active segments, counted from the bottom: level * segmentCount, rounded down.
     */
    protected int activeCount;
    protected float level;

    public SoundBar(Context context) {
        super(context);
        init(context);
    }

    public SoundBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SoundBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        activeColor = Color.WHITE;
        inactiveColor = DEFAULT_INACTIVE_COLOR;
        segmentGap = DimensionUtils.dpToPx(metrics, 16);
        segmentHeight = DimensionUtils.dpToPx(metrics, 5);
        segmentCount = 0;
        level = 0.5f;

        inactivePaint = new Paint();
        inactivePaint.setColor(inactiveColor);
        inactivePaint.setStyle(Paint.Style.FILL);

        activePaint = new Paint();
        activePaint.setColor(activeColor);
        activePaint.setStyle(Paint.Style.FILL);
    }

    protected void drawActiveSegments(Canvas canvas) {
        // The active segments are the highest indices, which drawSegment places lowest: with 10
        // segments and 4 active these are indices 6 to 9.
        for (int i = segmentCount - activeCount; i < segmentCount; i++) {
            drawSegment(canvas, i, activePaint);
        }
    }

    protected void drawSegment(Canvas canvas, int i, Paint paint) {
        // Segments stack downward from contentTop, one every segmentHeight + segmentGap: with
        // height 5 and gap 16, segment 2 starts 42 below contentTop.
        float top = contentTop + i * (segmentHeight + segmentGap);
        float bottom = top + segmentHeight;

        canvas.drawRect(contentLeft, top, contentRight, bottom, paint);
    }

    protected void drawInactiveSegments(Canvas canvas) {
        for (int i = 0; i < segmentCount - activeCount; i++) {
            drawSegment(canvas, i, inactivePaint);
        }
    }

    public float getLevel() {
        return level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawInactiveSegments(canvas);
        drawActiveSegments(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        contentLeft = getPaddingLeft();
        contentRight = getMeasuredWidth() - getPaddingRight();
        contentTop = getPaddingTop();

        int bottom = getMeasuredHeight() - getPaddingBottom();

        // Any partial segment is dropped: with height 5 and gap 16, a content height of 210 gives
        // 10 segments, and level 0.55 then gives 5 active.
        segmentCount = (int) ((bottom - contentTop) / (segmentHeight + segmentGap));
        activeCount = (int) (level * segmentCount);
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;

        // Only the paint changes and nothing calls invalidate, so the new color appears on the
        // next redraw.
        activePaint.setColor(this.activeColor);
    }

    public void setLevel(float level) {

        // Out-of-range values throw rather than being clamped. Before the first measure
        // segmentCount is 0, so activeCount stays 0 until onMeasure recomputes it.
        if(level < 0 || level > 1){
            throw new IllegalArgumentException("Level range is [0;1], found " + level);
        }

        this.level = level;
        this.activeCount = (int) (this.level * segmentCount);
        invalidate();
    }
}
