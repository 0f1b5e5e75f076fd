// Stand-in for the Google Maps add-on (com.google.android.maps.Overlay): something kept on a
// MapView; nothing is drawn.
package com.google.android.maps;

public abstract class Overlay {
}
