/*
 * This is the fragment counterpart of the base activity. Inflation is delegated to
 * getFragmentView. A fragment that implements NetworkStateReceiverListener gets monitoring
 * registered in onCreateView, unregistered in onDestroy, and an offline check in onResume.
 */
package com.ea.recipesoffline.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

import com.ea.recipesoffline.api.Api
import com.ea.recipesoffline.api.ApiClient
import com.ea.recipesoffline.api.NetworkManager
import com.ea.recipesoffline.api.NetworkStateReceiverListener

abstract class BaseFragment :
    Fragment() {

    /**
     * A new Api is created from the shared client for each fragment.
     */
    var api: Api = ApiClient.shared.client.create(Api::class.java)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        if (this is
                NetworkStateReceiverListener
        ) {
            NetworkManager(requireContext())
                .registerConnectivityMonitoring(this)
        }
        // Monitoring is registered before the subclass inflates its view.
        return getFragmentView(inflater, container, savedInstanceState)
    }

    /**
     * Subclasses that override onDestroy must call super so that monitoring is unregistered.
     */
    @CallSuper
    override fun onDestroy() {
        // The fragment is still attached during onDestroy, so requireContext below does not throw.
        super.onDestroy()

        //Unregister connectivity
        if (this is
                NetworkStateReceiverListener
        ) {

            //Unregister connectivity monitoring
            NetworkManager(requireContext())
                .unregisterConnectivityMonitoring()
        }
    }

    override fun onResume() {

        super.onResume()

        if (this is
                NetworkStateReceiverListener
        ) {
            // Only the offline state is reported; being online on resume triggers nothing.
            if (!NetworkManager(requireContext())
                    .isConnected()
            ) {
                networkConnectivityChanged()
            }
        }
    }

    /**
     * Whatever this returns becomes the fragment's view; null means the fragment has no UI.
     */
    protected abstract fun getFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
}
