/*
 * Gson maps one advertisement from capitalised JSON keys. Only id, isActive and identifier are
 * non-null; image, text, link and backgroundColor may be null.
 */
package com.ea.recipesoffline.model

data class Advertisement(

    @com.google.gson.annotations.SerializedName("Id") val id: Int,
    @com.google.gson.annotations.SerializedName("IsActive") val isActive: Boolean,
    @com.google.gson.annotations.SerializedName("Identifier") val identifier: String,
    @com.google.gson.annotations.SerializedName("Image") val image: String?,
    @com.google.gson.annotations.SerializedName("Text") val text: String?,
    @com.google.gson.annotations.SerializedName("Link") val link: String?,
    @com.google.gson.annotations.SerializedName("BackgroundColor") val backgroundColor: String?
)
