/*
 * Fills the description text view of the given page with the value from a one-time database read.
 */
package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class PrivacyDescriptionListener(private val page: View): ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // An absent node yields a null value, which Kotlin's toString renders as the text "null".
        val description = snapshot.value.toString()
        val descriptionTextView = page.findViewById<TextView>(R.id.description)
        descriptionTextView.text = description
    }

    override fun onCancelled(error: DatabaseError) {}

}
