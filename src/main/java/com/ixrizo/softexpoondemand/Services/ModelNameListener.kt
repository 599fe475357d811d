package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

//***********************************************************************************************
class ModelNameListener(private val page: View) : ValueEventListener {
    /**
     * Shows the "providerpage" value in the model field; a missing node becomes the text "null".
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        val data = snapshot.value.toString()
        // Registered with a persistent listener, so each change to the node while the sheet is
        // open rewrites this field.
        page.findViewById<TextView>(R.id.model).text = data
    }

    override fun onCancelled(error: DatabaseError) {}
}
//***********************************************************************************************
