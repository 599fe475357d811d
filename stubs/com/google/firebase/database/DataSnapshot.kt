// Stand-in for the Firebase Realtime Database's snapshot: the data at one place, as it was read.
package com.google.firebase.database

import java.lang.reflect.Modifier
import java.util.TreeMap

class DataSnapshot internal constructor(val key: String?, private val data: Any?) {

    /** The leaf value, a copy of the children as a Map for an inner node, or null when missing. */
    val value: Any?
        get() = copy(data)

    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k as String, v) } ?: emptyList()

    fun child(path: String): DataSnapshot {
        val keys = splitPath(path)
        return DataSnapshot(keys.lastOrNull() ?: key, nodeAt(data, keys))
    }

    /** A new valueType (no-arg constructor) whose fields are set from the children of the same name. */
    fun <T> getValue(valueType: Class<T>): T? {
        if (data == null) return null
        val constructor = valueType.getDeclaredConstructor()
        constructor.isAccessible = true
        val instance = constructor.newInstance()
        for (field in valueType.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            val childValue = (data as? Map<*, *>)?.get(field.name) ?: continue
            field.isAccessible = true
            // Any child becomes text for a String field; Firebase throws on this type mismatch.
            field.set(instance, if (field.type == String::class.java) childValue.toString() else childValue)
        }
        return instance
    }

    private fun copy(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val map = TreeMap<String, Any?>()
        node.forEach { (k, v) -> map[k as String] = copy(v) }
        return map
    }
}
