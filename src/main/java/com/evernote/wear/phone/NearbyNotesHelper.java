package com.evernote.wear.phone;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's current location, for nearby notes: the newest last known fix of its enabled
 * location providers, or null when there is none.
 */
class NearbyNotesHelper {
    private final Context context;

    NearbyNotesHelper(Context context) {
        this.context = context;
    }

    Location getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
