/*
 * Fills the account options page from a snapshot of a user record: phone, subscription name, days
 * left, and either the customer view or the provider view with an editable services field, chosen
 * by account type. It runs as a ValueEventListener on that record and looks up every view on page
 * each time data arrives. A cancelled read changes nothing.
 */
package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class OptionsProfileListener(private val page: View) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val phone = "${dataSnapshot.child("phone").value}"
        val type = "${dataSnapshot.child("type").value}"
        // toInt throws NumberFormatException if duration is missing (the template yields "null")
        // or not a plain integer such as "3.5". When it throws, no view below is updated.
        val duration = "${dataSnapshot.child("duration").value}".toInt()
        val subs = "${dataSnapshot.child("Subscription").value}"
        val services = "${dataSnapshot.child("services").value}"
        page.findViewById<TextView>(R.id.phonenumber).text = phone
        page.findViewById<TextView>(R.id.substype).text = subs
        // Only exactly 0 shows the expired text. Any other value, for example 5, gives "EXPIRES
        // within 5 days".
        if (duration != 0)
            page.findViewById<TextView>(R.id.durationoftime).text = "EXPIRES within $duration days"
        else
            page.findViewById<TextView>(R.id.durationoftime).text = "EXPIRED! Please Buy a Subscription Package"

        // The match is exact and case-sensitive. Any other type, including "null" for a missing
        // field, is treated as a provider and shown after "Provider : ".
        if (type == "Customer") {
            page.findViewById<ImageView>(R.id.imagetype).setImageResource(R.drawable.user)
            page.findViewById<TextView>(R.id.offser).visibility = View.GONE
            page.findViewById<EditText>(R.id.offerservices).visibility = View.GONE
            page.findViewById<Button>(R.id.saves).visibility = View.GONE
            page.findViewById<TextView>(R.id.accounttype).text = "Customer"

        } else {
            page.findViewById<ImageView>(R.id.imagetype).setImageResource(R.drawable.logo_map)
            page.findViewById<TextView>(R.id.accounttype).text = "Provider : " + type
            // Both branches set visibility explicitly, so the page ends up correct whichever type
            // arrives.
            page.findViewById<TextView>(R.id.offser).visibility = View.VISIBLE
            page.findViewById<EditText>(R.id.offerservices).visibility = View.VISIBLE
            page.findViewById<Button>(R.id.saves).visibility = View.VISIBLE
            // A user without a services field sees the text "null" in the box.
            page.findViewById<EditText>(R.id.offerservices).setText(services)
        }

    }

    override fun onCancelled(databaseError: DatabaseError) {

    }
}
