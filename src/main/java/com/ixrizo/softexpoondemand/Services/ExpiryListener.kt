package com.ixrizo.softexpoondemand.Services

import android.content.Intent
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Stays on the user's node while MainActivity runs. A "duration" of 0 is an expired subscription
 * (as SubscriptionsPage and the profile sheet show it): the user is sent to SubscriptionsPage to
 * buy a package and the map closes.
 */
class ExpiryListener(private val activity: MainActivity) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // The value is compared in its string form, so a stored number 0 and a string "0" both
        // count, and a missing duration ("null") never does. isFinishing stops a later change to
        // the node from starting SubscriptionsPage a second time while the activity is closing.
        if (snapshot.child("duration").value.toString() == "0" && !activity.isFinishing) {
            Toast.makeText(activity, "EXPIRED!! Please Buy the subscription", Toast.LENGTH_LONG).show()
            activity.startActivity(Intent(activity, SubscriptionsPage::class.java))
            activity.finish()
        }
    }

    override fun onCancelled(error: DatabaseError) {}
}
