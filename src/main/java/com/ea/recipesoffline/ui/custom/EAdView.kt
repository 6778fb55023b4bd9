/*
 * Shows one advertisement as an optional image and HTML text in a vertical layout, and opens the
 * ad's link when tapped. initView inflates the layout and finds both child views before loadAd
 * runs, because every assignment to the advertisement property triggers insertAd, which uses those
 * views. loadAd first applies the ad cached as JSON under the "advertisement" preference key.
 * Then, when the network is connected, it asks AdManager for a fresh ad, applies it and overwrites
 * the cache.
 */
package com.ea.recipesoffline.ui.custom

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ea.recipesoffline.R
import com.ea.recipesoffline.ads.AdManager
import com.ea.recipesoffline.api.NetworkManager
import com.ea.recipesoffline.helper.Helper
import com.ea.recipesoffline.model.Advertisement
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import kotlin.properties.Delegates

class EAdView : LinearLayout {

    lateinit var imageView: ImageView
    lateinit var textView: TextView

    /**
     * Each assignment, even of an equal value, reruns insertAd. The initial placeholder never
     * triggers it, so the view keeps the state set in initView until loadAd assigns an ad.
     */
    private var advertisement: Advertisement by Delegates.observable(Advertisement(0, false, "", null, null, null, null)) { _, _, _ -> insertAd() }

    constructor(context: Context) : super(context) {
        this.initView(context)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        this.initView(context)
    }

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        this.initView(context)
    }

    constructor(context: Context, attr: AttributeSet?, defStyle: Int, defRes: Int) : super(context, attr, defStyle, defRes) {
        this.initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.eadview, this, true)
        orientation = VERTICAL

        imageView = findViewById(R.id.imageView)
        textView = findViewById(R.id.textView)

        // The placeholder has id 0, so a new view starts GONE until a cached or fetched ad
        // arrives.
        visibility = if (advertisement.id != 0 && advertisement.isActive) View.VISIBLE else View.GONE
        loadAd()
    }

    private fun insertAd() {
        // Both conditions must hold: an ad with id 5 that is not active stays GONE, and so does
        // any ad with id 0.
        visibility = if (advertisement.id != 0 && advertisement.isActive) View.VISIBLE else View.GONE

        imageView.visibility = if (advertisement.image != null) View.VISIBLE else View.GONE
        textView.visibility = if (advertisement.text != null) View.VISIBLE else View.GONE

        advertisement.image?.let {
            Picasso.get().load(Uri.parse(it)).into(imageView)
        }

        if (advertisement.link != null) {
            // Reads advertisement.link at click time, not capture time, so a later ad replaces the
            // target; an ad without a link clears the listener.
            setOnClickListener {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.link))
                context.startActivity(browserIntent)
            }
        } else {
            setOnClickListener(null)
        }

        advertisement.text?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.text = Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
            } else {
                textView.text = Html.fromHtml(it)
            }
        }

        advertisement.backgroundColor?.let {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
            setBackgroundColor(Color.parseColor(it))
        }
    }

    private fun loadAd() {
        val helper = Helper.shared
        context.let {
            // Only a stored, non-empty value is parsed; otherwise the placeholder stays.
            if (helper.getPreferences(it, "advertisement").isNotEmpty()) {
                val gson = Gson()
                advertisement = gson.fromJson(helper.getPreferences(it, "advertisement"), Advertisement::class.java)
            }

            val networkManager = NetworkManager(it)
            if (networkManager.isConnected()) {
                AdManager.shared.getAds {
                    // A null result leaves the current ad and the stored JSON unchanged.
                    if (it != null) {
                        advertisement = it
                        val gson = Gson()
                        val json = gson.toJson(it)
                        helper.setPreferences(context, "advertisement", json)
                    }
                }
            }
        }
    }
}
