/*
 * Two composable bodies sit behind one Function3, and kind picks which one runs. Kind 1 lays out a
 * scrolling column with quota and device lists built from a subscription devices response. Kind 2
 * draws a refresh icon button. The values p1 to p4 are captured at construction and cast
 * differently per kind. arg0 is the padding or row scope, arg1 the Composer and arg2 the changed
 * flags, and the body runs with them. Kind 0 and any kind above 2 throw.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasurePolicy
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.selrotec.data.remote.subscription.ProDevicesResponse
import kotlinx.coroutines.CoroutineScope

// Composable lambdas merged into one Function3; [kind] picks the body.
class SwitchingComposeLambda(
    val p1: Any?,
    val p2: Any?,
    val p3: Any?,
    val p4: Any?,
    val kind: Byte
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * For kinds 1 and 2, arg1 must be a Composer and arg2 an Int, because both are cast without a
     * check.
     */
    override fun invoke(arg0: Any?, arg1: Any?, arg2: Any?): Any? = when (kind.toInt()) {
        // Kind 0 is LazyLayout's item content; it ran only inside Compose foundation.
        0 -> throw UnsupportedOperationException("library-internal: LazyLayout content")
        1 -> run {
            // p2 stays null until a response arrives, p3 is this device's uuid, and p4 flags a
            // verification in progress.
            val context = p1 as Context
            val devicesResp = p2 as MutableState<com.selrotec.data.remote.subscription.ProDevicesResponse?>
            val selfUuid = p3 as String
            val verifying = p4 as MutableState<Boolean>
            // The incoming padding is applied before scrolling, and a fixed 16dp inner padding
            // follows it.
            val pad = arg0 as PaddingValues
            val content: @Composable (PaddingValues) -> Unit = { values ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(values)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Reading the state inside the column subscribes it, so a new response
                    // recomposes the lists.
                    val info = devicesResp.value
                    val maxDevices = info?.maxProDevices
                    // A missing response yields an empty list, so both counts are 0.
                    val deviceList = info?.devices ?: emptyList()
                    // Only proAllowed exactly true counts as holding a slot; false and null fall
                    // into the other list.
                    val upstreamDevices = deviceList.filter { it.proAllowed == true }
                    val othersList = deviceList.filter { it.proAllowed != true }
                    val isMyDeviceNowOccupied = upstreamDevices.any { it.deviceUuid == selfUuid }
                    // Full only when a maximum is known: with a maximum of 2 and 2 holders it is
                    // true, and a null maximum is never full.
                    val quotaFull = maxDevices != null && upstreamDevices.size >= maxDevices
                    QuotaCard(occupied = upstreamDevices.size, maxDevices = maxDevices, isMyDevicePro = isMyDeviceNowOccupied)
                    when {
                        // This branch is checked first, so while verifying with no response the
                        // spinner shows instead of the empty card. Once any response arrives, even
                        // an empty one, the lists or the empty card show.
                        verifying.value && devicesResp.value == null -> {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 32.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(strokeWidth = 2.dp)
                            }
                        }
                        // Reached only when a response exists or verification has stopped.
                        deviceList.isEmpty() -> EmptyInfoCard()
                        else -> {
                            if (upstreamDevices.isNotEmpty()) {
                                // The title reads "PRO license slots in use". With 3 holders and a
                                // maximum of 5 it shows "(3 / 5)"; with no maximum it shows "(3)".
                                SectionTitle("已占用 PRO 授权名额（${upstreamDevices.size}${maxDevices?.let { " / $it" } ?: ""}）")
                                // A row is marked as this device when its uuid equals selfUuid.
                                upstreamDevices.forEach { DeviceRow(it, it.deviceUuid == selfUuid) }
                            }
                            if (othersList.isNotEmpty()) {
                                // The title reads "other signed-in devices" and shows their count.
                                SectionTitle("其它登录设备（${othersList.size}）")
                                othersList.forEach { DeviceRow(it, it.deviceUuid == selfUuid) }
                            }
                        }
                    }
                    // The banner shows only when the quota is full and this device holds no slot.
                    // The click action is remembered per context, so recomposition keeps the same
                    // object.
                    ContactSupportCard(
                        showBanner = quotaFull && !isMyDeviceNowOccupied,
                        onContactSupport = remember(context) { ContextActionLambda(context, 5.toByte()) }
                    )
                }
            }
            // Run with the caller's composer, the way a compiled composable lambda is called.
            @Suppress("UNCHECKED_CAST")
            val compiled = content as androidx.compose.runtime.internal.ComposableLambda
            // Arguments go in the order padding, composer, changed flags.
            compiled(pad, arg1 as Composer, arg2 as Int)
        }
        2 -> run {
            // p1 is the scope the refresh runs in, p2 the device manager, p3 the refreshing flag,
            // and p4 a state handed to the action.
            val scope2 = p1 as CoroutineScope
            val manager = p2 as DeviceManager
            val refreshing = p3 as MutableState<Boolean>
            val vs = p4 as MutableState<Any?>
            // The button is disabled while refreshing is true. Its action is remembered keyed only
            // on scope and manager.
            val content: @Composable RowScope.() -> Unit = {
                IconButton(
                    onClick = remember(scope2, manager) { RefreshDevicesAction(scope2, manager, refreshing, vs) },
                    enabled = !refreshing.value,
                    content = { ComposableSingletons.composableC.invoke(currentComposer, 0) }
                )
            }
            // Run with the caller's composer, the way a compiled composable lambda is called.
            @Suppress("UNCHECKED_CAST")
            val compiled = content as androidx.compose.runtime.internal.ComposableLambda
            // arg0 must be the RowScope the button is placed in.
            compiled(arg0 as RowScope, arg1 as Composer, arg2 as Int)
        }
        // The text field cursor; it ran only inside Compose foundation.
        else -> throw UnsupportedOperationException("library-internal: TextFieldCursor cursor")
    }
}
