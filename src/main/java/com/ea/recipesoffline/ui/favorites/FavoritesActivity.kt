/*
 * Lists the user's favorite recipes and opens a recipe's detail screen when one is tapped.
 * onCreate connects the RecyclerView to an adapter over recipeList once. Each time the screen
 * comes to the front, onResume refills that same list from MainActivity.favorites and
 * MainActivity.recipes, so changes made elsewhere show on return.
 */
package com.ea.recipesoffline.ui.favorites

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ea.recipesoffline.MainActivity
import com.ea.recipesoffline.R
import com.ea.recipesoffline.adapter.RecipeAdapter
import com.ea.recipesoffline.model.Category
import com.ea.recipesoffline.model.Recipe
import com.ea.recipesoffline.ui.base.BaseActivity
import com.ea.recipesoffline.ui.recipes.RecipeDetailActivity

class FavoritesActivity : BaseActivity() {

    private lateinit var recipeList: MutableList<Recipe>
    private lateinit var recipeAdapter: RecipeAdapter
    private lateinit var viewManager: LinearLayoutManager

    private lateinit var recyclerView: RecyclerView

    lateinit var category: Category

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setScreenTitle(R.string.favorites)

        viewManager = LinearLayoutManager(applicationContext)
        recyclerView = findViewById(R.id.recyclerView)

        recipeList = ArrayList()
        recipeAdapter = RecipeAdapter(recipeList)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = recipeAdapter

        recipeAdapter.setOnItemClick { item, _ ->
            val intent = Intent(applicationContext, RecipeDetailActivity::class.java)
            // The tapped Recipe goes to the detail screen under the "recipe" extra.
            intent.putExtra("recipe", item)
            startActivity(intent)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_favorites
    }

    override fun onResume() {
        super.onResume()

        recipeList.clear()

        for (i in 0 until MainActivity.favorites.size) {
            // Each favorites entry is used as the key into MainActivity.recipes. The list is
            // cleared first so that repeated resumes don't duplicate rows.
            recipeList.add(MainActivity.recipes[MainActivity.favorites[i]])
        }

        recipeAdapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item, not only the up arrow, closes this screen.
        super.onBackPressed()
        return super.onOptionsItemSelected(item)
    }

}
