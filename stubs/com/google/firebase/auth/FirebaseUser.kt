// Stand-in for Firebase Authentication's signed-in user: just its id.
package com.google.firebase.auth

class FirebaseUser(val uid: String)
