/*
 * Covers the app's online features under Robolectric: Firebase sign-in and chat, the rate and
 * share links, house and interstitial ads, network callbacks, pagination and the circular image
 * transform. Network state is controlled through the shadow ConnectivityManager, and store
 * detection through packages installed in the shadow package manager. House-ad tests run AdServer
 * on the port of the configured ad URL and poll the main looper until the view updates.
 */
package com.ea.recipesoffline

import adserver.AdServer
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ea.recipesoffline.adapter.MessageAdapter
import com.ea.recipesoffline.helper.CircleTransform
import com.ea.recipesoffline.helper.Constants
import com.ea.recipesoffline.helper.Helper
import com.ea.recipesoffline.helper.PaginationScrollListener
import com.ea.recipesoffline.model.Advertisement
import com.ea.recipesoffline.model.Message
import com.ea.recipesoffline.ui.chat.ChatActivity
import com.ea.recipesoffline.ui.custom.EAdView
import com.ea.recipesoffline.ui.home.HomeFragment
import com.firebase.ui.auth.SignInActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val auth = FirebaseAuth.getInstance()
    private val cm get() = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    private val play = "https://play.google.com/store/apps/details?id=com.ea.internetsizyemektarifleri"
    /**
     * Only the gallery page differs by build flavor; the Play page is the same for both.
     */
    private val gallery = "https://appgallery.huawei.com/#/app/" + if (BuildConfig.FLAVOR == Constants.FLAVOR_offlinerecipes) "C101677343" else "C101608019"
    private val serverText = "Yeni tarifler her hafta!"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Fires a navigation drawer item as if it were tapped.
     */
    private fun MainActivity.tap(id: Int) = findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    /**
     * Returns the intent that item started and removes it from the activity's started queue.
     */
    private fun MainActivity.drawer(id: Int): Intent = tap(id).let { shadowOf(this).nextStartedActivity }
    /**
     * Registers an enabled package, optionally signed with sig, so code that queries the package
     * manager finds it installed.
     */
    private fun install(pkg: String, sig: Signature? = null) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg; versionCode = Int.MAX_VALUE; signatures = sig?.let { arrayOf(it) }
        applicationInfo = ApplicationInfo().apply { packageName = pkg; enabled = true }
    })
    /**
     * Writes messages m0 to m(n-1) under fresh push keys in the messages node. Push keys sort by
     * creation time, so the messages keep that order.
     */
    private fun seed(n: Int) = Firebase.database.getReference("messages").run { repeat(n) { child(push().key!!).setValue(Message("m$it", "t", "u", "n")) } }
    private fun chatScreen(i: Intent = Intent(app, ChatActivity::class.java)) = Robolectric.buildActivity(ChatActivity::class.java, i).setup().also { idle() }
    private fun chat() = chatScreen().get()
    private fun ChatActivity.rows(): List<MessageAdapter.ViewHolder> {
        val rv = findViewById<RecyclerView>(R.id.recyclerView); val a = rv.adapter as MessageAdapter
        // Creates and binds a holder for every message directly through the adapter instead of
        // relying on layout, so all rows can be read however many there are.
        return (0 until a.itemCount).map { a.createViewHolder(rv, 0).apply { a.bindViewHolder(this, it) } }
    }
    private fun ChatActivity.texts() = rows().map { it.textViewMessage.text.toString() }
    private fun ChatActivity.send(s: String) {
        findViewById<EditText>(R.id.emojiconEditText).setText(s); findViewById<View>(R.id.sendLinearLayout).performClick(); idle()
    }
    private fun withServer(block: () -> Unit) {
        val s = AdServer.start(Uri.parse(BuildConfig.AD_SERVER_URL).port)
        // The server is stopped even when the block throws, so its port is free for the next test.
        try { block() } finally { s.stop(0) }
    }
    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each time so
     * Retrofit's main-thread callback can run. It returns quietly on timeout and leaves the
     * failure to the assertion that follows.
     */
    private fun waitFor(done: () -> Boolean) { repeat(100) { idle(); if (done()) return; Thread.sleep(50) } }

    @Test fun chatSignsInShowsLast20SendsAndSignsOut() {
        // Starts signed out with 25 messages, so the chat item must first request sign-in and then
        // load only one page.
        auth.signOut(); seed(25)
        val main = launch() as MainActivity
        main.tap(R.id.nav_chat)
        val req = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, req.requestCode); assertEquals("com.firebase.ui.auth.SIGN_IN", req.intent.action)
        val s = Robolectric.buildActivity(SignInActivity::class.java, Intent(req.intent)).setup().get()
        s.findViewById<EditText>(android.R.id.edit).setText("cook@example.com")
        s.findViewById<Button>(android.R.id.button1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        // Passing the sign-in result back lets MainActivity go on to start the chat screen.
        shadowOf(main).receiveResult(req.intent, shadowOf(s).resultCode, shadowOf(s).resultIntent)
        val ctl = chatScreen(shadowOf(main).nextStartedActivity)
        val c = ctl.get()
        // Only the newest 20 of the 25 seeded messages, m5 to m24, load first.
        assertEquals((5..24).map { "m$it" }, c.texts())
        c.send("Merhaba")
        assertEquals("Merhaba", c.texts().last()); assertEquals(21, c.texts().size)
        ctl.destroy()
        val d = chat().apply { send("Hoşça kal") }
        // After the first chat screen is destroyed, a message sent from a second one no longer
        // reaches its list, so it stopped listening when destroyed.
        assertEquals(21, c.texts().size)
        shadowOf(d).clickMenuItem(R.id.signOut)
        // Signing out finishes the screen and clears the current user.
        assertTrue(d.isFinishing); assertNull(auth.currentUser)
    }

    @Test fun rateOpensPlayOrAppGalleryPage() {
        val main = launch() as MainActivity
        main.drawer(R.id.rate_app).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(play, it.dataString) }
        install("com.huawei.hwid")
        // Once the other store's account package is installed, the rate item opens the gallery
        // page instead of the Play page.
        assertEquals(gallery, main.drawer(R.id.rate_app).dataString)
    }

    @Test fun shareOffersStoreLinkInChooser() {
        val i = (launch() as MainActivity).drawer(R.id.share_app)
        // Sharing wraps a plain-text send intent that carries the Play link in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        val send = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action); assertEquals("text/plain", send.type)
        assertEquals(play, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun homeShowsHouseAdFromServer() = withServer {
        val ad = launch().findViewById<EAdView>(R.id.eAdView)
        waitFor { ad.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, ad.visibility); assertEquals(serverText, ad.textView.text.toString())
        // The text and background colour both come from the server's ad for this flavor.
        assertEquals(Color.parseColor("#FFF3E0"), (ad.background as ColorDrawable).color)
    }

    @Test fun bannerOnlineAndInterstitialAfterFavoritesOnly() {
        val main = launch() as MainActivity
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.adView).visibility)
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
        // Reads the fragment's private interstitial by reflection and wraps its listener, so each
        // close is counted while the original reload still runs.
        val ad = HomeFragment::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(home) as InterstitialAd
        var shown = 0; val reload = ad.adListener!!
        ad.adListener = object : AdListener() { override fun onAdClosed() { shown++; reload.onAdClosed() } }
        main.findViewById<View>(R.id.buttonFavorites).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_CANCELED, null)
        // Returning from favourites shows the interstitial once, and it is loaded again
        // afterwards.
        assertEquals(1, shown); assertTrue(ad.isLoaded)
        main.findViewById<EditText>(R.id.editTextSearch).setText("x")
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_CANCELED, null)
        // Returning from search does not show it, so only the favourites path triggers the
        // interstitial.
        assertEquals(1, shown)
        cm.setActiveNetworkInfo(null)
        // With no active network, a fresh launch hides the banner.
        assertEquals(View.GONE, launch().findViewById<View>(R.id.adView).visibility)
    }

    @Test fun mainAndChatAreToldOfNetworkChanges() {
        val main = launch() as MainActivity
        // MainActivity registers exactly one network callback; chat's callback is then found as
        // the one added after it.
        val mainCb = cm.networkCallbacks.single()
        auth.currentUser = FirebaseUser("u", "Ann", null, null)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, main.drawer(R.id.nav_chat)).setup()
        val chatCb = (cm.networkCallbacks - mainCb).single()
        ShadowLog.clear()
        mainCb.onAvailable(ShadowNetwork.newInstance(1))
        cm.setActiveNetworkInfo(null)
        chatCb.onLost(ShadowNetwork.newInstance(1))
        // Each callback logs the connection state it reads: true after the available event, and
        // false once the active network has been cleared.
        assertEquals(listOf("isConnected true", "isConnected false"), ShadowLog.getLogsForTag("*******----").map { it.msg })
        chat.destroy()
        // Destroying the chat screen unregisters its callback.
        assertFalse(chatCb in cm.networkCallbacks)
    }

    @Test fun storeUrlPrefersGoogleServicesOverHuawei() {
        install("com.huawei.hwid")
        val certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza").apply { isAccessible = true }.get(null) as Array<*>
        val bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf").apply { isAccessible = true }.invoke(certs[0]) as ByteArray
        // Reads byte data through the services library's internal classes by reflection and signs
        // both Google packages with it.
        for (p in listOf("com.android.vending", "com.google.android.gms")) install(p, Signature(bytes))
        // With both Google packages present, getStoreUrl returns the Play page even though the
        // other store's package is also installed.
        assertEquals(play, Constants.shared.getStoreUrl(app))
    }

    @Test fun eAdViewShowsCacheThenFetchedAdAndHidesInactive() {
        // Caches a serialized ad with id 7, the given active flag, the text "Cached" and a red
        // colour.
        fun cache(active: Boolean) = Helper.shared.setPreferences(app, "advertisement", Gson().toJson(Advertisement(7, active, "x", null, "Cached", "https://example.org/", "#FF0000")))
        cache(true)
        val ads = Gson().fromJson(File("stubs/adserver/ads.json").readText(), JsonObject::class.java)
        ads.getAsJsonObject(BuildConfig.FLAVOR).remove("Link")
        // Serves a copy of the stub ad data with this flavor's Link removed, so the fetched ad has
        // no link and the click below starts nothing.
        System.setProperty("adserver.data", File.createTempFile("ads", ".json").apply { writeText(ads.toString()) }.path)
        try { withServer {
            val v = EAdView(app)
            // The cached ad is shown at construction, before any network reply arrives.
            assertEquals(View.VISIBLE, v.visibility); assertEquals("Cached", v.textView.text.toString())
            assertEquals(Color.RED, (v.background as ColorDrawable).color); assertEquals(View.GONE, v.imageView.visibility)
            waitFor { v.textView.text.toString() == serverText }
            assertEquals(serverText, v.textView.text.toString())
            // The fetched ad, id 1, replaces the cached one.
            assertEquals(1, Gson().fromJson(Helper.shared.getPreferences(app, "advertisement"), Advertisement::class.java).id)
            v.performClick(); assertNull(shadowOf(app as Application).nextStartedActivity)
        } } finally { System.clearProperty("adserver.data") }
        cm.setActiveNetworkInfo(null)
        // Offline, an inactive cached ad hides the view, and so does an empty cache on the next
        // line.
        cache(false); assertEquals(View.GONE, EAdView(app).visibility)
        Helper.shared.setPreferences(app, "advertisement", ""); assertEquals(View.GONE, EAdView(app).visibility)
    }

    @Test fun paginationTriggersOnlyAtTopWhenIdleAndPagesFull() {
        fun hit(loading: Boolean, first: Int, count: Int): Boolean {
            var loaded = false
            val lm = object : LinearLayoutManager(app) {
                override fun getItemCount() = count
                override fun findFirstVisibleItemPosition() = first
            }
            object : PaginationScrollListener(lm) {
                override fun loadMoreItems() { loaded = true }
                override fun sizeInOneQuery() = 20
                override fun page() = 2
                override val isLoading = loading
            }.onScrolled(RecyclerView(app), 0, 0)
            return loaded
        }
        // More is loaded only when nothing is loading, the first visible item is 0, and the count
        // equals page times query size, 2 × 20 = 40. A count of 39 means the last page was short.
        assertTrue(hit(false, 0, 40))
        assertFalse(hit(true, 0, 40)); assertFalse(hit(false, 1, 40)); assertFalse(hit(false, 0, 39))
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun circleTransformCropsCentreSquare() {
        val src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // A 200×100 red bitmap with a 100-pixel blue band in the middle.
        Canvas(src).apply { drawColor(Color.RED); drawRect(50f, 0f, 150f, 100f, Paint().apply { color = Color.BLUE }) }
        val out = CircleTransform().transform(src)
        assertEquals(100, out.width); assertEquals(100, out.height)
        // The output is the centred 100×100 square. Pixels at x 5 and x 95 on the middle row are
        // blue, so the red sides were cut off.
        assertEquals(Color.BLUE, out.getPixel(5, 50)); assertEquals(Color.BLUE, out.getPixel(95, 50))
        // The corner lies outside the circle and is fully transparent.
        assertEquals(0, Color.alpha(out.getPixel(0, 0)))
    }

    @Test fun chatNameFallbackIgnoresEmptyAndPagesBy20() {
        // 45 seeded messages give more than two pages of 20.
        seed(45)
        fun nameFor(name: String?, email: String?): String {
            auth.currentUser = FirebaseUser("u", name, email, null)
            return chat().run { send("hi"); rows().last().textViewName.text.toString() }
        }
        // The sender name falls back from display name to email when the name is empty, and to the
        // visitor string when both are missing.
        assertEquals("Ann", nameFor("Ann", "a@b.c")); assertEquals("a@b.c", nameFor("", "a@b.c"))
        assertEquals(app.getString(R.string.visitor), nameFor(null, null))
        val c = chat(); val before = c.texts()
        // An empty message is not sent.
        c.send(""); assertEquals(before, c.texts()); assertEquals(20, before.size)
        c.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0); idle()
        // Scrolling to the top loads the next page, which doubles the rows to 40.
        assertEquals(40, c.texts().size)
    }
}
