/*
 * Searches MainActivity.recipes case-insensitively for the text in editTextSearch. Matches are
 * listed in a RecyclerView; otherwise a message is shown in textViewError. Titles alone are
 * matched, or ingredients and directions as well when checkBoxSearch is ticked. recipeList is
 * shared with the adapter and searchRecipe only appends to it, so each new search must follow
 * clearLists, and both the text watcher and the check box listener keep that order.
 */
package com.ea.recipesoffline.ui.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ea.recipesoffline.MainActivity
import com.ea.recipesoffline.R
import com.ea.recipesoffline.adapter.RecipeAdapter
import com.ea.recipesoffline.helper.Helper
import com.ea.recipesoffline.model.Category
import com.ea.recipesoffline.model.Recipe
import com.ea.recipesoffline.ui.base.BaseActivity
import com.ea.recipesoffline.ui.recipes.RecipeDetailActivity
import java.util.Locale

class SearchActivity : BaseActivity() {

    private lateinit var recipeList: ArrayList<Recipe>

    private lateinit var editTextSearch: EditText

    private lateinit var checkBoxSearch: CheckBox

    private lateinit var recyclerView: RecyclerView

    private lateinit var viewManager: LinearLayoutManager

    private lateinit var recipeAdapter: RecipeAdapter

    private lateinit var textViewError: TextView

    lateinit var category: Category

    /**
     * Holds the current query. It starts as the untrimmed intent extra, then becomes the trimmed
     * field content after each edit.
     */
    var text: String = ""

    private var isDetailedSearch = false

    fun isDetailedSearch(): Boolean {
        return isDetailedSearch
    }

    fun setDetailedSearch(detailedSearch: Boolean) {
        isDetailedSearch = detailedSearch
    }

    override fun getContentView(): Int {
        return R.layout.activity_search
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setScreenTitle(R.string.search_recipe)

        val bundle = intent.extras
        // A "text" String extra is required; without it the !! or the cast throws.
        text = bundle!!["text"] as String

        editTextSearch = findViewById(R.id.editTextSearch)
        checkBoxSearch = findViewById(R.id.checkBoxSearch)
        textViewError = findViewById(R.id.textViewError)

        recyclerView = findViewById(R.id.recyclerView)

        viewManager = LinearLayoutManager(applicationContext)

        recipeList = ArrayList()
        recipeAdapter = RecipeAdapter(recipeList)

        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = viewManager
        recyclerView.adapter = recipeAdapter

        recipeAdapter.setOnItemClick { recipe, _ ->
            val intent = Intent(applicationContext, RecipeDetailActivity::class.java)
            intent.putExtra("recipe", recipe)
            startActivity(intent)
        }

        // The text is set before the watcher is added, so filling the field starts no search. The
        // searchRecipe call at the end of onCreate runs the first search instead.
        editTextSearch.setText(text)
        editTextSearch.setSelection(text.length)

        editTextSearch.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Runs before every edit. It empties the shared list and refreshes the adapter, so
                // the search in afterTextChanged starts from no results instead of adding to the
                // previous ones.
                clearLists()
                recipeAdapter.notifyDataSetChanged()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                text = editTextSearch.text.toString().trim()

                searchRecipe()
            }
        })

        checkBoxSearch.setOnCheckedChangeListener { buttonView, isChecked ->
            setDetailedSearch(isChecked)
            // Toggling changes only the matching mode, so the old results are cleared before
            // searching again with the same text.
            clearLists()
            searchRecipe()
        }

        searchRecipe()
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard from the window's root view each time the screen is paused.
        Helper.shared.hideKeyboard(applicationContext, window.decorView)
    }

    /**
     * Appends matches for text to recipeList and picks what is shown: the list when there is at
     * least one match, the not-found message when there is none, and an empty message view when
     * the query is empty.
     */
    fun searchRecipe() {
        if (text.isNotEmpty()) {
            if (isDetailedSearch()) {

                // Detailed search also matches ingredients and directions
                for (i in 0 until MainActivity.recipes.size) {

                    // A recipe is skipped only when none of title, ingredients and directions
                    // contains the text; otherwise it is added exactly once. For the text "Egg",
                    // the title "Eggs Benedict" already matches once both are lowercased.
                    if (!MainActivity.recipes[i].title.lowercase(Locale.ROOT)
                            .contains(text.lowercase(Locale.ROOT))
                    ) {
                        if (!MainActivity.recipes[i].ingredients.lowercase(Locale.ROOT)
                                .contains(text.lowercase(Locale.ROOT))
                        ) {
                            if (!MainActivity.recipes[i].directions.lowercase(Locale.ROOT)
                                    .contains(
                                        text.lowercase(Locale.ROOT)
                                    )
                            ) {
                                continue
                            }
                        }
                    }

                    recipeList.add(MainActivity.recipes[i])
                }
            } else {
                for (i in 0 until MainActivity.recipes.size) {
                    if (MainActivity.recipes[i].title.lowercase(Locale.ROOT)
                            .contains(text.lowercase(Locale.ROOT))
                    ) {
                        recipeList.add(MainActivity.recipes[i])
                    }
                }
            }

            if (recipeList.size != 0) {
                recipeAdapter.notifyDataSetChanged()
            } else {
                setErrorText(getString(R.string.recipe_not_found))
            }
        } else {
            setErrorText("")
        }
    }

    fun clearLists() {
        // Shows the list again after setErrorText hid it, so later results are visible.
        recyclerView.visibility = View.VISIBLE
        textViewError.visibility = View.GONE

        recipeList.clear()
    }

    private fun setErrorText(text: String?) {
        recyclerView.visibility = View.GONE
        textViewError.visibility = View.VISIBLE

        textViewError.text = text
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item acts as a back press.
        super.onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
