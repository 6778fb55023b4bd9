/*
 * Shows the recipes of one menu category. The Category passed in the launching intent supplies the
 * screen title and a menuId. Every recipe in MainActivity.recipes whose comma-separated category
 * field contains that id is collected into recipeList and shown in a RecyclerView through
 * RecipeAdapter. Tapping a row opens RecipeDetailActivity with that recipe.
 */
package com.ea.recipesoffline.ui.recipes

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

class RecipesActivity : BaseActivity() {

    private lateinit var recipeList: ArrayList<Recipe>

    lateinit var category: Category

    private lateinit var recyclerView: RecyclerView

    private lateinit var viewManager: LinearLayoutManager

    private lateinit var recipeAdapter: RecipeAdapter

    override fun getContentView(): Int {
        return R.layout.activity_recipes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.extras
        // The intent must carry a "category" extra of type Category. A missing bundle fails at the
        // !! and a wrong type fails at the cast.
        category = bundle!!["category"] as Category

        setScreenTitle(category.title)

        viewManager = LinearLayoutManager(applicationContext)

        recyclerView = findViewById(R.id.recyclerView)

        recipeList = ArrayList()

        // A recipe's category holds a comma-separated list of menu ids
        for (i in MainActivity.recipes.indices) {
            val cat = MainActivity.recipes[i].category
            val menuIds = cat.split(",").toTypedArray()
            for (j in menuIds.indices) {
                // Each piece is parsed as it is, without trimming, so a piece such as " 3" or an
                // empty piece makes toInt throw. A field that repeats the id adds the recipe once
                // per match: "2,5,2" with menuId 2 adds it twice.
                val menuId = menuIds[j].toInt()
                if (menuId == category.menuId){
                    recipeList.add(MainActivity.recipes[i])
                }
            }
        }

        recipeAdapter = RecipeAdapter(recipeList)

        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = viewManager
        recyclerView.adapter = recipeAdapter

        recipeAdapter.setOnItemClick{ recipe, position ->
            val intent = Intent(applicationContext, RecipeDetailActivity::class.java)
            intent.putExtra("recipe", recipe)
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item, not only the up button, closes the screen as a back press.
        super.onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
