// Stand-in for Firebase Realtime Database: one in-memory JSON tree per process; listeners are called on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal val gson = Gson()

internal fun post(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class FirebaseDatabase {

    private val root = JsonObject()
    private var lastKey = 0L
    internal val listeners = mutableListOf<Pair<Query, ChildEventListener>>()

    fun getReference(path: String) = DatabaseReference(this, path.split('/').filter { it.isNotEmpty() })

    // Milliseconds since 1970, raised past the previous key, so keys are unique and sort in push order.
    internal fun nextKey(): String {
        lastKey = maxOf(System.currentTimeMillis(), lastKey + 1)
        return lastKey.toString().padStart(13, '0')
    }

    internal fun node(path: List<String>) = path.fold(root as JsonElement?) { node, key -> (node as? JsonObject)?.get(key) }

    internal fun set(path: List<String>, value: JsonElement) {
        var parent = root
        for (key in path.dropLast(1)) parent = parent.get(key) as? JsonObject ?: JsonObject().also { parent.add(key, it) }
        val key = path.last()
        val existed = parent.has(key)
        parent.add(key, value)
        for ((query, listener) in listeners.toList()) {
            // Only writes to a direct child of the listened location are reported, and
            // onChildRemoved and onChildMoved never fire, unlike the real database, where deeper
            // writes raise onChildChanged and leaving a limitToLast window raises onChildRemoved.
            if (query.path != path.dropLast(1)) continue
            val keys = query.keys()
            val i = keys.indexOf(key)
            if (i < 0) continue
            val snapshot = DataSnapshot(key, value.deepCopy())
            val previous = keys.getOrNull(i - 1)
            post { if (existed) listener.onChildChanged(snapshot, previous) else listener.onChildAdded(snapshot, previous) }
        }
    }

    companion object {
        val shared = FirebaseDatabase()
    }
}

open class Query internal constructor(internal val database: FirebaseDatabase, internal val path: List<String>, private val limit: Int) {

    fun limitToLast(limit: Int) = Query(database, path, limit)

    internal fun keys() = ((database.node(path) as? JsonObject)?.keySet()?.sorted() ?: emptyList()).takeLast(limit)

    internal fun snapshot(): DataSnapshot {
        val node = database.node(path) as? JsonObject ?: return DataSnapshot(path.lastOrNull(), database.node(path)?.deepCopy())
        val value = JsonObject()
        for (key in keys()) value.add(key, node.get(key).deepCopy())
        return DataSnapshot(path.lastOrNull(), value)
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = snapshot()
        post { listener.onDataChange(snapshot) }
    }

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        val children = snapshot().children.toList()
        database.listeners.add(this to listener)
        post {
            var previous: String? = null
            for (child in children) {
                listener.onChildAdded(child, previous)
                previous = child.key
            }
        }
        return listener
    }

    // As with the real database, removal from a location also ends that listener on its queries.
    fun removeEventListener(listener: ChildEventListener) {
        database.listeners.removeAll { (query, it) -> it == listener && query.path == path }
    }
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path, Int.MAX_VALUE) {

    val key: String?
        get() = path.lastOrNull()

    fun push() = child(database.nextKey())

    fun child(pathString: String) = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /**
     * Null is stored as a JSON null rather than deleting the node, and nothing is returned, unlike
     * the real setValue's Task.
     */
    fun setValue(value: Any?) = database.set(path, gson.toJsonTree(value))
}
