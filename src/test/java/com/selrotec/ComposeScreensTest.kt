package com.selrotec

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import unnamed.HomeCameraStore

/** The screens the compiled-form Compose code draws on the home screen, opened from their callers. */
@RunWith(SelrotecTestRunner::class)
class ComposeScreensTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    private fun assertShows(text: String) = composeTexts().let { assertTrue("$text not in $it", it.any { t -> t.contains(text) }) }

    // The home's Compose chrome (ComposeLambda4): the privacy consent (PrivacyPolicyDialogKt, PrivacyTabContent)
    // until agreed, then the film intro that a long press on a roll's cover opens, and a home camera's intro.
    @Test
    fun homeShowsConsentThenFilmAndCameraIntros() {
        newRoll().copy(modelId = "kodak-portra-400").also { io { app.filmRepository.updateFilmRoll(it) } }
        HomeCameraStore(app, Gson(), app.userAuthManager).addAndSelectCamera("nikon-fm2", "FM2", null)
        val home = launchHome()
        assertShows("服务协议与隐私政策")
        tapCompose("同意并继续")
        awaitTicking("camera models") { home.viewModel.allCameras.value.isNotEmpty() } // fetched once agreed

        composeFrame()
        views(home.homeView.recyclerView).filterIsInstance<unnamed.FilmRollCardView>().single().coverContainer.performLongClick()
        assertShows("用这款胶卷新建胶卷")
        home.onBackPressedDispatcher.onBackPressed()
        composeFrame()
        assertTrue(composeTexts().none { it.contains("用这款胶卷新建胶卷") })

        // a tap on a home camera selects it, a second one opens its intro
        click(home, "FM2")
        click(home, "FM2")
        assertShows("卡口类型")
    }

    // The update prompt (UpdateDialogContent) after the delayed startup, which waits for the consent, finds a release.
    @Test
    fun consentedStartShowsTheUpdatePrompt() {
        backend.publishRelease(300, "1.2.0", ByteArray(1000))
        launchHome()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertTrue(composeTexts().none { it.contains("发现新版本") })
        tapCompose("同意并继续")
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        await("update prompt") { composeTexts().any { it.contains("发现新版本 1.2.0") } }
    }
}
