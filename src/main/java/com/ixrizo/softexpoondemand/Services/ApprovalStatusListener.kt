/*
 * Handles a one-time read of the signed-in user's record and branches on its approval child. A
 * value of "no" shows an alert with a close button, and "yes" opens a bottom sheet for this
 * device. The sheet's inflated view is shared by three listeners: ShareStatusListener sets the
 * switch once from the stored share flag, ModelNameListener rewrites the model text on every
 * change under providerpage, and ShareToggleListener writes switch changes back. The providerpage
 * listener is detached when the sheet is dismissed.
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

//***********************************************************************************************
class ApprovalStatusListener(val providerType: ProviderTypeListener) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val approvalSnapshot = snapshot.child("approval")
        // A missing approval child has a null value, which toString turns into "null", so neither
        // branch runs and nothing appears.
        if (approvalSnapshot.value.toString() == "no") {
            val builder = AlertDialog.Builder(providerType.clickHandler.activity)
            builder.setMessage("Awaiting admin approval - kindly try later")
            builder.setTitle("Awaiting admin approval")
            builder.setNegativeButton("Close", DismissDialogClickListener)
            val alert = builder.create()
            alert.show()
        } else if (approvalSnapshot.value.toString() == "yes") {
            try {
                val bottomSheetDialog = BottomSheetDialog(providerType.clickHandler.activity)
                // Inflate the layout
                val inflater = LayoutInflater.from(providerType.clickHandler.activity)
                // The asynchronous listeners below share this inflated view.
                val thisDeviceInfo = inflater.inflate(R.layout.thisdeviceinfo, null)

                FirebaseDatabase.getInstance().reference.child("users")
                    .child(providerType.clickHandler.activity.firebaseUser!!.uid)
                    .addListenerForSingleValueEvent(ShareStatusListener(thisDeviceInfo))

                // Keeps updating this view until the sheet is dismissed.
                val providerpage = FirebaseDatabase.getInstance().reference.child("providerpage")
                // addValueEventListener returns the listener it was given, and keeping it lets the
                // dismiss handler detach exactly this registration.
                val modelNameListener = providerpage.addValueEventListener(ModelNameListener(thisDeviceInfo))
                bottomSheetDialog.setOnDismissListener { providerpage.removeEventListener(modelNameListener) }
                // Availability toggle
                val switchCompat = thisDeviceInfo
                    .findViewById<SwitchCompat>(R.id.switchtrack)
                // Passing this lets the toggle listener reach the activity and user through
                // providerType.clickHandler.
                switchCompat.setOnCheckedChangeListener(ShareToggleListener(this))
                bottomSheetDialog.setContentView(thisDeviceInfo)
                bottomSheetDialog.show()

            } catch (e: Exception) {
                // Any exception while building or showing the sheet ends in this short toast
                // instead of the sheet.
                Toast.makeText(
                    providerType.clickHandler.activity, "Can't Show Device Info",
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    override fun onCancelled(error: DatabaseError) {}
}
//***********************************************************************************************
