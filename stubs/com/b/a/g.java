// Stand-in for the nineoldandroids ObjectAnimator (obfuscated as com.b.a.g).
// It drives an android.animation.ValueAnimator and pushes each animated value into the target's
// "set<Prop>" method, looked up with getMethod: as with the library, only public setters are
// reached.
package com.b.a;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.Interpolator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class g extends a_2 {

    private static final String TAG = "g";

    private final ValueAnimator animator;
    private final Object target;
    private final String setterName;
    private final Class<?> valueType;

    private Method setter;
    private boolean setterLookedUp;

    private g(Object target, String property, Class<?> valueType, ValueAnimator animator) {
        this.target = target;
        this.setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        this.valueType = valueType;
        this.animator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyValue(animation.getAnimatedValue());
            }
        });
    }

    /** Float property animation (ofFloat). */
    public static g a(Object target, String property, float... values) {
        return new g(target, property, float.class, ValueAnimator.ofFloat(values));
    }

    /** Object property animation (ofObject) with a custom evaluator. */
    public static <T> g a(Object target, String property, final j<T> evaluator, Object... values) {
        TypeEvaluator<Object> adapter = new TypeEvaluator<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public Object evaluate(float fraction, Object start, Object end) {
                return evaluator.a(fraction, (T) start, (T) end);
            }
        };
        Class<?> type = (values.length > 0 && values[0] != null) ? values[0].getClass() : Object.class;
        return new g(target, property, type, ValueAnimator.ofObject(adapter, values));
    }

    /** setDuration. */
    public g a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** setInterpolator. */
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** setFloatValues. */
    public void a(float... values) {
        animator.setFloatValues(values);
    }

    /** start. */
    public void a() {
        animator.start();
    }

    /** cancel. */
    @Override
    public void b() {
        animator.cancel();
    }

    /** isRunning. */
    @Override
    public boolean c() {
        return animator.isRunning();
    }

    /** addListener. */
    public void a(final a_2.a_3 listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(g.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(g.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(g.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(g.this);
            }
        });
    }

    private void applyValue(Object value) {
        if (!setterLookedUp) {
            setterLookedUp = true;
            setter = findSetter(target.getClass(), setterName, valueType);
            if (setter == null) {
                Log.e(TAG, "No method " + setterName + "(" + valueType.getName() + ") on "
                        + target.getClass().getName());
            }
        }
        if (setter == null) {
            return;
        }
        try {
            setter.invoke(target, value);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot call " + setterName, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private static Method findSetter(Class<?> type, String name, Class<?> valueType) {
        try {
            return type.getMethod(name, valueType);
        } catch (NoSuchMethodException ignored) {
            // No exact match: try a compatible parameter type.
        }
        for (Method m : type.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (m.getName().equals(name) && params.length == 1
                    && !params[0].isPrimitive() && params[0].isAssignableFrom(valueType)) {
                return m;
            }
        }
        return null;
    }
}
