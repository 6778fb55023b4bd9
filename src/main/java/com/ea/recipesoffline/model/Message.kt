/*
 * Holds one posted message; every field has a default, so Kotlin generates the no-argument
 * constructor that Firebase's deserializer needs.
 */
package com.ea.recipesoffline.model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Message(
    var message: String = "",
    var time: String = "",
    var userId: String = "",
    var username: String = "",
    var userProfilePhoto: String? = null
)
