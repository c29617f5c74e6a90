/*
 * Shows the WebDAV account form and fills it from the stored account, or from the last saved form
 * data when there is none. It then wires the form's close, test, save and clear actions.
 * saveConfig runs testAndSave on the activity-scoped view model inside lifecycleScope. It then
 * writes the form data back with a Synology Web API address picked by whether the save succeeded.
 */
package com.selrotec

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import unnamed.ActivityBackCallback
import unnamed.BaseNativeActivity
import unnamed.ConfigActionListener
import unnamed.FormValues
import unnamed.WebDavBrowserViewModel
import unnamed.WebDavConfigCollector
import unnamed.WebDavConfigView
import unnamed.testAndSave

/**
 * Sets up the WebDAV account: the form, testing the connection and saving it. Opened with
 * [EXTRA_ENTER_BROWSER] from the browser, which continues once this returns RESULT_OK.
 */
class NativeWebDAVConfigActivity : BaseNativeActivity(13) {

    companion object {
        const val EXTRA_ENTER_BROWSER = "com.selrotec.extra.WEBDAV_CONFIG_ENTER_BROWSER"
    }

    /**
     * Resolved through this activity's own ViewModelStore and default factory, so the instance
     * survives a configuration change and is cleared when the activity finishes.
     */
    val webDavClient: WebDavBrowserViewModel by ViewModelLazy(
        WebDavBrowserViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras },
    )

    lateinit var configView: WebDavConfigView
    var configViewRef: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configView = WebDavConfigView(this)
        // Form data derived from a stored account wins; the last saved form data is used only when
        // loadFormDataFromAccount returns null.
        val form = webDavClient.accountStore.loadFormDataFromAccount() ?: webDavClient.accountStore.loadFormData()
        configView.nameField.setText(form.displayName)
        configView.hostField.setText(form.host)
        configView.portField.setText(form.port)
        configView.pathField.setText(form.path)
        configView.usernameField.setText(form.username)
        configView.synologyField.setText(form.synologyWebApiUrl)
        configView.httpsSwitch.isChecked = form.useHttps
        configView.provider = form.provider
        configView.refreshProvider()
        // The password field stays empty when the current account has no stored password.
        webDavClient.accountStore.passwordForCurrentAccount()?.let(configView.passwordField::setText)
        configView.onClose = { onBackPressedDispatcher.onBackPressed() }
        configView.onTestConnection = { values -> ConfigActionListener(this, 0).invoke(values) }
        configView.onSave = { values -> ConfigActionListener(this, 1).invoke(values) }
        // Clearing calls only the account store; this lambda does not touch the form fields.
        configView.onClear = { webDavClient.accountStore.clearAccount() }
        configViewRef = configView
        setContentView(configView)
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 19))
        // Launched in lifecycleScope, so the collector is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { WebDavConfigCollector(this@NativeWebDAVConfigActivity, 2).invoke(this) }
    }

    /** Tests the form's account; [enterBrowser] also keeps it and closes the screen on success. */
    fun saveConfig(form: FormValues, enterBrowser: Boolean) {
        // If the activity is destroyed mid-test, the coroutine is cancelled and the final
        // saveFormData never runs.
        lifecycleScope.launch {
            // Read before testAndSave so it holds the address stored before this attempt.
            val storedSynologyWebApiUrl = webDavClient.accountStore.loadFormData().synologyWebApiUrl
            webDavClient.testAndSave(
                useHttps = form.useHttps,
                host = form.host,
                port = form.port,
                path = form.path,
                name = form.displayName,
                user = form.username,
                password = form.password,
                provider = form.provider,
                accountId = webDavClient.accountStore.accountId().orEmpty(),
                save = enterBrowser,
            )
            // The form keeps the Synology Web API address that the thumbnail service probes first,
            // once its account is saved; a test or a failed save keeps the stored one.
            val synologyWebApiUrl = if (webDavClient.saved.value) form.synologyWebApiUrl else storedSynologyWebApiUrl
            // Form data is reloaded after testAndSave and only its Synology address is replaced.
            // Example: with stored address A and form address B, B is written when saved is true,
            // otherwise A is written back.
            webDavClient.accountStore.saveFormData(webDavClient.accountStore.loadFormData().copy(synologyWebApiUrl = synologyWebApiUrl))
        }
    }
}
