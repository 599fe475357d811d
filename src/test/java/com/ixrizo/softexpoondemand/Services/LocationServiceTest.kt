/*
 * Checks the locationservice service under Robolectric, with a signed-in account and a last known
 * GPS fix from AppFixture. A plain start is expected to run sticky in the foreground, post a
 * notification that leads to LoginActivity, schedule a restart alarm and write each new fix to the
 * user's record. Repeated starts are expected to share one location listener, which destroy
 * removes. With nobody signed in, the service is expected not to run at all.
 */
package com.ixrizo.softexpoondemand.Services

import android.app.AlarmManager
import android.app.Notification
import android.app.Service
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.google.firebase.auth.FirebaseAuth
import com.ixrizo.softexpoondemand.Services.AppFixture.idle
import com.ixrizo.softexpoondemand.Services.AppFixture.stored
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    /**
     * The application whose AlarmManager and LocationManager shadows are inspected after the
     * service runs.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        AppFixture.reset()
        AppFixture.placeDevice(6.5, 3.4)
    }

    @Test
    fun runsInTheForegroundWritesEachPositionAndSchedulesItsRestart() {
        val uid = AppFixture.signedInUser("Bike")
        // The clock moves an hour past boot before the service starts, so the restart alarm's
        // trigger time is compared against a nonzero elapsedRealtime.
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        val service = Robolectric.buildService(locationservice::class.java).create().get()

        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("OnDemandServices", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(LoginActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // nextScheduledAlarm is the earliest alarm left with AlarmManager, and its trigger must
        // lie ahead of the current clock.
        val restart = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        assertTrue(restart!!.triggerAtTime > SystemClock.elapsedRealtime())

        val moved = Location(LocationManager.GPS_PROVIDER)
        moved.latitude = 6.7
        moved.longitude = 3.9
        // simulateLocation hands the fix to each listener registered with the LocationManager. The
        // coordinates must come back as the strings "6.7" and "3.9", the form that users keeps.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(moved)
        idle()
        assertEquals("6.7", stored("users/$uid/latitudes"))
        assertEquals("3.9", stored("users/$uid/longitudes"))
    }

    @Test
    fun repeatedStartsKeepOneLocationListenerAndDestroyReleasesIt() {
        AppFixture.signedInUser("Bike")
        val controller = Robolectric.buildService(locationservice::class.java).create()
        controller.get().onStartCommand(null, 0, 1)
        // A second start (id 2) on the same instance must not register another listener, so the
        // count stays at 1.
        controller.get().onStartCommand(null, 0, 2)
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        assertEquals(1, locationManager.locationUpdateListeners.size)

        controller.destroy()
        assertEquals(0, locationManager.locationUpdateListeners.size)
    }

    @Test
    fun doesNotRunWithoutASignedInUser() {
        FirebaseAuth.getInstance().signOut()
        val service = Robolectric.buildService(locationservice::class.java).create().get()

        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1))
        assertNull(shadowOf(service).lastForegroundNotification)
    }
}
