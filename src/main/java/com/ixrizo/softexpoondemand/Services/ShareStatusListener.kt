/*
 * Sets the availability switch in the device sheet once from the user record's share child: only
 * the exact value "OFF" unchecks it, and any other value checks it.
 */
package com.ixrizo.softexpoondemand.Services

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

//***********************************************************************************************
class ShareStatusListener(private val page: View) : ValueEventListener {
    /**
     * This runs after ApprovalStatusListener has attached ShareToggleListener, so a change of
     * switch state here fires that listener, which writes share back.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        val shareSnapshot = snapshot.child("share")
        if (shareSnapshot.value!! == "OFF") {
            val switchtrack = page.findViewById<SwitchCompat>(R.id.switchtrack)
            switchtrack.isChecked = false
        } else {
            page.findViewById<SwitchCompat>(R.id.switchtrack).isChecked = true
        }
    }

    override fun onCancelled(error: DatabaseError) {}
}
//***********************************************************************************************
