/*
 * Keeps string and int settings in one private SharedPreferences file named preferences, hides the
 * soft keyboard and maps recipe ids to image resources. Callers go through the single shared
 * instance.
 */
package com.ea.recipesoffline.helper

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class Helper {

    private fun prefs(context: Context) = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty string, never as null.
     */
    fun getPreferences(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

    fun setPreferences(context: Context, key: String, value: String) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so a read
        // right after it sees the new value.
        prefs(context).edit().putString(key, value).apply()
    }

    fun getPreferences(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    fun setPreferences(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Recipe images are named after the recipe id, for example id 86 is R.mipmap.e86.
     */
    fun getImageFromId(context: Context, id: Int): Int =
        context.resources.getIdentifier("e$id", "mipmap", context.packageName)

    companion object {
        val shared = Helper()
    }
}
