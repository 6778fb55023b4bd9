/*
 * Shows one recipe passed in through the launching intent: its image, title, timings, notes,
 * ingredients and directions, with empty sections hidden. The options menu toggles three pieces of
 * state. Cook mode keeps the screen on. The favorite flag adds or removes the id in the shared
 * MainActivity.favorites collection and saves it after each change. A text size is picked from a
 * dialog and stored in preferences. onCreate must read the recipe first, since the title, favorite
 * flag and all view contents come from it. The menu item fields are filled only in
 * onPrepareOptionsMenu, which the toggle methods rely on.
 */
package com.ea.recipesoffline.ui.recipes

import android.app.ActionBar
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ea.recipesoffline.MainActivity
import com.ea.recipesoffline.R
import com.ea.recipesoffline.helper.Helper
import com.ea.recipesoffline.model.Recipe
import com.ea.recipesoffline.ui.base.BaseActivity
import com.ea.recipesoffline.ui.helper.ImageViewer
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar

class RecipeDetailActivity : BaseActivity(), View.OnClickListener {
    private lateinit var imageView: ImageView
    private lateinit var linearLayoutTimeViewContainer: LinearLayout
    private lateinit var linearLayoutExplanation: LinearLayout
    private lateinit var linearLayoutIngredients: LinearLayout
    private lateinit var linearLayoutDirections: LinearLayout
    private lateinit var textViewRecipeName: TextView
    private lateinit var textViewServing: TextView
    private lateinit var textViewPrepTime: TextView
    private lateinit var textViewCookTime: TextView
    private lateinit var textViewExplanationText: TextView
    private lateinit var textViewExplanation: TextView
    private lateinit var textViewIngredientsText: TextView
    private lateinit var textViewIngredients: TextView
    private lateinit var textViewDirectionsText: TextView
    private lateinit var textViewDirections: TextView

    /**
     * Last size read from preferences by changeTextSizes; it also seeds the picker in the text
     * size dialog.
     */
    private var textSize = 0
    /**
     * Stays null until onPrepareOptionsMenu runs; updateCookMode dereferences it with !!, so it
     * relies on the menu having been prepared.
     */
    private var cookModeMenuItem: MenuItem? = null
    /**
     * Filled in onPrepareOptionsMenu and dereferenced with !! in updateFavorites and
     * onPrepareOptionsMenu.
     */
    private var favoriteMenuItem: MenuItem? = null
    /**
     * Mirrors whether recipe.id is in MainActivity.favorites; set in onCreate and flipped by
     * updateFavorites.
     */
    private var isFavorite = false
    /**
     * Starts false for every new activity instance, so the keep-screen-on flag is off on entry.
     */
    private var isCookModeEnabled = false

    /**
     * Assigned in onCreate from the "recipe" extra; the launching intent must carry a Recipe under
     * that key or the cast fails.
     */
    lateinit var recipe: Recipe

    override fun getContentView(): Int {
        return R.layout.activity_recipe_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // get recipe from intent
        recipe = intent.extras?.get("recipe") as Recipe
        // set title
        setScreenTitle(recipe.title)
        // Computed before invalidateOptionsMenu so that onPrepareOptionsMenu picks the matching
        // star icon.
        isFavorite = MainActivity.favorites.contains(recipe.id)
        // ask menu to update
        invalidateOptionsMenu()
        // load ads
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        // init views
        imageView = findViewById(R.id.imageView)
        // Views are bound before changeTextSizes below, which writes to several of these text
        // views.
        linearLayoutTimeViewContainer = findViewById(R.id.linearLayoutTimeViewContainer)
        linearLayoutExplanation = findViewById(R.id.linearLayoutExplanation)
        linearLayoutIngredients = findViewById(R.id.linearLayoutIngredients)
        linearLayoutDirections = findViewById(R.id.linearLayoutDirections)
        textViewRecipeName = findViewById(R.id.textViewRecipeName)
        textViewServing = findViewById(R.id.textViewServing)
        textViewPrepTime = findViewById(R.id.textViewPrepTime)
        textViewCookTime = findViewById(R.id.textViewCookTime)
        textViewExplanationText = findViewById(R.id.textViewExplanationText)
        textViewExplanation = findViewById(R.id.textViewExplanation)
        textViewIngredientsText = findViewById(R.id.textViewIngredientsText)
        textViewIngredients = findViewById(R.id.textViewIngredients)
        textViewDirectionsText = findViewById(R.id.textViewDirectionsText)
        textViewDirections = findViewById(R.id.textViewDirections)

        // set on click listener
        imageView.setOnClickListener(this)
        // init text sizes
        changeTextSizes()

        // set data
        imageView.setImageResource(Helper.shared.getImageFromId(applicationContext, recipe.id))
        textViewRecipeName.text = recipe.title
        // A zero value shows "-" instead of a number, so servings 0 displays "-" while servings 4
        // displays "4"; the cook time field shows recipe.total.
        textViewServing.text = if(recipe.servings == 0) "-" else recipe.servings.toString()
        textViewPrepTime.text = if(recipe.prep == 0) "-" else recipe.prep.toString()
        textViewCookTime.text = if(recipe.total == 0) "-" else recipe.total.toString()
        textViewExplanation.text = recipe.notes
        textViewIngredients.text = recipe.ingredients
        textViewDirections.text = recipe.directions

        // if it is empty remove
        if (recipe.servings == 0 && recipe.prep == 0 && recipe.total == 0) linearLayoutTimeViewContainer.visibility = View.GONE
        // A notes or ingredients value of exactly "-" hides that section; the directions section
        // is always shown.
        if (recipe.notes == "-") linearLayoutExplanation.visibility = View.GONE
        if (recipe.ingredients == "-") linearLayoutIngredients.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        // Only the recipe image is wired to this listener.
        if (v?.id == R.id.imageView) {
            // pass image to image viewer for full screen view
            val intent = Intent(applicationContext, ImageViewer::class.java)
            // Passes the same drawable resource id used for the header image, so the viewer can
            // load it full screen.
            intent.putExtra("image", Helper.shared.getImageFromId(applicationContext, recipe.id))
            startActivity(intent)
        }
    }

    /**
     * Each call flips the mode, so the first tap turns it on and the next turns it off;
     * FLAG_KEEP_SCREEN_ON applies only while this window is visible.
     */
    private fun updateCookMode() {
        // we basically don't allow user to turn his screen off while he is on app
        isCookModeEnabled = !isCookModeEnabled
        if (isCookModeEnabled) {
            Snackbar.make(findViewById(android.R.id.content), this.getString(R.string.cook_mode_on), Snackbar.LENGTH_LONG).show()
            cookModeMenuItem!!.setIcon(R.mipmap.cook_mode_on)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            Snackbar.make(findViewById(android.R.id.content), this.getString(R.string.cook_mode_off), Snackbar.LENGTH_LONG).show()
            cookModeMenuItem!!.setIcon(R.mipmap.cook_mode_off)
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun showTextSizeDialog() {
        // Stays 0 until the wheel moves; 0 lies outside the picker range of 10 to 50, so it marks
        // "no change".
        var textValue = 0
        val builder = AlertDialog.Builder(this)
        val layout = LinearLayout(this)
        layout.gravity = Gravity.CENTER
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT)
        val picker = NumberPicker(this)
        picker.layoutParams = ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT)
        picker.maxValue = 50
        picker.minValue = 10
        picker.value = textSize
        picker.wrapSelectorWheel = false
        // Records the latest wheel value, e.g. scrolling from 20 to 24 leaves textValue at 24
        // until OK is pressed.
        picker.setOnValueChangedListener { picker, oldVal, newVal -> textValue = newVal }
        layout.addView(picker)
        builder.setIcon(R.mipmap.textsize)
        builder.setTitle(this.getString(R.string.change_text_size))
        builder.setView(layout)
        builder.setPositiveButton(android.R.string.ok) { dialog, which ->
            // if this value is not changed keep previous value
            if (textValue != 0) {
                Helper.shared.setPreferences(applicationContext, "textSize", textValue)
                changeTextSizes()
            }
        }
        // Cancel does nothing, so the stored size is untouched.
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> }
        builder.create()
        val dialog: AlertDialog = builder.show()
        // The dialog buttons exist only after show(), so their colors are set afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
    }

    // text sizes are dynamic if user wants to change it
    private fun changeTextSizes() {
        // get preference for text size if it is not set it should return 20 as default
        textSize = Helper.shared.getPreferences(applicationContext, "textSize", 20)
        // update text sizes
        textViewExplanationText.textSize = textSize + 2f
        // Bodies use textSize as is while the headings get 2 more, so the default 20 gives
        // headings of 22 sp and bodies of 20 sp.
        textViewExplanation.textSize = textSize.toFloat()
        textViewIngredientsText.textSize = textSize + 2f
        textViewIngredients.textSize = textSize.toFloat()
        textViewDirectionsText.textSize = textSize + 2f
        textViewDirections.textSize = textSize.toFloat()
    }

    /**
     * Flips the flag, swaps the icon and updates the shared favorites collection to match.
     */
    private fun updateFavorites() {
        isFavorite = !isFavorite
        if (isFavorite) {
            Snackbar.make(findViewById(android.R.id.content), this.getString(R.string.added_to_favorites), Snackbar.LENGTH_SHORT).show()
            favoriteMenuItem!!.setIcon(R.mipmap.favorite)
            MainActivity.favorites.add(recipe.id)
        } else {
            Snackbar.make(findViewById(android.R.id.content), this.getString(R.string.remove_from_favorites), Snackbar.LENGTH_SHORT).show()
            favoriteMenuItem!!.setIcon(R.mipmap.unfavorite)
            MainActivity.favorites.remove(recipe.id)
        }
        // Saving runs on both branches, so adding and removing are persisted alike.
        MainActivity.saveFavorites(this.applicationContext)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Runs after the invalidateOptionsMenu call in onCreate and on later menu refreshes,
        // storing the items the toggle methods use.
        cookModeMenuItem = menu!!.findItem(R.id.cookMode)
        favoriteMenuItem = menu.findItem(R.id.action_favorite)
        favoriteMenuItem!!.setIcon(if (isFavorite) R.mipmap.favorite else R.mipmap.unfavorite)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.recipe_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The three handled items return false after acting.
        return when (item.itemId) {
            R.id.text_size -> {
                showTextSizeDialog()
                false
            }
            R.id.cookMode -> {
                updateCookMode()
                false
            }
            R.id.action_favorite -> {
                updateFavorites()
                false
            }
            else -> {
                // Any other item, such as the up button, first runs back navigation and then the
                // default handling.
                super.onBackPressed()
                return super.onOptionsItemSelected(item)
            }
        }
    }

}
