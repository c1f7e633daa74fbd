/*
 * Stand-in for Play services' Api (stubs/, see README): names an API that a GoogleApiClient adds.
 */
package com.google.android.gms.common.api;

public final class Api {
}
