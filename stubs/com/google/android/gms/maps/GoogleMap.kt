// Stand-in for the Google Maps SDK's map (a renderer): draws nothing, keeps what it would show.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {

    private val shownMarkers = ArrayList<Marker>()
    private var markerClickListener: OnMarkerClickListener? = null

    var mapType: Int = MAP_TYPE_NORMAL

    /** The markers now on the map, oldest first. */
    val markers: List<Marker>
        get() = shownMarkers.toList()

    var cameraTarget: LatLng? = null
        private set

    var cameraZoom: Float? = null
        private set

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker? {
        // No position throws NullPointerException here; the Maps SDK throws
        // IllegalArgumentException.
        val marker = Marker(this, options.position!!, options.title, options.icon)
        shownMarkers.add(marker)
        return marker
    }

    fun clear() {
        shownMarkers.clear()
    }

    fun animateCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom
    }

    /** For tests: a tap on the marker, passed to the click listener; false when there is none. */
    fun tapMarker(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false

    internal fun remove(marker: Marker) {
        shownMarkers.remove(marker)
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
    }
}
