/*
 * Shows the signed-in user's plan and remaining days, lists package prices, and sells plans
 * through the Rave payment screen. onCreate first runs the battery check, then attaches live
 * listeners on the user's node under "users" and on "packages"; these fill expirytime and the
 * three price fields that the buttons later read. A buy tap launches payment with the chosen price
 * and stores the plan name and day count in subscription and duration. onActivityResult writes
 * those two back to the user's node only on success, and the continue button opens MainActivity
 * only while the last read day count is nonzero.
 */
package com.ixrizo.softexpoondemand.Services

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.flutterwave.raveandroid.RavePayActivity
import com.flutterwave.raveandroid.RaveUiManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.activity_subscriptions_page.*

import kotlin.system.exitProcess

class SubscriptionsPage : AppCompatActivity() {
    /**
     * Prices come from the "packages" snapshot and stay 0.0 until it first arrives, so a buy tap
     * before then passes 0.0 to ravecall.
     */
    var monthly : Double = 0.0
    var yearly : Double = 0.0
    var halfyearly : Double = 0.0
    private lateinit var firebaseUser: FirebaseUser
    /**
     * Starts at 0, so until the user snapshot arrives the continue button treats the account as
     * expired.
     */
    private var expirytime : Int = 0
    /**
     * duration and subscription hold the plan from the last buy tap (30 Monthly, 183 Half Yearly,
     * 365 Yearly) and are read only by onActivityResult.
     */
    var duration = 0
    var subscription : String = "not"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions_page)
        // The !! throws when nobody is signed in, so this screen needs a prior login.
        firebaseUser = FirebaseAuth.getInstance().currentUser!!

        checkBattery()
        var databaseReference = FirebaseDatabase.getInstance().reference.child("users")
        // The listener fires once on attach and again on every change, so a purchase written in
        // onActivityResult comes back here and refreshes the labels and expirytime.
        databaseReference.child(firebaseUser.uid).addValueEventListener(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {

                val s1 = snapshot.child("Subscription").value.toString()
                // A missing field gives the text "null", for which toInt throws.
                expirytime = snapshot.child("duration").value.toString().toInt()
                // Only the exact plan name "Free" shows the showonoff row; any other value hides
                // it.
                if(s1 == "Free")
                    showonoff.visibility = LinearLayout.VISIBLE
                else
                    showonoff.visibility = LinearLayout.GONE

                packagename.text = s1
                // For example, a duration of 12 gives "EXPIRES within 12 days", and 0 gives the
                // expired text.
                if(expirytime == 0)
                    expar.text = "EXPIRED!! Please Buy the subscription"
                else
                    expar.text = "EXPIRES within "+expirytime+" days"
            }

            override fun onCancelled(error: DatabaseError) {
                expar.text = "Check your internet connection"
            }

        })

        var packages = FirebaseDatabase.getInstance().reference.child("packages")
        packages.addValueEventListener(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                monthly = snapshot.child("monthly").value.toString().toDouble()
                yearly = snapshot.child("yearly").value.toString().toDouble()
                halfyearly = snapshot.child("halfyearly").value.toString().toDouble()

                monthlypackage.text = "$ "+monthly
                halfyealybuy.text = "$ "+halfyearly
                yealypackage.text = "$ "+yearly
            }

            override fun onCancelled(error: DatabaseError) {
            }

        })

        continuebtn.setOnClickListener {
            // A value of 0 means either no data yet or expired, which is why the toast covers both
            // cases.
            if(expirytime == 0){
                Toast.makeText(this, "Checking Your Internet Connection, Please Wait or if Your subscription expired then Please Buy a Subscription to Procced"
                    , Toast.LENGTH_LONG).show()
            }else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                // finishAffinity also finishes the activities below this one in the task, so
                // leaving MainActivity does not return here.
                finishAffinity()
            }
        }

        buysubs.setOnClickListener {
            // A new sheet is built on each tap; its price labels are filled by the listener below,
            // which also overwrites the shared price fields.
            val dialog = BottomSheetDialog(this@SubscriptionsPage)
            val view = layoutInflater.inflate(R.layout.subscriptionsshow, null)

            var databaseReference = FirebaseDatabase.getInstance().reference.child("packages")
            databaseReference.addValueEventListener(object : ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    monthly = snapshot.child("monthly").value.toString().toDouble()
                    yearly = snapshot.child("yearly").value.toString().toDouble()
                    halfyearly = snapshot.child("halfyearly").value.toString().toDouble()

                    view.findViewById<TextView>(R.id.monthlypackage1).text = "$ "+monthly
                    view.findViewById<TextView>(R.id.halfyealybuy1).text = "$ "+halfyearly
                    view.findViewById<TextView>(R.id.yealypackage1).text = "$ "+yearly
                }

                override fun onCancelled(error: DatabaseError) {
                }

            })

            // subscription and duration are set after ravecall returns, but still before the
            // payment result, which arrives later in onActivityResult on the same thread.
            view.findViewById<TextView>(R.id.buymonthly).setOnClickListener {
                ravecall(monthly, "Monthly Package : "+monthly)
                subscription = "Monthly"
                duration = 30
            }

            view.findViewById<TextView>(R.id.buyhalfyearly).setOnClickListener {
                ravecall(halfyearly, "Half Yearly Package : "+halfyearly)
                subscription = "Half Yearly"
                duration = 183
            }

            view.findViewById<TextView>(R.id.buyyearly).setOnClickListener {
                ravecall(yearly, "Yearly Package : "+yearly)
                subscription = "Yearly"
                duration = 365
            }

            dialog.setContentView(view)
            dialog.show()

        }

    }

    override fun onStart() {
        super.onStart()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
        // exitProcess ends the whole process after the task's activities are finished.
        exitProcess(-1)
    }

    override fun onDestroy() {
        super.onDestroy()
        finishAffinity()
    }

    /**
     * Launches the Rave payment UI for amount in USD, with details as the narration. The
     * transaction reference is the current time in milliseconds followed by "Ref", and the outcome
     * comes back through onActivityResult.
     */
    internal fun ravecall(amount : Double, details : String){
        RaveUiManager(this)
            .setAmount(amount)
            .setCurrency("USD")
            .setNarration(details)
            .setPublicKey("")
            .setEncryptionKey("")
            .acceptAccountPayments(true)
            .acceptCardPayments(true)
            .allowSaveCardFeature(true)
            .onStagingEnv(false)
            .acceptMpesaPayments(true)
            .shouldDisplayFee(true)
            .setTxRef(System.currentTimeMillis().toString()+"Ref")
            .showStagingLabel(true)
            .initialize()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4199: result of the Rave payment screen
        if (requestCode == 4199 && data != null) {
            // message is used only in the cancelled branch.
            val message = data.getStringExtra("response")
            if (resultCode == RavePayActivity.RESULT_SUCCESS) {
                Toast.makeText(this, "SUCCESS", Toast.LENGTH_SHORT).show()

                // setValue replaces the stored values rather than adding to them: with 10 days
                // left, a successful Monthly purchase stores 30.
                FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser.uid).child("Subscription").setValue(subscription)
                FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser.uid).child("duration").setValue(duration)

            } else if (resultCode == RavePayActivity.RESULT_ERROR) {
                Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show()
            } else if (resultCode == RavePayActivity.RESULT_CANCELLED) {
                Toast.makeText(this, "CANCELLED", Toast.LENGTH_LONG).show()
                System.out.print(message)
            }
        } else {
            // Other request codes, or a null data intent, are passed to the superclass.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * On API 23 and above, shows a blocking dialog whenever the app is not exempt from battery
     * optimization. Its only button opens the system optimization settings and finishes this
     * activity.
     */
    private fun checkBattery() {
        if (!isIgnoringBatteryOptimizations(applicationContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val builder = AlertDialog.Builder(this)
                builder.setIcon(R.drawable.logo_map1)
                builder.setTitle("Attention Please! Read Must")
                builder.setMessage("Compulsory: Please turn OFF Battery Optimization for this app. Its Compulsory For Background Feature.\n\n\nAdditional:(Just read these once)\n1.If You are using Xiaomi Redmi model Phone, then off the MIUI Optimization for this app manually from app settings.\n2.Don't use the app in ultra low power mode or Data Saver Mode")
                builder.setPositiveButton("Compulsory: Turn Off Battery Optimization from here",
                    DialogInterface.OnClickListener { di, i ->
                        val intent = Intent(
                            Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                        )
                        startActivity(intent)
                        di.dismiss()
                        finish()
                    })
                val alert = builder.create()
                alert.show()
                // These flags apply even though they are set after show. With no negative button,
                // the positive button is the only way to close the dialog.
                alert.setCanceledOnTouchOutside(false)
                alert.setCancelable(false)
            }
        }
    }

    /**
     * Returns true below API 23, where this check does not exist, so checkBattery never prompts on
     * those versions.
     */
    private fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val pm = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val name = context.applicationContext.packageName
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pm.isIgnoringBatteryOptimizations(name)
        } else true
    }

}
