/*
 * Shows a bottom sheet headed "Privacy Policy" whose description comes from the database node
 * "privacy", reusing the aboutshowpage layout.
 */
package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.database.FirebaseDatabase

internal class PrivacyClickListener(
    private val clickHandler: MainActivityOnCreateListener
): View.OnClickListener {

    override fun onClick(view: View) {
        val bottomSheetDialog = BottomSheetDialog(clickHandler.activity)
        val page = clickHandler.activity.layoutInflater.inflate(R.layout.aboutshowpage, null)
        val pageHeading = page.findViewById<TextView>(R.id.pageheading)
        pageHeading.text = "Privacy Policy"
        val firebase= FirebaseDatabase.getInstance()
        val reference=firebase.reference.child("privacy")
        // The sheet is shown before this asynchronous read completes; the listener keeps the page
        // reference and fills its description when the value arrives.
        reference.addListenerForSingleValueEvent(PrivacyDescriptionListener(page))
        bottomSheetDialog.setContentView(page)
        bottomSheetDialog.show()
    }


}
