package com.selrotec

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import unnamed.HomeCameraStore

private fun composeRootsUnder(v: View): List<ViewRootForTest> = when (v) {
    is ViewRootForTest -> listOf(v)
    is ViewGroup -> (0 until v.childCount).flatMap { composeRootsUnder(v.getChildAt(it)) }
    else -> emptyList()
}

/** The root view of every window shown: activities, dialogs and popups. */
internal fun windowViews(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal").let { it.getMethod("getInstance").invoke(null) }
    @Suppress("UNCHECKED_CAST")
    return global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
}

/** The Compose roots of every window (dialogs have their own). */
private fun composeRoots(): List<ViewRootForTest> = windowViews().flatMap { composeRootsUnder(it) }

/**
 * Runs the main looper and lays Compose out as a frame does (Robolectric draws no frames), so lazy
 * lists and the views Compose hosts follow their state.
 */
internal fun composeFrame() {
    repeat(3) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        composeRoots().forEach { it.measureAndLayoutForTest() }
    }
    ShadowLooper.idleMainLooper()
}

private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

private val SemanticsNode.label
    get() = (config.getOrNull(SemanticsProperties.Text) ?: config.getOrNull(SemanticsProperties.ContentDescription))?.joinToString()

private fun composeNodes() = composeRoots().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }

/** The texts that Compose shows in every window. */
internal fun composeTexts(): List<String> {
    composeFrame()
    return composeNodes().mapNotNull { it.label }
}

/**
 * Taps the newest Compose node showing [label] (inside the clickable row that shows [inRowOf], if
 * given), through its own click action or its nearest clickable parent's, as a tap lands.
 */
internal fun tapCompose(label: String, inRowOf: String? = null) {
    composeFrame()
    fun SemanticsNode.clickable() = generateSequence(this) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }
    val scope = inRowOf?.let { row -> composeNodes().lastOrNull { it.label == row }?.clickable()?.all() ?: error("no row \"$row\"") }
    val node = (scope ?: composeNodes()).lastOrNull { it.label == label } ?: error("nothing shows \"$label\" among ${composeTexts()}")
    node.clickable()!!.config[SemanticsActions.OnClick].action!!.invoke()
    composeFrame()
}

/** The launcher activity, started with the intent the system builds from the manifest. */
internal fun launchHome(): NativeHomeActivity =
    Robolectric.buildActivity(NativeHomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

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

    // The update prompt (UpdateDialogContent) after the delayed startup of a start with consent finds a release.
    @Test
    fun consentedStartShowsTheUpdatePrompt() {
        agreeToPrivacy()
        backend.publishRelease(300, "1.2.0", ByteArray(1000))
        launchHome()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        await("update prompt") { composeTexts().any { it.contains("发现新版本 1.2.0") } }
    }
}
