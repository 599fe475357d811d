package com.ixrizo.softexpoondemand.Services

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.security.Permission
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shared test setup: the stand-ins' state, users and their records, the device's position. */
object AppFixture {
    /**
     * This counter is never reset, so each account created in a run gets its own email: 100@…,
     * then 200@….
     */
    private var accounts = 0

    /**
     * This is the same yyyy-MM-dd form as the subdate values the tests store and compare.
     */
    val today: String get() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    fun reset() {
        // Geocoding.offline is static. Without resetting it here, a test that sets it would leave
        // the next test without addresses.
        FirebaseDatabase.getInstance().reset()
        FirebaseAuth.getInstance().signOut()
        Geocoding.offline = false
    }

    /**
     * Database callbacks arrive through the main looper, so reads and writes take effect only
     * after this runs.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the database holds at [path], read as the app reads it. */
    fun stored(path: String): Any? {
        // This stays null when nothing is stored at the path.
        var value: Any? = null
        FirebaseDatabase.getInstance().reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                value = snapshot.value
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        // Without idle() the listener would not have fired yet, and null would be returned.
        idle()
        return value
    }

    fun put(path: String, value: Any?) {
        // setValue replaces the whole node at the path; a null value removes it.
        FirebaseDatabase.getInstance().reference.child(path).setValue(value)
    }

    /** A new signed-in account whose record is as signup_fragment writes it, changed by [fields]. */
    fun signedInUser(type: String, vararg fields: Pair<String, Any>): String {
        // Creating the account also signs it in, which currentUser on the next line relies on.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("${++accounts}00@accounts.example", "secret")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        record(uid, type, *fields)
        return uid
    }

    /** Another user's record (no account is signed in for it). */
    fun record(uid: String, type: String, vararg fields: Pair<String, Any>) {
        // The defaults describe a free 30-day account: not sharing, not approved, "No" for its
        // position and no services.
        val map = hashMapOf<String, Any>(
            "uid" to uid, "phone" to "555$uid", "share" to "OFF", "type" to type, "approval" to "no",
            "Subscription" to "Free", "latitudes" to "No", "longitudes" to "No", "services" to "",
            "duration" to "30", "subdate" to today,
        )
        // The fields are put after the defaults so that they override them.
        map.putAll(fields)
        // updateChildren leaves keys not in the map untouched, so values put earlier at other keys
        // survive.
        FirebaseDatabase.getInstance().reference.child("users").child(uid).updateChildren(map)
    }

    /**
     * Positions are stored as strings, so 6.51 becomes "6.51".
     */
    fun sharingProvider(uid: String, type: String, lat: Double, lng: Double) =
        record(uid, type, "share" to "ON", "approval" to "yes", "latitudes" to "$lat", "longitudes" to "$lng")

    /** The device's last known GPS position, with the location permission granted (its address: [Geocoding]). */
    fun placeDevice(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication()
        // The location lookups need this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lng
        location.time = System.currentTimeMillis()
        // Calling this again replaces the fix; tests do that to move the device after the activity
        // has started.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    fun mainActivity(): MainActivity {
        // setup() runs create, start and resume; idle() then lets the start-up database reads
        // finish.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    fun map(activity: MainActivity): GoogleMap =
        (activity.supportFragmentManager.findFragmentById(R.id.fragment) as SupportMapFragment).googleMap

    /**
     * This is the last dialog or sheet shown, so tests read it right after the click that opens
     * it.
     */
    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun text(dialog: Dialog, id: Int): String = dialog.findViewById<TextView>(id).text.toString()

    /** Runs [block], which ends the process, with the exit turned into an exception. */
    fun withoutExit(block: () -> Unit) {
        // An empty checkPermission lets every other check pass, so only exit is refused.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // The exception is the expected end of the block and is swallowed; code after the exit
            // call never runs.
            block()
        } catch (e: SecurityException) {
        } finally {
            // The security manager is JVM-wide, so it must be removed even if the block fails in
            // another way.
            System.setSecurityManager(null)
        }
    }
}

/** Robolectric's geocoder finds nothing unless told per instance; the app makes a new one each time. */
@Implements(Geocoder::class)
class Geocoding {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        // This is checked first, so an offline lookup fails instead of returning the fixed
        // address.
        if (offline) throw IOException("no network")
        // Every coordinate gets this one address, so tests expect "1 Market Street" wherever the
        // device is.
        val address = Address(Locale.US)
        address.setAddressLine(0, "1 Market Street")
        address.locality = "Lagos"
        address.adminArea = "Lagos State"
        address.countryName = "Nigeria"
        address.postalCode = "100001"
        return listOf(address)
    }

    /**
     * The flag is static because the app makes a new Geocoder for each lookup. reset() clears it.
     */
    companion object {
        /** Set by a test: each lookup fails as it does with no network. */
        var offline = false
    }
}
