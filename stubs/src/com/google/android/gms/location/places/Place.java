// Stand-in for Google Play services' com.google.android.gms.location.places.Place: the app only
// declares fields of this type, so it has no members.
package com.google.android.gms.location.places;

public interface Place {
}
