package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.database.FirebaseDatabase
import com.ixrizo.softexpoondemand.R

//***********************************************************************************************
class TermsClickListener(private val outer: MainActivityOnCreateListener) : View.OnClickListener {
    /**
     * Same bottom sheet layout as the privacy and instructions pages, with only the heading and
     * node changing.
     */
    override fun onClick(v: View?) {
        val bottomSheetDialog = BottomSheetDialog(outer.activity)
        val view1 = outer.activity.layoutInflater.inflate(R.layout.aboutshowpage, null)
        view1.findViewById<TextView>(R.id.pageheading).text = "Terms And Conditions"
        val myref = FirebaseDatabase.getInstance().reference.child("terms")
        // Read once, so the sheet is empty until the value arrives and does not refresh
        // afterwards.
        myref.addListenerForSingleValueEvent(TermsDescriptionListener(view1))
        bottomSheetDialog.setContentView(view1)
        bottomSheetDialog.show()
    }
}
//***********************************************************************************************
