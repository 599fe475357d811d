/*
 * Opens a bottom sheet on each click, reusing the aboutshowpage layout with a fixed heading. Its
 * text comes from a one-time read of the cusins node, handled by OtherDescriptionListener.
 */
package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.database.FirebaseDatabase

//***********************************************************************************************
class CustomerInstructionsClickListener(private val clickHandler: MainActivityOnCreateListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val bottomSheetDialog = BottomSheetDialog(clickHandler.activity)
        val view1 = clickHandler.activity.layoutInflater.inflate(R.layout.aboutshowpage, null)
        view1.findViewById<TextView>(R.id.pageheading).text = "Instructions For Customers"
        val myref = FirebaseDatabase.getInstance().reference
        myref.child("cusins").addListenerForSingleValueEvent(OtherDescriptionListener(view1))
        // The sheet is shown right away, and the description arrives later from the asynchronous
        // read to fill the view already on screen.
        bottomSheetDialog.setContentView(view1)
        bottomSheetDialog.show()
    }
}
//***********************************************************************************************
