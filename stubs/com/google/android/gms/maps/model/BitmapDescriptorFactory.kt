// Stand-in for the Google Maps SDK's marker image maker.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image)
}
