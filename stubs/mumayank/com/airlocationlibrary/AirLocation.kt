// Stand-in for the AirLocation library (device location): the last known fix from Android's LocationManager.
package mumayank.com.airlocationlibrary

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * shouldWeRequestOptimization is ignored here; the library uses it to ask the user to turn on
 * location services.
 */
class AirLocation(
    private val activity: Activity,
    shouldWeRequestPermissions: Boolean,
    shouldWeRequestOptimization: Boolean,
    private val callbacks: Callbacks,
) {

    init {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            reportLocation()
        } else if (shouldWeRequestPermissions) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_CODE
            )
        } else {
            fail(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED)
        }
    }

    /** The stand-in shows no location-settings dialog, so there is nothing to handle here. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST_CODE) return
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            reportLocation()
        } else {
            fail(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED)
        }
    }

    /**
     * Uses only the last known fix and fails when there is none, where the library asks Google's
     * fused location provider for a fresh one.
     */
    private fun reportLocation() {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location == null) {
            fail(LocationFailedEnum.LOCATION_UNAVAILABLE)
        } else {
            Handler(Looper.getMainLooper()).post { callbacks.onSuccess(location) }
        }
    }

    private fun fail(reason: LocationFailedEnum) {
        Handler(Looper.getMainLooper()).post { callbacks.onFailed(reason) }
    }

    interface Callbacks {
        fun onSuccess(location: Location)

        fun onFailed(locationFailedEnum: LocationFailedEnum)
    }

    enum class LocationFailedEnum {
        LOCATION_PERMISSION_NOT_GRANTED,
        LOCATION_UNAVAILABLE,
    }

    private companion object {
        const val PERMISSION_REQUEST_CODE = 1735
    }
}
