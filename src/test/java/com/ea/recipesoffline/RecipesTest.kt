/*
 * Drives the recipe screens end to end under Robolectric. Each test starts the app through launch,
 * then moves between activities by taking the intent the previous one started and building that
 * activity from it. Helpers lay out lists at a fixed size so every row has a holder, then read
 * titles, click rows and open the text-size dialog. Assertions check the data MainActivity loads
 * into its companion lists, screen contents, saved preferences and started intents. Those
 * companion lists are shared, so tests rely on each launch reloading them.
 */
package com.ea.recipesoffline

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ea.recipesoffline.helper.Helper
import com.ea.recipesoffline.model.Recipe
import com.ea.recipesoffline.ui.categories.CategoriesActivity
import com.ea.recipesoffline.ui.favorites.FavoritesActivity
import com.ea.recipesoffline.ui.helper.ImageViewer
import com.ea.recipesoffline.ui.recipes.RecipeDetailActivity
import com.ea.recipesoffline.ui.recipes.RecipesActivity
import com.ea.recipesoffline.ui.search.SearchActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@RunWith(RobolectricTestRunner::class)
class RecipesTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Runs posted main-looper work so handlers and posted callbacks finish before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun main() = launch() as MainActivity
    /**
     * setup drives the activity through create, start, post-create, resume and visible; idle then
     * flushes any work those steps posted.
     */
    private fun <T : Activity> start(cls: Class<T>, i: Intent): T = Robolectric.buildActivity(cls, i).setup().get().also { idle() }
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // nextStartedActivity also removes the intent from the queue, so each started intent can
        // be followed only once.
        val i = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, i.component!!.className)
        return start(cls, i)
    }
    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).apply {
        // Laying out at 1000 by 9000 pixels lets every row of these short lists be bound.
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, which
        // would fail the !! calls below.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 9000)
    }
    /**
     * Collects each row's title in adapter order; this depends on rv having laid out all rows
     * first.
     */
    private fun titles(a: Activity) = rv(a).let { r -> (0 until r.adapter!!.itemCount).map {
        r.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.textViewTitle).text.toString() } }
    private fun click(a: Activity, pos: Int) = rv(a).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    private fun search(m: MainActivity, text: String): SearchActivity {
        m.findViewById<EditText>(R.id.editTextSearch).setText(text)
        return follow(m, SearchActivity::class.java)
    }
    /**
     * Opens a recipe by searching for its title and clicking the first result, so the title must
     * bring that recipe to position 0.
     */
    private fun open(m: MainActivity, title: String) = search(m, title).let { click(it, 0); follow(it, RecipeDetailActivity::class.java) }
    private fun detail(r: Recipe) = start(RecipeDetailActivity::class.java, Intent(ctx, RecipeDetailActivity::class.java).putExtra("recipe", r))
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Converts sp to pixels the same way TextView.textSize reports them, so sizes can be compared.
     */
    private fun sp(n: Int) = n * ctx.resources.displayMetrics.scaledDensity
    private fun pickerDialog(d: Activity): Pair<AlertDialog, NumberPicker> {
        shadowOf(d).clickMenuItem(R.id.text_size)
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        // Reaches the NumberPicker as the first child of the first child of the dialog's custom
        // frame, so this breaks if the dialog layout's nesting changes.
        val p = (dlg.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as ViewGroup).getChildAt(0) as NumberPicker
        return dlg to p
    }
    private fun ok(dlg: AlertDialog) { dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle() }
    private fun spinner(m: MainActivity, pos: Int) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true") // else the shadow passes no selected view
        m.findViewById<Spinner>(R.id.spinnerRandom).setSelection(pos)
        // Cleared right away so later tests get the default shadow behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        idle()
    }
    private fun random(m: MainActivity): Int? {
        m.findViewById<Button>(R.id.buttonRandom).performClick()
        // Null when the button started no activity, as happens when the chosen category has no
        // recipes.
        val i = shadowOf(m).nextStartedActivity ?: return null
        return start(RecipeDetailActivity::class.java, i).recipe.id
    }
    private val T2 = "Fırında Kabak Dilimleri"
    private val T4 = "Çoban Salatası"

    @Test fun startShowsHomeWithRecipesAndCategories() {
        val m = main()
        assertEquals("Recipes", m.findViewById<Toolbar>(R.id.toolbar).title.toString())
        val menu = m.findViewById<NavigationView>(R.id.nav_view).menu
        for (id in listOf(R.id.nav_chat, R.id.rate_app, R.id.share_app)) assertNotNull(menu.findItem(id))
        for (id in listOf(R.id.editTextSearch, R.id.buttonCategories, R.id.buttonFavorites, R.id.buttonRandom)) assertTrue(m.findViewById<View>(id).isShown)
        assertEquals(8, MainActivity.recipes.size)
        assertEquals(Recipe(5, "12", 0, 0, 0, "Ayran", "-", "1 su bardağı yoğurt\n1 su bardağı soğuk su\nBir tutam tuz",
            "Tüm malzemeleri köpürene kadar çırpın ve soğuk içirin."), MainActivity.recipes[5])
        assertEquals(26, MainActivity.categories.size)
        // The spinner has one entry more than the categories: position 0 means all recipes, as
        // randomBySpinnerPosition checks.
        assertEquals(27, m.findViewById<Spinner>(R.id.spinnerRandom).adapter.count)
    }

    @Test fun categoryListsItsRecipesThatOpenInDetail() {
        val m = main()
        m.findViewById<Button>(R.id.buttonCategories).performClick()
        val c = follow(m, CategoriesActivity::class.java)
        assertEquals(2, (rv(c).layoutManager as GridLayoutManager).spanCount)
        assertEquals(26, rv(c).adapter!!.itemCount)
        // Position 5 is the soup category, which holds exactly one recipe.
        assertEquals("Çorba Tarifleri", titles(c)[5])
        click(c, 5)
        val r = follow(c, RecipesActivity::class.java)
        assertEquals(listOf("Mercimek Çorbası"), titles(r))
        click(r, 0)
        // The lentil soup has id 0, which matches the e0 image checked in the next test.
        assertEquals(0, follow(r, RecipeDetailActivity::class.java).recipe.id)
    }

    @Test fun detailShowsRecipeAndImageFullScreen() {
        val d = open(main(), "Mercimek")
        assertEquals("Mercimek Çorbası", text(d, R.id.textViewRecipeName))
        assertEquals(listOf("4", "10", "40"), listOf(R.id.textViewServing, R.id.textViewPrepTime, R.id.textViewCookTime).map { text(d, it) })
        assertEquals("Limon ve pul biber ile sıcak servis edin.", text(d, R.id.textViewExplanation))
        assertTrue(text(d, R.id.textViewIngredients).endsWith("Tuz, kimyon"))
        assertTrue(text(d, R.id.textViewDirections).startsWith("Soğan ve havucu"))
        d.findViewById<View>(R.id.imageView).performClick()
        val v = follow(d, ImageViewer::class.java)
        // The detail screen passes ImageViewer the image resource id, not the recipe id.
        assertEquals(R.mipmap.e0, v.intent.getIntExtra("image", -1))
        assertEquals(R.mipmap.e0, shadowOf(v.findViewById<android.widget.ImageView>(R.id.imageView).drawable).createdFromResId)
        v.findViewById<Button>(R.id.buttonClose).performClick()
        assertTrue(v.isFinishing)
    }

    @Test fun textSizeDialogSavesAndResizesText() {
        val d = open(main(), "Menemen")
        // With no saved size, the ingredients text starts at 20sp, the same as the picker's
        // starting value.
        assertEquals(sp(20), d.findViewById<TextView>(R.id.textViewIngredients).textSize)
        val (dlg, p) = pickerDialog(d)
        assertEquals(listOf(10, 50, 20), listOf(p.minValue, p.maxValue, p.value))
        // setValueInternal is called by reflection with notify set to true, so the picker's change
        // listener fires as it would on a user scroll; setValue alone does not notify.
        ReflectionHelpers.callInstanceMethod<Any>(p, "setValueInternal", from(Int::class.javaPrimitiveType, 30), from(Boolean::class.javaPrimitiveType, true))
        ok(dlg)
        assertEquals(30, Helper.shared.getPreferences(ctx, "textSize", 0))
        assertEquals(sp(30), d.findViewById<TextView>(R.id.textViewIngredients).textSize)
        // The directions text stays 2sp above the chosen size, so 30 gives 32.
        assertEquals(sp(32), d.findViewById<TextView>(R.id.textViewDirectionsText).textSize)
    }

    @Test fun cookModeTogglesKeepScreenOn() {
        val d = open(main(), "Ayran")
        // Cook mode is on when the FLAG_KEEP_SCREEN_ON bit is set in the window's flags.
        fun on() = d.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        assertFalse(on())
        shadowOf(d).clickMenuItem(R.id.cookMode)
        assertTrue(on())
        shadowOf(d).clickMenuItem(R.id.cookMode)
        assertFalse(on())
    }

    @Test fun favouriteIsSavedListedAndReloaded() {
        val m = main()
        shadowOf(open(m, "Sütlaç")).clickMenuItem(R.id.action_favorite)
        assertEquals(listOf(3), MainActivity.favorites)
        // Each saved favourite id is followed by a comma, so a single favourite with id 3 is
        // stored as "3,".
        assertEquals("3,", Helper.shared.getPreferences(ctx, "favorites"))
        m.findViewById<Button>(R.id.buttonFavorites).performClick()
        val f = follow(m, FavoritesActivity::class.java)
        assertEquals(listOf("Sütlaç"), titles(f))
        click(f, 0)
        assertEquals(3, follow(f, RecipeDetailActivity::class.java).recipe.id)
        // A fresh launch reloads favourites from preferences, which shows the id was persisted and
        // did not only live in the companion list.
        main()
        assertEquals(listOf(3), MainActivity.favorites)
    }

    @Test fun searchFromHomeByTitleThenDetailed() {
        val m = main()
        val s = search(m, "domates")
        // Typing in the home field starts SearchActivity with that text and clears the home field.
        assertEquals("", m.findViewById<EditText>(R.id.editTextSearch).text.toString())
        assertEquals("domates", s.findViewById<EditText>(R.id.editTextSearch).text.toString())
        assertEquals(listOf("Domatesli Bulgur Pilavı"), titles(s))
        s.findViewById<CheckBox>(R.id.checkBoxSearch).performClick()
        // Checking the box widens matching beyond titles, which adds two recipes whose other text
        // contains the word.
        assertEquals(listOf("Menemen", T4, "Domatesli Bulgur Pilavı"), titles(s))
        click(s, 1)
        // Row 1 is T4, whose id is 4.
        assertEquals(4, follow(s, RecipeDetailActivity::class.java).recipe.id)
    }

    @Test fun randomRecipeFromAllOrChosenCategory() {
        val m = main()
        // With no category chosen, any of the eight recipes, ids 0 to 7, can come out.
        assertTrue(random(m) in 0..7)
        // Spinner positions are offset by one from the category list, so position 22 is
        // categories[21], whose only recipe is id 4.
        spinner(m, 22)
        assertEquals(4, random(m))
    }

    @Test fun favouritesSavedAndParsed() {
        main()
        MainActivity.favorites.addAll(listOf(3, 17))
        MainActivity.saveFavorites(ctx)
        // Ids are saved in list order, each followed by a comma.
        assertEquals("3,17,", Helper.shared.getPreferences(ctx, "favorites"))
        main()
        assertEquals(listOf(3, 17), MainActivity.favorites)
        // Toggling favourite on a recipe that is already saved removes it and rewrites the stored
        // string.
        shadowOf(detail(MainActivity.recipes[3])).clickMenuItem(R.id.action_favorite)
        assertEquals(listOf(17), MainActivity.favorites)
        assertEquals("17,", Helper.shared.getPreferences(ctx, "favorites"))
        Helper.shared.setPreferences(ctx, "favorites", "")
        // An empty stored string parses to no favourites rather than failing on a blank id.
        main()
        assertEquals(emptyList<Int>(), MainActivity.favorites)
    }

    @Test fun categoryRecipes() {
        main()
        // Category n here means categories[n - 1], the same category that spinner position n
        // selects.
        fun under(n: Int) = titles(start(RecipesActivity::class.java,
            Intent(ctx, RecipesActivity::class.java).putExtra("category", MainActivity.categories[n - 1])))
        assertEquals(listOf(T2), under(2))
        // A recipe can belong to several categories: T2 is under 2 and 7, T4 under 7 and 22, and
        // category 1 is empty.
        assertEquals(listOf(T2, T4), under(7))
        assertEquals(listOf(T4), under(22))
        assertEquals(emptyList<String>(), under(1))
    }

    @Test fun searchRules() {
        val s = search(main(), "KIMYON")
        val edit = s.findViewById<EditText>(R.id.editTextSearch)
        // KIMYON appears only in an ingredient list, so a title-only search finds nothing, shows
        // the not-found text and hides the list.
        assertEquals(s.getString(R.string.recipe_not_found), text(s, R.id.textViewError))
        assertFalse(shown(s, R.id.recyclerView))
        s.findViewById<CheckBox>(R.id.checkBoxSearch).performClick()
        assertEquals(listOf("Mercimek Çorbası"), titles(s))
        assertTrue(shown(s, R.id.recyclerView))
        assertFalse(shown(s, R.id.textViewError))
        s.findViewById<CheckBox>(R.id.checkBoxSearch).performClick()
        // Changing the text reruns the search on the same screen. The box was unchecked again just
        // before, so this is a title match, and the upper-case query shows that matching ignores
        // case.
        edit.setText("MERCIMEK")
        assertEquals(listOf("Mercimek Çorbası"), titles(s))
        edit.setText("  ")
        // A blank query shows the error view with empty text and hides the list, so it counts as
        // no search rather than a search with no result.
        assertEquals("", text(s, R.id.textViewError))
        assertTrue(shown(s, R.id.textViewError))
        assertFalse(shown(s, R.id.recyclerView))
    }

    @Test fun randomBySpinnerPosition() {
        val m = main()
        spinner(m, 2)
        // randomRecipes holds the ids the random button draws from for the chosen category.
        assertEquals(listOf(2), MainActivity.randomRecipes)
        assertEquals(2, random(m))
        spinner(m, 7)
        assertEquals(listOf(2, 4), MainActivity.randomRecipes)
        repeat(5) { assertTrue(random(m) in listOf(2, 4)) }
        spinner(m, 1)
        assertNull(random(m))
        spinner(m, 0)
        // Position 0 empties the pool, and the button then draws from all recipes.
        assertEquals(emptyList<Int>(), MainActivity.randomRecipes)
        assertNotNull(random(m))
    }

    @Test fun detailDashAndZero() {
        main()
        val a = detail(MainActivity.recipes[5])
        // Recipe 5 as built above, with its "-" explanation and zero values, hides both the time
        // row and the explanation section while the ingredients stay.
        assertFalse(shown(a, R.id.linearLayoutTimeViewContainer))
        assertFalse(shown(a, R.id.linearLayoutExplanation))
        assertTrue(shown(a, R.id.linearLayoutIngredients))
        val b = detail(MainActivity.recipes[1].copy(prep = 0, ingredients = "-"))
        // A single zero time shows as "-" but keeps the time row, and a "-" ingredients value
        // hides only that section.
        assertEquals(listOf("2", "-", "15"), listOf(R.id.textViewServing, R.id.textViewPrepTime, R.id.textViewCookTime).map { text(b, it) })
        assertTrue(shown(b, R.id.linearLayoutTimeViewContainer))
        assertTrue(shown(b, R.id.linearLayoutExplanation))
        assertFalse(shown(b, R.id.linearLayoutIngredients))
        assertTrue(shown(b, R.id.linearLayoutDirections))
    }

    @Test fun textSizeKeptWhenPickerUntouched() {
        main()
        Helper.shared.setPreferences(ctx, "textSize", 35)
        val d = detail(MainActivity.recipes[0])
        val (dlg, p) = pickerDialog(d)
        // A saved size opens the picker at that value, and pressing OK without a change keeps it
        // instead of resetting to the default.
        assertEquals(35, p.value)
        ok(dlg)
        assertEquals(35, Helper.shared.getPreferences(ctx, "textSize", 0))
        assertEquals(sp(35), d.findViewById<TextView>(R.id.textViewIngredients).textSize)
    }
}
