/*
 * Handles taps on MainActivity's space navigation bar. The centre button starts a location
 * request, item 0 reads the signed-in user's record to choose what opens next, and item 1 opens an
 * info bottom sheet. Each item path reads users/<uid> once from Firebase Realtime Database and
 * passes the snapshot to a separate listener, with this given so that listener can reach activity.
 * First taps and reselections take different routes: item 0 uses ProviderTypeListener on a first
 * tap and TypeCheckListener on a reselect. Item 1's reselect wires three sheet buttons to inline
 * listeners instead of the separate click listener classes.
 */
package com.ixrizo.softexpoondemand.Services

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.luseen.spacenavigation.SpaceNavigationView
import com.luseen.spacenavigation.SpaceOnClickListener
import mumayank.com.airlocationlibrary.AirLocation

class MainActivityOnCreateListener(val activity: MainActivity, private val spaceNavigationView: SpaceNavigationView)
    : SpaceOnClickListener {

    /**
     * Nothing happens until activity.gmap is set, so a tap before the map is ready is ignored.
     * Otherwise a new AirLocation, built with callbacks from centreButtonCallbacks(this), replaces
     * whatever activity.airloc held.
     */
    override fun onCentreButtonClick() {
        if (activity.gmap != null) {
            activity.airloc = AirLocation(activity, true, true, centreButtonCallbacks(this))
        }
    }

    override fun onItemClick(itemIndex: Int, itemName: String) {
        // Indices other than 0 and 1 have no effect. The read is one-shot, so the listener gets a
        // single snapshot rather than live updates, and firebaseUser!! throws if no user is signed
        // in.
        if (itemIndex == 0) {
            FirebaseDatabase.getInstance().reference.child("users").child(activity.firebaseUser!!.uid)
                    .addListenerForSingleValueEvent(ProviderTypeListener(this))
        }
        else if (itemIndex == 1) {
            val infobottomsheet = BottomSheetDialog(activity)
            // The view is inflated without a parent because the bottom sheet supplies the
            // container in setContentView. The annotation only silences lint's warning about the
            // null root.
            @SuppressLint("InflateParams") val anotherview = activity.layoutInflater.inflate(R.layout.anotherphoneinfo, null)
            // The read finishes asynchronously, so the sheet may show before
            // CardVisibilityListener shows its cards.
            FirebaseDatabase.getInstance().reference.child("users")
                    .child(activity.firebaseUser!!.uid).addListenerForSingleValueEvent(CardVisibilityListener(anotherview))

            // Each button listener receives this and reaches the activity through it. They are
            // attached before show, so the buttons work as soon as the sheet appears.
            anotherview.findViewById<Button>(R.id.terms).setOnClickListener(TermsClickListener(this))
            anotherview.findViewById<Button>(R.id.privacy).setOnClickListener(PrivacyClickListener(this))
            anotherview.findViewById<Button>(R.id.instruction).setOnClickListener(InstructionsClickListener(this))
            anotherview.findViewById<Button>(R.id.aboutus).setOnClickListener(AboutClickListener(this))
            anotherview.findViewById<Button>(R.id.customerins).setOnClickListener(CustomerInstructionsClickListener(this))

            // Every tap builds a new dialog and view, and none is reused.
            infobottomsheet.setContentView(anotherview)
            infobottomsheet.show()

        }
    }

    override fun onItemReselected(itemIndex: Int, itemName: String) {
        // The same record is read as on a first tap, but the snapshot goes to TypeCheckListener
        // instead.
        if (itemIndex == 0) {
            FirebaseDatabase.getInstance().reference.child("users").child(activity.firebaseUser!!.uid)
                    .addListenerForSingleValueEvent(TypeCheckListener(this))

        }


        else if (itemIndex == 1) {

            val infobottomsheet = BottomSheetDialog(activity)
            @SuppressLint("InflateParams") val anotherview = activity.layoutInflater.inflate(R.layout.anotherphoneinfo, null)
            FirebaseDatabase.getInstance().reference.child("users")
                    .child(activity.firebaseUser!!.uid).addListenerForSingleValueEvent(CardVisibilityListener(anotherview))

            anotherview.findViewById<Button>(R.id.terms).setOnClickListener(TermsClickListener(this))
            anotherview.findViewById<Button>(R.id.privacy).setOnClickListener(PrivacyClickListener(this))

            // The instruction, aboutus and customerins buttons open a second sheet built from
            // aboutshowpage. Each sets its own heading and fills the description from a root node:
            // instructions, aboutus or cusins.
            anotherview.findViewById<Button>(R.id.instruction).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val termsbottomsheet = BottomSheetDialog(activity)

                    @SuppressLint("InflateParams") val showpageview = activity.layoutInflater.inflate(R.layout.aboutshowpage, null)
                    showpageview.findViewById<TextView>(R.id.pageheading).text = "Instructions For Providers"
                    // The sheet is shown before this read returns, so the description keeps the
                    // layout's text until onDataChange runs.
                    FirebaseDatabase.getInstance().reference.child("instructions")
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    // The string template turns a missing node into the text
                                    // "null", and a map or list value appears in its toString
                                    // form.
                                    showpageview.findViewById<TextView>(R.id.description).text = "${dataSnapshot.value}"
                                }

                                // If the read is cancelled, nothing is set, so the description
                                // keeps its layout text and no error is shown.
                                override fun onCancelled(databaseError: DatabaseError) {

                                }
                            })
                    termsbottomsheet.setContentView(showpageview)
                    termsbottomsheet.show()


                }
            })

            anotherview.findViewById<Button>(R.id.aboutus).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val termsbottomsheet = BottomSheetDialog(activity)

                    @SuppressLint("InflateParams") val showpageview = activity.layoutInflater.inflate(R.layout.aboutshowpage, null)
                    showpageview.findViewById<TextView>(R.id.pageheading).text = "About Us"
                    FirebaseDatabase.getInstance().reference.child("aboutus")
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    showpageview.findViewById<TextView>(R.id.description).text = "${dataSnapshot.value}"
                                }

                                override fun onCancelled(databaseError: DatabaseError) {

                                }
                            })
                    termsbottomsheet.setContentView(showpageview)
                    termsbottomsheet.show()


                }
            })

            anotherview.findViewById<Button>(R.id.customerins).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val termsbottomsheet = BottomSheetDialog(activity)

                    @SuppressLint("InflateParams") val showpageview = activity.layoutInflater.inflate(R.layout.aboutshowpage, null)
                    showpageview.findViewById<TextView>(R.id.pageheading).text = "Instructions For Customers"
                    FirebaseDatabase.getInstance().reference.child("cusins")
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    showpageview.findViewById<TextView>(R.id.description).text = "${dataSnapshot.value}"
                                }

                                override fun onCancelled(databaseError: DatabaseError) {

                                }
                            })
                    termsbottomsheet.setContentView(showpageview)
                    termsbottomsheet.show()


                }
            })
            infobottomsheet.setContentView(anotherview)
            infobottomsheet.show()

        }
    }

}
