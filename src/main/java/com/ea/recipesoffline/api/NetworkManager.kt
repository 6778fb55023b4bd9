/*
 * Wraps the system ConnectivityManager to notify one listener when a network becomes available or
 * is lost, and to report whether an active network exists right now. The callback is kept in
 * networkCallback so unregisterConnectivityMonitoring can remove that same object. The listener
 * receives only a change signal, with no network details.
 */
package com.ea.recipesoffline.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build

class NetworkManager(private val context: Context) {

    private val connectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun registerConnectivityMonitoring(listener: NetworkStateReceiverListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) TODO("VERSION.SDK_INT < LOLLIPOP")
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                listener.networkConnectivityChanged()
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                listener.networkConnectivityChanged()
            }
        }
        // Callbacks arrive per matching network, so the listener may hear onLost for one network
        // while another is still connected.
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            networkCallback as ConnectivityManager.NetworkCallback
        )
    }

    fun unregisterConnectivityMonitoring() {
        if (networkCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                connectivityManager.unregisterNetworkCallback(networkCallback!!)
            // Cleared so that a second unregister call does nothing.
            networkCallback = null
        }
    }

    /**
     * Counts a connecting network as connected. With no active network, activeNetworkInfo is null
     * and this returns false.
     */
    fun isConnected(): Boolean {
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnectedOrConnecting == true
    }
}
