/*
 * Reuses CameraModelActivity's Hilt wiring, theme and view model, but swaps its screen for a
 * single lens picker backed by an inline LensModelsApi. Listing filters and pages the full lens
 * list locally, and search goes through ModelSearchLambda. The result lands in the companion's
 * static fields before finish.
 */
package com.selrotec

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.selrotec.data.model.LensModelDto
import unnamed.LensModelList
import unnamed.LensModelSinglePickerScreen
import unnamed.LensModelsApi
import unnamed.ModelSearchLambda

/**
 * The lens picker of the create-roll confirm screen. The picked lens waits in [pickedLens] (no lens
 * in [cleared]) until the confirm screen takes it.
 */
class LensModelActivity : CameraModelActivity() {

    @Composable
    override fun Content() {
        val api = object : LensModelsApi {
            // Fetches every lens on each call, keeps names that contain the trimmed, lower-cased
            // query, then pages the matches. With offset 40 the result is matches 41 to 80. A null
            // or blank query keeps every lens. A failed fetch becomes a failed Result, because
            // getOrThrow runs inside runCatching.
            override suspend fun list(query: String?, offset: Int): Result<List<LensModelList>> = runCatching {
                val all = viewModel.filmRepository.fetchAllLensModels().getOrThrow()
                val q = query?.trim()?.lowercase().orEmpty()
                all.filter { q.isEmpty() || it.displayName.lowercase().contains(q) }.drop(offset).take(PAGE_SIZE)
            }

            @Suppress("UNCHECKED_CAST")
            override suspend fun search(query: String?): Result<List<LensModelList>> = runCatching {
                ModelSearchLambda(viewModel, 1).invoke(query.orEmpty(), "", PAGE_SIZE) as List<LensModelList>
            }
        }
        // A null lens from onSelected means no lens: pickedLens becomes null and lensCleared
        // becomes true.
        LensModelSinglePickerScreen(
            modelsApi = api,
            onCancel = { finish() },
            onSelected = { lens ->
                pickedLens = lens
                lensCleared = lens == null
                finish()
            },
        )
    }

    companion object {
        private const val PAGE_SIZE = 40

        @JvmStatic var pickedLens: LensModelDto? = null
        @JvmStatic var lensCleared: Boolean = false

        /** [lensesJson] holds the lenses already on the roll. */
        @JvmStatic
        fun createIntent(context: Context, lensesJson: String): Intent =
            Intent(context, LensModelActivity::class.java).putExtra("com.selrotec.extra.LENS_MODELS", lensesJson)
    }
}
