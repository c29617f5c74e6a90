/*
 * Stores one WebDAV account, its password and the last edited form in an encrypted
 * SharedPreferences file that is opened lazily and cached. Every public read or write goes through
 * usingPrefs. When a crypto failure appears anywhere in an exception's cause chain, usingPrefs
 * deletes the whole file, reopens it and runs the operation again, so stored data can vanish after
 * such a failure. The account is saved as Gson JSON under one key, and the password under a key
 * built from the account id, which readers rebuild from the parsed account.
 */
package com.selrotec.data.webdav

import android.content.Context
import android.content.SharedPreferences
import android.security.KeyStoreException
import android.util.Base64
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.model.WebDAVProvider
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URL
import java.security.GeneralSecurityException
import javax.crypto.AEADBadTagException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WebDAVAccountStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) {
    /**
     * Values for the account form; port is kept as text, and loadFormDataFromAccount uses an empty
     * string for the scheme's default port.
     */
    data class FormData(
        val displayName: String = "",
        val host: String = "",
        val port: String = "",
        val path: String = "/",
        val useHttps: Boolean = true,
        val username: String = "",
        val synologyWebApiUrl: String = "",
        val provider: WebDAVProvider = WebDAVProvider.GENERIC,
    )

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed; a parse failure is logged
     * and the stored value is left in place.
     */
    fun loadAccount(): WebDAVAccountItem? = usingPrefs { prefs ->
        val json = prefs.getString(KEY_ACCOUNT, null) ?: return@usingPrefs null
        try {
            gson.fromJson(json, WebDAVAccountItem::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse WebDAV account JSON", e)
            null
        }
    }

    /**
     * Looks up the password under the prefix plus the stored account's id, so with no parseable
     * account there is no password either.
     */
    fun passwordForCurrentAccount(): String? {
        val account = loadAccount() ?: return null
        return usingPrefs { prefs ->
            prefs.getString("$KEY_PASSWORD_PREFIX${account.id}", null)
        }
    }

    fun accountId(): String? = loadAccount()?.id

    /**
     * Builds an HTTP Basic header from username:password encoded as UTF-8, then base64 without
     * line breaks; username u with password p gives u:p and then Basic dTpw. Returns null when the
     * account or its password is missing.
     */
    fun authorizationHeader(): String? {
        val account = loadAccount() ?: return null
        val password = usingPrefs { prefs ->
            prefs.getString("$KEY_PASSWORD_PREFIX${account.id}", null)
        } ?: return null
        val credentials = "${account.username}:$password"
        val encoded = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return "Basic $encoded"
    }

    /**
     * Account JSON and password go into one editor; apply commits them together in memory and
     * writes them to disk asynchronously.
     */
    fun saveAccount(account: WebDAVAccountItem, password: String) {
        val accountJson = gson.toJson(account)
        usingPrefs { prefs ->
            prefs.edit()
                .putString(KEY_ACCOUNT, accountJson)
                .putString("$KEY_PASSWORD_PREFIX${account.id}", password)
                .apply()
        }
    }

    /**
     * The stored JSON is parsed only to learn the id for the password key; if parsing fails, the
     * account entry is removed and the password entry stays.
     */
    fun clearAccount() {
        usingPrefs { prefs ->
            val json = prefs.getString(KEY_ACCOUNT, null)
            val account = json?.let { runCatching { gson.fromJson(it, WebDAVAccountItem::class.java) }.getOrNull() }
            prefs.edit().run {
                remove(KEY_ACCOUNT)
                account?.let { remove("$KEY_PASSWORD_PREFIX${it.id}") }
                apply()
            }
        }
    }

    /**
     * Missing or unparsable form JSON falls back to an all-default FormData rather than null.
     */
    fun loadFormData(): FormData = usingPrefs { prefs ->
        val json = prefs.getString(KEY_FORM_DATA, null) ?: return@usingPrefs FormData()
        try {
            gson.fromJson(json, FormData::class.java)
        } catch (e: Exception) {
            FormData()
        }
    }

    /**
     * Rebuilds the form fields from the saved base URL. A port that is absent or equal to the
     * scheme default becomes an empty string: https with port 443 gives an empty port, while port
     * 5006 gives 5006. An empty path becomes /. synologyWebApiUrl keeps its default, and a URL
     * that fails to parse yields null.
     */
    fun loadFormDataFromAccount(): FormData? {
        val account = loadAccount() ?: return null
        return try {
            val url = URL(account.baseURLString)
            FormData(
                host = url.host,
                port = if (url.port != -1 && url.port != url.defaultPort) url.port.toString() else "",
                path = url.path?.ifEmpty { "/" } ?: "/",
                useHttps = url.protocol == "https",
                username = account.username,
                displayName = account.displayName ?: "",
                provider = account.provider,
            )
        } catch (e: Exception) {
            null
        }
    }

    fun saveFormData(formData: FormData) {
        val json = gson.toJson(formData)
        usingPrefs { prefs ->
            prefs.edit().putString(KEY_FORM_DATA, json).apply()
        }
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the file is open, and the
     * second check inside the lock keeps concurrent callers from opening it twice.
     */
    private fun prefs(): SharedPreferences {
        prefsCache?.let { return it }
        return synchronized(prefsLock) {
            prefsCache ?: openEncryptedPrefs().also { prefsCache = it }
        }
    }

    /**
     * Any failure on first open wipes the file and tries once more; a second failure propagates to
     * the caller.
     */
    private fun openEncryptedPrefs(): SharedPreferences =
        try {
            createEncryptedPrefs()
        } catch (e: Exception) {
            Log.w(TAG, "EncryptedPrefs corrupted on open, recreating", e)
            resetEncryptedPrefsFiles()
            createEncryptedPrefs()
        }

    /**
     * The master key uses AES256-GCM. Preference names are encrypted deterministically with
     * AES256-SIV so lookups by name still work, and values use AES256-GCM.
     */
    private fun createEncryptedPrefs(): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * Only exceptions classed as crypto corruption trigger recovery; others are rethrown
     * unchanged. After a reset the block runs a second time on the emptied file, so it may execute
     * twice and its reads then find no data. A failure on the retry propagates.
     */
    private fun <T> usingPrefs(block: (SharedPreferences) -> T): T {
        return try {
            block(prefs())
        } catch (e: Exception) {
            if (!isEncryptedPrefsCorruption(e)) throw e
            Log.w(TAG, "EncryptedPrefs corrupted on access, recreating", e)
            synchronized(prefsLock) {
                resetEncryptedPrefsFiles()
                prefsCache = openEncryptedPrefs()
            }
            block(prefs())
        }
    }

    /**
     * The cache is dropped before the file is deleted, so prefs() cannot hand out the instance for
     * the removed file.
     */
    private fun resetEncryptedPrefsFiles() {
        prefsCache = null
        context.deleteSharedPreferences(PREFS_NAME)
    }

    /**
     * Walks the cause chain, so a crypto exception wrapped inside another exception still counts
     * as corruption.
     */
    private fun isEncryptedPrefsCorruption(e: Throwable): Boolean {
        var current: Throwable? = e
        while (current != null) {
            when (current) {
                is AEADBadTagException,
                is KeyStoreException,
                is GeneralSecurityException,
                -> return true
            }
            current = current.cause
        }
        return false
    }

    private val prefsLock = Any()

    /**
     * Volatile, so a reference set inside the lock is seen by the unlocked fast path in prefs().
     */
    @Volatile
    private var prefsCache: SharedPreferences? = null

    companion object {
        private const val TAG = "WebDAVAccountStore"
        private const val PREFS_NAME = "webdav_secure_prefs"
        private const val KEY_ACCOUNT = "webdav.account"
        private const val KEY_PASSWORD_PREFIX = "webdav.password."
        private const val KEY_FORM_DATA = "webdav.form_data"

        /** Writes [account] and its password in one edit, as [saveAccount] does. */
        @JvmStatic
        fun storeAccount(accountId: String, account: WebDAVAccountItem, password: String, prefs: SharedPreferences) {
            // The password key is built from the accountId argument, not account.id, so the two
            // must match for passwordForCurrentAccount to find it. A fresh Gson is used because no
            // store instance is available here.
            prefs.edit()
                .putString(KEY_ACCOUNT, Gson().toJson(account))
                .putString("$KEY_PASSWORD_PREFIX$accountId", password)
                .apply()
        }
    }
}
