/*
 * Packs six untyped captures and a kind byte into one two-argument function, and invoke casts the
 * captures back to the types that kind expects. Kind 0 and the fallback branch treat p1 and p2 as
 * a Composer and its change flags and draw through renderContent. Kind 1 treats them as two
 * strings and starts a submit task on the captured scope. The secondary constructor builds the
 * receipt sheet, where the loading and bitmap MutableStates decide which body, height rule and
 * buttons show, so writes to them elsewhere recompose the sheet.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrotec.data.model.CameraModelDto
import kotlinx.coroutines.CoroutineScope

/**
 * Shared lambda for the camera intro hero cover, a two-text callback that launches a task,
 * and the receipt preview sheet; [kind] selects which body runs.
 */
class CameraSheetContentLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val kind: Byte
) : Function2<Any?, Any?, Any?> {

    /**
     * Any kind besides 0 and 1 reaches the fallback branch, so 2 is simply one value that selects
     * the receipt sheet.
     */
    constructor(
        onDismiss: () -> Unit,
        loadingState: MutableState<Boolean>,
        bitmapState: MutableState<Bitmap?>,
        onSave: Function1<*, *>,
        scope: CoroutineScope,
        context: Context
    ) : this(onDismiss, loadingState, bitmapState, scope, onSave, context, 2)

    /**
     * A capture of the wrong class for its kind fails with ClassCastException when invoked, and
     * the non-nullable casts also fail on null; only pagerState may be null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                // A null pager state selects the single hero image, while a non-null one shows a
                // full-size pager instead.
                val pagerState = first as PagerState?
                val camera = second as CameraModelDto
                val primaryText = third as String
                val secondaryText = fourth as String
                val onSelect = fifth as Function1<*, *>
                val items = sixth as List<*>
                renderContent(p1 as Composer, p2 as Int) {
                    if (pagerState != null) {
                        // Each page is drawn by CameraPagerPageLambda kind 0 from the camera,
                        // primary text, item list and select callback; secondaryText reaches only
                        // the hero image path.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier.fillMaxSize(),
                            pageContent = CameraPagerPageLambda(camera, primaryText, items, onSelect, 0)
                                as @Composable PagerScope.(Int) -> Unit
                        )
                    } else {
                        CameraHeroImage(camera, primaryText, secondaryText, onSelect)
                    }
                }
            }
            // Here p1 and p2 are not composition arguments but two caller-supplied strings cast
            // directly, so a non-String argument throws.
            1 -> {
                val scope = first as CoroutineScope
                val target = second as SubmitTarget
                val onComplete = third as () -> Unit
                val firstState = fourth as MutableState<*>
                val secondState = fifth as MutableState<*>
                val helper = sixth as SubmitHelper
                val firstText = p1 as String
                val secondText = p2 as String
                // invoke itself does not suspend; the target, completion callback, both states,
                // helper and both strings travel as captures of SubmitTaskLambda (kind 6) into the
                // launched task.
                CoroutineLauncher.launch(
                    scope,
                    null,
                    null,
                    SubmitTaskLambda(target, onComplete, firstState, secondState, helper, firstText, secondText, null, 6),
                    3
                )
            }
            else -> {
                // Slots are read crossed relative to the primary constructor's order: fourth is
                // scope and fifth is onSave, matching how the secondary constructor stores them.
                val onDismiss = first as () -> Unit
                val loadingState = second as MutableState<Boolean>
                val bitmapState = third as MutableState<Bitmap?>
                val onSave = fifth as Function1<*, *>
                val scope = fourth as CoroutineScope
                val context = sixth as Context
                renderContent(p1 as Composer, p2 as Int) {
                    // The scrim darkens further while the receipt is loading
                    val scrimAlpha = if (loadingState.value) 0.62f else 0.5f
                    // Full-screen black scrim whose click calls onDismiss; the click wrapper is
                    // remembered keyed on onDismiss, so it is rebuilt only when a different
                    // callback arrives.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = scrimAlpha))
                            .clickable(onClick = remember(onDismiss) { CallbackLambda(onDismiss, 5) as () -> Unit })
                    ) {
                        val configuration = LocalConfiguration.current
                        val density = LocalDensity.current
                        // Caps the card 120dp below the screen height; for example, an 800dp-tall
                        // screen allows at most 680dp.
                        val maxSheetHeight = configuration.screenHeightDp.dp - 120.dp
                        val scrollState = rememberScrollState()
                        Column(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .fillMaxWidth()
                                .padding(horizontal = 28.dp)
                                .clickable(enabled = false, onClick = remember { NoArgLambda(27) as () -> Unit }),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Only a finished load with a bitmap present makes the card scroll
                            // under the height cap; while loading or after a failure it keeps a
                            // 300dp minimum so the loader or message has room.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(Color.White)
                                    .then(
                                        if (!loadingState.value && bitmapState.value != null) {
                                            Modifier.heightIn(max = maxSheetHeight).verticalScroll(scrollState)
                                        } else {
                                            Modifier.heightIn(min = 300.dp, max = maxSheetHeight)
                                        }
                                    )
                            ) {
                                // Loading takes priority over a bitmap already held, so while
                                // loadingState is true any earlier image stays hidden.
                                if (loadingState.value) {
                                    ReceiptLoading()
                                } else if (bitmapState.value != null) {
                                    // The !! relies on the non-null check in the branch condition,
                                    // both reads taken in the same composition pass; FillWidth
                                    // scales the height to keep the bitmap's aspect ratio.
                                    Image(
                                        bitmap = bitmapState.value!!.asImageBitmap(),
                                        contentDescription = "\u51b2\u626b\u5355\u636e",
                                        modifier = Modifier.fillMaxWidth(),
                                        contentScale = ContentScale.FillWidth
                                    )
                                } else {
                                    // Shown only when loading is over and no bitmap was set,
                                    // centered in the card with 24dp padding.
                                    Text(
                                        "\u5355\u636e\u9884\u89c8\u52a0\u8f7d\u5931\u8d25",
                                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                                        color = MutedTextColor,
                                        fontSize = 15.sp
                                    )
                                }
                            }
                            Spacer(Modifier.height(12.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // The close button is always present and calls onDismiss directly,
                                // the same callback the scrim uses.
                                ReceiptActionButton("\u5173\u95ed", onDismiss, Modifier.weight(1f))
                                if (loadingState.value) {
                                    // While loading, a bordered Surface built from
                                    // ReceiptSheetSingletons.savingContent takes the save button's
                                    // slot with the same weight, so the row keeps two equal
                                    // halves.
                                    Surface(
                                        modifier = Modifier.weight(1f).height(48.dp),
                                        shape = RoundedCornerShape(12.dp),
                                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                                        border = BorderStroke(1.dp, Color(0xFFE0E0E0)),
                                        content = ReceiptSheetSingletons.savingContent
                                    )
                                } else {
                                    // Keyed on onSave, scope and context only; bitmapState is
                                    // captured as the state object, so a new bitmap does not
                                    // rebuild this click handler.
                                    val onSaveClick = remember(onSave, scope, context) {
                                        SaveReceiptLambda(onSave, scope, bitmapState, context) as () -> Unit
                                    }
                                    // Passes whether a bitmap is present as the fourth argument,
                                    // re-evaluated on each recomposition as bitmapState changes.
                                    ReceiptActionButton(
                                        "\u4fdd\u5b58\u5230\u76f8\u518c",
                                        onSaveClick,
                                        Modifier.weight(1f),
                                        bitmapState.value != null
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every kind ends here, so callers receive Unit whichever branch ran.
        return Unit
    }
}

// Runs a composable body with the composer and change flags handed to this lambda.
@Suppress("UNCHECKED_CAST")
private fun renderContent(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(composer, changed)
}
