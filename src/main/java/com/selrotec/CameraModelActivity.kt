/*
 * Shows a Compose camera-model picker inside a Hilt-enabled activity and hands the choice back
 * through two static fields. onCreate wraps Content in the app theme. Content reads the shared
 * FilmRollViewModel's camera list and runs refresh and keyword search through it. A pick or a
 * clear sets pickedCamera and cleared and then finishes; cancel only finishes. Subclasses replace
 * Content and keep the component wiring and the view model.
 */
package com.selrotec

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider
import com.selrotec.data.model.CameraModelDto
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import kotlinx.coroutines.launch
import unnamed.CameraModelPickerScreen
import unnamed.FilmRollViewModel
import unnamed.SelrotecTheme
import unnamed.SelrotecUtils3

/**
 * The camera picker of the create-roll confirm screen. The picked camera waits in [pickedCamera]
 * until the confirm screen takes it.
 */
open class CameraModelActivity : ComponentActivity(), GeneratedComponentManagerHolder {
    /**
     * Built on first use, when Hilt first asks for the component.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Hilt's activity factory wraps the default factory, so ViewModelProvider(this) below can
     * create injected view models.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Resolved on first read through the factory above; later reads return the same instance from
     * this activity's store.
     */
    protected val viewModel: FilmRollViewModel by lazy { ViewModelProvider(this)[FilmRollViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SelrotecTheme(SelrotecUtils3.isDarkTheme(this)) { Content() }
        }
    }

    @androidx.compose.runtime.Composable
    protected open fun Content() {
        val scope = rememberCoroutineScope()
        val cameras by viewModel.allCameras.collectAsState()
        var loading by remember { mutableStateOf(false) }
        // Null until a search runs, and while it is non-null it replaces the full camera list. A
        // search with a null keyword sets it back to null, so the screen shows all cameras again.
        var results by remember { mutableStateOf<List<CameraModelDto>?>(null) }
        // The refresh lambda resets loading in a finally block, so the spinner clears even when
        // refreshCameraModels throws. Clearing sets pickedCamera to null with cleared true.
        // Picking stores the camera with cleared false. The back action finishes without touching
        // either field.
        CameraModelPickerScreen(
            results ?: cameras, loading, "",
            { scope.launch { loading = true; try { viewModel.refreshCameraModels() } finally { loading = false } } },
            false, "", emptyList<String>(), emptyList<String>(), emptyList<String>(), false, cameras.isEmpty(), "confirm",
            { pickedCamera = null; cleared = true; finish() },
            { finish() },
            { _, _ -> }, null, { _, _, _ -> }, {}, null, {},
            { camera -> pickedCamera = camera; cleared = false; finish() },
            null, null,
            { _, keyword -> scope.launch { results = keyword?.let { viewModel.searchCameraModels(null, it) } } },
            false, null, null, true,
        )
    }

    companion object {
        /**
         * Static, so the value outlives this activity instance and stays set until other code
         * reassigns it.
         */
        @JvmStatic var pickedCamera: CameraModelDto? = null
        @JvmStatic var cleared: Boolean = false

        /** [lensesJson] holds the lenses already on the roll. */
        @JvmStatic
        fun createIntent(context: Context, lensesJson: String): Intent =
            Intent(context, CameraModelActivity::class.java).putExtra("com.selrotec.extra.LENS_MODELS", lensesJson)
    }
}
