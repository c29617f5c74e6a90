package com.selrotec

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.selrotec.data.local.entity.FilmRollEntity
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import unnamed.HomeActionHandler

/** The screens the compiled-form Compose code draws on the home screen, opened from their callers. */
@RunWith(SelrotecTestRunner::class)
class ComposeScreensTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    private fun roots(v: View): List<ViewRootForTest> = when (v) {
        is ViewRootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts that Compose shows in every window (dialogs have their own). */
    private fun texts(): List<String> {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        val global = Class.forName("android.view.WindowManagerGlobal").let { it.getMethod("getInstance").invoke(null) }
        @Suppress("UNCHECKED_CAST")
        val windows = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        return windows.flatMap { roots(it) }.flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
    }

    private fun assertShows(text: String) = texts().let { assertTrue("$text not in $it", it.any { t -> t.contains(text) }) }

    // The home's Compose chrome (ComposeLambda4): the privacy consent (PrivacyPolicyDialogKt, PrivacyTabContent)
    // until agreed, then the film intro for a roll's cover, the camera intro, and the update prompt (UpdateDialogContent).
    @Test
    fun homeShowsConsentThenIntrosAndUpdatePrompt() {
        val home = Robolectric.buildActivity(NativeHomeActivity::class.java).setup().get()
        assertShows("服务协议与隐私政策")
        HomeActionHandler(home, 15).invoke() // the dialog's "agree"

        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "Roll", model = "Portra 400", cameraModel = null, isCustom = false,
            createdAt = 1_000, shootingDateAt = null, location = null, photosJson = "[]", photoCount = 0, coverUrl = null,
            modelId = "kodak-portra-400", labId = null,
        ).also { runBlocking { app.filmRepository.saveFilmRoll(it) } }
        home.homeView.onCoverClick(roll)
        assertShows("用这款胶卷新建胶卷")
        HomeActionHandler(home, 12).invoke() // the intro's back

        val camera = io { app.filmRepository.fetchCameraModels(false) }.getOrThrow().first()
        home.homeView.onOpenCameraIntro(camera)
        assertShows("卡口类型")
        HomeActionHandler(home, 13).invoke() // the sheet's close

        backend.publishRelease(300, "1.2.0", ByteArray(1000))
        home.updateInfoState.value = io { unnamed.VersionCheckLambda(app, null, null, null).checkVersion() }
        assertShows("发现新版本 1.2.0")
    }
}
