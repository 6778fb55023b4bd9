/*
 * Gives activities a layout hook, an action-bar up button and an Api instance. It also ties
 * connectivity monitoring to the lifecycle for any subclass that implements
 * NetworkStateReceiverListener. onCreate sets the layout and registers monitoring. onDestroy
 * unregisters it through the same lazy manager. onResume reports the device being offline.
 */
package com.ea.recipesoffline.ui.base

import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

import com.ea.recipesoffline.api.Api
import com.ea.recipesoffline.api.ApiClient
import com.ea.recipesoffline.api.NetworkManager
import com.ea.recipesoffline.api.NetworkStateReceiverListener

abstract class BaseActivity :
    AppCompatActivity() {

    /**
     * A new Api is created from the shared client for each activity; subclasses may reassign it.
     */
    var api: Api = ApiClient.shared.client.create(Api::class.java)

    // One manager for the activity, so that onDestroy unregisters the callback onCreate registered.
    private val networkManager by lazy { NetworkManager(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        // Every subclass shows the up button unless it overrides showBackButton.
        showBackButton()

        if (this is
                NetworkStateReceiverListener
        ) {
            networkManager
                .registerConnectivityMonitoring(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        //Unregister connectivity
        if (this is
                NetworkStateReceiverListener
        ) {
            //Unregister connectivity monitoring

            networkManager
                .unregisterConnectivityMonitoring()
        }
    }

    override fun onResume() {

        super.onResume()

        if (this is
                NetworkStateReceiverListener
        ) {
            // A fresh manager is enough here because only the current state is read. Being online
            // on resume triggers nothing.
            if (!NetworkManager(applicationContext)
                    .isConnected()
            ) {
                networkConnectivityChanged()
            }
        }
    }

    /**
     * The layout resource that onCreate passes to setContentView.
     */
    @LayoutRes
    protected abstract fun getContentView(): Int

    /**
     * With no action bar, the safe call makes this do nothing.
     */
    protected open fun setScreenTitle(title: Int) {
        supportActionBar?.setTitle(title)
    }

    protected open fun setScreenTitle(title: String) {
        supportActionBar?.title = title
    }

    protected open fun showBackButton() {
        // When there is no action bar, both flag calls are skipped.
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
    }
}
