package com.selrotec

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import unnamed.PhotoViewHolder3

/** The launcher activity, started with the intent the system builds from the manifest. */
fun launchHome(): NativeHomeActivity =
    Robolectric.buildActivity(NativeHomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

/** Builds the screen that [caller] started last, from the intent it built ([intent]). */
inline fun <reified T : Activity> next(caller: Activity, intent: Intent = shadowOf(caller).nextStartedActivity): T {
    assertEquals(T::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Home's create button opens the film sheet, which shows the catalog that a fresh start loads by itself. */
fun openFilmSheet(home: NativeHomeActivity): NativeCreateFilmRollActivity {
    click(home, "打开新卷")
    return next<NativeCreateFilmRollActivity>(home).also { sheet ->
        awaitTicking("films") { composeFrame(); "Kodak Portra 400" in texts(sheet.window.decorView) }
    }
}

/** The new-roll form of Kodak Portra 400: home's create button, the film sheet, the film's intro and its create button. */
fun openNewRollForm(home: NativeHomeActivity): NativeCreateFilmRollConfirmActivity {
    val sheet = openFilmSheet(home)
    click(sheet, "Kodak Portra 400")
    tapCompose("用这款胶卷新建胶卷")
    tapCompose("仅当前胶卷")
    return next<NativeCreateFilmRollConfirmActivity>(sheet).also { form -> await("film model") { form.filmModel != null } }
}

/** The user taps home's 设置; returns the settings screen it opens. */
fun openSettings(home: NativeHomeActivity = launchHome()): NativeSettingsActivity {
    click(home, "设置")
    return next(home)
}

/** Opens the cloud-sync screen from the settings row and taps its sync button, which works once the quota shows. */
fun syncNow(settings: NativeSettingsActivity) {
    click(settings, settings.getString(R.string.settings_cloud_sync))
    val screen = next<NativeCloudSyncSettingsActivity>(settings)
    await("quota") { texts(screen.window.decorView).any { it.startsWith("已用 ") } }
    click(screen, "立即同步")
}

/** Taps the settings row described by the string [description]. */
fun tapRow(settings: NativeSettingsActivity, description: Int) = click(settings, settings.getString(description))

/** Taps the row that shows [label] in [activity]'s open bottom sheet (an overlay on its window). */
fun pickInSheet(activity: Activity, label: String) = click(activity.window.decorView.findViewWithTag<View>("selrotec_sheet_overlay"), label)

/** Presses the button labelled [label] of the dialog or sheet on screen. */
fun pressDialogButton(label: String) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    assertTrue(dialog.isShowing)
    click(dialog.window!!.decorView, label)
}

/** Presses the button [which] (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
fun pressDialogButton(which: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    ShadowLooper.idleMainLooper()
}

/** The text of the latest toast. */
fun toast(): String? = ShadowToast.getTextOfLatestToast()

// The roll screen (NativeFilmRollDetailActivity).

/** Picks [title] from the roll screen's menu (the button at the end of its title row, once the roll shows); the caller runs the looper. */
fun NativeFilmRollDetailActivity.pickMenu(title: String) {
    await("roll") { currentRoll != null }
    views(titleRow).filterIsInstance<ImageButton>().last().performClick()
    val menu = ShadowPopupMenu.getLatestPopupMenu().menu
    menu.performIdentifierAction((0 until menu.size()).map(menu::getItem).first { it.title == title }.itemId, 0)
}

/** Picks the roll screen's menu item "导入照片", then [source] in the import sheet; returns the roll screen. */
fun NativeFilmRollDetailActivity.importFrom(source: String) = apply {
    pickMenu("导入照片")
    pressDialogButton(source)
}

/** The roll screen's grid cell that shows [photoId]. */
fun NativeFilmRollDetailActivity.cell(photoId: String): View {
    fun find() = (0 until recyclerView.childCount).map(recyclerView::getChildAt)
        .firstOrNull { (recyclerView.getChildViewHolder(it) as PhotoViewHolder3).boundPhotoId == photoId }
    await("cell") { find() != null }
    return find()!!
}

private fun View.touch(action: Int) {
    val now = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(now, now, action, width / 2f, height / 2f, 0))
}

/** A finger's tap on [this] view. */
fun View.tap() {
    touch(MotionEvent.ACTION_DOWN)
    touch(MotionEvent.ACTION_UP)
    ShadowLooper.idleMainLooper()
}

/** A finger held on [this] view until the long press fires. */
fun View.longPress() {
    touch(MotionEvent.ACTION_DOWN)
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

// Compose: the screens that Compose draws, found through their semantics.

private fun composeRootsUnder(v: View): List<ViewRootForTest> = when (v) {
    is ViewRootForTest -> listOf(v)
    is ViewGroup -> (0 until v.childCount).flatMap { composeRootsUnder(v.getChildAt(it)) }
    else -> emptyList()
}

/** The root view of every window shown: activities, dialogs and popups. */
fun windowViews(): List<View> {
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
fun composeFrame() {
    repeat(3) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        composeRoots().forEach { it.measureAndLayoutForTest() }
    }
    ShadowLooper.idleMainLooper()
}

private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

private val SemanticsNode.label
    get() = (config.getOrNull(SemanticsProperties.Text) ?: config.getOrNull(SemanticsProperties.ContentDescription))?.joinToString()

private fun SemanticsNode.clickable() = generateSequence(this) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }

private fun composeNodes() = composeRoots().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }

/** The texts that Compose shows in every window. */
fun composeTexts(): List<String> {
    composeFrame()
    return composeNodes().mapNotNull { it.label }
}

/**
 * Where a tap on the newest Compose node showing [label] (inside the clickable row that shows
 * [inRowOf], if given) lands: the node itself or its nearest parent with a click action; null while
 * none shows. Runs no frame, for screens that keep drawing.
 */
fun composeButton(label: String, inRowOf: String? = null): SemanticsNode? {
    val scope = inRowOf?.let { row -> composeNodes().lastOrNull { it.label == row }?.clickable()?.all() ?: error("no row \"$row\"") }
    return (scope ?: composeNodes()).lastOrNull { it.label == label }?.clickable()
}

/** Taps the newest Compose node showing [label] (inside the clickable row that shows [inRowOf], if given), as [composeButton] finds it. */
fun tapCompose(label: String, inRowOf: String? = null) {
    composeFrame()
    val button = composeButton(label, inRowOf) ?: error("nothing that takes taps shows \"$label\" among ${composeTexts()}")
    button.config[SemanticsActions.OnClick].action!!.invoke()
    composeFrame()
}
