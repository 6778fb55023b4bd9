/*
 * Builds the home screen. A banner ad is shown unless the device is offline, and an interstitial
 * ad is shown when the favorites screen or a random recipe detail returns. A category spinner
 * fills the shared MainActivity.randomRecipes with indices into MainActivity.recipes, and the
 * random button draws from that list. Typing in the search field opens SearchActivity right away.
 * The spinner must have fired at least once for a category pick to narrow the random choice.
 */
package com.ea.recipesoffline.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.ea.recipesoffline.MainActivity
import com.ea.recipesoffline.R
import com.ea.recipesoffline.api.NetworkManager
import com.ea.recipesoffline.ui.base.BaseFragment
import com.ea.recipesoffline.ui.categories.CategoriesActivity
import com.ea.recipesoffline.ui.favorites.FavoritesActivity
import com.ea.recipesoffline.ui.recipes.RecipeDetailActivity
import com.ea.recipesoffline.ui.search.SearchActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import java.util.Random

class HomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created on each view inflation; its listener reloads it after every close so a fresh ad can
     * be shown on the next request-code-1 return.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    private lateinit var buttonCategories: Button
    private lateinit var buttonFavorites: Button
    private lateinit var buttonRandom: Button
    private lateinit var spinnerRandom: Spinner
    private lateinit var editTextSearch: EditText

    private var rand = Random()
    /**
     * Holds the spinner position: 0 is the prompt entry and means "any recipe"; any other value is
     * a category position.
     */
    private var selectedRandom = 0

    override fun getFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val adView = view.findViewById<AdView>(R.id.adView)
        // The banner is requested before connectivity is checked, so when offline it is only
        // hidden, not skipped.
        adView.loadAd(AdRequest.Builder().build())
        val networkManager = NetworkManager(requireContext())
        if (!networkManager.isConnected()) {
            adView.visibility = View.GONE
        }
        mInterstitialAd = InterstitialAd(requireContext())
        mInterstitialAd.adUnitId = getString(R.string.interstitial_id)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        buttonCategories = view.findViewById(R.id.buttonCategories)
        buttonFavorites = view.findViewById(R.id.buttonFavorites)
        buttonRandom = view.findViewById(R.id.buttonRandom)
        spinnerRandom = view.findViewById(R.id.spinnerRandom)
        editTextSearch = view.findViewById(R.id.editTextSearch)
        buttonCategories.setOnClickListener(this)
        buttonFavorites.setOnClickListener(this)
        buttonRandom.setOnClickListener(this)
        spinnerRandom.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View,
                    position: Int,
                    id: Long
                ) {
                    selectedRandom = position
                    // Cleared on every selection so the list holds only the current category's
                    // matches; position 0 leaves it empty.
                    MainActivity.randomRecipes.clear()
                    if (position > 0) {
                        for (i in MainActivity.recipes.indices) {
                            // A recipe's category field is a comma-separated list of numeric ids,
                            // compared directly with the spinner position. Because the prompt
                            // occupies index 0, position n stands for id n. For example, a recipe
                            // with "2,5" is added for position 2 or 5. A non-numeric id makes
                            // toInt throw. An id listed twice adds the same index twice.
                            val menuIds: List<String> = MainActivity.recipes[i].category.split(",")
                            for (menuId in menuIds) {
                                if (menuId.toInt() == position) {
                                    MainActivity.randomRecipes.add(i)
                                }
                            }
                        }
                    }

                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {

                    // Falls back to drawing from all recipes but leaves randomRecipes as it was.
                    selectedRandom = 0
                }
            }

        val catData = ArrayList<String>()
        // The prompt goes first, which shifts the category at list index i to spinner position
        // i+1.
        catData.add(getString(R.string.choose_category_for_random_recipe))
        for (category in MainActivity.categories) {
            catData.add(category.title)
        }

        val dataAdapter =
            ArrayAdapter(requireContext(), R.layout.spinner_dropdown_selector, catData)
        spinnerRandom.adapter = dataAdapter
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Any non-blank text launches the search with the trimmed text, so "  soup " is
                // sent as "soup". Clearing the field afterwards fires this watcher again with
                // empty text, which the trim check skips.
                val s : String = editTextSearch.text.toString()
                if (s.trim().isNotEmpty()) {
                    val intent = Intent(requireContext(), SearchActivity::class.java)
                    intent.putExtra("text", s.trim())

                    // Request code 2 is not handled in onActivityResult, so returning from search
                    // shows no interstitial.
                    startActivityForResult(intent, 2)

                    editTextSearch.setText(null)
                }
            }
        })
        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonCategories -> {
                val intent = Intent(context, CategoriesActivity::class.java)
                // Opened without a result request, so returning from categories shows no ad.
                startActivity(intent)
            }
            R.id.buttonFavorites -> {
                val intent = Intent(context, FavoritesActivity::class.java)
                startActivityForResult(intent, 1)
            }
            R.id.buttonRandom -> randomRecipe()
        }
    }

    /**
     * Selection 0 picks uniformly from all recipes, and nextInt throws if there are none.
     * Otherwise it picks an index from randomRecipes. For example, with [3,7], nextInt(2)=1 opens
     * recipes[7]. A category with no matches launches nothing.
     */
    private fun randomRecipe() {
        val intent = Intent(requireContext(), RecipeDetailActivity::class.java)
        if (selectedRandom == 0) {
            val randomNum = rand.nextInt(MainActivity.recipes.size)
            intent.putExtra(
                "recipe",
                MainActivity.recipes[randomNum]
            )
            startActivityForResult(intent, 1)
        } else if (MainActivity.randomRecipes.size != 0) {
            val randomNum = rand.nextInt(MainActivity.randomRecipes.size)
            intent.putExtra(
                "recipe",
                MainActivity.recipes[MainActivity.randomRecipes[randomNum]]
            )
            startActivityForResult(intent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 1 (favorites and random recipe detail) shows the ad, and only if one has
        // finished loading; there is no waiting.
        if (requestCode == 1) {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
        }
    }

}
