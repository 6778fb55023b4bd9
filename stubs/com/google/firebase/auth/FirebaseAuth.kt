// Stand-in for Firebase Auth: keeps the signed-in user in memory for this process.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser(val uid: String, val displayName: String?, val email: String?, val photoUrl: Uri?)

class FirebaseAuth {

    /**
     * Settable here, unlike Firebase Auth's read-only currentUser.
     */
    var currentUser: FirebaseUser? = null

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val shared = FirebaseAuth()

        @JvmStatic
        fun getInstance() = shared
    }
}
