/*
 * Shows a Compose photo detail screen for one roll, using the roll and starting photo ids from the
 * launching intent. onCreate checks both ids before building any UI, then enables edge-to-edge
 * drawing and passes the ids, view model and a back callback to PhotoDetailScreen.
 */
package com.selrotec

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import unnamed.u61

@AndroidEntryPoint
class PhotoDetailActivity : AppCompatActivity() {
    val viewModel: u61 by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rollId = intent.getStringExtra(EXTRA_ROLL_ID).orEmpty()
        val initialPhotoId = intent.getStringExtra(EXTRA_INITIAL_PHOTO_ID).orEmpty()
        // A missing extra becomes an empty string through orEmpty, so an absent or blank id closes
        // the activity before any content is set.
        if (rollId.isBlank() || initialPhotoId.isBlank()) {
            finish()
            return
        }
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )

        setContent {
            PhotoDetailScreen(
                rollId = rollId,
                initialPhotoId = initialPhotoId,
                viewModel = viewModel,
                onBack = { finishAfterTransition() },
            )
        }
    }

    companion object {
        /**
         * Callers must supply both ids under these keys, or onCreate finishes at once.
         */
        const val EXTRA_ROLL_ID = "com.selrotec.extra.ROLL_ID"
        const val EXTRA_INITIAL_PHOTO_ID = "com.selrotec.extra.PHOTO_ID"
    }
}
