package com.selrotec

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.ApiBackendSettings
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import unnamed.RollDetailAction2
import unnamed.restartThumbnailLoad

/** Half-frame split (J11, Pro: refused without it). */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HalfFrameJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as SelrotecApp
    private val gson = Gson()
    private lateinit var backend: BackendServer

    @Before
    fun pointAtBackend() {
        backend = BackendServer().start()
        app.getSharedPreferences(ApiBackendSettings.PREFS_NAME, 0).edit().putString(ApiBackendSettings.KEY_API_ORIGIN, backend.origin).commit()
    }

    @After
    fun stop() = backend.close()

    private fun newRoll(photos: List<Photo> = emptyList(), cloud: Boolean = false): FilmRollEntity {
        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "Roll", model = "Portra 400", cameraModel = "Nikon FM2", isCustom = false,
            createdAt = System.currentTimeMillis(), shootingDateAt = 1_700_000_000_000, location = null, photosJson = gson.toJson(photos),
            photoCount = photos.size, coverUrl = null, modelId = null, labId = null,
            cloudSyncEnabled = cloud, syncStatus = if (cloud) "SYNCED" else "LOCAL_ONLY",
        )
        runBlocking { app.filmRepository.saveFilmRoll(roll) }
        return roll
    }

    private fun roll(id: String) = runBlocking { app.filmRepository.getFilmRollByIdSuspend(id)!! }

    private fun openRoll(id: String): NativeFilmRollDetailActivity =
        Robolectric.buildActivity(NativeFilmRollDetailActivity::class.java,
            Intent(app, NativeFilmRollDetailActivity::class.java).putExtra(NativeFilmRollDetailActivity.EXTRA_ROLL_ID, id)).setup().get()

    /** Two frames side by side on one scan, with a dark strip between them. */
    private fun halfFrameScan(): Photo {
        val image = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(220, 200, 180); fillRect(0, 0, 400, 300)
            color = Color.BLACK; fillRect(190, 0, 20, 300); dispose()
        }
        val file = File(app.filesDir, "ImportedPhotos/scan.jpg").apply { parentFile!!.mkdirs() }
        ImageIO.write(image, "jpg", file)
        return Photo(id = UUID.randomUUID().toString(), url = file.absolutePath, fileName = "scan.jpg", assetIdentifier = "copy:scan", importSource = "local")
    }

    private fun visiblePhotos(id: String): List<Photo> =
        gson.fromJson<List<Photo>>(roll(id).photosJson, object : TypeToken<List<Photo>>() {}.type).filter { it.deletedAt == null }

    private fun openHalfFrameRoll(): NativeFilmRollDetailActivity = openRoll(newRoll(listOf(halfFrameScan())).id)

    // J11: the split is a Pro job. Pro comes only from a verified entitlement token, so without it the split is
    // refused with a notice and the scan stays whole.
    @Test
    fun halfFrameSplitNeedsPro() {
        val screen = openHalfFrameRoll()
        RollDetailAction2(screen, roll(screen.rollId), 2).invoke()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("scan.jpg"), visiblePhotos(screen.rollId).map { it.fileName })
    }
}
