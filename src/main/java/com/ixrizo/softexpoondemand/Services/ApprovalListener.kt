/*
 * Acts on a provider's "approval" field: "no" brings up an alert that approval is pending, and
 * "yes" opens a bottom sheet with this device's details and a location-sharing switch. Any other
 * value, including a missing field read as "null", does nothing. The sheet starts a one-time read
 * of the user's record and a live read of "providerpage", both writing into the inflated page. It
 * hands the switch to ThisDeviceSwitchListener, which reaches the activity through this listener's
 * typeCheck.
 */
package com.ixrizo.softexpoondemand.Services

import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

internal class ApprovalListener(
    val typeCheck: TypeCheckListener,
)
    : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val providerapprovalSnapshot = snapshot.child("approval")
        val providerapproval = providerapprovalSnapshot.value.toString()
        if (providerapproval == "no") {
            val builder =
                AlertDialog.Builder(typeCheck.clickHandler.activity)
            builder.setMessage("Awaiting admin approval - kindly try later")
            builder.setTitle("Awaiting admin approval")
            builder.setNegativeButton(
                "Close",
                DismissDialogClickListener,
            )
            val dialog = builder.create()

            dialog.show()
        } else if (providerapproval == "yes") {
            // device info sheet with the location sharing switch

            try {
                val dialog = BottomSheetDialog(typeCheck.clickHandler.activity)
                val inflater = LayoutInflater.from(typeCheck.clickHandler.activity)
                val page = inflater.inflate(R.layout.thisdeviceinfo, null)
                val firebaseDatabase = FirebaseDatabase.getInstance()
                val reference = firebaseDatabase.reference.child("users")
                    .child(typeCheck.clickHandler.activity.firebaseUser!!.uid)
                reference.addListenerForSingleValueEvent(ShareStatusListener(page))
                val providerpage = firebaseDatabase.reference.child("providerpage")
                // Unlike the read above, this listener keeps updating the inflated page until the
                // sheet is dismissed.
                val modelNameListener = providerpage.addValueEventListener(ModelNameListener(page))
                // Each opening of the sheet adds a new listener, so without this removal they
                // would pile up and keep running after the sheet is gone.
                dialog.setOnDismissListener { providerpage.removeEventListener(modelNameListener) }
                val switchCompat = page.findViewById<SwitchCompat>(R.id.switchtrack)
                switchCompat.setOnCheckedChangeListener(ThisDeviceSwitchListener(this))
                dialog.setContentView(page)
                dialog.show()
            } catch (e: Exception) {
                Toast.makeText(
                    typeCheck.clickHandler.activity,
                    "Can't Show Device Info",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {}

}
