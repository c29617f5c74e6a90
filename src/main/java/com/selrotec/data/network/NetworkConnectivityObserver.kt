/*
 * Tracks whether the device's default network has the internet capability and publishes the result
 * as a StateFlow. The flag is set once at construction from the active network. After that, the
 * default-network callback updates it whenever a network becomes available, changes capabilities
 * or is lost. Every callback update goes through updateFromCapabilities, which writes only when
 * the value actually changes.
 */
package com.selrotec.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Observes [ConnectivityManager] default network and exposes whether the device appears online.
 * Does not guarantee server reachability — only local network link state.
 */
@Singleton
class NetworkConnectivityObserver @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Uses the companion helper with context, because connectivityManager is declared below and is
     * not yet initialized at this point.
     */
    private val _isConnected = MutableStateFlow(resolveConnected(context))
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            updateFromCapabilities(connectivityManager?.getNetworkCapabilities(network))
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            updateFromCapabilities(networkCapabilities)
        }

        // After a loss the default may already be another network, so the active network is
        // checked again. With no active network the capabilities are null and the flag becomes
        // false.
        override fun onLost(network: Network) {
            val active = connectivityManager?.activeNetwork
            updateFromCapabilities(active?.let { connectivityManager?.getNetworkCapabilities(it) })
        }
    }

    init {
        try {
            // A failed registration is only logged, and the flag then keeps its initial value.
            connectivityManager?.registerDefaultNetworkCallback(callback)
        } catch (e: Exception) {
            Log.w(TAG, "registerDefaultNetworkCallback failed", e)
        }
    }

    private fun updateFromCapabilities(caps: NetworkCapabilities?) {
        // Null capabilities count as disconnected.
        val connected = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        if (_isConnected.value != connected) {
            _isConnected.value = connected
            Log.d(TAG, "Network connectivity: $connected")
        }
    }

    companion object {
        private const val TAG = "NetworkConnectivity"

        private fun resolveConnected(context: Context): Boolean {
            // A missing ConnectivityManager counts as online. No active network, or no
            // capabilities for it, counts as offline.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }
}
