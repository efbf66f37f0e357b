// Host shim: Fresco 0.8.1 calls this hidden Android interface, which the Android 15 framework no longer has.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
