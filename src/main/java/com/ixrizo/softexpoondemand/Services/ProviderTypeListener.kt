/*
 * Serves as the first step of the provider page check by reading the user record's type child.
 * Customers are turned away with a long toast, and anyone else starts a second one-time read of
 * the same record, handled by ApprovalStatusListener.
 */
package com.ixrizo.softexpoondemand.Services

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

//***********************************************************************************************
class ProviderTypeListener(val clickHandler: MainActivityOnCreateListener) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val typeSnapshot = snapshot.child("type")
        if (typeSnapshot.value.toString() == "Customer") {
            Toast.makeText(
                clickHandler.activity,
                "This page is for service provider. If you want to sell your services, kindly logout and create a provider account",
                Toast.LENGTH_LONG
            ).show()
        } else {
            // Any type other than exactly "Customer", including a missing one, goes on to the
            // approval check, and this listener is passed along so the next steps reach
            // clickHandler.
            FirebaseDatabase.getInstance().reference.child("users")
                .child(clickHandler.activity.firebaseUser!!.uid)
                .addListenerForSingleValueEvent(ApprovalStatusListener(this))
        }
    }

    override fun onCancelled(error: DatabaseError) {}
}
//***********************************************************************************************
