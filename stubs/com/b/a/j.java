// Stand-in for the nineoldandroids TypeEvaluator (obfuscated as com.b.a.j); g adapts it to android.animation.TypeEvaluator.
package com.b.a;

public interface j<T> {
    /** Returns the value at {@code fraction} between {@code start} and {@code end}. */
    T a(float fraction, T start, T end);
}
