/*
 * Renders an app-update dialog as a composable function object with two levels: variant 0 draws a
 * rounded surface that fills the width, capped at 600dp tall, and hands a variant-1 copy of itself
 * to that surface as content. Variant 1 lays out the icon, title, body and buttons. Both variants
 * receive a Composer and a changed-flags Int through invoke, skip their work when the composer
 * reports nothing to execute, and bracket it with trace events while tracing is on. The
 * UpdateState in state picks one of four layouts: Idle, Downloading, ReadyToInstall or
 * PermissionRequired. updateInfo supplies the version name, the release-notes and update-button
 * content, and the forced-update flag, while user actions leave only through the four callbacks,
 * which this code passes to buttons but never calls itself.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrotec.util.UpdateManager.UpdateInfo

// Variant 0 draws the dialog surface, variant 1 the content inside it.
class UpdateDialogContent(val state: UpdateState, val updateInfo: UpdateInfo, val onInstall: () -> Unit, val onDismiss: () -> Unit, val onOpenSettings: () -> Unit, val onUpdate: () -> Unit, val variant: Byte) : Function2<Any?, Any?, Any?> {
    /** Runs source composable [content] in the caller's composition. */
    @Suppress("UNCHECKED_CAST")
    private fun composable(composer: Composer, content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(composer, 0)

    /**
     * The casts throw ClassCastException unless the arguments are a Composer and an Int, and the
     * result is always Unit. Any variant value other than 0 falls into the content branch.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (variant.toInt()) {
            0 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                // Only the low two bits of changed matter for the first argument: with changed = 2
                // it is false and the composer may skip, while with changed = 0 or 1 it is true.
                // Bit 0 is passed along as the second argument.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        // The key and name only label this block in trace output, and the matching
                        // traceEventEnd below must stay under the same isTraceInProgress check so
                        // start and end calls pair up.
                        ComposerKt.traceEventStart(881083320, changed, -1, "com.selrotec.ui.components.UpdateDialog.<anonymous> (UpdateDialog.kt:65)")
                    }
                    // The surface content is a new variant-1 instance that shares this instance's
                    // state, updateInfo and all four callbacks. The cast to a composable lambda
                    // works because the class is itself a Function2 over composer and flags.
                    composable(composer) { Surface(
                        Modifier.fillMaxWidth().heightIn(max = 600.dp).clip(RoundedCornerShape(24.dp)),
                        color = MaterialTheme.colorScheme.surface,
                        tonalElevation = 6.dp,
                        content = UpdateDialogContent(state, updateInfo, onInstall, onDismiss, onOpenSettings, onUpdate, 1.toByte()) as @Composable () -> Unit,
                    ) }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // When skipping, the composer keeps what this group composed last time instead
                    // of rebuilding the surface.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1574211779, changed, -1, "com.selrotec.ui.components.UpdateDialog.<anonymous>.<anonymous> (UpdateDialog.kt:73)")
                    }
                    // Everything below is a Column that fills the width inside 24dp padding,
                    // centred horizontally.
                    composable(composer) {
                    val companion: Modifier.Companion = Modifier.Companion
                    val columnModifier: Modifier = companion.padding(24.dp).fillMaxWidth()
                    Column(columnModifier, horizontalAlignment = Alignment.CenterHorizontally) {
                    val iconModifier: Modifier = companion.size(60.dp)
                    val state = this@UpdateDialogContent.state
                    // isReady is computed once and reused by the title, body and button sections
                    // further down.
                    val isReady = state is UpdateState.ReadyToInstall
                    val theme = MaterialTheme
                    // PermissionRequired gets the error container colour and the other states get
                    // primary container.
                    val iconBackground = if (state is UpdateState.PermissionRequired) {
                        theme.colorScheme.errorContainer
                    } else {
                        theme.colorScheme.primaryContainer
                    }
                    // The 60dp icon tile gets the state colour behind an 18dp rounded shape, with
                    // the emoji centred in it.
                    val iconBackgroundModifier: Modifier = iconModifier.background(iconBackground, RoundedCornerShape(18.dp))
                    // Like isReady, this flag is computed once and reused by the icon, title, body
                    // and button sections.
                    val isDownloading = state is UpdateState.Downloading
                    Box(iconBackgroundModifier, contentAlignment = Alignment.Center) {
                    if (isDownloading) {
                        // Alpha runs from 0.3 to 1.0 in 800ms and then reverses, so one
                        // dim-bright-dim cycle takes 1600ms. The transition exists only while the
                        // state is Downloading and leaves composition with that branch.
                        val alpha: State<Float> = rememberInfiniteTransition("download").animateFloat(
                            0.3f,
                            1.0f,
                            infiniteRepeatable(tween(800), RepeatMode.Reverse),
                            "alpha",
                        )
                        val iconSize = 32.sp
                        // The graphicsLayer block is remembered and rebuilt only when a different
                        // alpha State instance arrives.
                        val alphaBlock = remember(alpha) { StateLambda(alpha, 13.toByte()) }
                        // The remembered object is cast to a GraphicsLayerScope block, so it has
                        // to implement that Function1 type or the cast fails at runtime.
                        Text("⬇️", companion.graphicsLayer(alphaBlock as Function1<GraphicsLayerScope, Unit>), fontSize = iconSize)
                    } else if (isReady) {
                        // Downloading is tested first, so each later branch sees only the
                        // remaining states, and the final else catches whatever is left, which
                        // among the four states is Idle.
                        Text("✅", fontSize = 32.sp)
                    } else if (state is UpdateState.PermissionRequired) {
                        Text("🔐", fontSize = 32.sp)
                    } else {
                        Text("🆙", fontSize = 32.sp)
                    }
                    }
                    Spacer(companion.height(20.dp))
                    val isIdle = state is UpdateState.Idle
                    val title: String
                    // The title covers exactly the four UpdateState cases.
                    if (isIdle) {
                        // Only the Idle title carries updateInfo.versionName, and the other three
                        // titles are fixed strings.
                        title = StringHelpers.concat("发现新版本 ", updateInfo.versionName)
                    } else if (isDownloading) {
                        title = "正在下载更新"
                    } else if (isReady) {
                        title = "下载完成"
                    } else {
                        if (state !is UpdateState.PermissionRequired) {
                            // Any state outside the four checked throws here, so adding an
                            // UpdateState case needs a branch in this title chain and in the body
                            // and button chains below.
                            throw NoWhenBranchMatchedException()
                        }
                        title = "需要安装权限"
                    }
                    val titleLarge: TextStyle = theme.typography.titleLarge
                    // The title is bold and centred in the theme's titleLarge style, whichever
                    // state produced it.
                    Text(title, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = titleLarge)
                    Spacer(companion.height(12.dp))
                    if (isIdle) {
                        // Release notes are limited to 200dp tall and drawn on surfaceVariant at
                        // 50% alpha with 12dp corners. Their content receives updateInfo.
                        val notesModifier: Modifier = companion.fillMaxWidth().heightIn(max = 200.dp)
                        val notesBackground = theme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                        // Shape and colour are passed by position as the second and third
                        // arguments, after the height-capped modifier.
                        Surface(
                            notesModifier,
                            RoundedCornerShape(12.dp),
                            notesBackground,
                            content = MergedFunction2(26.toByte(), updateInfo) as @Composable () -> Unit,
                        )
                    } else if (isDownloading) {
                        // Downloading shows a column with the progress bar, the percentage and a
                        // warning line.
                        Column(companion.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Clamping keeps the bar and the percentage in range: raw 130 becomes 100,
                        // and raw -1 becomes 0, so the bar shows empty.
                        val progress = (state as UpdateState.Downloading).progress.coerceIn(0, 100)
                        val progressModifier: Modifier = companion.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp))
                        val trackColor = theme.colorScheme.surfaceVariant
                        val progressColor = theme.colorScheme.primary
                        // The progress lambda is rebuilt only when the clamped value changes.
                        val progressBlock = remember(progress) { { progress / 100f } }
                        // Arguments go by position: progress lambda, modifier, indicator colour,
                        // then track colour.
                        LinearProgressIndicator(progressBlock, progressModifier, progressColor, trackColor)
                        Spacer(companion.height(12.dp))
                        // A negative raw progress means the download has not started yet
                        val progressText = if (state.progress < 0) "正在连接..." else "$progress%"
                        // The check uses the raw value but the shown number is clamped, so raw -1
                        // shows the connecting text, 45 shows "45%" and raw 130 shows "100%".
                        Text(progressText, color = theme.colorScheme.primary, fontWeight = FontWeight.Medium, style = theme.typography.bodyLarge)
                        Spacer(companion.height(8.dp))
                        // The warning line is fixed text in bodySmall with the muted
                        // onSurfaceVariant colour.
                        Text("请勿关闭此窗口", color = theme.colorScheme.onSurfaceVariant, style = theme.typography.bodySmall)
                        }
                    } else if (isReady) {
                        // The ready-state body is a single centred line, muted like the other body
                        // texts.
                        Text("新版本已下载完成，点击下方按钮安装", color = theme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = theme.typography.bodyMedium)
                    } else {
                        if (state !is UpdateState.PermissionRequired) {
                            throw NoWhenBranchMatchedException()
                        }
                        // The permission message contains an embedded line break, and the 22sp
                        // line height spaces its two lines.
                        Text("安装更新需要开启「允许安装未知应用」权限。\n请在打开的设置页面中开启后返回。", color = theme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, lineHeight = 22.sp, style = theme.typography.bodyMedium)
                    }
                    Spacer(companion.height(24.dp))
                    // One shape and one colour set serve every filled Button below. The
                    // OutlinedButton reuses only the shape, and the TextButtons take neither.
                    val buttonShape: RoundedCornerShape = RoundedCornerShape(12.dp)
                    val buttonColors: ButtonColors = ButtonDefaults.buttonColors(containerColor = theme.colorScheme.primary)
                    if (isIdle) {
                        // The 12dp spacing applies only between children, so a forced update with
                        // one button has no gap.
                        Row(companion.fillMaxWidth(), Arrangement.spacedBy(12.dp)) {
                        // A forced update has no dismiss button. The update button is then the
                        // only weighted child, so it takes the whole row width.
                        if (!updateInfo.isForceUpdate) {
                            OutlinedButton(onDismiss, companion.weight(1.0f), shape = buttonShape, content = DialogButtonLambdas.dismissUpdateContent)
                        }
                        // The update button has weight 1, so it splits the row evenly with the
                        // dismiss button when both are shown. Its content is built from updateInfo.
                        val updateButtonContent = ComposeLambdaAction(17.toByte(), updateInfo)
                        // The cast requires the content object to work as a RowScope composable,
                        // or this call fails at runtime.
                        Button(onUpdate, companion.weight(1.0f), shape = buttonShape, colors = buttonColors, content = updateButtonContent as @Composable RowScope.() -> Unit)
                        }
                    } else if (isDownloading) {
                        // While downloading there are no buttons at all. The waiting hint is shown
                        // only when the update is not forced.
                        if (!updateInfo.isForceUpdate) {
                            Text("下载中，请稍候...", color = theme.colorScheme.onSurfaceVariant, style = theme.typography.bodySmall)
                        }
                    } else if (isReady) {
                        // The install button fills the width and calls onInstall. It shows for
                        // forced and unforced updates alike.
                        Button(onInstall, companion.fillMaxWidth(), shape = buttonShape, colors = buttonColors, content = DialogButtonLambdas.installContent)
                        // The dismiss TextButton and its 8dp gap below the install button appear
                        // only when the update is not forced.
                        if (!updateInfo.isForceUpdate) {
                            Spacer(companion.height(8.dp))
                            TextButton(onDismiss, content = DialogButtonLambdas.dismissInstallContent)
                        }
                    } else {
                        if (state !is UpdateState.PermissionRequired) {
                            throw NoWhenBranchMatchedException()
                        }
                        // In PermissionRequired the settings button calls onOpenSettings. Unlike
                        // the ready state, the dismiss TextButton below is shown even when
                        // isForceUpdate is true.
                        Button(onOpenSettings, companion.fillMaxWidth(), shape = buttonShape, colors = buttonColors, content = DialogButtonLambdas.openSettingsContent)
                        Spacer(companion.height(8.dp))
                        TextButton(onDismiss, content = DialogButtonLambdas.dismissPermissionContent)
                    }
                    }
                    }
                    // This closes the trace event opened at the start of the content branch, under
                    // the same tracing check.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // When skipping, the whole column keeps its previously composed content, and
                    // nothing in state or updateInfo is read.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
