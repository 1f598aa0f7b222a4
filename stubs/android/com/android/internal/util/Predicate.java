/*
 * Stand-in for the Android framework's hidden interface com.android.internal.util.Predicate.
 * Fresco 0.9.0 uses it, but the host's android-all 15 jar no longer holds it, so Fresco.initialize
 * fails with NoClassDefFoundError without it. It is compiled into the app build (main code),
 * with the same single method as the framework's interface.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
