// Stand-in for the Google Maps SDK's point on the earth.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
