// Stand-in for the nineoldandroids ViewHelper (obfuscated as com.b.c.a_2): forwards to the View setters.
package com.b.c;

import android.view.View;

public final class a_2 {

    private a_2() {
    }

    /** setAlpha. */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** setTranslationY. */
    public static void c(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
