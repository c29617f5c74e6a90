/*
 * Runs a background subscription sync. It skips the sync when no user is logged in. It throttles
 * by app.lastSyncTimestamp unless the token is unverified or the entitlement has expired.
 * Otherwise it refreshes products and subscription status and reports progress through
 * syncEngine.statusFlow. The timestamp changes only on success, so failed or thrown attempts are
 * retried on the next call.
 */
package unnamed

import android.util.Log
import com.selrotec.SelrotecApp

internal class SubscriptionSyncCoroutine(private val app: SelrotecApp) {

    suspend fun run() {
        try {
            // Only sync if user is logged in
            if (!app.userAuthManager.isLoggedIn.value) {
                Log.d("SelrotecApp", "User not logged in, skip subscription sync")
                return
            }

            // Validate token before throttle: if expired, force sync immediately
            app.entitlementManager.evaluateToken()
            // The == true check treats only true as unverified, so null or false do not force a
            // sync.
            val tokenExpired = app.entitlementManager.unverifiedFlow.value == true
                    || app.subscriptionManager.isEntitlementExpired()
            val now = System.currentTimeMillis()
            // For example, with a 60000 ms interval and a last sync 20000 ms ago, the run stops
            // here unless tokenExpired is true.
            if (!tokenExpired && now - app.lastSyncTimestamp < app.syncIntervalMs) {
                Log.d("SelrotecApp", "Subscription sync throttled (last ${now - app.lastSyncTimestamp}ms ago)")
                return
            }

            Log.d("SelrotecApp", "Starting background subscription sync... (forceSync=$tokenExpired)")
            // Early returns above leave the status untouched. From here on, each path ends in
            // READY or OFFLINE.
            app.syncEngine.statusFlow.value = SyncStatus.SUBSCRIPTION_SYNCING

            // Refresh commerce
            app.commerceManager.refreshProducts()

            // Refresh subscription from server
            val result = app.subscriptionManager.refreshSubscriptionStatus()

            if (result.isSuccess) {
                // Only success moves the timestamp, so a failure is not throttled.
                app.lastSyncTimestamp = System.currentTimeMillis()

                val isPro = app.subscriptionManager.stateFlow.value.effectiveIsPro
                Log.d("SelrotecApp", "Subscription synced: isPro=$isPro")

                // Refresh entitlement token if pro
                if (isPro) {
                    app.subscriptionManager.refreshEntitlementToken()
                }

                app.syncEngine.statusFlow.value = SyncStatus.SUBSCRIPTION_READY
            } else {
                Log.w("SelrotecApp", "Subscription sync failed (offline mode active)")
                app.syncEngine.statusFlow.value = SyncStatus.SUBSCRIPTION_OFFLINE
            }

        } catch (e: Exception) {
            // A CancellationException is also an Exception, so cancellation lands here too. It is
            // reported as OFFLINE and not rethrown.
            Log.w("SelrotecApp", "Subscription sync error (will use offline cache)", e)
            app.syncEngine.statusFlow.value = SyncStatus.SUBSCRIPTION_OFFLINE
        }
    }

}
