/*
 * Writes the provider's availability to users/<uid>/share when the switch toggles: "ON" also
 * stores the activity's current coordinates, while "OFF" writes only the flag. It reaches the
 * activity through the ApprovalListener that created it.
 */
package com.ixrizo.softexpoondemand.Services

import android.widget.CompoundButton
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.util.HashMap

internal class ThisDeviceSwitchListener(
    private val approval: ApprovalListener,
) : CompoundButton.OnCheckedChangeListener  {


    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            Toast.makeText(
                approval.typeCheck.clickHandler.activity,
                "Available",
                Toast.LENGTH_LONG
            )
                .show()
            val firebaseDatabase = FirebaseDatabase.getInstance()

            val reference = firebaseDatabase.reference.child("users")
                .child(approval.typeCheck.clickHandler.activity.firebaseUser!!.uid).child("share")

            // The flag and the coordinates go out as two separate writes, so one can succeed
            // without the other.
            reference.setValue("ON")
            // sharing is on, so store the current location as well

            val firebaseAuth = FirebaseAuth.getInstance()
            val firebaseUser = firebaseAuth.currentUser!!

            try {
                val dreference = firebaseDatabase.reference.child("users").child(firebaseUser.uid)
                // updateChildren changes only the keys in this map and leaves share and the other
                // fields of the user record as they are; the coordinates are stored as strings, so
                // a lat1 of 12.5 becomes "12.5".
                val map: MutableMap<String, Any> = HashMap()
                map["latitudes"] = approval.typeCheck.clickHandler.activity.lat1.toString()
                map["longitudes"] = approval.typeCheck.clickHandler.activity.lng1.toString()
                dreference.updateChildren(map).addOnCompleteListener(
                    UpdateCompleteListener
                )
            } catch (e: Exception) {

            }

        } else {
            Toast.makeText(
                approval.typeCheck.clickHandler.activity,
                "Not Available",
                Toast.LENGTH_LONG
            ).show()
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val reference = firebaseDatabase.reference.child("users")
                .child(approval.typeCheck.clickHandler.activity.firebaseUser!!.uid).child("share")
            // Turning sharing off leaves the last stored latitudes and longitudes in place.
            reference.setValue("OFF")

        }
    }


}
