/*
 * Gates the provider flow on the "type" field: customers get a toast telling them to use a
 * provider account, and anyone else goes on to an approval check through a one-time read of
 * users/<uid> handled by ApprovalListener.
 */
package com.ixrizo.softexpoondemand.Services

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

internal class TypeCheckListener(
    val clickHandler: MainActivityOnCreateListener,
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val typeSnapshot = snapshot.child("type")
        val type = typeSnapshot.value.toString()
        // Only the exact string "Customer" is stopped here; a missing type reads as "null" and is
        // let through to the approval check.
        if (type == "Customer") {
            Toast.makeText(
                clickHandler.activity,
                "This page is for service provider. If you want to sell your services, kindly logout and create a provider account", Toast.LENGTH_LONG
            ).show()
        } else {
            // providers go on to the approval check
            val approvalListener = ApprovalListener(this)
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val reference = firebaseDatabase.reference.child("users")
                .child(clickHandler.activity.firebaseUser!!.uid)
            reference.addListenerForSingleValueEvent(approvalListener)


        }

    }

    override fun onCancelled(error: DatabaseError) {}

}
