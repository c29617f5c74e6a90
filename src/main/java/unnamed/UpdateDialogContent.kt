package unnamed

import androidx.compose.animation.core.AnimationSpecKt
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.InfiniteTransitionKt
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerModifierKt
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt
import com.selrotec.util.UpdateManager.UpdateInfo

// Variant 0 draws the dialog surface, variant 1 the content inside it.
class UpdateDialogContent(val state: UpdateState, val updateInfo: UpdateInfo, val onInstall: () -> Unit, val onDismiss: () -> Unit, val onOpenSettings: () -> Unit, val onUpdate: () -> Unit, val variant: Byte) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Any variant other than 0 takes the content branch, so only 0 draws the surface.
        when (variant.toInt()) {
            0 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                // Bits 0-1 of changed are the parameter-change flags. The body is skipped only
                // when they equal 2 and nothing forces recomposition. In that case skipToGroupEnd
                // keeps the previously emitted UI.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        // The start key matches the key this lambda is remembered under, so every
                        // start is paired with the traceEventEnd below when tracing is on.
                        ComposerKt.traceEventStart(881083320, changed, -1, "com.selrotec.ui.components.UpdateDialog.<anonymous> (UpdateDialog.kt:65)")
                    }
                    // The surface fills the width and is capped at 600dp tall, clipped to 24dp
                    // corners, with 6dp tonal elevation. Its content is this class again with
                    // variant 1, remembered under key -1574211779, the same key variant 1 traces
                    // with.
                    SurfaceKt.Surface_T9BRK9s(
                        ClipKt.clip(
                            SizeKt.`heightIn_VpY3zN4$default`(
                                SizeKt.`fillMaxWidth$default`(Modifier.Companion, 0.0f, 1, null),
                                0.0f,
                                Dp.constructor_impl(600.0f),
                                1,
                                null
                            ),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(24.0f))
                        ),
                        null,
                        MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getSurface_0d7_KjU(),
                        0L,
                        Dp.constructor_impl(6.0f),
                        0.0f,
                        null,
                        ComposableLambdaKt.rememberComposableLambda(-1574211779, true, UpdateDialogContent(state, updateInfo, onInstall, onDismiss, onOpenSettings, onUpdate, 1.toByte()), composer, 54) as Function2<Composer, Int, Unit>,
                        composer,
                        12607488,
                        106
                    )
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // Nothing relevant changed, so the children of this group are left as they
                    // are.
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
                    // Everything below is an inline Column that fills the width inside 24dp
                    // padding, centred horizontally. The node begun here is closed by the final
                    // endNode, so every branch must leave the node and group stack balanced.
                    val companion: Modifier.Companion = Modifier.Companion
                    val columnModifier: Modifier = SizeKt.`fillMaxWidth$default`(PaddingKt.padding_3ABfNKs(companion, Dp.constructor_impl(24.0f)), 0.0f, 1, null)
                    val alignments: Alignment.Companion = Alignment.Companion
                    val centerHorizontally: Alignment.Horizontal = alignments.getCenterHorizontally()
                    val arrangement: Arrangement = Arrangement.INSTANCE
                    val columnPolicy: MeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement.getTop(), centerHorizontally, composer, 48)
                    val columnKeyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                    val columnLocals: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                    val columnMaterialized: Modifier = ComposedModifierKt.materializeModifier(composer, columnModifier)
                    val nodes: ComposeUiNode.Companion = ComposeUiNode.Companion
                    val columnFactory: Function0<ComposeUiNode> = nodes.getConstructor()
                    // A missing applier means this is not running inside a UI composition, and
                    // invalidApplier aborts it.
                    if (composer.getApplier() == null) {
                        ComposablesKt.invalidApplier()
                    }
                    // On first composition a new layout node is created; on recomposition the
                    // existing node in the slot table is reused.
                    composer.startReusableNode()
                    if (composer.getInserting()) {
                        composer.createNode(columnFactory)
                    } else {
                        composer.useNode()
                    }
                    val columnUpdater: Composer = Updater.constructor_impl(composer)
                    // The measure policy and composition locals are written to the node before the
                    // modifier and key hash, on every pass.
                    ComposeHelpers.setMeasurePolicyAndLocals(nodes, columnUpdater, columnPolicy, columnUpdater, columnLocals)
                    Updater.set_impl(columnUpdater, columnMaterialized, NodeHelpers.updateCompositeKeyHash(nodes, columnUpdater, columnKeyHash, columnUpdater))
                    val columnScope = ColumnScopeInstance.INSTANCE
                    val iconModifier: Modifier = SizeKt.size_3ABfNKs(companion, Dp.constructor_impl(60.0f))
                    val state = this.state
                    // isReady, and theme and themeChanged, are computed once and reused by the
                    // title, body and button sections further down.
                    val isReady = state is UpdateState.ReadyToInstall
                    val iconBackground: Long
                    val theme: MaterialTheme
                    val themeChanged: Int
                    // Each state branch uses its own replace-group key, so switching state
                    // replaces the slots instead of reusing another branch's. PermissionRequired
                    // gets the error container colour and the other states get primary container.
                    // All three branches assign theme and themeChanged, which later code reads.
                    if (isReady) {
                        composer.startReplaceGroup(-294123485)
                        theme = MaterialTheme.INSTANCE
                        themeChanged = MaterialTheme.`$stable`
                        iconBackground = theme.getColorScheme(composer, themeChanged).getPrimaryContainer_0d7_KjU()
                        composer.endReplaceGroup()
                    } else if (state is UpdateState.PermissionRequired) {
                        composer.startReplaceGroup(-294119615)
                        theme = MaterialTheme.INSTANCE
                        themeChanged = MaterialTheme.`$stable`
                        iconBackground = theme.getColorScheme(composer, themeChanged).getErrorContainer_0d7_KjU()
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-294117021)
                        theme = MaterialTheme.INSTANCE
                        themeChanged = MaterialTheme.`$stable`
                        iconBackground = theme.getColorScheme(composer, themeChanged).getPrimaryContainer_0d7_KjU()
                        composer.endReplaceGroup()
                    }
                    // The 60dp icon tile gets the state colour behind an 18dp rounded shape. The
                    // Box below centres the emoji in it, and endNode after the icon branches
                    // closes that Box.
                    val iconBackgroundModifier: Modifier = BackgroundKt.background_bw27NRU(iconModifier, iconBackground, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(18.0f)))
                    val boxPolicy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignments.getCenter(), false)
                    val boxKeyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                    val boxLocals: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                    val boxMaterialized: Modifier = ComposedModifierKt.materializeModifier(composer, iconBackgroundModifier)
                    val boxFactory: Function0<ComposeUiNode> = nodes.getConstructor()
                    if (composer.getApplier() == null) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.getInserting()) {
                        composer.createNode(boxFactory)
                    } else {
                        composer.useNode()
                    }
                    val boxUpdater: Composer = Updater.constructor_impl(composer)
                    ComposeHelpers.setMeasurePolicyAndLocals(nodes, boxUpdater, boxPolicy, boxUpdater, boxLocals)
                    Updater.set_impl(boxUpdater, boxMaterialized, NodeHelpers.updateCompositeKeyHash(nodes, boxUpdater, boxKeyHash, boxUpdater))
                    val boxScope = BoxScopeInstance.INSTANCE
                    val isDownloading = state is UpdateState.Downloading
                    // Only the Downloading icon pulses. Its alpha goes from 0.3 to 1.0 over 800ms
                    // and then reverses, repeating for as long as this branch stays in the
                    // composition.
                    if (isDownloading) {
                        composer.startReplaceGroup(-281769978)
                        val alpha: State<Float> = InfiniteTransitionKt.animateFloat(
                            InfiniteTransitionKt.rememberInfiniteTransition("download", composer, 6, 0),
                            0.3f,
                            1.0f,
                            AnimationSpecKt.`infiniteRepeatable_9IiC70o$default`(AnimationSpecKt.`tween$default`(800, 0, null, 6, null), RepeatMode.Reverse, 0L, 4, null),
                            "alpha",
                            composer,
                            InfiniteTransition.`$stable` or 0x61b0 or (InfiniteRepeatableSpec.`$stable` shl 9),
                            0
                        )
                        val iconSize = TextUnitKt.getSp(32)
                        // The graphicsLayer block is remembered and rebuilt only when a different
                        // alpha State instance arrives. Otherwise the same block is handed back on
                        // every recomposition.
                        val alphaChanged = composer.changed(alpha)
                        var alphaBlock = composer.rememberedValue()
                        if (alphaChanged || alphaBlock === Composer.Companion.getEmpty()) {
                            alphaBlock = StateLambda(alpha, 13.toByte())
                            composer.updateRememberedValue(alphaBlock)
                        }
                        TextKt.Text_Nvy7gAk("⬇️", GraphicsLayerModifierKt.graphicsLayer(companion, alphaBlock as Function1<GraphicsLayerScope, Unit>), 0L, null, iconSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24582, 0, 262124)
                        composer.endReplaceGroup()
                    } else if (isReady) {
                        composer.startReplaceGroup(-280997706)
                        TextKt.Text_Nvy7gAk("✅", null, 0L, null, TextUnitKt.getSp(32), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24582, 0, 262126)
                        composer.endReplaceGroup()
                    } else if (state is UpdateState.PermissionRequired) {
                        composer.startReplaceGroup(-280844907)
                        TextKt.Text_Nvy7gAk("🔐", null, 0L, null, TextUnitKt.getSp(32), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24582, 0, 262126)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-280728843)
                        TextKt.Text_Nvy7gAk("🆙", null, 0L, null, TextUnitKt.getSp(32), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24582, 0, 262126)
                        composer.endReplaceGroup()
                    }
                    // This closes the icon Box opened above. It must come before the spacer, or
                    // the spacer would become a child of the Box.
                    composer.endNode()
                    SpacerKt.Spacer(SizeKt.height_3ABfNKs(companion, Dp.constructor_impl(20.0f)), composer, 6)
                    val isIdle = state is UpdateState.Idle
                    val title: String
                    // The title covers exactly the four UpdateState cases. Any other state reaches
                    // NoBranch.fail and returns null before the title is emitted.
                    if (isIdle) {
                        title = StringHelpers.concat("发现新版本 ", updateInfo.versionName)
                    } else if (isDownloading) {
                        title = "正在下载更新"
                    } else if (isReady) {
                        title = "下载完成"
                    } else {
                        if (state !is UpdateState.PermissionRequired) {
                            NoBranch.fail()
                            return null
                        }
                        title = "需要安装权限"
                    }
                    // theme and themeChanged come from whichever icon-colour branch ran. Each
                    // branch sets them the same way, so the styles read here do not depend on the
                    // state.
                    val titleLarge: TextStyle = theme.getTypography(composer, themeChanged).getTitleLarge()
                    val fontWeights: FontWeight.Companion = FontWeight.Companion
                    val bold: FontWeight = fontWeights.getBold()
                    val textAligns: TextAlign.Companion = TextAlign.Companion
                    TextKt.Text_Nvy7gAk(title, null, 0L, null, 0L, null, bold, null, 0L, null, TextAlign.box_impl(textAligns.getCenter_e0LSkKk()), 0L, 0, false, 0, 0, null, titleLarge, composer, 1572864, 0, 129982)
                    VerticalSpacer.space(12.0f, companion, composer, 6)
                    if (isIdle) {
                        composer.startReplaceGroup(-525280575)
                        // Release notes are limited to 200dp tall and drawn on surfaceVariant at
                        // 50% alpha with 12dp corners. Their content is remembered under its own
                        // key and receives updateInfo.
                        val notesModifier: Modifier = SizeKt.`heightIn_VpY3zN4$default`(SizeKt.`fillMaxWidth$default`(companion, 0.0f, 1, null), 0.0f, Dp.constructor_impl(200.0f), 1, null)
                        val notesBackground = Color.`copy_wmQWz5c$default`(theme.getColorScheme(composer, themeChanged).getSurfaceVariant_0d7_KjU(), 0.5f, 0.0f, 0.0f, 0.0f, 14, null)
                        SurfaceKt.Surface_T9BRK9s(
                            notesModifier,
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12.0f)),
                            notesBackground,
                            0L,
                            0.0f,
                            0.0f,
                            null,
                            ComposableLambdaKt.rememberComposableLambda(1287919686, true, DispatchFunction22(26.toByte(), updateInfo), composer, 54) as Function2<Composer, Int, Unit>,
                            composer,
                            12582918,
                            120
                        )
                        composer.endReplaceGroup()
                    } else if (isDownloading) {
                        // Downloading shows an inline column with the progress bar, the percentage
                        // and a warning line. That column is closed by the endNode just before
                        // this group ends.
                        composer.startReplaceGroup(-523753267)
                        val progressColumnModifier: Modifier = SizeKt.`fillMaxWidth$default`(companion, 0.0f, 1, null)
                        val progressColumnAlignment: Alignment.Horizontal = alignments.getCenterHorizontally()
                        val progressColumnPolicy: MeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement.getTop(), progressColumnAlignment, composer, 48)
                        val progressColumnKeyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                        val progressColumnLocals: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                        val progressColumnMaterialized: Modifier = ComposedModifierKt.materializeModifier(composer, progressColumnModifier)
                        val progressColumnFactory: Function0<ComposeUiNode> = nodes.getConstructor()
                        if (composer.getApplier() == null) {
                            ComposablesKt.invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.getInserting()) {
                            composer.createNode(progressColumnFactory)
                        } else {
                            composer.useNode()
                        }
                        val progressColumnUpdater: Composer = Updater.constructor_impl(composer)
                        ComposeHelpers.setMeasurePolicyAndLocals(nodes, progressColumnUpdater, progressColumnPolicy, progressColumnUpdater, progressColumnLocals)
                        Updater.set_impl(progressColumnUpdater, progressColumnMaterialized, NodeHelpers.updateCompositeKeyHash(nodes, progressColumnUpdater, progressColumnKeyHash, progressColumnUpdater))
                        // The bar uses the clamped value. For example, raw 150 gives 100 and raw
                        // -1 gives 0, so a not-yet-started download shows an empty bar.
                        val progress = (state as UpdateState.Downloading).progress.coerceIn(0, 100)
                        val progressModifier: Modifier = ClipKt.clip(SizeKt.height_3ABfNKs(SizeKt.`fillMaxWidth$default`(companion, 0.0f, 1, null), Dp.constructor_impl(8.0f)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(4.0f)))
                        val trackColor = theme.getColorScheme(composer, themeChanged).getSurfaceVariant_0d7_KjU()
                        val progressColor = theme.getColorScheme(composer, themeChanged).getPrimary_0d7_KjU()
                        // The progress lambda is rebuilt only when the clamped value changes. Two
                        // raw values that clamp the same, such as 100 and 120, keep the old
                        // lambda.
                        val progressChanged = composer.changed(progress)
                        var progressBlock = composer.rememberedValue()
                        if (progressChanged || progressBlock === Composer.Companion.getEmpty()) {
                            progressBlock = ProgressLambda(progress, 1.toByte())
                            composer.updateRememberedValue(progressBlock)
                        }
                        ProgressIndicatorKt.LinearProgressIndicator_GJbTh5U(progressBlock as Function0<Float>, progressModifier, progressColor, trackColor, 0, 0.0f, null, composer, 0, 112)
                        VerticalSpacer.space(12.0f, companion, composer, 6)
                        // A negative raw progress means the download has not started yet
                        val progressText = if (state.progress < 0) "正在连接..." else ComposeHelpers.concat(progress, "%")
                        val bodyLarge: TextStyle = theme.getTypography(composer, themeChanged).getBodyLarge()
                        val medium: FontWeight = fontWeights.getMedium()
                        TextKt.Text_Nvy7gAk(progressText, null, theme.getColorScheme(composer, themeChanged).getPrimary_0d7_KjU(), null, 0L, null, medium, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyLarge, composer, 1572864, 0, 131002)
                        VerticalSpacer.space(8.0f, companion, composer, 6)
                        val bodySmall: TextStyle = theme.getTypography(composer, themeChanged).getBodySmall()
                        TextKt.Text_Nvy7gAk("请勿关闭此窗口", null, theme.getColorScheme(composer, themeChanged).getOnSurfaceVariant_0d7_KjU(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 6, 0, 131066)
                        // This closes the progress column before its replace group ends. Swapping
                        // these two calls would unbalance the node and group stacks.
                        composer.endNode()
                        composer.endReplaceGroup()
                    } else if (isReady) {
                        composer.startReplaceGroup(-522091450)
                        val bodyMedium: TextStyle = theme.getTypography(composer, themeChanged).getBodyMedium()
                        TextKt.Text_Nvy7gAk("新版本已下载完成，点击下方按钮安装", null, theme.getColorScheme(composer, themeChanged).getOnSurfaceVariant_0d7_KjU(), null, 0L, null, null, null, 0L, null, TextAlign.box_impl(textAligns.getCenter_e0LSkKk()), 0L, 0, false, 0, 0, null, bodyMedium, composer, 6, 0, 130042)
                        composer.endReplaceGroup()
                    } else {
                        // Any state outside the four cases opens and closes an empty group, then
                        // reaches NoBranch.fail and returns null without emitting the body text.
                        if (state !is UpdateState.PermissionRequired) {
                            composer.startReplaceGroup(-294040674)
                            composer.endReplaceGroup()
                            NoBranch.fail()
                            return null
                        }
                        composer.startReplaceGroup(-521679584)
                        val bodyMedium: TextStyle = theme.getTypography(composer, themeChanged).getBodyMedium()
                        val onSurfaceVariant = theme.getColorScheme(composer, themeChanged).getOnSurfaceVariant_0d7_KjU()
                        val center = textAligns.getCenter_e0LSkKk()
                        val lineHeight = TextUnitKt.getSp(22)
                        // The permission explanation spans two lines, centred, with a 22sp line
                        // height.
                        TextKt.Text_Nvy7gAk("安装更新需要开启「允许安装未知应用」权限。\n请在打开的设置页面中开启后返回。", null, onSurfaceVariant, null, 0L, null, null, null, 0L, null, TextAlign.box_impl(center), lineHeight, 0, false, 0, 0, null, bodyMedium, composer, 6, 48, 127994)
                        composer.endReplaceGroup()
                    }
                    VerticalSpacer.space(24.0f, companion, composer, 6)
                    // Only the Idle state gets a row of buttons, spaced 12dp apart.
                    if (isIdle) {
                        composer.startReplaceGroup(-521084384)
                        val rowModifier: Modifier = SizeKt.`fillMaxWidth$default`(companion, 0.0f, 1, null)
                        val rowPolicy: MeasurePolicy = RowKt.rowMeasurePolicy(arrangement.spacedBy_0680j_4(Dp.constructor_impl(12.0f)), alignments.getTop(), composer, 6)
                        val rowKeyHash = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                        val rowLocals: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                        val rowMaterialized: Modifier = ComposedModifierKt.materializeModifier(composer, rowModifier)
                        val rowFactory: Function0<ComposeUiNode> = nodes.getConstructor()
                        if (composer.getApplier() == null) {
                            ComposablesKt.invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.getInserting()) {
                            composer.createNode(rowFactory)
                        } else {
                            composer.useNode()
                        }
                        val rowUpdater: Composer = Updater.constructor_impl(composer)
                        ComposeHelpers.setMeasurePolicyAndLocals(nodes, rowUpdater, rowPolicy, rowUpdater, rowLocals)
                        Updater.set_impl(rowUpdater, rowMaterialized, NodeHelpers.updateCompositeKeyHash(nodes, rowUpdater, rowKeyHash, rowUpdater))
                        val rowScope = RowScopeInstance.INSTANCE
                        // A forced update has no dismiss button. The empty group in the else
                        // branch keeps the group structure. The update button is then the only
                        // weighted child, so it takes the whole row width.
                        if (!updateInfo.isForceUpdate) {
                            composer.startReplaceGroup(1310737011)
                            ButtonKt.OutlinedButton(onDismiss, RowScope.`weight$default`(rowScope, companion, 1.0f, false, 2, null), false, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12.0f)), null, null, null, null, null, DialogButtonLambdas.dismissUpdateContent as Function3<RowScope, Composer, Int, Unit>, composer, 805306368, 500)
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(1311114684)
                            composer.endReplaceGroup()
                        }
                        // The update button has weight 1, so it splits the row evenly with the
                        // dismiss button when both are shown.
                        val updateButtonModifier: Modifier = RowScope.`weight$default`(rowScope, companion, 1.0f, false, 2, null)
                        val buttonShape: RoundedCornerShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12.0f))
                        val buttonColors: ButtonColors = ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(theme.getColorScheme(composer, themeChanged).getPrimary_0d7_KjU(), 0L, 0L, 0L, composer, ButtonDefaults.`$stable` shl 12, 14)
                        // The update button's content is remembered under its own key and built
                        // from updateInfo.
                        val updateButtonContent: ComposableLambda = ComposableLambdaKt.rememberComposableLambda(-1182633034, true, ComposeLambdaAction(17.toByte(), updateInfo), composer, 54)
                        ButtonKt.Button(onUpdate, updateButtonModifier, false, buttonShape, buttonColors, null, null, null, null, updateButtonContent as Function3<RowScope, Composer, Int, Unit>, composer, 805306368, 484)
                        // This closes the Row node before its replace group ends.
                        composer.endNode()
                        composer.endReplaceGroup()
                    } else if (isDownloading) {
                        composer.startReplaceGroup(-519801263)
                        // While downloading there are no buttons at all. The waiting hint is shown
                        // only when the update is not forced, so a forced update shows nothing in
                        // this slot.
                        if (!updateInfo.isForceUpdate) {
                            composer.startReplaceGroup(-519719144)
                            val bodySmall: TextStyle = theme.getTypography(composer, themeChanged).getBodySmall()
                            TextKt.Text_Nvy7gAk("下载中，请稍候...", null, theme.getColorScheme(composer, themeChanged).getOnSurfaceVariant_0d7_KjU(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 6, 0, 131066)
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(-519455985)
                            composer.endReplaceGroup()
                        }
                        composer.endReplaceGroup()
                    } else if (isReady) {
                        composer.startReplaceGroup(-519347144)
                        // The install button fills the width. The dismiss text button below it
                        // appears only when the update is not forced.
                        val installButtonModifier: Modifier = SizeKt.`fillMaxWidth$default`(companion, 0.0f, 1, null)
                        val buttonShape: RoundedCornerShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12.0f))
                        val buttonColors: ButtonColors = ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(theme.getColorScheme(composer, themeChanged).getPrimary_0d7_KjU(), 0L, 0L, 0L, composer, ButtonDefaults.`$stable` shl 12, 14)
                        val installButtonContent: ComposableLambda = DialogButtonLambdas.installContent
                        ButtonKt.Button(onInstall, installButtonModifier, false, buttonShape, buttonColors, null, null, null, null, installButtonContent as Function3<RowScope, Composer, Int, Unit>, composer, 805306416, 484)
                        if (!updateInfo.isForceUpdate) {
                            composer.startReplaceGroup(-518800056)
                            SpacerKt.Spacer(SizeKt.height_3ABfNKs(companion, Dp.constructor_impl(8.0f)), composer, 6)
                            ButtonKt.TextButton(onDismiss, null, false, null, null, null, null, null, null, DialogButtonLambdas.dismissInstallContent as Function3<RowScope, Composer, Int, Unit>, composer, 805306368, 510)
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(-518424305)
                            composer.endReplaceGroup()
                        }
                        composer.endReplaceGroup()
                    } else {
                        // This is the same fallthrough as the body section: an unknown state gets
                        // an empty group and then NoBranch.fail.
                        if (state !is UpdateState.PermissionRequired) {
                            composer.startReplaceGroup(-293903376)
                            composer.endReplaceGroup()
                            NoBranch.fail()
                            return null
                        }
                        composer.startReplaceGroup(-518307745)
                        // Under PermissionRequired the settings button and the dismiss text button
                        // are always shown, whether or not the update is forced.
                        val settingsButtonModifier: Modifier = SizeKt.`fillMaxWidth$default`(companion, 0.0f, 1, null)
                        val buttonShape: RoundedCornerShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12.0f))
                        val buttonColors: ButtonColors = ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(theme.getColorScheme(composer, themeChanged).getPrimary_0d7_KjU(), 0L, 0L, 0L, composer, ButtonDefaults.`$stable` shl 12, 14)
                        val settingsButtonContent: ComposableLambda = DialogButtonLambdas.openSettingsContent
                        ButtonKt.Button(onOpenSettings, settingsButtonModifier, false, buttonShape, buttonColors, null, null, null, null, settingsButtonContent as Function3<RowScope, Composer, Int, Unit>, composer, 805306416, 484)
                        VerticalSpacer.space(8.0f, companion, composer, 6)
                        ButtonKt.TextButton(onDismiss, null, false, null, null, null, null, null, null, DialogButtonLambdas.dismissPermissionContent as Function3<RowScope, Composer, Int, Unit>, composer, 805306368, 510)
                        composer.endReplaceGroup()
                    }
                    // This closes the outer Column started at the top of this branch. All inner
                    // nodes must already be closed by this point.
                    composer.endNode()
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // Nothing relevant changed, so the dialog content from the previous
                    // composition is kept.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
