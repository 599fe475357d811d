/*
 * Signs a user in with Firebase from an id and a password typed into this fragment's layout.
 * onCreateView inflates the view, gets the FirebaseAuth instance and wires the login button to
 * loginUser. loginUser rereads both fields, marks any empty one and submits the id with a fixed
 * domain appended. Success opens SubscriptionsPage and closes the task's activities; failure shows
 * a toast.
 */
package com.ixrizo.softexpoondemand.Services

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseAuth

class Login : Fragment() {

    private lateinit var mAuth: FirebaseAuth
    private lateinit var emails: String
    private lateinit var password:String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.fragment_login, container!!, false)

        // Set before the click listener is attached, so mAuth is ready whenever loginUser runs.
        mAuth= FirebaseAuth.getInstance()

        emails= view.findViewById<EditText>(R.id.email).text.toString().trim()
        password=view.findViewById<EditText>(R.id.password_login).text.toString().trim()

        view.findViewById<Button>(R.id.login_btn).setOnClickListener {
            loginUser()
        }

        return view
    }

    private fun loginUser() {
        // Read again on each click, because the values taken in onCreateView come from the fields
        // before the user types.
        emails=requireView().findViewById<EditText>(R.id.email).text.toString().trim()
        password=requireView().findViewById<EditText>(R.id.password_login).text.toString().trim()
        // The two checks are separate, so with both fields empty each one gets its own error.
        if (emails.isEmpty()){requireView().findViewById<EditText>(R.id.email).error = "Phone cannot be Empty, it Must be filled" }
        if (password.isEmpty()){requireView().findViewById<EditText>(R.id.password_login).error="Password cannot be Empty,it Must be filled"}

        if (emails.isNotEmpty() && password.isNotEmpty()){
            // The entered id is turned into an e-mail address for Firebase sign-in
            mAuth.signInWithEmailAndPassword(emails+"@accounts.example",password).addOnCompleteListener { task->
                if (task.isSuccessful){

                    startActivity(Intent(requireContext(),SubscriptionsPage::class.java))
                    // Closes this activity and those below it in the task, so Back does not return
                    // to the login screen.
                    ActivityCompat.finishAffinity(requireActivity())

                }else{
                    // Every failed sign-in task ends here with the same message, whatever the
                    // cause.
                    Toast.makeText(requireContext(),"Something Wrong! Please Check your Email and Password ! or Try again after few seconds",Toast.LENGTH_LONG).show()
                }
            }
        }else{
            Toast.makeText(requireContext(),"Can Not Log in,Please fillup all the fields",Toast.LENGTH_LONG).show()
        }

    }
}
