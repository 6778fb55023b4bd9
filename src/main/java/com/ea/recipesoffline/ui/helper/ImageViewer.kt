/*
 * Shows one drawable resource from the launching intent's "image" extra in a TouchImageView, and
 * closes the screen when the close button is tapped.
 */
package com.ea.recipesoffline.ui.helper

import android.os.Bundle
import android.widget.Button

import com.ea.recipesoffline.R
import com.ea.recipesoffline.ui.base.BaseActivity
import com.ea.recipesoffline.ui.custom.TouchImageView

class ImageViewer : BaseActivity() {

    private lateinit var imageView: TouchImageView
    private lateinit var buttonClose: Button

    override fun getContentView(): Int {
        return R.layout.activity_image_viewer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageView = findViewById(R.id.imageView)
        buttonClose = findViewById(R.id.buttonClose)

        val extras = intent.extras
        // The extra must be an Int; if the extras or the key are missing, the cast of null to Int
        // throws and onCreate fails.
        val image : Int = extras?.get("image") as Int
        imageView.setImageResource(image)
        buttonClose.setOnClickListener {
            finish()
        }
    }

}
