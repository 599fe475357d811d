package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Shows the provider's offered services on the provider sheet; type names the provider in the
 * message shown when there are none.
 */
class MarkerServicesListener(private val page: View, private val type: String) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // toString on a missing node gives "null", not an empty string, so only an explicitly
        // empty value reaches the fallback message.
        val services = dataSnapshot.child("services").value.toString()
        if(services.isEmpty()) page.findViewById<TextView>(R.id.placename11).text = "No Offered Services Provided By the Provider $type"
        else page.findViewById<TextView>(R.id.placename11).text = services
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }
}
