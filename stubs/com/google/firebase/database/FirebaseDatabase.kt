// Stand-in for the Firebase Realtime Database (a server): a small working in-memory replacement.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

class FirebaseDatabase private constructor() {

    private class Registration(val path: List<String>, val listener: ValueEventListener)

    // The whole tree: null, a leaf value, or a TreeMap of children. A write builds new maps along
    // its path and never changes a map in place, so snapshots can share the tree safely.
    private var root: Any? = null
    private val registrations = ArrayList<Registration>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    /**
     * An empty body; the Firebase client reconnects to its server here.
     */
    fun goOnline() {}

    /** For tests: empties the tree and forgets every listener. */
    fun reset() {
        root = null
        registrations.clear()
    }

    internal fun listen(path: List<String>, listener: ValueEventListener, keepListening: Boolean) {
        if (keepListening) registrations.add(Registration(path, listener))
        deliver(listener, path, read(path))
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        registrations.removeAll { it.path == path && it.listener === listener }
    }

    // Applies the (path, value) writes, then tells every value listener whose data changed.
    internal fun write(changes: List<Pair<List<String>, Any?>>) {
        val watching = registrations.filter { r ->
            changes.any { (path, _) -> startsWith(r.path, path) || startsWith(path, r.path) }
        }
        val before = watching.map { read(it.path) }
        for ((path, value) in changes) root = withValue(root, path, stored(value))
        watching.forEachIndexed { i, r ->
            val after = read(r.path)
            if (after != before[i]) deliver(r.listener, r.path, after)
        }
    }

    private fun deliver(listener: ValueEventListener, path: List<String>, data: Any?) {
        val snapshot = DataSnapshot(path.lastOrNull(), data)
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    private fun read(path: List<String>): Any? = nodeAt(root, path)

    private fun startsWith(path: List<String>, prefix: List<String>): Boolean =
        path.size >= prefix.size && path.subList(0, prefix.size) == prefix

    // The node after putting value at path below it; null means the node is now empty.
    private fun withValue(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = TreeMap<String, Any>()
        if (node is Map<*, *>) node.forEach { (k, v) -> map[k as String] = v!! }
        val child = withValue(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return if (map.isEmpty()) null else map
    }

    // Whole numbers are kept as Long and maps become inner nodes; other values are kept as they are.
    private fun stored(value: Any?): Any? = when (value) {
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Map<*, *> -> {
            val map = TreeMap<String, Any>()
            value.forEach { (k, v) -> stored(v)?.let { map[k.toString()] = it } }
            if (map.isEmpty()) null else map
        }
        else -> value
    }

    companion object {
        private val instance = FirebaseDatabase()

        fun getInstance(): FirebaseDatabase = instance
    }
}

/**
 * Any key is accepted; Firebase rejects keys containing '.', '#', '$', '[' or ']'.
 */
internal fun splitPath(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

/** The node at path below node, or null when any step is missing. */
internal fun nodeAt(node: Any?, path: List<String>): Any? =
    path.fold(node) { parent, key -> (parent as? Map<*, *>)?.get(key) }
