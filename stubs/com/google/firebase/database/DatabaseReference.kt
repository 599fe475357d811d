// Stand-in for the Firebase Realtime Database's reference to one place in the tree.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>,
) {

    fun child(path: String): DatabaseReference = DatabaseReference(database, this.path + splitPath(path))

    /** Writes value here; null deletes the node. */
    fun setValue(value: Any?): Task<Void> {
        database.write(listOf(path to value))
        return Tasks.forResult(null)
    }

    /** Writes each value at its key, a path relative to here. */
    fun updateChildren(update: Map<String, Any>): Task<Void> {
        database.write(update.map { (key, value) -> (path + splitPath(key)) to value })
        return Tasks.forResult(null)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener, keepListening = true)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.listen(path, listener, keepListening = false)
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.unlisten(path, listener)
    }
}
