// Stand-in for the Google Maps SDK's marker description, filled in before the marker is added.
package com.google.android.gms.maps.model

class MarkerOptions {

    internal var position: LatLng? = null
    internal var title: String? = null
    internal var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng): MarkerOptions {
        position = latLng
        return this
    }

    fun title(title: String): MarkerOptions {
        this.title = title
        return this
    }

    fun icon(icon: BitmapDescriptor): MarkerOptions {
        this.icon = icon
        return this
    }
}
