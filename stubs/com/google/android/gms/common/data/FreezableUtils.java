/*
 * Stand-in for Play services' FreezableUtils (stubs/, see README): the in-process data layer's
 * events stay valid, so freezing is a copy.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {

    public static <E> ArrayList<E> freezeIterable(Iterable<E> iterable) {
        ArrayList<E> frozen = new ArrayList<E>();
        for (E element : iterable) {
            frozen.add(element);
        }
        return frozen;
    }
}
