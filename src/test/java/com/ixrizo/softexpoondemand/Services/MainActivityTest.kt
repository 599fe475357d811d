/*
 * Starts MainActivity through AppFixture with a signed-in account, other users' records and a last
 * known fix at 6.5, 3.4. It then checks the map's markers and camera, the dialogs and bottom
 * sheets that taps open, and the daily countdown of duration with its expiry redirect. It also
 * checks the category filters, the map-type menu, the profile sheet and logout. Addresses come
 * from the Geocoding shadow, so the device's marker reads "1 Market Street" unless
 * Geocoding.offline is set.
 */
package com.ixrizo.softexpoondemand.Services

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.ixrizo.softexpoondemand.Services.AppFixture.idle
import com.ixrizo.softexpoondemand.Services.AppFixture.latestDialog
import com.ixrizo.softexpoondemand.Services.AppFixture.map
import com.ixrizo.softexpoondemand.Services.AppFixture.sharingProvider
import com.ixrizo.softexpoondemand.Services.AppFixture.stored
import com.ixrizo.softexpoondemand.Services.AppFixture.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Geocoding::class])
class MainActivityTest {

    @Before
    fun device() {
        AppFixture.reset()
        AppFixture.placeDevice(6.5, 3.4)
    }

    /**
     * Marker titles in insertion order; the tests expect the device's marker first.
     */
    private fun titles(map: GoogleMap) = map.markers.map { it.title }

    @Test
    fun startShowsTheDeviceAndSharingUsers() {
        // The signed-in user shares at 6.6, 3.3, yet only the device and p1 are expected. The
        // user's own record is not drawn as a provider, and p2 is skipped because its share is
        // OFF. The camera centres on the GPS fix, not on the stored position.
        val uid = AppFixture.signedInUser("Groceries", "share" to "ON", "latitudes" to "6.6", "longitudes" to "3.3")
        sharingProvider("p1", "Bike", 6.51, 3.41)
        AppFixture.record("p2", "Car")

        val activity = AppFixture.mainActivity()

        val map = map(activity)
        assertEquals(listOf("This Device : 1 Market Street", "Bike : Click the icon to Contact"), titles(map))
        assertEquals(LatLng(6.51, 3.41), map.markers[1].position)
        assertEquals(LatLng(6.5, 3.4), map.cameraTarget)
        // A provider type with the default approval "no" brings up the awaiting-approval dialog at
        // start.
        assertEquals("Awaiting admin approval - kindly try later", text(latestDialog(), android.R.id.message))
        assertEquals(locationservice::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        assertEquals("30", stored("users/$uid/duration"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun startOfANewDayCountsDownAndEnforcesExpiry() {
        // Worked case: duration 2 with a subdate years back drops to 1, not by the number of days
        // passed, and subdate becomes today. A second start with a past subdate drops it to 0, so
        // the toast appears, SubscriptionsPage opens and the activity finishes.
        val uid = AppFixture.signedInUser("Customer", "duration" to "2", "subdate" to "2020-01-01")
        val first = AppFixture.mainActivity()
        assertEquals("1", stored("users/$uid/duration"))
        assertEquals(AppFixture.today, stored("users/$uid/subdate"))
        assertFalse(first.isFinishing)

        AppFixture.put("users/$uid/subdate", "2020-01-02")
        val second = AppFixture.mainActivity()

        assertEquals("0", stored("users/$uid/duration"))
        assertTrue(second.isFinishing)
        assertEquals(SubscriptionsPage::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        assertEquals("EXPIRED!! Please Buy the subscription", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startWithNoNetworkForTheAddressStillShowsTheDeviceAndProviders() {
        // With every address lookup failing, the device's title keeps its prefix with an empty
        // address, and the providers are still drawn.
        Geocoding.offline = true
        AppFixture.signedInUser("Customer")
        sharingProvider("p1", "Bike", 6.51, 3.41)

        val map = map(AppFixture.mainActivity())

        assertEquals(listOf("This Device : ", "Bike : Click the icon to Contact"), titles(map))
    }

    @Test
    fun theScreenKeepsOneLocationListenerAndReleasesItWhenDestroyed() {
        AppFixture.signedInUser("Customer")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A full pause-stop-start-resume cycle must end with one registered location listener, not
        // one per resume.
        controller.pause().stop().start().resume()
        val locationManager = shadowOf(controller.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        assertEquals(1, locationManager.locationUpdateListeners.size)

        controller.pause().stop().destroy()
        assertEquals(0, locationManager.locationUpdateListeners.size)
    }

    @Test
    fun categoryButtonsShowThatCategoryOnly() {
        AppFixture.signedInUser("Groceries", "share" to "ON", "latitudes" to "6.6", "longitudes" to "3.3")
        // Each triple is the category button, the item position in the dialog it opens, and the
        // type that item stands for.
        val categories = listOf(
            Triple(R.id.shopping, 0, "Groceries"), Triple(R.id.ride, 0, "Bike"), Triple(R.id.booking, 2, "Hotels"),
            Triple(R.id.health, 4, "Doctor"), Triple(R.id.service, 3, "Plumping"), Triple(R.id.beauty, 1, "Barber"),
        )
        // p0 to p5 share one provider of each type at distinct latitudes. "off" is a Groceries
        // record with a position but share OFF.
        categories.forEachIndexed { i, (_, _, type) -> sharingProvider("p$i", type, 6.0 + i, 3.0) }
        AppFixture.record("off", "Groceries", "latitudes" to "6.7", "longitudes" to "3.3")
        val activity = AppFixture.mainActivity()
        val map = map(activity)

        activity.findViewById<View>(R.id.faball).performClick()
        idle()
        // 7 markers = the device plus the six sharing providers; neither the "off" record nor the
        // user's own sharing record is drawn.
        assertEquals(7, map.markers.size)

        for ((button, item, type) in categories) {
            activity.findViewById<View>(button).performClick()
            val dialog = latestDialog() as AlertDialog
            // Choosing the item must redraw the map with only the device and that type's provider,
            // and must dismiss the dialog.
            dialog.listView.performItemClick(null, item, item.toLong())
            idle()
            assertEquals(listOf("This Device : 1 Market Street", "$type : Click the icon to Contact"), titles(map))
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun myLocationAndMarkerTapsOpenTheirSheets() {
        AppFixture.signedInUser("Customer", "approval" to "yes")
        // p1 is 0.001 degrees of latitude north of the device, about 111 metres, which the
        // distance pattern 11x.y accepts as anything from 110 to just under 120.
        sharingProvider("p1", "Doctor", 6.501, 3.4)
        AppFixture.put("users/p1/services", "House calls")
        val activity = AppFixture.mainActivity()
        val map = map(activity)

        activity.findViewById<View>(R.id.fab).performClick()
        idle()
        assertEquals("My Location : 1 Market Street", text(latestDialog(), R.id.myaddress))
        assertEquals("Lagos", text(latestDialog(), R.id.city_value))
        assertEquals("100001", text(latestDialog(), R.id.postal_value))

        assertTrue(map.tapMarker(map.markers.single { it.title!!.startsWith("This Device") }))
        assertEquals("Nigeria", text(latestDialog(), R.id.country_value))

        assertTrue(map.tapMarker(map.markers.single { it.title!!.startsWith("Doctor") }))
        idle()
        val sheet = latestDialog()
        assertEquals("Requested service (Doctor) is available ", text(sheet, R.id.availableop))
        assertTrue(text(sheet, R.id.kmshow).matches(Regex("11\\d\\.\\d+ metres Away from you")))
        assertEquals("House calls", text(sheet, R.id.placename11))
        // The call button is expected to dial the provider's stored phone, and the second button
        // to open an SMS to it; the record's phone is "555" plus its uid.
        sheet.findViewById<Button>(R.id.calluser).performClick()
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:555p1", call.dataString)
        sheet.findViewById<Button>(R.id.whatsapp).performClick()
        assertEquals("sms:555p1", shadowOf(activity).nextStartedActivity.dataString)

        // Clearing services while the sheet is open must update its text, so the sheet follows the
        // record rather than reading it once.
        AppFixture.put("users/p1/services", "")
        idle()
        assertEquals("No Offered Services Provided By the Provider Doctor", text(sheet, R.id.placename11))
    }

    @Test
    fun myLocationTakesTheNewFix() {
        AppFixture.signedInUser("Customer")
        val activity = AppFixture.mainActivity()
        // The fix changes after start. The fab must use the new position, and the single marker
        // shows the device alone.
        AppFixture.placeDevice(6.6, 3.5)

        activity.findViewById<View>(R.id.fab).performClick()
        idle()

        assertEquals(LatLng(6.6, 3.5), map(activity).markers.single().position)
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun providerSheetOpensWhereTheDecimalSeparatorIsAComma() {
        AppFixture.signedInUser("Customer")
        sharingProvider("p1", "Doctor", 6.501, 3.4)
        val map = map(AppFixture.mainActivity())

        assertTrue(map.tapMarker(map.markers.single { it.title!!.startsWith("Doctor") }))
        assertTrue(text(latestDialog(), R.id.kmshow).matches(Regex("11\\d\\.\\d+ metres Away from you")))
    }

    @Test
    fun tapWithNoProvidersOnTheMapToasts() {
        AppFixture.signedInUser("Customer")
        val activity = AppFixture.mainActivity()
        val map = map(activity)
        // markers[0] is the device's marker drawn at start. faball with no providers redraws the
        // map, and tapping that earlier marker is expected to go unhandled and toast.
        val earlier = map.markers[0]
        activity.findViewById<View>(R.id.faball).performClick()
        idle()

        assertFalse(map.tapMarker(earlier))
        assertEquals("No Providers on the map", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuSetsTheMapType() {
        AppFixture.signedInUser("Customer")
        val activity = AppFixture.mainActivity()
        val types = mapOf(R.id.hybrid_map to GoogleMap.MAP_TYPE_HYBRID, R.id.satellite_map to GoogleMap.MAP_TYPE_SATELLITE,
            R.id.terrain_map to GoogleMap.MAP_TYPE_TERRAIN, R.id.normal_map to GoogleMap.MAP_TYPE_NORMAL)
        for ((item, type) in types) {
            shadowOf(activity).clickMenuItem(item)
            assertEquals(type, map(activity).mapType)
        }
    }

    @Test
    fun profileSheetDependsOnTheAccountType() {
        // Duration 0 shows the expiry line, and a customer gets no offered-services field.
        AppFixture.signedInUser("Customer", "duration" to "0")
        var activity = AppFixture.mainActivity()
        shadowOf(activity).clickMenuItem(R.id.profile)
        idle()
        var sheet = latestDialog()
        assertEquals("Customer", text(sheet, R.id.accounttype))
        assertEquals("EXPIRED! Please Buy a Subscription Package", text(sheet, R.id.durationoftime))
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.offerservices).visibility)

        // signedInUser signs in a fresh account, so the next MainActivity belongs to this
        // provider.
        val uid = AppFixture.signedInUser("Plumping", "services" to "Pipes", "Subscription" to "Monthly")
        activity = AppFixture.mainActivity()
        shadowOf(activity).clickMenuItem(R.id.profile)
        idle()
        sheet = latestDialog()
        assertEquals("Provider : Plumping", text(sheet, R.id.accounttype))
        assertEquals("Monthly", text(sheet, R.id.substype))
        assertEquals("EXPIRES within 30 days", text(sheet, R.id.durationoftime))
        assertEquals("555$uid", text(sheet, R.id.phonenumber))
        val services = sheet.findViewById<EditText>(R.id.offerservices)
        assertEquals("Pipes", services.text.toString())

        // Spaces around the text are typed on purpose, and the saved value must come back trimmed.
        services.setText(" Pipes and taps ")
        sheet.findViewById<Button>(R.id.saves).performClick()
        idle()
        assertEquals("Pipes and taps", stored("users/$uid/services"))
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutSignsOutAndReturnsToLogIn() {
        AppFixture.signedInUser("Customer")
        val activity = AppFixture.mainActivity()

        // The logout path ends the process, so it runs inside withoutExit, which turns the exit
        // into a caught exception and lets the asserts run.
        AppFixture.withoutExit { shadowOf(activity).clickMenuItem(R.id.logout) }

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
