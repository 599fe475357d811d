/*
 * Shows a bottom sheet headed "About Us" and fills its description from the database node
 * "aboutus".
 */
package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.database.FirebaseDatabase

internal class AboutClickListener(
    private val clickHandler: MainActivityOnCreateListener):  View.OnClickListener {
    override fun onClick(view: View) {
        val bottomSheetDialog = BottomSheetDialog(clickHandler.activity)
        val page = clickHandler.activity.layoutInflater.inflate(R.layout.aboutshowpage, null)
        val pageHeading = page.findViewById<TextView>(R.id.pageheading)
        pageHeading.text = "About Us"
        val firebase= FirebaseDatabase.getInstance()
        val reference=firebase.reference.child("aboutus")
        // The read is asynchronous, so the sheet appears first and the text arrives later; the
        // listener gets this same inflated page so it writes into this sheet's view.
        reference.addListenerForSingleValueEvent(AboutDescriptionListener(page))
        bottomSheetDialog.setContentView(page)
        bottomSheetDialog.show()
    }

}
