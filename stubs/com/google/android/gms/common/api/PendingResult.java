/*
 * Stand-in for Play services' PendingResult (stubs/, see README). The in-process data layer does
 * each call at once, so await answers at once.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
