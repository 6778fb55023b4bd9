/*
 * Holds one recipe; being Serializable lets a whole Recipe be put into a Bundle or Intent extra.
 */
package com.ea.recipesoffline.model

import java.io.Serializable

data class Recipe(
    val id: Int,
    var category: String,
    val servings: Int = 0,
    val prep: Int = 0,
    val total: Int = 0,
    val title: String,
    val notes: String,
    val ingredients: String,
    val directions: String,
) : Serializable
