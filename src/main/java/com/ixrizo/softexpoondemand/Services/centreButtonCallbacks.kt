package com.ixrizo.softexpoondemand.Services

import android.location.Location
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import mumayank.com.airlocationlibrary.AirLocation

/**
 * Location result of the navigation bar's centre button: the position is kept on the activity
 * and the map's camera moves there.
 */
class centreButtonCallbacks(private val clickHandler: MainActivityOnCreateListener) : AirLocation.Callbacks {

    override fun onSuccess(location: Location) {
        // The position is stored on the activity before the camera moves, so lat1 and lng1 match
        // what the map shows.
        clickHandler.activity.lat1 = location.latitude
        clickHandler.activity.lng1 = location.longitude
        // Requires the map to be ready, since !! throws on a null gmap. Zoom 15 is applied on
        // every press.
        clickHandler.activity.gmap!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(clickHandler.activity.lat1, clickHandler.activity.lng1), 15.0f)
        )
    }

    override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
        // On failure, lat1, lng1 and the camera keep their previous values.
        Toast.makeText(clickHandler.activity, "Failed to get the current position", Toast.LENGTH_SHORT).show()
    }
}
