/*
 * Computes 1 − x^0.3: x=0 gives 1, x=0.5 about 0.19, x=1 gives 0.
 */
package com.belberio.miniequalizer.helpers;

public final class FadeCurve {
	public static float computeFade(float x) {
		return (float) (1 - Math.pow(x, 0.3));
	}
}
