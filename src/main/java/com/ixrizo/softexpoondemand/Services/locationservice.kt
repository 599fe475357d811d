/*
 * Runs a foreground service that, while a Firebase user is signed in, listens for GPS fixes and
 * writes latitude and longitude as strings under users/<uid> in the Realtime Database.
 * onStartCommand sets up the notification channel and notification, enters the foreground, then
 * registers a listener that replaces any earlier one held in locationListener. onTaskRemoved and
 * onDestroy both bring the service back: the first through a one-shot alarm about a second later,
 * the second by starting it again directly if the user is still signed in.
 */
package com.ixrizo.softexpoondemand.Services

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.util.HashMap

class locationservice : Service() {
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Kept so a later start or onDestroy can unregister the same listener rather than stacking
     * another GPS listener.
     */
    private var locationListener: LocationListener? = null
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Without a signed-in user nothing starts and START_NOT_STICKY keeps the system from
     * recreating the service; otherwise START_STICKY asks for recreation after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        if (user != null) {
            // Schedules a restart of this service through the alarm manager
            onTaskRemoved(intent)
            // The channel has to exist before startForeground posts a notification that uses the
            // same channel id.
            createNotificationChannel()
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val notificationIntent = Intent(this, LoginActivity::class.java)
            val pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val notification = NotificationCompat.Builder(this, "com.ixrizo.softexpoondemand.Services")
                    .setContentTitle("OnDemandServices")
                    .setContentText("OnDemandService App is Running On This Device ")
                    .setSmallIcon(R.drawable.logo_map1)
                    .setContentIntent(pendingIntent)
                    .build()
            // Needed soon after a start through startForegroundService, which onDestroy uses;
            // 101660 is the notification id, which must not be 0.
            startForeground(101660, notification)

            // Listening starts only on API 28 and above, where isLocationEnabled exists, and only
            // while GPS is on; otherwise the service stays in the foreground with no updates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (locationManager.isLocationEnabled && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    try {
                        locationListener?.let { locationManager.removeUpdates(it) }
                        // Requests a GPS update at most every 1000 ms and only after a move of at
                        // least 1 metre.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1F, object : LocationListener {
                            override fun onLocationChanged(location: Location) {
                              try {
                                      // Reads the provider's last known fix instead of the
                                      // callback argument; a null fix makes !! throw, and the
                                      // catch skips that update.
                                      val location1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                      longitude = location1!!.longitude
                                      latitude = location1.latitude
                                      val database = FirebaseDatabase.getInstance()

                                      // updateChildren touches only these two keys, leaving the
                                      // sign-up fields in place; the strings replace the "No"
                                      // placeholders written at registration.
                                      val myRef = database.reference.child("users").child(user.uid)
                                      val map = HashMap<String, Any>()
                                      map["latitudes"] = latitude.toString()
                                      map["longitudes"] = longitude.toString()
                                      myRef.updateChildren(map).addOnCompleteListener { task ->
                                          if (task.isSuccessful) {
                                          }
                                      }

                              }catch (e:Exception){
                              }

                            }
                        }.also { locationListener = it })
                    } catch (e: Exception) {
                    }
                }
            }
        } else {
            return START_NOT_STICKY
        }

        return START_STICKY
    }

    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(
                "com.ixrizo.softexpoondemand.Services",
                "Foreground",
                NotificationManager.IMPORTANCE_LOW
        )
        // A null sound keeps the channel silent in addition to its low importance.
        serviceChannel.setSound(null, null)
        val manager = getSystemService(NotificationManager::class.java)
        manager!!.createNotificationChannel(serviceChannel)


    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val serviceIntent = Intent(applicationContext, locationservice::class.java)
        // FLAG_ONE_SHOT lets this pending intent fire once; request code 1001 keeps it apart from
        // other pending intents for this service.
        val restartIntent = PendingIntent.getService(applicationContext, 1001, serviceIntent, PendingIntent.FLAG_ONE_SHOT)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the restart fires
        // about 1000 ms later even while asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, restartIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops delivery to the old listener; a new instance starts with a null listener field.
        locationListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        // After sign-out the service stays stopped.
        if (user != null) {
            val intent = Intent(this, locationservice::class.java)
            startForegroundService(intent)
        }
    }
}
