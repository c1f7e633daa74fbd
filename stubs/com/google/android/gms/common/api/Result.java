/*
 * Stand-in for Play services' Result (stubs/, see README): what a PendingResult answers.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
