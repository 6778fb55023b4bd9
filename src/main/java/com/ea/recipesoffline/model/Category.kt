/*
 * A menu category with an id, an Int image and a title; it is Serializable.
 */
package com.ea.recipesoffline.model

import java.io.Serializable

data class Category(val menuId: Int, val image: Int, val title: String) : Serializable
