/*
 * Writes the provider's availability whenever the sheet's switch changes, showing a long toast
 * each time. Checked stores share as ON and then updates latitudes and longitudes, while unchecked
 * stores OFF. All activity state is reached through the ApprovalStatusListener chain to
 * clickHandler.activity.
 */
package com.ixrizo.softexpoondemand.Services

import android.widget.CompoundButton
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

//***********************************************************************************************
class ShareToggleListener(private val approval: ApprovalStatusListener) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            Toast.makeText(
                approval.providerType.clickHandler.activity, "Available",
                Toast.LENGTH_LONG
            ).show()

            FirebaseDatabase.getInstance().reference.child("users").child(approval.providerType.clickHandler.activity.firebaseUser!!.uid)
                .child("share").setValue("ON")

            val mUser = FirebaseAuth.getInstance().currentUser!!
            try {
                val myref =FirebaseDatabase.getInstance().reference.child("users").child(mUser.uid)
                val hashMap=HashMap<String, Any>()
                // Coordinates are written as the string form that the templates produce, not as
                // numbers.
                hashMap.put("latitudes","${approval.providerType.clickHandler.activity.lat1}")
                hashMap.put("longitudes","${approval.providerType.clickHandler.activity.lng1}")
                // updateChildren changes only these two keys and leaves share and other fields
                // under the user as they are, and completion goes to the shared
                // UpdateCompleteListener.
                myref.updateChildren(hashMap).addOnCompleteListener (UpdateCompleteListener)

            }catch (e:Exception){}

        } else {
            Toast.makeText(
                approval.providerType.clickHandler.activity, "Not Available",
                Toast.LENGTH_LONG
            ).show()
            // Turning sharing off writes only the flag, so stored coordinates stay as they were.
            FirebaseDatabase.getInstance().reference.child("users").
            child(approval.providerType.clickHandler.activity.firebaseUser!!.uid)
                .child("share").setValue("OFF")
        }


    }
}
//***********************************************************************************************
