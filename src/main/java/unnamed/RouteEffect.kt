/*
 * Holds two helpers for the contact-sheet route: one writes a single-line summary of a resolved
 * catalog, and one reacts to a destination label by reading and mutating shared state holders.
 * routeEffectLabel depends on call order across invocations. Any non-null label other than
 * "filmroll_list" arms scheduleFinishAfterStartedDestination. A later "filmroll_list" either opens
 * the settings screen, if that was requested, or finishes the hosting activity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.MutableState
import com.selrotec.NativeSettingsActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.local.entity.PhotoUploadTask
import com.selrotec.data.model.Photo

internal fun logCatalogResolved(
    roll: FilmRollEntity,
    pipeline: RenderPipeline,
    catalog: ContactSheetCatalogResolution,
    masterCategory: String?,
    photos: List<Photo>
) {
    // The background URL is trimmed and cut to 72 characters plus an ellipsis; a null or blank URL
    // is logged as "-".
    val bgPreview = catalog.backgroundUrl?.trim().orEmpty().let {
        if (it.length > 72) it.take(72) + "…" else it
    }
    // Missing fields print "-". The layout part appears only when mergedLayout is present, and its
    // values are truncated by toInt.
    Log.i(
        "ContactSheetIndex",
        "catalogResolved roll=${roll.id} pipeline=$pipeline " +
            "format=${catalog.bound.format} size=${catalog.bound.size ?: "-"} " +
            "masterCategory=${masterCategory ?: "-"} " +
            "layout=${catalog.mergedLayout?.let { "v${it.version} first=(${it.firstSlotX.toInt()},${it.firstSlotY.toInt()}) slot=${it.slotWidth.toInt()}x${it.slotHeight.toInt()} cols=${it.slotsPerRow} gap=${it.columnGap.toInt()} rowGap=${it.rowGap.toInt()}" } ?: "-"} " +
            "grid=${catalog.gridWidth?.toInt() ?: "-"}x${catalog.gridHeight?.toInt() ?: "-"} " +
            "tailCrop=${catalog.stripTailCropPx?.toInt() ?: "-"} " +
            "bg=${bgPreview.ifEmpty { "-" }} ready=${catalog.hasLayoutAndBackground()} " +
            "photos=${photos.size}"
    )
}

/** RouteEffect 分支逻辑（无 @Composable） */
internal fun routeEffectLabel(
    context: Context,
    label: String?,
    shouldLaunchSettingsAfterSpecRegistered: MutableState<Boolean>,
    scheduleFinishAfterStartedDestination: MutableState<Boolean>,
    scheduledEventId: MutableState<Any?>
) {
    when (label) {
        "filmroll_list" -> {
            // The flag is read before it is cleared, so one arming triggers at most one launch;
            // the scheduled event id is dropped as well.
            val shouldLaunch = shouldLaunchSettingsAfterSpecRegistered.value
            shouldLaunchSettingsAfterSpecRegistered.value = false
            scheduledEventId.value = null
            if (shouldLaunch) {
                // REORDER_TO_FRONT brings an existing settings instance forward, and SINGLE_TOP
                // avoids a second copy when it is already on top. Launching takes priority over
                // the pending finish, which only runs when the context is an Activity.
                context.startActivity(
                    Intent(context, NativeSettingsActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                )
            } else if (scheduleFinishAfterStartedDestination.value) {
                (context as? Activity)?.finish()
            }
        }
        else -> {
            // A null label changes nothing.
            if (label != null) scheduleFinishAfterStartedDestination.value = true
        }
    }
}
