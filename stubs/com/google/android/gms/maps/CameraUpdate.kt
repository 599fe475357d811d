// Stand-in for the Google Maps SDK's camera move: where to look and how close.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate(val target: LatLng, val zoom: Float)
