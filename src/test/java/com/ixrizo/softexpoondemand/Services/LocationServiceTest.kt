package com.ixrizo.softexpoondemand.Services

import android.app.AlarmManager
import android.app.Notification
import android.app.Service
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.firebase.auth.FirebaseAuth
import com.ixrizo.softexpoondemand.Services.AppFixture.idle
import com.ixrizo.softexpoondemand.Services.AppFixture.stored
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        AppFixture.reset()
        AppFixture.placeDevice(6.5, 3.4)
    }

    @Test
    fun runsInTheForegroundWritesEachPositionAndSchedulesItsRestart() {
        val uid = AppFixture.signedInUser("Bike")
        val service = Robolectric.buildService(locationservice::class.java).create().get()

        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("OnDemandServices", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(LoginActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)

        val moved = Location(LocationManager.GPS_PROVIDER)
        moved.latitude = 6.7
        moved.longitude = 3.9
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(moved)
        idle()
        assertEquals("6.7", stored("users/$uid/latitudes"))
        assertEquals("3.9", stored("users/$uid/longitudes"))
    }

    @Test
    fun doesNotRunWithoutASignedInUser() {
        FirebaseAuth.getInstance().signOut()
        val service = Robolectric.buildService(locationservice::class.java).create().get()

        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1))
        assertNull(shadowOf(service).lastForegroundNotification)
    }
}
