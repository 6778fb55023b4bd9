// Stand-in for Firebase Realtime Database's snapshot, error, listener and annotation types, read by the in-memory database.
package com.google.firebase.database

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class DataSnapshot internal constructor(val key: String?, private val value: JsonElement?) {

    /**
     * Children come in plain string order of their keys, unlike the real database, which lists
     * integer-like keys first in numeric order.
     */
    val children: Iterable<DataSnapshot>
        get() = (value as? JsonObject)?.let { node -> node.keySet().sorted().map { DataSnapshot(it, node.get(it)) } } ?: emptyList()

    fun exists() = value != null && !value.isJsonNull && !(value is JsonObject && value.size() == 0)

    fun <T> getValue(valueType: Class<T>): T? = if (exists()) gson.fromJson(value, valueType) else null
}

class DatabaseError(val message: String) {
    fun toException() = Exception(message)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties
