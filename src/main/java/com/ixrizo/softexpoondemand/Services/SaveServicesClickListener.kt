/*
 * Saves the provider's offered-services text. On click it trims the offerservices field on page
 * and writes it to users/<uid>/services, overwriting the old value. The write finishes
 * asynchronously, and its outcome is reported in a short toast.
 */
package com.ixrizo.softexpoondemand.Services

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase

internal class SaveServicesClickListener(private val activity: MainActivity, private val page: View) : View.OnClickListener {

    override fun onClick(view: View) {
        // Whitespace-only input is stored as an empty string, and MarkerServicesListener then
        // shows its "No Offered Services" message.
        val services = page.findViewById<EditText>(R.id.offerservices).text.toString().trim()

        // firebaseUser!! throws before any write starts if no user is signed in.
        FirebaseDatabase.getInstance().reference.child("users").child(activity.firebaseUser!!.uid).child("services")
                .setValue(services).addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        // Every failure gets the same toast, because the task's exception is not
                        // inspected.
                        if (task.isSuccessful) {
                            Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity, "can not saved, Try again Later", Toast.LENGTH_SHORT).show()

                        }
                    }
                })
    }
}
