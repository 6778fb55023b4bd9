/*
 * Receives a bare connectivity-change signal. The default implementation does nothing.
 */
package com.ea.recipesoffline.api

interface NetworkStateReceiverListener {
    fun networkConnectivityChanged() {}
}
