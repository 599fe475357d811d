/*
 * Shows a registration form with a phone field, a password field and an account-type spinner, and
 * on a valid submit creates a Firebase Auth account and a matching users/<uid> record in the
 * Realtime Database. The spinner listener keeps the chosen label in text, which the register
 * button checks and which is stored as the account type. registeruser rereads both fields, marks
 * empty ones with errors, creates the account and then writes the profile; only when both steps
 * succeed does it open SubscriptionsPage and finish the activity stack.
 */
package com.ixrizo.softexpoondemand.Services

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class signup_fragment : Fragment(), AdapterView.OnItemSelectedListener {
    /**
     * Holds the current spinner label; the button treats "Select From Here" as no choice, and
     * onNothingSelected resets text to that label.
     */
    internal var text: String = ""
    internal lateinit var email_re: String
    private lateinit var spinn: Spinner
    private lateinit var passwordss: String
    internal lateinit var mAuth: FirebaseAuth
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // container!! means the fragment must be attached inside a parent view; a null container
        // throws here.
        val view = inflater.inflate(R.layout.fragment_signup_fragment, container!!, false)
        mAuth = FirebaseAuth.getInstance()
        // registeruser reads both fields again on each click, so these first values are not the
        // ones registered.
        email_re = view.findViewById<EditText>(R.id.email_register).text.toString().trim()
        passwordss = view.findViewById<EditText>(R.id.password_register).text.toString().trim()
        val adapter = ArrayAdapter.createFromResource(requireContext(), R.array.options, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinn = view.findViewById(R.id.spinner)
        spinn.adapter = adapter
        spinn.onItemSelectedListener = this
        view.findViewById<Button>(R.id.register_btn).setOnClickListener {
            if (text == "Select From Here") {
                Toast.makeText(requireContext(), "Please Select An Account Type From here", Toast.LENGTH_SHORT).show()
            } else {
                registeruser()
            }
        }
        return view
    }

    private fun registeruser() {
        mAuth = FirebaseAuth.getInstance()
        // trim drops surrounding spaces, so a field holding only spaces counts as empty.
        email_re = requireView().findViewById<EditText>(R.id.email_register).text.toString().trim()
        passwordss = requireView().findViewById<EditText>(R.id.password_register).text.toString().trim()

        // Both checks run so that each empty field gets its own error marker; the nested checks
        // below then show a single toast and stop.
        if (email_re.isEmpty()) {
            requireView().findViewById<EditText>(R.id.email_register).error = "Phone cannot be Empty, it Must be filled"
        }
        if (passwordss.isEmpty()) {
            requireView().findViewById<EditText>(R.id.password_register).error = "Password cannot be Empty,it Must be filled"
        }
        if (!email_re.isEmpty()) {
            if (!passwordss.isEmpty()) {
                // The phone number entered is used as the local part of the account e-mail
                mAuth.createUserWithEmailAndPassword("$email_re@accounts.example", passwordss).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // After a successful create call the new account is the signed-in user,
                        // which is why currentUser is expected to be non-null.
                        val user: FirebaseUser = mAuth.currentUser!!
                        val uid = user.uid
                        val database = FirebaseDatabase.getInstance()
                        val myRef = database.reference.child("users").child(uid)
                        val map = HashMap<String, Any>()
                        map["uid"] = uid
                        map["phone"] = email_re
                        // Starting values; latitudes and longitudes stay "No" until the location
                        // service writes real coordinates.
                        map["share"] = "OFF"
                        map["type"] = text
                        map["approval"] = "no"
                        map["Subscription"] = "Free"
                        map["latitudes"] = "No"
                        map["longitudes"] = "No"
                        map["services"] = ""

                        // "Customer" stores a duration of "90", and any other selected label
                        // stores "30".
                        if (text == "Customer") {
                            map["duration"] = "90"
                        } else {
                            map["duration"] = "30"
                        }
                        val date = Date()
                        val pattern = "yyyy-MM-dd"
                        // Produces a year-month-day string with zero-padded parts, using the
                        // device's default locale and time zone.
                        val simpleDateFormat = SimpleDateFormat(pattern)
                        val dates = simpleDateFormat.format(date)
                        map["subdate"] = dates
                        // The profile is written only after the auth account exists, because the
                        // record is keyed by the new uid.
                        myRef.updateChildren(map).addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val intent = Intent(requireContext(), SubscriptionsPage::class.java)
                                startActivity(
                                        intent
                                )
                                Toast.makeText(requireContext(), "Registered Successfully", Toast.LENGTH_LONG).show()
                                // Finishes every activity in this task's affinity so Back cannot
                                // return to the form; SubscriptionsPage was started just before
                                // and remains.
                                ActivityCompat.finishAffinity(requireActivity())
                            } else {
                                Toast.makeText(requireContext(), "Something Wrong! Please try again after some time or contact with us", Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        // Appends the Firebase failure message, such as an account that already
                        // exists, to the toast.
                        Toast.makeText(requireContext(), "Can Not Registered,Error!!!!" + task.exception!!.message, Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                Toast.makeText(requireContext(), "Can Not Register ,Please fillup all the fields", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(requireContext(), "Can Not Register ,Please fillup all the fields", Toast.LENGTH_LONG).show()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Stores the chosen item's label, which registeruser saves as the account type.
        text = parent!!.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        text = "Select From Here"
    }
}
