package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.database.FirebaseDatabase
import com.ixrizo.softexpoondemand.R

//***********************************************************************************************
class PrivacyClickListener(private val outer: MainActivityOnCreateListener) : View.OnClickListener {
    /**
     * Opens the privacy policy in the shared about layout; the text loads after the sheet appears.
     */
    override fun onClick(v: View?) {
        val bottomSheetDialog = BottomSheetDialog(outer.activity)
        val view1 = outer.activity.layoutInflater.inflate(R.layout.aboutshowpage, null)
        view1.findViewById<TextView>(R.id.pageheading).text = "Privacy Policy"
        val myref = FirebaseDatabase.getInstance().reference.child("privacy")
        // One read per click; later changes to "privacy" are not shown in an open sheet.
        myref.addListenerForSingleValueEvent(PrivacyDescriptionListener(view1))
        bottomSheetDialog.setContentView(view1)
        bottomSheetDialog.show()
    }
}
//***********************************************************************************************
