// Stand-in for the Google Maps SDK's marker: a pin on the map, remembered rather than drawn.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(
    private val map: GoogleMap,
    val position: LatLng,
    val title: String?,
    private var currentIcon: BitmapDescriptor?,
) {

    val icon: BitmapDescriptor?
        get() = currentIcon

    var isInfoWindowShown = false
        private set

    fun setIcon(icon: BitmapDescriptor?) {
        currentIcon = icon
    }

    fun showInfoWindow() {
        isInfoWindowShown = true
    }

    fun remove() {
        map.remove(this)
    }
}
