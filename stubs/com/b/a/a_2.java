// Stand-in for the nineoldandroids Animator base type (obfuscated as com.b.a.a_2) and its listener a_3.
package com.b.a;

public abstract class a_2 {

    /** Cancels the animation. */
    public abstract void b();

    /** Whether the animation is running. */
    public abstract boolean c();

    /** Animation listener: a = start, b = end, c = cancel, d = repeat. */
    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);

        void d(a_2 animation);
    }
}
