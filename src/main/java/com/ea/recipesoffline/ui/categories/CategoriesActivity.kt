/*
 * Shows the list held in MainActivity.categories as a two-column grid and, on a tap, opens
 * RecipesActivity with the chosen category under the "category" extra.
 */
package com.ea.recipesoffline.ui.categories

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ea.recipesoffline.MainActivity
import com.ea.recipesoffline.R
import com.ea.recipesoffline.adapter.CategoryAdapter
import com.ea.recipesoffline.ui.base.BaseActivity
import com.ea.recipesoffline.ui.recipes.RecipesActivity

class CategoriesActivity : BaseActivity() {

    private lateinit var viewManager : GridLayoutManager
    private lateinit var categoryAdapter : CategoryAdapter
    private lateinit var recyclerView : RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenTitle(R.string.categories)

        viewManager = GridLayoutManager(applicationContext, 2)
        recyclerView = findViewById(R.id.recyclerView)
        categoryAdapter = CategoryAdapter(MainActivity.categories)
        // Tells RecyclerView that content changes never resize the view itself, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = categoryAdapter

        categoryAdapter.setOnItemClick { category, _ ->
            val intent = Intent(applicationContext, RecipesActivity::class.java)
            // The second click argument is unused; category must match a putExtra overload, such
            // as Serializable or Parcelable, to compile.
            intent.putExtra("category", category)
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item, including the up arrow, acts as back before the item still goes to the
        // superclass.
        super.onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun getContentView(): Int {
        return R.layout.activity_categories
    } 
}
