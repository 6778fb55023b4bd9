package com.ea.recipesoffline

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.ea.recipesoffline.api.NetworkManager
import com.ea.recipesoffline.api.NetworkStateReceiverListener
import com.ea.recipesoffline.helper.Constants
import com.ea.recipesoffline.helper.Helper
import com.ea.recipesoffline.model.Category
import com.ea.recipesoffline.model.Recipe
import com.ea.recipesoffline.ui.base.BaseActivity
import com.ea.recipesoffline.ui.chat.ChatActivity
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

/**
 * Hosts the navigation drawer and nav host, fills the shared recipe, category and favorite lists
 * when created, and handles the drawer's chat, rate and share items; it also receives connectivity
 * callbacks through NetworkStateReceiverListener.
 */
class MainActivity : BaseActivity(), NetworkStateReceiverListener {

    /**
     * Built in onCreate and reused by onSupportNavigateUp, so the toolbar setup and up navigation
     * share the same top-level destinations and drawer.
     */
    private lateinit var appBarConfiguration : AppBarConfiguration
    /**
     * Kept as a field because the drawer item listener and onBackPressed both close it.
     */
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The lists live in the companion object so other screens can read them without a reference to
     * this activity; they are lateinit, so reading them before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var recipes : MutableList<Recipe>
        lateinit var categories : MutableList<Category>
        /**
         * Holds recipe ids as integers, in the order they were read back by loadFavorites or added
         * later.
         */
        lateinit var favorites : MutableList<Int>
        /**
         * Created empty in onCreate; nothing in this class adds to it.
         */
        lateinit var randomRecipes : MutableList<Int>
        /**
         * Stores the ids with a comma after each one, so [3, 17] is written as "3,17,"; an empty
         * list writes an empty string, which loadFavorites treats as no favorites.
         */
        fun saveFavorites(context: Context) {
            var pref = ""
            for(f in favorites)
                pref += f.toString() + ","
            Helper.shared.setPreferences(context, "favorites", pref)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MobileAds.initialize(this)
        firebaseAnalytics = Firebase.analytics


        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        // On nav_home and nav_chat the toolbar shows the drawer toggle instead of an up arrow; the
        // fallback listener returns false, so nothing extra happens when the graph cannot go up.
        appBarConfiguration = AppBarConfiguration.Builder(setOf(R.id.nav_home, R.id.nav_chat))
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)

        navigationView.setupWithNavController(navController)
        // This listener replaces the one installed by setupWithNavController, so drawer selections
        // are handled only by the branches below.
        navigationView.setNavigationItemSelectedListener (object:
            NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {

                // The drawer closes for every item, including ones that end up returning false.
                drawerLayout.close()
                when (item.itemId) {
                    R.id.nav_chat -> {
                        openChat()
                        return true
                    }
                    R.id.rate_app -> {
                        rateApp()
                        return true
                    }
                    R.id.share_app -> {
                        shareApp()
                        return true
                    }
                    else -> return false
                }
            }
        })


        // Each creation starts from fresh empty lists, and each list must exist before its loader
        // below adds to it.
        recipes = mutableListOf()
        categories = mutableListOf()
        favorites = mutableListOf()
        randomRecipes = mutableListOf()

        loadRecipes()
        loadCategories()
        loadFavorites()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the code passed to startActivityForResult in openChat.
        if (requestCode == 1) {
            val response = IdpResponse.fromResultIntent(data)

            // After a successful sign-in, openChat finds a current user and starts ChatActivity
            // instead of launching sign-in again.
            if (resultCode == RESULT_OK) {
                // Successfully signed in
                openChat()
                val userId = FirebaseAuth.getInstance().currentUser?.uid
                userId?.let { Log.i("******", it) }
                Log.i("******", "sign in success")
            } else {
                // Any result other than RESULT_OK lands here, including the user leaving the
                // sign-in screen.
                Log.i("******", "Sign in failed.")
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_main
    }

    private fun loadRecipes() {
        // Entries are added only while the list is empty.
        if(recipes.size == 0) {
            // Each entry of R.array.recipes refers to another string array that holds one recipe's
            // eight fields.
            val arr = resources.obtainTypedArray(R.array.recipes)
            for(i in 0 until arr.length()) {
                val id: Int = arr.getResourceId(i, 0)
                // An entry with no resource id becomes eight nulls, and the !! calls below then
                // throw NullPointerException, so every entry needs a full string array behind it.
                val recipe = if (id > 0)
                    resources.getStringArray(id)
                else
                    arrayOfNulls<String>(8)
                // Fields 1 to 3 go through toInt and throw NumberFormatException if they are not
                // numeric; the recipe id is the position i in the outer array, not a value read
                // from the resource.
                recipes.add(Recipe(i, recipe[0]!!, recipe[1]!!.toInt(), recipe[2]!!.toInt(), recipe[3]!!.toInt(), recipe[4]!!, recipe[5]!!, recipe[6]!!, recipe[7]!!))
            }
            // A TypedArray has to be recycled once it is no longer used.
            arr.recycle()
        }
    }
    
    private fun loadCategories() {

        // The category set depends on the build flavor
        if(BuildConfig.FLAVOR == Constants.FLAVOR_offlinerecipes) {
            // Category ids start at 1 and are unique within each branch; the same mipmap image can
            // appear in more than one category.
            categories.add(Category(1, R.mipmap.e1, "Dinner"))
            categories.add(Category(2, R.mipmap.e86, "Lunch"))
            categories.add(Category(3, R.mipmap.e89, "Desserts"))
            categories.add(Category(4, R.mipmap.e141, "Soups"))
            categories.add(Category(5, R.mipmap.e221, "Salads"))
            categories.add(Category(6, R.mipmap.e281, "Appetizers"))
            categories.add(Category(7, R.mipmap.e321, "Slow Cooker"))
            categories.add(Category(8, R.mipmap.e401, "Drinks"))
            categories.add(Category(9, R.mipmap.e461, "Snacks"))
        } else {
            // This branch covers every flavor other than FLAVOR_offlinerecipes.
            categories.add(Category(1, R.mipmap.e774, "Ana Yemekler"))
            categories.add(Category(2, R.mipmap.e789, "Aperatif Yemek Tarifleri"))
            categories.add(Category(3, R.mipmap.e100, "Balık Tarifleri"))
            categories.add(Category(4, R.mipmap.e102, "Bebek Yemekleri"))
            categories.add(Category(5, R.mipmap.e798, "Börek Tarifleri"))
            categories.add(Category(6, R.mipmap.e811, "Çorba Tarifleri"))
            categories.add(Category(7, R.mipmap.e225, "Diyet Yemek Tarifleri"))
            categories.add(Category(8, R.mipmap.e814, "Dondurma Tarifleri"))
            categories.add(Category(9, R.mipmap.e815, "Ekmek Tarifleri"))
            categories.add(Category(10, R.mipmap.e775, "Et Yemekleri"))
            categories.add(Category(11, R.mipmap.e824, "Hamur İşleri"))
            categories.add(Category(12, R.mipmap.e836, "İçecekler"))
            categories.add(Category(13, R.mipmap.e822, "Kahvaltılık Tarifleri"))
            categories.add(Category(14, R.mipmap.e843, "Kek Tarifleri"))
            categories.add(Category(15, R.mipmap.e793, "Kış İçin Hazırlıklar"))
            categories.add(Category(16, R.mipmap.e891, "Kurabiye Tarifleri"))
            categories.add(Category(17, R.mipmap.e821, "Meze Tarifleri"))
            categories.add(Category(18, R.mipmap.e855, "Pasta Tarifleri"))
            categories.add(Category(19, R.mipmap.e6, "Pilav Ve Makarna Tarifleri"))
            categories.add(Category(20, R.mipmap.e909, "Poğaça Tarifleri"))
            categories.add(Category(21, R.mipmap.e910, "Reçel Tarifleri"))
            categories.add(Category(22, R.mipmap.e921, "Salata Tarifleri"))
            categories.add(Category(23, R.mipmap.e775, "Sebze Yemekleri"))
            categories.add(Category(24, R.mipmap.e927, "Tatlı Tarifleri"))
            categories.add(Category(25, R.mipmap.e665, "Turşu Tarifleri"))
            categories.add(Category(26, R.mipmap.e83, "Zeytinyağlı Tarifler"))
        }
    }
    
    private fun loadFavorites() {
        // Reads the string that saveFavorites writes under the same key.
        val pref = Helper.shared.getPreferences(applicationContext, "favorites")
        if(pref.isNotEmpty()) {
            // Splitting "3,17," gives "3", "17" and a trailing empty piece, which the isNotEmpty
            // check skips; toInt throws on any piece that is not numeric.
            val split = pref.split(",").toList()
            // The list is cleared only when something was stored, so an empty preference leaves it
            // as it is.
            favorites.clear()
            for (f in split) {
                if(f.isNotEmpty())
                    favorites.add(f.toInt())
            }
        }
    }

    /**
     * A signed-in user goes straight to ChatActivity; otherwise the FirebaseUI sign-in screen
     * opens, and onActivityResult picks up the flow when it returns.
     */
    private fun openChat() {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser

        if(user != null) {
            val intent = Intent(applicationContext, ChatActivity::class.java)
            startActivity(intent)
        } else {
            // Offers email, phone, Google, Facebook and Twitter sign-in.
            val providers = arrayListOf(
                AuthUI.IdpConfig.EmailBuilder().build(),
                AuthUI.IdpConfig.PhoneBuilder().build(),
                AuthUI.IdpConfig.GoogleBuilder().build(),
                AuthUI.IdpConfig.FacebookBuilder().build(),
                AuthUI.IdpConfig.TwitterBuilder().build())

            // Create and launch sign-in intent
            startActivityForResult(
                AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setLogo(R.mipmap.logo)
                    .setTheme(R.style.AuthTheme)
                    .setTosAndPrivacyPolicyUrls(
                        getString(R.string.terms_of_service),
                        getString(R.string.privacy_policy))
                    .build(),
                1)
        }
    }

    private fun rateApp() {
        // Rating and sharing both use this same store URL.
        val url = Constants.shared.getStoreUrl(applicationContext)
        // The system picks an app to open the URL; if no app can handle it, startActivity throws
        // ActivityNotFoundException.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun shareApp() {
        val url = Constants.shared.getStoreUrl(applicationContext)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        // The chooser asks the user for a target every time and uses the share_app string as its
        // title.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)))
    }
    
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // The nav controller gets the first chance to handle up, and the default behaviour runs
        // only if it declines.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun networkConnectivityChanged() {
        // The connected state is checked again through NetworkManager and is only logged.
        val connectivity = NetworkManager(applicationContext).isConnected()
        Log.i("*******----", "isConnected $connectivity")
    }

    override fun onBackPressed() {
        // With the drawer open, back closes it first, and only a later back press leaves the
        // screen.
        if (drawerLayout.isOpen) {
            drawerLayout.close()
        } else {
            super.onBackPressed()
        }
    }
}
