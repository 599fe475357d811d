package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.ixrizo.softexpoondemand.R

//***********************************************************************************************
class TermsDescriptionListener(private val view: View) : ValueEventListener {
    /**
     * Fills the description with the "terms" value; a missing node shows the text "null".
     */
    override fun onDataChange(p0: DataSnapshot) {
        val description = p0.value.toString()
        view.findViewById<TextView>(R.id.description).text = description
    }

    override fun onCancelled(error: DatabaseError) {}
}
//***********************************************************************************************
