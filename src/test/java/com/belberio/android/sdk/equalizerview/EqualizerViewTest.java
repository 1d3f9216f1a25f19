/*
 * Tests EqualizerView's five band values, animation and touch handling. setUp lays the view out at
 * exactly 600 by 400 pixels so that selector positions can be found, and registers a listener that
 * keeps the last reported value array and the last single band change. The touch tests find a
 * handle by scanning down a band's column until ACTION_DOWN is accepted, then drive moves,
 * releases or a two-pointer cancel.
 */
package com.belberio.android.sdk.equalizerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EqualizerViewTest {

    private EqualizerView view;
    private float[] reported;
    /**
     * Stays -1 until onSelectorValueChanged runs.
     */
    private int movedBand = -1;
    private float movedValue;

    @Before
    public void setUp() {
        // Animations an earlier test left running would hold up the animation library's frames.
        ValueAnimator.clearAllAnimations();
        view = new EqualizerView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        view.setOnEqualizerValuesChangeListener(new EqualizerView.OnEqualizerValuesChangeListener() {
            @Override public void onValuesChanged(float[] values) {
                reported = values;
            }

            @Override public void onSelectorValueChanged(short index, float value) {
                movedBand = index;
                movedValue = value;
            }
        });
    }

    @Test
    public void takesAndReportsFiveValues() {
        // Five values spanning 0 to 1. The view must return them exactly, with a delta of 0, and
        // pass the same values to the listener.
        float[] values = {0f, 0.25f, 0.5f, 0.75f, 1f};
        view.setEqualizerValues(values);

        assertArrayEquals(values, view.getEqualizerValues(), 0f);
        assertArrayEquals(values, reported, 0f);
        // An array of four values is rejected.
        assertThrows(IllegalArgumentException.class, () -> view.setEqualizerValues(new float[4]));
    }

    @Test
    public void animatesToTheNewValues() {
        float[] target = {1f, 0f, 1f, 0f, 1f};
        view.setEqualizerValuesWithAnimation(target);
        // Idling for one second advances the main looper's clock far enough for the animation to
        // finish. The looser 0.001 delta absorbs the float interpolation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertArrayEquals(target, view.getEqualizerValues(), 0.001f);
    }

    @Test
    public void draggingABandMovesItsValue() {
        // The x of band index 2, the third of five.
        float x = view.getSelectorX(null, 2);
        long now = SystemClock.uptimeMillis();
        // Press the band where its handle is: somewhere on its column.
        float y = 0;
        // Steps down the column 5 pixels at a time until the view accepts the press, which means
        // the handle was hit.
        while (!view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))) {
            y += 5;
        }
        // Moving the press to y 0, the top edge, is expected to set that band to 1.
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 0, 0));

        assertEquals(2, movedBand);
        assertEquals(1f, movedValue, 0f);
        assertEquals(1f, view.getEqualizerValues()[2], 0f);
    }

    /** A touch event of the pointers 0, 1, ... at the given x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair, with the pointer id equal to its index. An odd trailing value
        // is dropped by the integer division.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Builds a multi-pointer event with zero meta and button states and an x and y precision
        // of 1.
        return MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void aCancelledTwoFingerDragReleasesBothSelectors() {
        List<EqualizerView.Selector> pressed = new ArrayList<>();
        // Each selector the view reports as pressed is collected.
        view.setOnSelectorPressedListener(pressed::add);
        float x1 = view.getSelectorX(null, 1);
        float x3 = view.getSelectorX(null, 3);
        float y = 0;
        while (!view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x1, y))) {
            y += 5;
        }
        // ACTION_POINTER_DOWN with pointer index 1 shifted in (5 | 1 << 8 = 261) adds a second
        // finger on band 3 while the first stays on band 1.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x1, y, x3, y));
        view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, x1, y, x3, y));

        assertEquals(2, pressed.size());
        for (EqualizerView.Selector selector : pressed) {
            // After the cancel, both pressed selectors must hold INVALID_POINTER_ID.
            assertEquals(MotionEvent.INVALID_POINTER_ID, selector.getPointerId());
        }
    }
}
