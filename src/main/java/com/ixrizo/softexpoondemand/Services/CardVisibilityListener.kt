/*
 * Chooses which of two cards to show from the "type" field of a snapshot, so exactly one of cardab
 * and cardabc is visible after each update.
 */
package com.ixrizo.softexpoondemand.Services

import android.view.View
import androidx.cardview.widget.CardView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class CardVisibilityListener(private val rootView: View) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val typeSnapshot = snapshot.child("type")
        val type = typeSnapshot.value.toString()
        // Only the exact string "Customer" shows cardabc; any other value, including a missing
        // field read as "null", falls to the else branch and shows cardab.
        if (type == "Customer") {
            val cardView = rootView.findViewById<CardView>(R.id.cardab)
            cardView.visibility = View.GONE
            val cardView1 = rootView.findViewById<CardView>(R.id.cardabc)
            cardView1.visibility = View.VISIBLE
        } else {
            val cardView = rootView.findViewById<CardView>(R.id.cardab)
            cardView.visibility = View.VISIBLE
            val cardView1 = rootView.findViewById<CardView>(R.id.cardabc)
            cardView1.visibility = View.GONE
        }
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
