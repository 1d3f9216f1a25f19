/*
 * Translates ad corner positions into FrameLayout gravity flags. applyPosition reads a horizontal
 * "L"/"R" and vertical "T"/"B" pair, without case, into a corner code, and toGravity turns that
 * code into gravity. mirrorGravity flips a gravity to the opposite side while keeping top or
 * bottom.
 */
package com.belberio.android.sdk.end.djitads;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

class LayoutGravity {
    @SuppressLint("RtlHardcoded")
    private static int toGravity(int position) {
        // Codes are 0 top-left, 1 top-right, 3 bottom-right, and any other, including 2,
        // bottom-left. START and END follow the layout direction, so in a right-to-left layout the
        // sides swap.
        int gravity;
        switch(position) {
            // Left top.
            case 0:
                gravity = Gravity.START | Gravity.TOP;
                break;
            // Right top.
            case 1:
                gravity = Gravity.END | Gravity.TOP;
                break;
            // Right bottom.
            case 3:
                gravity = Gravity.END | Gravity.BOTTOM;
                break;
            // Left bottom.
            default:
                gravity = Gravity.START | Gravity.BOTTOM;
                break;
        }
        return gravity;
    }

    @SuppressLint("RtlHardcoded")
    static void mirrorGravity(FrameLayout.LayoutParams layoutParams, FrameLayout.LayoutParams mirroredParams) {
        // START|TOP becomes END|TOP and RIGHT|BOTTOM becomes START|BOTTOM. The target's gravity is
        // replaced only when a side is found; with neither side, as for a centered gravity, its
        // old value is kept and a vertical flag is ORed in. Any gravity without TOP, centered ones
        // included, ends at the bottom.
        int oldGravity = layoutParams.gravity;

        if ((oldGravity & Gravity.LEFT) == Gravity.LEFT
                || (oldGravity & Gravity.START) == Gravity.START) {
            mirroredParams.gravity = Gravity.END;
        } else if ((oldGravity & Gravity.RIGHT) == Gravity.RIGHT
                || (oldGravity & Gravity.END) == Gravity.END) {
            mirroredParams.gravity = Gravity.START;
        }

        if ((oldGravity & Gravity.TOP) == Gravity.TOP) {
            mirroredParams.gravity = mirroredParams.gravity | Gravity.TOP;
        } else {
            mirroredParams.gravity = mirroredParams.gravity | Gravity.BOTTOM;
        }
    }

    static void applyPosition(FrameLayout.LayoutParams layoutParams, String horizontalOrientation, String verticalOrientation, int defaultPosition, int margin) {

        // Null or empty strings, or a pair other than L/R with T/B, fall back to defaultPosition
        // without touching margins. A match sets only the margin on its vertical side: "r" with
        // "b" gives code 3, END|BOTTOM, and bottomMargin = margin.
        if (horizontalOrientation != null && verticalOrientation != null && !TextUtils.isEmpty(horizontalOrientation)  && !TextUtils.isEmpty(verticalOrientation)) {

            if (horizontalOrientation.equalsIgnoreCase("L") && verticalOrientation.equalsIgnoreCase("T")) {
                layoutParams.gravity = toGravity(0);
                layoutParams.topMargin = margin;
            }

            else if (horizontalOrientation.equalsIgnoreCase("L") && verticalOrientation.equalsIgnoreCase("B")) {
                layoutParams.gravity  = toGravity(2);
                layoutParams.bottomMargin = margin;
            }

            else if (horizontalOrientation.equalsIgnoreCase("R") && verticalOrientation.equalsIgnoreCase("T")) {
                layoutParams.gravity = toGravity(1);
                layoutParams.topMargin = margin;
            }

            else if (horizontalOrientation.equalsIgnoreCase("R") && verticalOrientation.equalsIgnoreCase("B")) {
                layoutParams.gravity = toGravity(3);
                layoutParams.bottomMargin = margin;
            }
            else {
                layoutParams.gravity = toGravity(defaultPosition);
            }
        } else {
            layoutParams.gravity = toGravity(defaultPosition);
        }
    }
}
