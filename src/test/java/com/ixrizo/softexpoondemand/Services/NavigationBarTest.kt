/*
 * Starts MainActivity as MainActivityTest does and taps bottom navigation items by content
 * description. The centre button recentres the map on a fresh fix, or toasts on failure. The
 * provider section refuses customers and unapproved providers, and gives approved ones an
 * availability switch. In the pages sheet, the card shown follows the account type and each page's
 * text comes from a database node. Flows where reopening matters run twice.
 */
package com.ixrizo.softexpoondemand.Services

import android.content.Context
import android.location.LocationManager
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.maps.model.LatLng
import com.ixrizo.softexpoondemand.Services.AppFixture.idle
import com.ixrizo.softexpoondemand.Services.AppFixture.latestDialog
import com.ixrizo.softexpoondemand.Services.AppFixture.put
import com.ixrizo.softexpoondemand.Services.AppFixture.stored
import com.ixrizo.softexpoondemand.Services.AppFixture.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Geocoding::class])
class NavigationBarTest {

    @Before
    fun device() {
        AppFixture.reset()
        AppFixture.placeDevice(6.5, 3.4)
    }

    /**
     * Finds the item whose content description matches name. single() fails the test unless
     * exactly one view matches, and idle() lets the click's work finish.
     */
    private fun tap(activity: MainActivity, name: String) {
        val found = ArrayList<View>()
        activity.findViewById<View>(R.id.bottom_navigation_view)
            .findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
        idle()
    }

    @Test
    fun centreButtonMovesTheMapToTheCurrentPosition() {
        AppFixture.signedInUser("Customer")
        val activity = AppFixture.mainActivity()
        // The fix moves after start, so the camera and lat1 at 7.0, 4.0 show that the centre
        // button fetched a new position.
        AppFixture.placeDevice(7.0, 4.0)

        tap(activity, "centre")
        assertEquals(LatLng(7.0, 4.0), AppFixture.map(activity).cameraTarget)
        assertEquals(7.0, activity.lat1, 0.0)

        val locations = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With no last known fix the location request is expected to fail, showing the toast from
        // centreButtonCallbacks.onFailed.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        tap(activity, "centre")
        assertEquals("Failed to get the current position", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun providerSectionTurnsAwayCustomersAndUnapprovedProviders() {
        val refusal = "This page is for service provider. If you want to sell your services, kindly logout and create a provider account"
        AppFixture.signedInUser("Customer", "approval" to "yes")
        val customer = AppFixture.mainActivity()
        tap(customer, "Provider-Section")
        assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        // Clearing the toasts makes the second assert prove that the second tap raised its own
        // refusal.
        ShadowToast.reset()
        tap(customer, "Provider-Section")
        assertEquals(refusal, ShadowToast.getTextOfLatestToast())

        AppFixture.signedInUser("Bike")
        val provider = AppFixture.mainActivity()
        // Each tap must show a new dialog, not leave the earlier one as the latest.
        for (i in 1..2) {
            val before = latestDialog()
            tap(provider, "Provider-Section")
            assertNotSame(before, latestDialog())
            assertEquals("Awaiting admin approval - kindly try later", text(latestDialog(), android.R.id.message))
        }
    }

    @Test
    fun approvedProviderSwitchesAvailability() {
        val uid = AppFixture.signedInUser("Bike", "approval" to "yes")
        // providerpage holds the text shown at the top of the availability sheet.
        put("providerpage", "Share your position with customers")
        val activity = AppFixture.mainActivity()

        for (i in 1..2) {
            tap(activity, "Provider-Section")
            val sheet = latestDialog()
            assertEquals("Share your position with customers", text(sheet, R.id.model))
            val switch = sheet.findViewById<SwitchCompat>(R.id.switchtrack)
            // The switch must start unchecked in both rounds, including after the first round
            // turned sharing off.
            assertFalse(switch.isChecked)

            switch.performClick()
            idle()
            assertEquals("ON", stored("users/$uid/share"))
            // Turning on writes the device's fix 6.5, 3.4 as strings, along with share ON.
            assertEquals("6.5", stored("users/$uid/latitudes"))
            assertEquals("3.4", stored("users/$uid/longitudes"))
            assertEquals("Available", ShadowToast.getTextOfLatestToast())

            switch.performClick()
            idle()
            assertEquals("OFF", stored("users/$uid/share"))
            assertEquals("Not Available", ShadowToast.getTextOfLatestToast())
            // Setting latitudes back to "No" makes the second round prove that the position is
            // written again.
            put("users/$uid/latitudes", "No")
        }
    }

    @Test
    fun myPagesShowTheCardOfTheAccountTypeAndEachPage() {
        // Each triple is the sheet button, the heading of the page it opens, and the database node
        // whose text fills it.
        val pages = listOf(
            Triple(R.id.terms, "Terms And Conditions", "terms"), Triple(R.id.privacy, "Privacy Policy", "privacy"),
            Triple(R.id.instruction, "Instructions For Providers", "instructions"),
            Triple(R.id.aboutus, "About Us", "aboutus"), Triple(R.id.customerins, "Instructions For Customers", "cusins"),
        )
        for ((_, _, node) in pages) put(node, "Text of $node")
        AppFixture.signedInUser("Customer", "approval" to "yes")
        val customer = AppFixture.mainActivity()

        for (i in 1..2) {
            tap(customer, "My pages")
            val sheet = latestDialog()
            // A customer sees cardabc and not cardab; a provider (below) sees the reverse.
            assertEquals(View.GONE, sheet.findViewById<View>(R.id.cardab).visibility)
            assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.cardabc).visibility)
            for ((button, heading, node) in pages) {
                sheet.findViewById<Button>(button).performClick()
                idle()
                assertEquals(heading, text(latestDialog(), R.id.pageheading))
                assertEquals("Text of $node", text(latestDialog(), R.id.description))
            }
        }

        AppFixture.signedInUser("Bike", "approval" to "yes")
        val provider = AppFixture.mainActivity()
        tap(provider, "My pages")
        assertEquals(View.VISIBLE, latestDialog().findViewById<View>(R.id.cardab).visibility)
        assertEquals(View.GONE, latestDialog().findViewById<View>(R.id.cardabc).visibility)
    }
}
