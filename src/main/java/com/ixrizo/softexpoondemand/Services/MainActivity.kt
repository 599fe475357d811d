/*
 * Shows a map of the signed-in user's own device position together with other users who share
 * their position, optionally filtered by service category, and lets the user open a sheet to call
 * or message a provider. Positions come from AirLocation callbacks and a GPS listener, land in
 * lat1/lng1 and ll, and from there feed the home marker and the distance shown for a provider.
 * Each map refresh clears the map, re-adds the home marker and reads the "users" node from
 * Firebase once. That read fills markerall and userslist in step, so onMarkerClick can match a
 * tapped marker to its user by index. At creation the activity also reads and updates the user's
 * own record (remaining days, expiry, approval), and the options menu offers map types, the
 * profile sheet and logout.
 */
package com.ixrizo.softexpoondemand.Services

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.luseen.spacenavigation.SpaceItem
import com.luseen.spacenavigation.SpaceNavigationView

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.system.exitProcess

import mumayank.com.airlocationlibrary.AirLocation
import mumayank.com.airlocationlibrary.AirLocation.Callbacks
import mumayank.com.airlocationlibrary.AirLocation.LocationFailedEnum

import org.json.JSONObject

/**
 * The activity is its own map-ready, click and marker-click callback, so the framework calls
 * onMapReady, onClick and onMarkerClick on this instance directly.
 */
class MainActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener,
    GoogleMap.OnMarkerClickListener {

    private lateinit var mapFragment: SupportMapFragment
    private lateinit var toolbar: Toolbar
    /**
     * Set from FirebaseAuth in onCreate. Every Firebase read below dereferences it with !!, so a
     * signed-in user is a precondition for the whole screen.
     */
    var firebaseUser: FirebaseUser? = null
    /**
     * Null until onMapReady runs. The map-type menu items and every marker refresh use it with !!,
     * so they require the map to be ready first.
     */
    var gmap: GoogleMap? = null
    /**
     * Replaced by a fresh instance in onMapReady and on each tap of the my-location button.
     * Activity and permission results are forwarded to whichever instance is current.
     */
    lateinit var airloc: AirLocation
    /**
     * Device position used for the home marker. It is first assigned in an AirLocation success
     * callback, so a refresh that runs before that (the faball button or a category search) reads
     * an uninitialized lateinit.
     */
    private lateinit var ll: LatLng
    /**
     * Providers currently on the map, kept in the same order as markerall. Index n in one list
     * always belongs with index n in the other.
     */
    private lateinit var userslist: ArrayList<users>
    private var list: ArrayList<JSONObject>? = null
    /**
     * First address line from the last successful reverse geocode of lat1/lng1. It stays empty
     * until a geocode succeeds and appears in the home marker's title and in the details sheet.
     */
    private var myaddressnow = ""

    /**
     * Marker for this device. onMarkerClick compares each tap against it to choose between the
     * user's own details and a provider sheet.
     */
    private var home_marker: Marker? = null
    /**
     * Provider markers, each added in the same loop iteration as its userslist entry. Both lists
     * are cleared together before every reload.
     */
    private lateinit var markerall: ArrayList<Marker>
    /**
     * lat1/lng1 are written by AirLocation successes and by the GPS listener, and read by
     * myaddress and by the distance calculation in onMarkerClick. The distance can therefore use a
     * newer position than the one under the home marker.
     */
    var lng1 = 0.0
    var lat1 = 0.0
    private var lng2 = 0.0
    private var lat2: Double? = 0.0

    /**
     * Address parts from the same geocode as myaddressnow, shown only in mydetails. They are empty
     * strings until a geocode succeeds.
     */
    private var mcity = ""
    private var mstate = ""
    private var mcountry = ""
    private var mpostalCode = ""
    /**
     * Held so the previous GPS listener can be unregistered before a new one is added, and again
     * when the activity is destroyed.
     */
    private var locationListener: LocationListener? = null

    /**
     * Wires up the map, buttons and bottom bar, then starts the checks on the user's record. The
     * lists are created here, before any Firebase or map callback can fill them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        toolbar = findViewById(R.id.appbar)
        setSupportActionBar(toolbar)

        // The layout must contain a SupportMapFragment under this id, or the cast throws.
        mapFragment =
            supportFragmentManager.findFragmentById(R.id.fragment) as SupportMapFragment
        // Map setup continues asynchronously in onMapReady, so nothing in onCreate may use gmap.
        mapFragment.getMapAsync(this)

        // All category and location buttons go to onClick, which dispatches on the view id.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(this)

        userslist = ArrayList()

        markerall = ArrayList()

        findViewById<FloatingActionButton>(R.id.faball).setOnClickListener(this)

        findViewById<FloatingActionButton>(R.id.beauty).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.health).setOnClickListener(this)


        findViewById<FloatingActionButton>(R.id.ride).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.booking).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.service).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.shopping).setOnClickListener(this)
        ////////////start service
        try {
            val serviceintent = Intent(this, locationservice::class.java)
            startForegroundService(serviceintent)
        } catch (e: Exception) {
        }


        list = ArrayList()

        // Registers the GPS listener now. onStart and onResume call this again, and each call
        // first removes the previous listener, so only one stays registered.
        askforlocations()

        // The bottom bar restores its own state from savedInstanceState and starts with no item
        // selected.
        val myspacebar: SpaceNavigationView = findViewById(R.id.bottom_navigation_view)
        myspacebar.initWithSaveInstanceState(savedInstanceState)
        myspacebar.addSpaceItem(SpaceItem("Provider-Section", R.drawable.provider))
        myspacebar.addSpaceItem(SpaceItem("My pages", R.drawable.ins))
        myspacebar.setSelected(false)

        // Must run before the three checks below, which all read firebaseUser with !!.
        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        firebaseUser = auth.currentUser

        // Each check starts its own asynchronous read of this user's node. They run independently
        // and finish in no fixed order.
        expirecheck()
        dayscount()
        approvalcheck()


        myspacebar.setSpaceOnClickListener(MainActivityOnCreateListener(this, myspacebar))


        // The title is emptied so the toolbar shows only the menu.
        supportActionBar!!.title = ""

    }

    /**
     * One-time read of the user's node, handed to a chain of listeners. Which listener acts, and
     * what it decides, is defined in those classes.
     */
    private fun approvalcheck() {


        FirebaseDatabase.getInstance()
            .reference.child("users").child(firebaseUser!!.uid)
            .addListenerForSingleValueEvent(ApprovalListener(TypeCheckListener(MainActivityOnCreateListener(this, findViewById(R.id.bottom_navigation_view)))))

    }

    /**
     * Counts the subscription down once per calendar day. The stored subdate is always overwritten
     * with today's yyyy-MM-dd, and duration drops by one only when the stored date was different.
     * Example: duration "30" with a subdate from an earlier day becomes "29"; opening the screen
     * again the same day leaves it at 29, because subdate now equals today.
     */
    private fun dayscount() {
        val todaysdate: Date = Date()
        // SimpleDateFormat without explicit arguments uses the default locale and time zone, so
        // "today" follows the device settings.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val date = formatter.format(todaysdate)

        FirebaseDatabase.getInstance()
            .reference.child("users").child(firebaseUser!!.uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {

                    // duration is stored as a string and parsed here. A missing or non-numeric
                    // value makes parseInt throw inside this callback, before anything is written.
                    var daysleft =
                        Integer.parseInt(snapshot.child("duration").value.toString())
                    val startDatesub = snapshot.child("subdate").value.toString()

                    // This write happens before the comparison below, which uses startDatesub as
                    // read earlier, not this new value.
                    FirebaseDatabase.getInstance()
                        .reference.child("users").child(firebaseUser!!.uid)
                        .child("subdate").setValue(date)

                    // Compares the two date strings, so any differing day lowers duration by
                    // exactly one, however many days have passed. Example: a stored date three
                    // days old still lowers duration by one only.
                    if (date != startDatesub) {

                        daysleft = daysleft - 1

                        FirebaseDatabase.getInstance()
                            .reference.child("users").child(firebaseUser!!.uid)
                            .child("duration").setValue(daysleft.toString())
                    }
                }

                // Read errors are ignored, and duration and subdate stay unchanged.
                override fun onCancelled(error: DatabaseError) {

                }
            })

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Inflates the map-type, profile and logout entries handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.map_options, menu)
        return true
    }

    /**
     * Returns true for every handled item so the framework stops dispatching it; unknown ids fall
     * through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.hybrid_map -> {
                // Each map-type item requires the map to be ready, because gmap is dereferenced
                // with !!.
                gmap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
                true
            }
            R.id.satellite_map -> {
                gmap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
                true
            }
            R.id.terrain_map -> {
                gmap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
                true
            }
            R.id.normal_map -> {
                gmap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                true
            }
            // Signs out, wipes local app data where the platform allows, opens the login screen in
            // a fresh task and then ends the process.
            R.id.logout -> {

                FirebaseDatabase.getInstance().goOnline()

                FirebaseAuth.getInstance().signOut()

                // clearApplicationUserData exists from API 19 on, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    val am = applicationContext
                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    am.clearApplicationUserData()

                }

                val intent = Intent(this,LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                // finishAffinity closes every activity in this task, and exitProcess then stops
                // the process itself.
                finishAffinity()
                exitProcess(-1)
            }
            // Opens a bottom sheet bound live to the user's own record. The listener is attached
            // before the sheet is shown and removed on dismiss, so a closed sheet gets no further
            // updates.
            R.id.profile -> {
                val dialog = BottomSheetDialog(this)
                val viewgroup = layoutInflater.inflate(R.layout.userprofile, null)

                val profileRef = FirebaseDatabase.getInstance()
                    .reference.child("users").child(firebaseUser!!.uid)
                // addValueEventListener returns the listener it registered, and that handle is
                // what removeEventListener needs later.
                val profileListener = profileRef.addValueEventListener(OptionsProfileListener(viewgroup))
                dialog.setOnDismissListener { profileRef.removeEventListener(profileListener) }

                // Saving from the sheet is handled by a separate click listener that receives the
                // sheet's view.
                viewgroup.findViewById<Button>(R.id.saves).setOnClickListener(SaveServicesClickListener(this,viewgroup))

                dialog.setContentView(viewgroup)
                dialog.show()


                true

            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Forwarded so the current AirLocation instance can finish the request it started. airloc is
     * lateinit, so it must already have been created in onMapReady.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        airloc.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Permission results go to AirLocation the same way, before the superclass sees them.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        airloc.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Stores the map, routes marker taps to onMarkerClick, then asks AirLocation for one position.
     * On success it geocodes the position, places the home marker, zooms to it and loads all
     * providers through onstarttogo.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        gmap = googleMap
        gmap!!.setOnMarkerClickListener(this)


        if (gmap != null) {
            // A new AirLocation is created on every call. Results of its permission and settings
            // dialogs reach it through the two forwarding overrides above.
            airloc = AirLocation(this, true, true, object : Callbacks {
                // Without a position there is no home marker and no provider load; only a toast is
                // shown.
                override fun onFailed(locationFailedEnum: LocationFailedEnum) {
                    Toast.makeText(
                        this@MainActivity,
                        "Failed to get the current position",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // Runs once per successful request, and every step is inside the try, so a failure
                // at any point produces the same toast as a location failure.
                override fun onSuccess(location: Location) {
                    try {
                        lat1 = location.latitude
                        lng1 = location.longitude

                        // ll must be set before the marker below and before onstarttogo, which
                        // re-adds the home marker at ll after clearing the map.
                        ll = LatLng(lat1,lng1)

                        // The icon is rebuilt from the drawable on each success, since
                        // getMarkerIconFromDrawable renders a new bitmap every time.
                        val markerIcon: BitmapDescriptor =
                        getMarkerIconFromDrawable(resources.getDrawable(R.drawable.smartphone))

                        ////////////// Getting the address details of the current position
                        myaddress()
                        ////////////////////////////////////////////

                        home_marker?.setIcon(null)
                        // onstarttogo, called below, clears the map and adds a new home marker at
                        // the same place, so this marker and its open info window are removed
                        // again.
                        home_marker = gmap!!.addMarker(
                            MarkerOptions().position(ll)
                                .title("This Device : $myaddressnow")
                                .icon(markerIcon)
                        )
                        home_marker!!.showInfoWindow()
                        // Zoom 15 is used here, against 14.5 for the my-location button.
                        gmap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15.0f))

                        // Returns right away; the provider markers arrive later in a Firebase
                        // callback.
                        onstarttogo()

                    } catch (e: Exception) {
                        // Reached on any exception above, for example when addMarker returns null
                        // and the !! on home_marker throws.
                        Toast.makeText(
                            this@MainActivity,
                            "Failed to get the current position",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        }


    }

    /**
     * Renders a drawable at its intrinsic size into an ARGB_8888 bitmap so it can serve as a
     * marker icon. A drawable without an intrinsic size reports -1, and createBitmap then throws.
     */
    private fun getMarkerIconFromDrawable(drawable: Drawable): BitmapDescriptor {
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        canvas.setBitmap(bitmap)
        // Bounds must be set before draw, otherwise the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    /**
     * Shows the cached results of the last geocode in a bottom sheet. It does not geocode again,
     * so the values can be older than lat1/lng1.
     */
    fun mydetails() {

        try {
            val mydetails = BottomSheetDialog(this)
            mydetails.setTitle("MY Information")
            val myview = LayoutInflater.from(this)
                .inflate(R.layout.my_address, null)

            // These fields keep their earlier values if the latest geocode failed, and are empty
            // before the first success.
            myview.findViewById<TextView>(R.id.city_value).text = mcity

            myview.findViewById<TextView>(R.id.myaddress).text =
                "My Location : $myaddressnow"

            myview.findViewById<TextView>(R.id.state_value).text = mstate

            myview.findViewById<TextView>(R.id.country_value).text = mcountry

            myview.findViewById<TextView>(R.id.postal_value).text = mpostalCode


            mydetails.setContentView(myview)
            mydetails.show()

        } catch (e: Exception) {
            // An exception while inflating or showing the sheet is reported with a toast instead
            // of crashing.
            Toast.makeText(
                this,
                "Can't access...try after some time",
                Toast.LENGTH_SHORT
            ).show()
        }


    }

    /**
     * Dispatches every button on the screen by view id; the view is assumed non-null.
     */
    override fun onClick(view: View?) {

        when (view!!.id) {

            // Shows every sharing provider regardless of type. The map is cleared, the home marker
            // is re-added at ll, and both lists are emptied before the one-time read refills them.
            R.id.faball -> {
                // Captured before the asynchronous load so each record can be compared against it
                // and this user's own record skipped.
                val myuid = firebaseUser!!.uid

                if (gmap != null) {
                    // clear removes every marker, including the old home marker, which is why it
                    // is added again right after.
                    gmap!!.clear()
                }

                val markerIcon: BitmapDescriptor =
                    getMarkerIconFromDrawable(resources.getDrawable(R.drawable.smartphone))

                home_marker = gmap!!.addMarker(
                    MarkerOptions().position(ll)
                        .title("This Device : $myaddressnow")
                        .icon(markerIcon)
                )

                // Cleared together so markerall and userslist stay aligned by index.
                userslist.clear()
                markerall.clear()

                FirebaseDatabase.getInstance()
                    .reference.child("users")
                    .addListenerForSingleValueEvent(object : ValueEventListener {

                        override fun onDataChange(snapshot: DataSnapshot) {

                            // Each child of "users" is one record. A child whose value is null
                            // makes the !! below throw, which ends the loop.
                            for (snap in snapshot.children) {

                                val user: users = snap.getValue(users::class.java)!!

                                val mlatitude = user.getlatitudes()
                                val mlongitude = user.getlongitudes()
                                val share = user.getshare()
                                val mtype = user.gettype()

                                // Skips the signed-in user and anyone whose share flag is exactly
                                // "OFF"; a missing or differently cased flag still counts as
                                // sharing.
                                if (user.getuid() != myuid) {
                                    if (share != "OFF") {

                                        // Latitude and longitude are stored as strings. A missing
                                        // or non-numeric value throws here and ends the loop.
                                        val location = LatLng(
                                            mlatitude!!.toDouble(),
                                            mlongitude!!.toDouble()
                                        )

                                        // Providers get the logo_map2 icon in this view, while
                                        // onstarttogo uses logo_map1.
                                        val markerIcon: BitmapDescriptor =
                                            getMarkerIconFromDrawable(resources.getDrawable(R.drawable.logo_map2))

                                        val makemarker: Marker =
                                            gmap!!.addMarker(
                                                MarkerOptions().position(location)
                                                    .icon(markerIcon)
                                                    .title("$mtype : Click the icon to Contact")
                                            )!!

                                        // The map keeps only one info window open at a time, so
                                        // after the loop the last provider added has the visible
                                        // one.
                                        makemarker.showInfoWindow()

                                        // Added in the same iteration as the user below, so the
                                        // marker and its user share an index.
                                        markerall.add(makemarker)

                                        userslist.add(user)

                                    }
                                }
                            }
                        }

                        // Failed reads leave the map showing only the home marker.
                        override fun onCancelled(error: DatabaseError) {

                        }
                    })


            }

            // In each category picker, the tapped index selects the label at the same position in
            // options, and that exact text is matched against a user's type in
            // searchbysubcategory. When entries are added, the array and the when branches must
            // stay in the same order.
            R.id.shopping -> {// shopping section

                val builder = AlertDialog.Builder(this)
                val options = arrayOf<CharSequence>(
                    "Groceries", "Cooking gas", "Medicine",
                    "Clothing", "Water", "Food and Snacks",
                    "Flowers", "Alcohol"
                )

                builder.setTitle("Our Providers in Shopping Section")
                // which is the tapped item's position in options, here 0 to 7.
                builder.setItems(options) { dialog, which ->

                    when (which) {
                        0 -> {
                            searchbysubcategory("Groceries")
                            // The dialog is dismissed right after the search starts; the search
                            // itself runs asynchronously.
                            dialog.dismiss()
                        }
                        1 -> {

                            searchbysubcategory("Cooking gas")
                            dialog.dismiss()
                        }

                        2 -> {

                            searchbysubcategory("Medicine")
                            dialog.dismiss()
                        }

                        3 -> {
                            searchbysubcategory("Clothing")
                            dialog.dismiss()
                        }

                        4 -> {
                            searchbysubcategory("Water")
                            dialog.dismiss()
                        }

                        5 -> {
                            searchbysubcategory("Food and Snacks")
                            dialog.dismiss()
                        }

                        6 -> {
                            searchbysubcategory("Flowers")
                            dialog.dismiss()
                        }
                        7 -> {

                            searchbysubcategory("Alcohol")
                            dialog.dismiss()
                        }
                    }
                }

                val dialog = builder.create()
                dialog.show()

            }

            // Same pattern as shopping for the ride and deliver section, with five options at
            // indices 0 to 4.
            R.id.ride -> {//ride&deliver

                val builder = AlertDialog.Builder(this)
                val options = arrayOf<CharSequence>(
                    "Bike", "TukTuk", "Car",
                    "Ambulance", "Truck"
                )

                builder.setTitle("Our Providers in Ride & Deliver Section")
                builder.setItems(options) { dialog, which ->

                    when (which) {
                        0 -> {
                            searchbysubcategory("Bike")
                            dialog.dismiss()
                        }

                        1 -> {
                            searchbysubcategory("TukTuk")
                            dialog.dismiss()
                        }

                        2 -> {
                            searchbysubcategory("Car")
                            dialog.dismiss()
                        }

                        3 -> {
                            searchbysubcategory("Ambulance")
                            dialog.dismiss()
                        }

                        4 -> {
                            searchbysubcategory("Truck")
                            dialog.dismiss()
                        }

                    }
                }

                val dialog = builder.create()
                dialog.show()

                //end ridedelivery switch case
            }

            // Booking section: seven options mapped by index 0 to 6.
            R.id.booking -> {// booking & travel
                val builder = AlertDialog.Builder(this)
                val options = arrayOf<CharSequence>(
                    "Venues", "Events", "Hotels",
                    "Tours", "Buses", "Flight", "Train"
                )

                builder.setTitle("Our Providers in Booking Section")
                builder.setItems(options) { dialog, which ->

                    when (which) {
                        0 -> {
                            searchbysubcategory("Venues")
                            dialog.dismiss()
                        }
                        1 -> {
                            searchbysubcategory("Events")
                            dialog.dismiss()
                        }

                        2 -> {
                            searchbysubcategory("Hotels")
                            dialog.dismiss()
                        }

                        3 -> {
                            searchbysubcategory("Tours")
                            dialog.dismiss()
                        }

                        4 -> {
                            searchbysubcategory("Buses")
                            dialog.dismiss()
                        }

                        5 -> {
                            searchbysubcategory("Flight")
                            dialog.dismiss()
                        }

                        6 -> {
                            searchbysubcategory("Train")
                            dialog.dismiss()
                        }

                    }
                }

                val dialog = builder.create()
                dialog.show()


            }

            // Health section: six options at indices 0 to 5.
            R.id.health -> {// health&fitness
                val builder = AlertDialog.Builder(this)
                val options = arrayOf<CharSequence>(
                    "Massage", "Dietician", "Fitness Trainer",
                    "Physiotherapy", "Doctor", "Nurse"
                )

                builder.setTitle("Our Providers in Health and Fitness Section")
                builder.setItems(options) { dialog, which ->

                    when (which) {
                        0 -> {
                            searchbysubcategory("Massage")
                            dialog.dismiss()
                        }

                        1 -> {
                            searchbysubcategory("Dietician")
                            dialog.dismiss()
                        }

                        2 -> {

                            searchbysubcategory("Fitness Trainer")
                            dialog.dismiss()
                        }

                        3 -> {
                            searchbysubcategory("Physiotherapy")
                            dialog.dismiss()
                        }

                        4 -> {
                            searchbysubcategory("Doctor")
                            dialog.dismiss()
                        }

                        5 -> {
                            searchbysubcategory("Nurse")
                            dialog.dismiss()
                        }

                    }
                }

                val dialog = builder.create()
                dialog.show()


            }

            // Service section: thirty options at indices 0 to 29. Each string passed below must
            // equal the stored type character for character, spelling included.
            R.id.service -> {// service&repair

                val builder = AlertDialog.Builder(this)
                val options = arrayOf<CharSequence>(
                    "Electronics",

                    "Satellite TV",

                    "Appliances",

                    "Plumping",

                    "Electrical",

                    "Laundry",

                    "Carwash",

                    "Auto fixing",

                    "Masonry",

                    "Gardening",

                    "Cleaning",

                    "CCtv",

                    "Architect",

                    "Painting",

                    "Welding",

                    "Interior Designing",

                    "Live Musician",

                    "MCs",

                    "Event Planning",

                    "DJs",

                    "Catering",

                    "Photo Shooting",

                    "Tutoring",

                    "Insurance",

                    "Graphic Designing",

                    "Lawyers",

                    "Income Tax filing",

                    "Web Development",

                    "Pest control",

                    "Carpenters"

                )

                builder.setTitle("Our Providers in Service & Repair Section")
                builder.setItems(options) { dialog, which ->

                    when (which) {
                        0 -> {
                            searchbysubcategory("Electronics")
                            dialog.dismiss()
                        }

                        1 -> {
                            searchbysubcategory("Satellite TV")
                            dialog.dismiss()
                        }

                        2 -> {
                            searchbysubcategory("Appliances")
                            dialog.dismiss()
                        }

                        3 -> {
                            searchbysubcategory("Plumping")
                            dialog.dismiss()
                        }

                        4 -> {
                            searchbysubcategory("Electrical")
                            dialog.dismiss()
                        }

                        5 -> {
                            searchbysubcategory("Laundry")
                            dialog.dismiss()
                        }

                        6 -> {
                            searchbysubcategory("Carwash")
                            dialog.dismiss()
                        }

                        7 -> {
                            searchbysubcategory("Auto fixing")
                            dialog.dismiss()
                        }

                        8 -> {
                            searchbysubcategory("Masonry")
                            dialog.dismiss()
                        }

                        9 -> {
                            searchbysubcategory("Gardening")
                            dialog.dismiss()
                        }

                        10 -> {
                            searchbysubcategory("Cleaning")
                            dialog.dismiss()
                        }

                        11 -> {
                            searchbysubcategory("CCtv")
                            dialog.dismiss()
                        }

                        12 -> {
                            searchbysubcategory("Architect")
                            dialog.dismiss()
                        }

                        13 -> {
                            searchbysubcategory("Painting")
                            dialog.dismiss()
                        }

                        14 -> {
                            searchbysubcategory("Welding")
                            dialog.dismiss()
                        }

                        15 -> {
                            searchbysubcategory("Interior Designing")
                            dialog.dismiss()
                        }

                        16 -> {
                            searchbysubcategory("Live Musician")
                            dialog.dismiss()
                        }

                        17 -> {
                            searchbysubcategory("MCs")
                            dialog.dismiss()
                        }

                        18 -> {
                            searchbysubcategory("Event Planning")
                            dialog.dismiss()
                        }

                        19 -> {
                            searchbysubcategory("DJs")
                            dialog.dismiss()
                        }

                        20 -> {
                            searchbysubcategory("Catering")
                            dialog.dismiss()
                        }

                        21 -> {
                            searchbysubcategory("Photo Shooting")
                            dialog.dismiss()
                        }

                        22 -> {
                            searchbysubcategory("Tutoring")
                            dialog.dismiss()
                        }

                        23 -> {
                            searchbysubcategory("Insurance")
                            dialog.dismiss()
                        }

                        24 -> {
                            searchbysubcategory("Graphic Designing")
                            dialog.dismiss()
                        }

                        25 -> {
                            searchbysubcategory("Lawyers")
                            dialog.dismiss()
                        }

                        26 -> {
                            searchbysubcategory("Income Tax filing")
                            dialog.dismiss()
                        }

                        27 -> {
                            searchbysubcategory("Web Development")
                            dialog.dismiss()
                        }

                        28 -> {
                            searchbysubcategory("Pest control")
                            dialog.dismiss()
                        }

                        29 -> {
                            searchbysubcategory("Carpenters")
                            dialog.dismiss()
                        }
                    }
                }

                val dialog = builder.create()
                dialog.show()

            }

            // Beauty section with two options.
            R.id.beauty -> {// beautysalon
                val builder = AlertDialog.Builder(this)
                val options = arrayOf<CharSequence>("Salonist", "Barber")

                builder.setTitle("Our Providers in Beauty Section")
                builder.setItems(options) { dialog, which ->

                    when (which) {
                        0 -> {
                            searchbysubcategory("Salonist")
                            dialog.dismiss()
                        }
                        1 -> {
                            searchbysubcategory("Barber")
                            dialog.dismiss()
                        }

                    }
                }

                val dialog = builder.create()
                dialog.show()

            }

            // Re-centers on the device without reloading providers. A fresh AirLocation request
            // moves the home marker, zooms in and opens the address sheet.
            R.id.fab -> {//my location

                if (gmap != null) {
                    // Replaces the previous airloc, so later permission results reach this
                    // request.
                    airloc = AirLocation(this, true, true, object : Callbacks {
                        override fun onFailed(locationFailedEnum: LocationFailedEnum) {
                            Toast.makeText(
                                this@MainActivity,
                                "Failed to get the current position",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        override fun onSuccess(location: Location) {
                            try {
                                lat1 = location.latitude
                                lng1 = location.longitude

                                ll = LatLng(lat1, lng1)

                                ////////////// Getting the address details of the current position
                                myaddress()
                                ////////////////////////////////////////////

                                if (home_marker != null) {
                                    // The old marker is removed before the new one is added so
                                    // only one home marker exists; provider markers and both lists
                                    // are left untouched.
                                    home_marker!!.remove()
                                }

                                val markerIcon: BitmapDescriptor =
                                    getMarkerIconFromDrawable(resources.getDrawable(R.drawable.smartphone))

                                home_marker = gmap!!.addMarker(
                                    MarkerOptions().position(ll)
                                        .title("This Device : $myaddressnow")
                                        .icon(markerIcon)
                                )
                                // The info window stays open here, because no map clear follows as
                                // it does in onMapReady.
                                home_marker!!.showInfoWindow()
                                // A slightly wider zoom than the first position uses.
                                gmap!!.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                        ll,
                                        14.5f
                                    )
                                )

                                ////////////////Address details
                                mydetails()
                                ///////////////////////////

                            } catch (e: Exception) {
                                // Any exception in these steps, such as a null marker from
                                // addMarker, ends here. myaddress swallows its own errors, so
                                // geocoding failures never reach this catch.
                                Toast.makeText(
                                    this@MainActivity,
                                    "Can not get Details",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    })
                }

            }
        }

    }

    /**
     * Shows only sharing providers whose type equals ctgry exactly; otherwise it performs the same
     * clear-and-reload steps as the faball button.
     */
    private fun searchbysubcategory(ctgry: String) {

        // Captured up front; the Firebase callback compares each record against it.
        val myuid = firebaseUser!!.uid

        if (gmap != null) {
            gmap!!.clear()
        }

        val markerIcon: BitmapDescriptor =
            getMarkerIconFromDrawable(resources.getDrawable(R.drawable.smartphone))

        // Re-added because clear removed it, and onMarkerClick relies on home_marker pointing at
        // the marker that is actually on the map.
        home_marker = gmap!!.addMarker(
            MarkerOptions().position(ll)
                .title("This Device : $myaddressnow")
                .icon(markerIcon)
        )
        // Emptied before the read, so a tap between now and the callback finds no providers.
        userslist.clear()
        markerall.clear()

        FirebaseDatabase.getInstance()
            .reference.child("users")
            .addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(snapshot: DataSnapshot) {

                    for (snap in snapshot.children) {

                        // A null child value makes this !! throw and stops the loop for the
                        // remaining records.
                        val user: users = snap.getValue(users::class.java)!!

                        val mlatitude = user.getlatitudes()
                        val mlongitude = user.getlongitudes()
                        val share = user.getshare()
                        val mtype = user.gettype()

                        if (user.getuid() != myuid) {
                            if (share != "OFF") {

                                // Exact, case-sensitive comparison. Example: ctgry "Car" matches a
                                // stored type of "Car" but not "car" or "Cars".
                                if (mtype == ctgry) {

                                    val location = LatLng(
                                        mlatitude!!.toDouble(),
                                        mlongitude!!.toDouble()
                                    )

                                    val markerIcon: BitmapDescriptor = getMarkerIconFromDrawable(
                                        resources.getDrawable(R.drawable.logo_map2)
                                    )

                                    val makemarker: Marker = gmap!!.addMarker(
                                        MarkerOptions().position(location)
                                            .icon(markerIcon)
                                            .title("$mtype : Click the icon to Contact")
                                    )!!

                                    makemarker.showInfoWindow()

                                    markerall.add(makemarker)

                                    // Appended right after its marker, keeping the index pairing
                                    // that onMarkerClick relies on.
                                    userslist.add(user)

                                }
                            }
                        }
                    }
                }

                // Errors leave the map with just the home marker and empty lists.
                override fun onCancelled(error: DatabaseError) {

                }

            })

    }


    /**
     * Reverse-geocodes lat1/lng1, asking for at most one result, and copies its parts into the
     * address fields. Any exception, including an empty result at index 0, is swallowed, and
     * fields not yet assigned keep their earlier values.
     */
    private fun myaddress() {
        val geocoder = Geocoder(this, Locale.getDefault())

        try {
            // getFromLocation runs synchronously on whichever thread calls myaddress, and the !!
            // treats a null result as an exception.
            val locationadd: MutableList<Address> = geocoder.getFromLocation(lat1, lng1, 1)!!
            myaddressnow = locationadd[0].getAddressLine(0)
            mcity = locationadd[0].locality.toString()
            mstate = locationadd[0].adminArea.toString()
            mcountry = locationadd[0].countryName.toString()
            mpostalCode = locationadd[0].postalCode.toString()
        } catch (e: Exception) {
        }

    }

    /**
     * Returns the first address line for the given coordinates, or "None" after a toast when
     * geocoding fails or finds nothing.
     */
    private fun findaddress(lat11: Double, lng11: Double): String {

        return try {
            val geocoder = Geocoder(this@MainActivity, Locale.getDefault())
            val locationadd: MutableList<Address>? = geocoder.getFromLocation(lat11, lng11, 1)
            locationadd!![0].getAddressLine(0)
        } catch (e: Exception) {
            Toast.makeText(this@MainActivity, "Can not find Details", Toast.LENGTH_LONG)
                .show()
            "None"
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the GPS listener so the LocationManager no longer holds a callback into this
        // activity.
        locationListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
        finish()
    }

    /**
     * Decides what a tap shows. The home marker opens the user's own address sheet, and a provider
     * marker opens a contact sheet for the user at the same index in userslist. Returning true
     * stops the map's default tap handling; returning false when no providers are loaded lets the
     * map center on the marker and open its info window itself.
     */
    override fun onMarkerClick(markername: Marker): Boolean {

        // home_marker is dereferenced with !! and is assumed to be set, which is the case once any
        // refresh has placed it.
        if(home_marker!!.equals(markername)){//personal details

            mydetails()
        }
        else if(userslist.isEmpty()){
            Toast.makeText(this,"No Providers on the map",Toast.LENGTH_SHORT).show()
            return false
        }

        else{
            try {
                var providerphone = ""
                var ACTUALTYPE = ""

                // Walks the userslist indices and reads markerall at the same index, relying on
                // both lists having been filled in step. A marker that is not in markerall shows
                // nothing.
                for (n in 0 until userslist.size) {
                    if (markerall[n].equals(markername)) {

                        // The sheet is built inside the loop, only for the index whose marker
                        // equals the tapped one.
                        val mydetails = BottomSheetDialog(this)
                        mydetails.setTitle("Providers Information")
                        val myview = LayoutInflater.from(this)
                            .inflate(R.layout.informations, null)

                        // Captured here for the call and message buttons below, which read it when
                        // tapped.
                        providerphone = "${userslist[n].getphone()}"

                        val myadvert = "${userslist[n].getshare()}"

                        val userid = "${userslist[n].getuid()}"

                        ACTUALTYPE = "${userslist[n].gettype()}"

                        // Two Location objects are built only so distanceTo can measure from the
                        // device's lat1/lng1 to the provider's stored coordinates.
                        val location = Location("")
                        location.latitude = lat1
                        location.longitude = lng1

                        val end = Location("")
                        end.latitude = userslist[n].getlatitudes()!!.toDouble()
                        end.longitude = userslist[n].getlongitudes()!!.toDouble()


                        // distanceTo returns metres as a float. Example: a provider about 1.2 km
                        // away gives roughly 1234.5678, which roundOffDecimal turns into 1234.57.
                        val distance = location.distanceTo(end).toDouble()


                        // Reads the share flag from the record loaded with the map, not a fresh
                        // copy.
                        if (myadvert == "OFF") {
                            myview.findViewById<TextView>(R.id.availableop).text =
                                "Requested service is not available "
                        } else {
                            myview.findViewById<TextView>(R.id.availableop).text =
                                "Requested service (" + ACTUALTYPE + ") is available "
                        }

                        // Rounds up to two decimals before display.
                        val mdist = roundOffDecimal(distance)!!

                        myview.findViewById<TextView>(R.id.kmshow).text =
                            mdist.toString() + " metres Away from you"

                        myview.findViewById<Button>(R.id.calluser).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {

                                // ACTION_DIAL opens the dialer with the number filled in; the user
                                // still places the call.
                                val intent = Intent(Intent.ACTION_DIAL)
                                intent.data = Uri.parse("tel:$providerphone")
                                startActivity(intent)
                            }
                        })

                        myview.findViewById<Button>(R.id.whatsapp).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {

                                try {
                                    // An sms: URI with ACTION_VIEW opens a messaging app addressed
                                    // to the provider. If no app can handle it, the toast below is
                                    // shown.
                                    val mintent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.fromParts("sms", providerphone, null)
                                    )

                                    startActivity(mintent)
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        this@MainActivity,
                                        "Can not open ",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }

                        })

                        val servicesRef = FirebaseDatabase.getInstance()
                            .reference.child("users").child(userid)
                        // Live listener on the provider's record, told which type was tapped so it
                        // can fill the sheet.
                        val servicesListener = servicesRef.addValueEventListener(MarkerServicesListener(myview, ACTUALTYPE))
                        // Removed on dismiss so it stops writing into a closed sheet's views.
                        mydetails.setOnDismissListener { servicesRef.removeEventListener(servicesListener) }

                        mydetails.setContentView(myview)
                        mydetails.show()
                    }

                }
            } catch (e: Exception) {
                // Reached on any exception while building the sheet, for example non-numeric
                // stored coordinates.
                Toast.makeText(this, "Can't get details...try again", Toast.LENGTH_SHORT).show()
            }

        }

        // The tap is consumed for the home marker and for provider markers alike.
        return true
    }

    fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    /**
     * Registers one GPS listener that keeps lat1/lng1 current. On Android 9 and later it does so
     * only when location is switched on and the GPS provider is enabled; below Android 9 it
     * registers nothing.
     */
    private fun askforlocations() {

        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // only listen when location and the GPS provider are switched on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && lm.isLocationEnabled
            && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        ) {
            try {
                // Removing the old listener first keeps listeners from stacking up across
                // onCreate, onStart and onResume.
                locationListener?.let { lm.removeUpdates(it) }
                // A minimum time of 0 ms and distance of 0 m request every update the provider
                // delivers. Without location permission this throws a SecurityException, which the
                // outer catch swallows.
                lm.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0, 0.0f, object : LocationListener {
                        override fun onLocationChanged(location: Location) {


                            try {
                                // Reads the last known GPS position instead of the location passed
                                // in. Only lat1/lng1 change; ll and the home marker stay where
                                // they are.
                                val location2 =
                                    lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)

                                if (location2 != null) {
                                    lng1 = location2.longitude
                                    lat1 = location2.latitude
                                }

                            } catch (e: Exception) {

                            }

                        }
                    }.also { locationListener = it }
                )

            } catch (e: Exception) {

            }
        }

    }

    /**
     * Re-registers the GPS listener every time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        askforlocations()
    }

    /**
     * When the screen appears, both onStart and onResume run, and the second call replaces the
     * listener the first one added.
     */
    override fun onStart() {
        super.onStart()
        askforlocations()
    }



    /**
     * Initial provider load after the first successful position: clears the map, re-adds the home
     * marker, empties both lists, and shows every sharing user except this one with the logo_map1
     * icon.
     */
    private fun onstarttogo() {

        // Captured before the asynchronous read so the callback can skip this user's record.
        val myuid = firebaseUser!!.uid

        if (gmap != null) {
            gmap!!.clear()
        }

        val markerIcon: BitmapDescriptor =
            getMarkerIconFromDrawable(resources.getDrawable(R.drawable.smartphone))

        home_marker = gmap!!.addMarker(
            MarkerOptions().position(ll)
                .title("This Device : $myaddressnow")
                .icon(markerIcon)
        )
        // Cleared together; providers and their markers are appended in pairs below.
        userslist.clear()
        markerall.clear()

        FirebaseDatabase.getInstance()
            .reference.child("users")
            .addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(snapshot: DataSnapshot) {

                    for (snap in snapshot.children) {

                        // A null child value makes this !! throw and ends the loop for the
                        // remaining records.
                        val user: users = snap.getValue(users::class.java)!!

                        val mlatitude = user.getlatitudes()
                        val mlongitude = user.getlongitudes()
                        val share = user.getshare()
                        val mtype = user.gettype()


                        // Same filter as the faball button: not this user, and a share flag that
                        // is not exactly "OFF".
                        if (user.getuid() != myuid) {
                            if (share != "OFF") {

                                val location = LatLng(
                                    mlatitude!!.toDouble(),
                                    mlongitude!!.toDouble()
                                )

                                val markerIcon: BitmapDescriptor =
                                    getMarkerIconFromDrawable(resources.getDrawable(R.drawable.logo_map1))

                                // Added to the map first, then to markerall, so a failure here
                                // leaves both lists the same length.
                                val makemarker: Marker =
                                    gmap!!.addMarker(
                                        MarkerOptions().position(location)
                                            .icon(markerIcon)
                                            .title("$mtype : Click the icon to Contact")
                                    )!!

                                makemarker.showInfoWindow()

                                markerall.add(makemarker)

                                userslist.add(user)
                            }
                        }
                    }
                }

                // Errors are ignored, leaving only the home marker on the map.
                override fun onCancelled(error: DatabaseError) {

                }
            })


    }

    /**
     * Unlike the other two checks, this listener stays attached and runs again every time the
     * user's record changes. ExpiryListener receives the activity itself.
     */
    private fun expirecheck() {
        FirebaseDatabase.getInstance()
            .reference.child("users").child(firebaseUser!!.uid)
            .addValueEventListener(ExpiryListener(this))


    }


}
