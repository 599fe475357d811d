// Stand-in for the Firebase Realtime Database's error report (the stand-in never fails a read).
package com.google.firebase.database

class DatabaseError(val message: String)
