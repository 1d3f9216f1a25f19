/*
 * Draws a corner triangle behind the text of a TextView. onDraw strokes the triangle's diagonal,
 * fills the triangle over it and then lets TextView draw the text on top. initialize reads the
 * colours and stroke width from attributes before building the two paints. drawFill rebuilds its
 * path from the measured size on every draw, so the triangle follows size changes.
 */
package com.belberio.miniequalizer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.helpers.DimensionUtils;

/**
 * TextView with a filled right triangle in its top-left corner, edged along its diagonal by a
 * stroke. Attributes: ctv_fillColor (white by default), ctv_strokeColor, ctv_strokeWidth (4dp by
 * default).
 */
public class CornerTextView extends TextView {

    protected static final int defaultStrokeColor = Color.parseColor("#50000000");

    protected Paint fillPaint;
    protected int fillColor;

    /**
     * Reused across draws; drawFill resets it each time.
     */
    protected Path trianglePath;

    protected Paint strokePaint;
    protected int strokeColor;
    protected float strokeWidth;

    public CornerTextView(Context context) {
        super(context);

        initialize(context, null);
    }

    public CornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public CornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CornerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context, attrs);
    }

    protected void initialize(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        trianglePath = new Path();

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Square caps extend the diagonal half a stroke width past each of its end points.
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setAntiAlias(true);
    }

    protected void drawStroke(Canvas canvas) {
        // The line runs from (width − strokeWidth, 0) to (0, height − strokeWidth), the same
        // diagonal as the fill; e.g. a 100×60 view with an 8px stroke gives (92, 0) to (0, 52).
        canvas.drawLine(getMeasuredWidth() - strokeWidth,
                0,
                0,
                getMeasuredHeight() - strokeWidth,
                strokePaint);
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CornerTextView, 0, 0);

        try {
            fillColor = a.getColor(R.styleable.CornerTextView_ctv_fillColor, Color.WHITE);
            strokeColor = a.getColor(R.styleable.CornerTextView_ctv_strokeColor, defaultStrokeColor);
            // getDimensionPixelSize yields whole pixels, and the 4dp default is converted with the
            // display metrics.
            strokeWidth = a.getDimensionPixelSize(R.styleable.CornerTextView_ctv_strokeWidth,
                    DimensionUtils.dpToPx(metrics, 4));
        } finally {
            a.recycle();
        }
    }

    protected void drawFill(Canvas canvas) {
        trianglePath.reset();

        trianglePath.moveTo(0, 0);
        // Inset by strokeWidth, so the outer half of the stroke, which the fill does not cover,
        // stays inside the view.
        trianglePath.lineTo(getMeasuredWidth() - strokeWidth, 0);
        trianglePath.lineTo(0, getMeasuredHeight() - strokeWidth);
        trianglePath.close();

        canvas.drawPath(trianglePath, fillPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke goes first so the fill covers its inner half and only the outer half shows as
        // an edge; the text comes last, over both.
        drawStroke(canvas);
        drawFill(canvas);

        super.onDraw(canvas);
    }

}
