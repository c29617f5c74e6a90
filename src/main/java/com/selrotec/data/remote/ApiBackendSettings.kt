package com.selrotec.data.remote

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.internal.GeneratedComponentManager

import javax.inject.Inject
import javax.inject.Singleton

import unnamed.ApplicationComponent

/**
 * Which backend origin the app talks to. The built-in origin is used unless the `api_origin`
 * setting in `api_backend_prefs` names another one (for example a server on this machine).
 */
@Singleton
class ApiBackendSettings @Inject constructor(
    @ApplicationContext context: Context,
) {
    companion object {
        const val DEFAULT_API_ORIGIN = "https://app-backend.example/"
        const val PREFS_NAME = "api_backend_prefs"
        const val KEY_API_ORIGIN = "api_origin"
        /** `origin_<host>` sends requests for that outside host (Baidu, AMap, ...) to another origin. */
        const val KEY_HOST_ORIGIN_PREFIX = "origin_"

        /** The settings of the running app, for clients built outside its component (AMapApi). */
        @Volatile
        var current: ApiBackendSettings? = null
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    init {
        current = this
    }

    private fun overrideOrigin(): String? = prefs.getString(KEY_API_ORIGIN, null)?.trim()?.takeIf { it.isNotEmpty() }

    /** The origin requests go to, ending in '/'. */
    fun effectiveApiOrigin(): String = overrideOrigin()?.let { if (it.endsWith("/")) it else "$it/" } ?: DEFAULT_API_ORIGIN

    /** The origin set for the outside [host], or null to leave its requests alone. */
    fun hostOriginOverride(host: String): String? =
        prefs.getString(KEY_HOST_ORIGIN_PREFIX + host, null)?.trim()?.takeIf { it.isNotEmpty() }

    /** "default" for the built-in backend, "custom" while another origin is set. */
    fun activeBackendModeForUi(): String = if (overrideOrigin() == null) "default" else "custom"

    /** Keeps data cached for one backend apart from another's. */
    fun backendNamespace(): String = overrideOrigin()?.let { origin ->
        "custom_" + origin.substringAfter("://").trimEnd('/').replace(Regex("[^A-Za-z0-9]"), "_")
    } ?: "default"
}

/** The app's backend settings from its singleton component, or null when [context] is not inside the app. */
fun resolveApiBackendSettingsOrNull(context: Context): ApiBackendSettings? =
    ((context.applicationContext as? GeneratedComponentManager<*>)?.generatedComponent() as? ApplicationComponent)?.apiBackendSettings()
