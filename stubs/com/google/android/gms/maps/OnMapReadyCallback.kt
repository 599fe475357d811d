// Stand-in for the Google Maps SDK's map-ready callback.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
