/*
 * Builds the contact sheet screen for one roll inside Compose. It reads the roll view model's
 * connection state and film model cache, works out whether actions show and whether retry is
 * allowed, and hands these to CardMotionUtils.ContactSheetScreen along with callbacks into the
 * activity. Each callback is a RollDetailAction remembered with the activity as key, so it is
 * rebuilt only when the activity changes. The free-window preferences are read again on every
 * recomposition.
 */
package unnamed

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.contactSheetStyle
import com.selrotec.data.model.hasDxCodeEffective
import java.time.Instant
import java.time.format.DateTimeParseException

/**
 * Runs the contact sheet screen for one roll. Variant 0 renders it as is; any other variant wraps
 * it in SelrotecTheme, with dark mode taken from the activity.
 */
class ContactSheetOverlayLambda(
    val activity: NativeFilmRollDetailActivity,
    val entity: FilmRollEntity,
    val sheets: List<ContactSheetDisplayItem>,
    val isOwned: Boolean,
    val isPremium: Boolean,
    val imageVersionKey: Long,
    val variant: Byte
) {

    @Composable
    operator fun invoke() {
        when (this.variant) {
            0.toByte() -> this.Content()
            else -> SelrotecTheme(darkTheme = SelrotecUtils3.isDarkTheme(this.activity)) {
                    this.Content()
                }
        }
    }

    @Composable
    private fun Content() {
        val onBackPressed = remember(
                this.activity
            ) { RollDetailAction(this.activity, 8) }
        // System back runs the action built with 8, while the screen's own onBack below runs the
        // one built with 9.
        AppUtils.backHandler(action = { onBackPressed() })
        val vm = this.activity.getRollViewModel()
        val connectionOk by vm.connectionState.collectAsState()
        val models = vm.filmModelsCache.collectAsState().value
        // boundModel is null when the roll has no modelId or when no cached model has that id.
        val boundModel = (if (this.entity.modelId != null) models.firstOrNull {
                it.id == this.entity.modelId
            } else null)
        val onClose = remember(
            this.activity
        ) { RollDetailAction(this.activity, 9) }
        // With no bound model, actions always show. Otherwise the style comes from the roll's
        // trimmed frame format, or from the model's first format when the roll's is empty. For
        // example, a frameFormat of " " trims to "" and falls back.
        val hasDxCode = boundModel == null || boundModel.contactSheetStyle(
                (this.entity.frameFormat?.trim() ?: "").ifEmpty {
                    boundModel.frameFormats.firstOrNull()?.format?.trim() ?: ""
                }
        ).hasDxCodeEffective()
        // The preference window is checked only when connectionOk is false.
        val isFreeWithAd = connectionOk || run {
            // 服务端下发的联系表限时免费：开关打开且当前时间落在 [开始, 结束] 内
            val now = Instant.now()
            // The same prefs file ServerConfigStore writes the server config to.
            val prefs = vm.context.getSharedPreferences("selrotec_client_config", Context.MODE_PRIVATE)
            if (!prefs.getBoolean("server_contact_sheet_free_enabled", false)) return@run false
            val startAt = prefs.getString("server_contact_sheet_free_start_at", null)?.trim() ?: ""
            val endAt = prefs.getString("server_contact_sheet_free_end_at", null)?.trim() ?: ""
            // Missing or blank timestamps turn the free window off.
            if (startAt.isEmpty() || endAt.isEmpty()) return@run false
            // Strings that are not ISO-8601 instants make the window inactive instead of throwing.
            val start = try {
                Instant.parse(startAt)
            } catch (e: DateTimeParseException) {
                null
            }
            if (start == null) return@run false
            val end = try {
                Instant.parse(endAt)
            } catch (e: DateTimeParseException) {
                null
            }
            // Both bounds are inclusive. An end earlier than the start makes this always false.
            end != null && !now.isBefore(start) && !now.isAfter(end)
        }
        // lightBackground receives the same connection flag as the first term of canRetry.
        val isPremiumCloud = connectionOk
        val onUpgrade = remember(
            this.activity
        ) { RollDetailAction(this.activity, 10) }
        val rollId = this.entity.id
        val onDelete = remember(
            this.activity
        ) { RollDetailAction(this.activity, 11) }
        val onFinished = remember(this.activity) {
                RollDetailAction(
                    this.activity,
                    12
                )
            }
        // The preview and share reports are not used from this entry point.
        CardMotionUtils.ContactSheetScreen(
            photos = this.sheets,
            filmRoll = this.entity,
            models = models,
            viewModel = vm,
            onBack = { onClose() },
            onPreview = {},
            onShare = {},
            showActions = hasDxCode,
            isPro = this.isOwned,
            isSelectionMode = this.isPremium,
            canRetry = isFreeWithAd,
            lightBackground = isPremiumCloud,
            onRetry = { onUpgrade() },
            title = rollId,
            onBanner = { onDelete() },
            flashRequestId = this.imageVersionKey,
            onSaveAll = { onFinished() }
        )
    }
}
