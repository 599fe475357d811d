package com.ixrizo.softexpoondemand.Services

import android.view.View
import androidx.cardview.widget.CardView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.ixrizo.softexpoondemand.R

//***********************************************************************************************
class CardVisibilityListener(private val view: View) : ValueEventListener {
    /**
     * Customers see cardabc and everyone else, including a missing type, sees cardab; only one
     * card is ever visible.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        val typeSnapshot = snapshot.child("type")
        if (typeSnapshot.value.toString() == "Customer") {
            view.findViewById<CardView>(R.id.cardab).visibility = View.GONE
            view.findViewById<CardView>(R.id.cardabc).visibility = View.VISIBLE
        } else {
            view.findViewById<CardView>(R.id.cardab).visibility = View.VISIBLE
            view.findViewById<CardView>(R.id.cardabc).visibility = View.GONE
        }
    }

    override fun onCancelled(error: DatabaseError) {}
}
//***********************************************************************************************
