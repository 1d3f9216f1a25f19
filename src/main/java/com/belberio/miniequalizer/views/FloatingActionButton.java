package com.belberio.miniequalizer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.belberio.apps.eq.free.R;

/**
 * Circular floating action button drawn with a shadow and an optional icon.
 */
public class FloatingActionButton extends View {

    /**
     * Default background color of this view.
     */
    private static final int DEFAULT_COLOR = Color.argb(255, 250, 250, 250);
    /**
     * Shadow color of the circle.
     */
    private static final int SHADOW_COLOR = Color.argb(100, 0, 0, 0);

    /**
     * Background color of the circle.
     */
    private int backgroundColor;

    /**
     * Position of the center of the view.
     */
    private PointF center;

    /**
     * Radius of the circle.
     */
    private float radius;

    /**
     * Paint used to draw the circle.
     */
    private Paint circlePaint;

    /**
     * Bounds of the displayed icon, empty while there is no icon.
     */
    private RectF iconBounds = new RectF();

    /**
     * Displayed icon.
     */
    private Bitmap icon;

    /**
     * Paint used to draw the icon.
     */
    private Paint iconPaint;

    /**
     * Bounds in which the icon is drawn.
     */
    private RectF buttonBounds;

    /**
     * Matrix used to scale the icon from {@link #iconBounds} to {@link #buttonBounds}.
     */
    private Matrix iconMatrix;

    /**
     * Constructor based on {@code View}'s super constructors.
     *
     * @param context used context
     */
    public FloatingActionButton(Context context) {
        super(context);
        // In the layout editor no attributes are read, so the fields keep their Java defaults.
        if (!isInEditMode()) {
            applyAttributes(context, null);
        }
    }

    /**
     * Constructor based on {@code View}'s super constructors.
     *
     * @param context used context
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    /**
     * Constructor based on {@code View}'s super constructors.
     *
     * @param context used context
     */
    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    /**
     * Computes the bounds in which the icon is drawn, centered on the view.
     */
    private void computeBounds() {
        // The cast applies before the halving, so the 24dp icon box is truncated to whole pixels
        // first. At density 2 this gives 48 px and a half length of 24.
        int halfLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()) / 2;
        // With a 136 px view (density 2) the center is (68, 68), giving bounds (44, 44, 92, 92).
        buttonBounds = new RectF(
                (int) (center.x - halfLength),
                (int) (center.y - halfLength),
                (int) (center.x + halfLength), (int) (center.y + halfLength));
    }

    /**
     * Load values from XML attributes.
     *
     * @param context used {@code Context}
     * @param attrs   view's attributes
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        // Default values
        backgroundColor = DEFAULT_COLOR;

        setClickable(true);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.FloatingActionButton,
                    0, 0);
            // Background color
            backgroundColor = a.getColor(R.styleable.FloatingActionButton_fab_surfaceColor, DEFAULT_COLOR);

            // Icon resource
            int iconResId = a.getResourceId(R.styleable.FloatingActionButton_fab_icon, -1);
            if (iconResId != -1) {
                setIcon(iconResId);
            }
        }
    }

    /**
     * Init drawing data as {@code Paint}s and the icon matrix.
     */
    @SuppressLint("NewApi")
    private void initDrawing() {
        // Disabling hardware acceleration for some shadow magic
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Shadow layers on shapes are not drawn by hardware-accelerated rendering on many API
            // levels, so this view renders in software.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Circle painter
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(backgroundColor);
        // The shadow is offset 4 px down and blurred over 12 px. The 12dp of extra size from
        // onMeasure leaves room for it.
        circlePaint.setShadowLayer(12, 1, 4, SHADOW_COLOR);
        // Icon painter
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Setting matrix
        iconMatrix = new Matrix();
        // Needs buttonBounds from onSizeChanged, which is why this runs on the first draw and not
        // in the constructor.
        iconMatrix.setRectToRect(iconBounds, buttonBounds, Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing data is built lazily on the first draw, once layout has set the center and
        // button bounds.
        if (circlePaint == null) {
            initDrawing();
        }
        // Circle
        canvas.drawCircle(center.x, center.y - 2.5f, radius, circlePaint);
        // Icon
        if (icon != null) {
            canvas.drawBitmap(icon, iconMatrix, iconPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The incoming specs are ignored. At density 2 this is 112 px for the circle plus 24 px of
        // shadow, so the view is 136 px and the radius is 56 px.
        float circleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources()
                .getDisplayMetrics());
        float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
                .getDisplayMetrics());

        radius = circleSize / 2f;

        int width = (int) (circleSize + shadowSize);
        int height = (int) (circleSize + shadowSize);

        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (center == null) {
            // Integer halves, so an odd size puts the center half a pixel up and to the left.
            center = new PointF(w / 2, h / 2);
        } else {
            center.set(w / 2, h / 2);
        }

        // The icon bounds depend on the center, so they are recomputed on every size change.
        computeBounds();
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        // Runs on every drawable state refresh and branches on the pressed state.
        if (isPressed()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 0.3f});
            animator.setDuration(400L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.3f, 1f});
            animator.setDuration(400L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Sets the background color.
     *
     * @param backgroundColor background color to set
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (circlePaint != null) {
            circlePaint.setColor(backgroundColor);
        }
        invalidate();
    }

    /**
     * The resource must decode to a bitmap, because its size is read right away. When called
     * during construction, the matrix is built later, on the first draw; after it, right away.
     */
    public void setIcon(int drawableResId) {
        this.icon = BitmapFactory.decodeResource(getResources(), drawableResId);
        this.iconBounds = new RectF(0f, 0f, icon.getWidth(), icon.getHeight());
        if (iconMatrix != null) {
            iconMatrix.setRectToRect(iconBounds, buttonBounds, Matrix.ScaleToFit.CENTER);
            invalidate();
        }
    }

    @Override
    public void setRotation(float r) {
        if (iconMatrix != null) {
            // The matrix is rebuilt from scratch, so successive calls set an absolute angle
            // instead of adding to the previous one.
            iconMatrix.reset();
            iconMatrix.setRectToRect(iconBounds, buttonBounds, Matrix.ScaleToFit.CENTER);

            // The pivot is the view center, which is also the icon center.
            iconMatrix.postRotate(r, getWidth() / 2, getHeight() / 2);
            invalidate();
        }
    }
}
