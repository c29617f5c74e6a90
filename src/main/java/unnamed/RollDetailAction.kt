/*
 * Performs one action of the film-roll detail screen each time it is invoked, chosen by the byte
 * mode fixed at construction and run against the activity it was built with. Most branches read or
 * change the activity's own state, such as selection mode, the pending photo action and action
 * sheet, the overlay view, the remote-roll flag and the photo grid adapter. Others open a dialog,
 * a toast or another activity. Modes 22 and 7 launch their last step as a coroutine on the
 * activity's lifecycleScope instead of running it directly in invoke. Every mode from 0 through 26
 * has its own branch, and any other value shows the batch-write confirmation.
 */
package unnamed

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.memory.MemoryCache
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeMarketingCampaignActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.data.model.Photo
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * 胶卷详情页的操作回调：按 [mode] 在 [NativeFilmRollDetailActivity] 上执行对应操作。
 *
 * mode 为 20 时返回新建的 [ActivityRefProvider]，其余情况返回 [Unit]。
 */
class RollDetailAction(
    private val activity: NativeFilmRollDetailActivity,
    private val mode: Byte,
) : () -> Any {
    /**
     * Runs inside with(activity), so bare names resolve to the activity's members and this@with is
     * the activity used as the Context. Every branch that doesn't return early falls through to
     * the final return Unit.
     */
    override fun invoke(): Any {
        with(activity) {
            when (mode) {
                25.toByte() -> {
                    startPhotoAction(PhotoInfoField.SHOOTING_DATE)
                }

                26.toByte() -> {
                    startPhotoAction(PhotoInfoField.SHOOTING_LOCATION)
                }

                21.toByte() -> {
                    NativeFilmRollDetailActivity.enterSelectionMode(this@with)
                }

                // Both modes tear the photo action down unconditionally. The action sheet gets
                // runIfEnabled() before its reference is dropped, padding is recomputed only after
                // extraBottomPadding is set to 0, and selection mode is left last.
                17.toByte(), 14.toByte() -> {
                    pendingPhotoAction = null
                    selectedCountView = null
                    extraBottomPadding = 0
                    actionSheet?.runIfEnabled()
                    actionSheet = null
                    updateRecyclerPadding()
                    exitSelectionMode()
                }

                0.toByte() -> {
                    // Mode 0 does the same teardown only when a photo action is pending; with none
                    // pending it does nothing at all.
                    if (pendingPhotoAction != null) {
                        pendingPhotoAction = null
                        selectedCountView = null
                        extraBottomPadding = 0
                        actionSheet?.runIfEnabled()
                        actionSheet = null
                        updateRecyclerPadding()
                        exitSelectionMode()
                    }
                }

                10.toByte() -> {
                    // The dialog style follows isDarkTheme: the Material dark alert style when it
                    // returns true, the light alert style otherwise.
                    AlertDialog.Builder(
                        this@with,
                        if (SelrotecUtils3.isDarkTheme(this@with)) android.R.style.Theme_Material_Dialog_Alert
                        else android.R.style.Theme_Material_Light_Dialog_Alert
                    ).setTitle("需要 Selrotec PRO")
                        .setMessage("保存和分享索引图需要 Selrotec PRO。")
                        .setPositiveButton("知道了", null)
                        .show()
                }

                11.toByte() -> {
                    // When getActiveCampaign finds a campaign for "index_sheet_banner", a second
                    // lookup picks the intent: the marketing campaign screen while it still finds
                    // one, the paywall otherwise. With no campaign the paywall opens directly.
                    // Each intent carries "index_sheet_banner" as its source extra.
                    if ((SelrotecUtils3.getActiveCampaign(
                            this@with,
                            "index_sheet_banner"
                        ) != null)
                    ) {
                        startActivity(
                            if (SelrotecUtils3.getActiveCampaign(
                                    this@with,
                                    "index_sheet_banner"
                                ) == null
                            ) Intent(this@with, NativePaywallActivity::class.java).putExtra(
                                "com.selrotec.extra.PAYWALL_SOURCE", "index_sheet_banner"
                            ) else Intent(
                                this@with,
                                NativeMarketingCampaignActivity::class.java
                            ).putExtra(
                                "com.selrotec.extra.MARKETING_CAMPAIGN_SOURCE",
                                "index_sheet_banner"
                            )
                        )
                    } else startActivity(
                        Intent(this@with, NativePaywallActivity::class.java).putExtra(
                            "com.selrotec.extra.PAYWALL_SOURCE", "index_sheet_banner"
                        )
                    )
                }

                22.toByte() -> {
                    // While paginationLocked is true this mode returns at once, so a batch that is
                    // already started isn't started a second time.
                    if (paginationLocked) return Unit

                    // Selected photos are gathered in photoList order, not in selection order. Ids
                    // in selectedPhotoIds that match no photo in photoList are skipped.
                    val selectedPhotos = mutableListOf<Photo>()
                    for (photo in photoList) {
                        if (selectedPhotoIds.contains(photo.id)) {
                            selectedPhotos.add(photo)
                        }
                    }
                    // With nothing selected the lock is left untouched, so the user can select
                    // photos and try again.
                    if (selectedPhotos.isEmpty()) {
                        Toast.makeText(
                            this@with,
                            "请先选择照片",
                            Toast.LENGTH_SHORT
                        ).show()
                        return Unit
                    }
                    // The lock is set before the launch, so a repeat invocation that arrives while
                    // the lock is still set hits the guard above.
                    paginationLocked = true

                    lifecycleScope.launch {
                        handleSelectedPhotos(selectedPhotos)
                    }
                }

                18.toByte() -> {
                    editRollName()
                }

                13.toByte() -> {
                    // Delete confirmation. The neutral button has a null listener and only
                    // dismisses the dialog; the positive button runs RollDetailDialogAction with
                    // mode 3.
                    val nullBox =
                        SelrotecUtils4.createSelrotecAlertDialog(this@with)
                            .setTitle("确认删除")
                    nullBox.setMessage(
                        "确定要删除这卷胶卷吗？照片会被从Filmer中移走，但仍会保留在本地图库中。")
                    nullBox.setNeutralButton("取消", null)
                    nullBox.setPositiveButton(
                        "删除",
                        RollDetailDialogAction(this@with, 3.toByte())
                    )
                    nullBox.show()
                }

                12.toByte() -> {
                    openLocalPhotoImport()
                }

                2.toByte() -> {
                    // Nothing happens while isActionBlocked() is true. With read permission the
                    // picker opens directly; otherwise only the permission request is launched
                    // here, and the picker is not opened.
                    if (!isActionBlocked()) {
                        if (MediaPermissions.hasReadPermission(this@with)) {
                            launchPhotoPicker()
                        } else {
                            // The permission set depends on the API level. Level 34 and up asks
                            // for READ_MEDIA_IMAGES plus READ_MEDIA_VISUAL_USER_SELECTED, 33 asks
                            // for READ_MEDIA_IMAGES alone, and 32 or lower asks for
                            // READ_EXTERNAL_STORAGE. For example, on SDK 33 the array holds just
                            // READ_MEDIA_IMAGES.
                            val sdkInt = Build.VERSION.SDK_INT
                            permissionLauncher.launch(
                                if (sdkInt >= 34) arrayOf(
                                    "android.permission.READ_MEDIA_IMAGES",
                                    "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                                ) else arrayOf(
                                    if (sdkInt < 33) "android.permission.READ_EXTERNAL_STORAGE"
                                    else "android.permission.READ_MEDIA_IMAGES"
                                )
                            )
                        }
                    }
                }

                15.toByte() -> {
                    changeLanguageString()
                }

                1.toByte() -> {
                    exitSelectionMode()
                }

                3.toByte() -> {
                    // The roll id comes from currentRoll when it is set, else from the rollId
                    // field, so the browser gets an id even before the roll object is loaded.
                    val roll = currentRoll
                    if (!isActionBlocked()) {
                        val id = roll?.id ?: rollId
                        startActivity(
                            Intent(this@with, NativeBaiduBrowserActivity::class.java)
                                .putExtra("com.selrotec.extra.BAIDU_BROWSER_ROLL_ID", id)
                        )
                    }
                }

                4.toByte() -> {
                    val roll = currentRoll
                    if (!isActionBlocked()) {
                        // The cast requires the state value to be a Boolean. False shows the PRO
                        // dialog; true opens the WebDAV browser with the roll id chosen as in mode
                        // 3.
                        if (!(getRollViewModel().connectionState.state.value as Boolean)) {
                            val nullBox =
                                SelrotecUtils4.createSelrotecAlertDialog(this@with)
                                    .setTitle("需要 Selrotec PRO")
                            nullBox.setMessage(
                                "此功能为 Selrotec PRO 专享，开通会员后可从 WebDAV 导入照片。")
                            nullBox.setPositiveButton("知道了", null)
                            nullBox.show()
                        } else {
                            val id = roll?.id ?: rollId
                            startActivity(
                                Intent(this@with, NativeWebDAVBrowserActivity::class.java)
                                    .putExtra("com.selrotec.extra.WEBDAV_BROWSER_ROLL_ID", id)
                            )
                        }
                    }
                }

                5.toByte() -> {
                    // The overlay is detached only when its parent is a ViewGroup. The field is
                    // still cleared and onOverlayDismissed still runs in every case, even when
                    // overlayView was already null.
                    val view = overlayView
                    if (view != null) {
                        (view.parent as? ViewGroup)?.removeView(view)
                    }
                    overlayView = null
                    onOverlayDismissed()
                }

                6.toByte() -> {
                    // Same routing as mode 11, with "camera_cover" as the source. An active
                    // campaign leads to the marketing screen if the second lookup still finds it;
                    // every other outcome opens the paywall.
                    if (SelrotecUtils3.getActiveCampaign(this@with, "camera_cover") != null) {
                        if (SelrotecUtils3.getActiveCampaign(this@with, "camera_cover") == null) {
                            startActivity(
                                Intent(this@with, NativePaywallActivity::class.java)
                                    .putExtra("com.selrotec.extra.PAYWALL_SOURCE", "camera_cover")
                            )
                        } else {
                            startActivity(
                                Intent(this@with, NativeMarketingCampaignActivity::class.java)
                                    .putExtra("com.selrotec.extra.MARKETING_CAMPAIGN_SOURCE", "camera_cover")
                            )
                        }
                    } else {
                        startActivity(
                            Intent(this@with, NativePaywallActivity::class.java)
                                .putExtra("com.selrotec.extra.PAYWALL_SOURCE", "camera_cover")
                        )
                    }
                }

                9.toByte() -> {
                    extractColorsBy()
                }

                8.toByte() -> {
                    extractColorsBy()
                }

                // Modes 24 and 23 differ only in the flag passed to applyAction: true for 24,
                // false for 23.
                24.toByte() -> {
                    applyAction(true)
                }

                23.toByte() -> {
                    applyAction(false)
                }

                20.toByte() -> {
                    return ActivityRefProvider(this@with)
                }

                7.toByte() -> {
                    // Mode 7 toggles isRemoteRoll. Going from true to false undoes the
                    // suppression. The view model unsuppresses the roll and drops its failure
                    // count, the grid is reset and unpaused, and every row is rebound. After that,
                    // prefetching restarts and a cover update is enqueued.
                    if (isRemoteRoll) {
                        isRemoteRoll = false
                        // rollId is copied into a local so the view-model calls and
                        // enqueueCoverUpdate all use one value.
                        val rollId = rollId
                        val nullBox = getRollViewModel()
                        nullBox.setRollSuppressed(rollId, false)
                        nullBox.failureCounts.remove(rollId)
                        lastPhotoGridKey = null
                        resetPhotoGrid()
                        photoGridAdapter.setPaused(false)
                        photoGridAdapter.notifyItemRangeChanged(
                            0,
                            photoGridAdapter.photos.size
                        )
                        prefetchWindow(true)
                        val nullBox2 = getRollViewModel()
                        nullBox2.enqueueCoverUpdate(applicationContext, rollId)
                        Toast.makeText(
                            this@with,
                            "正在重新获取当前卷缓存",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Going from false to true, the grid key and coverAnalyzed are reset
                        // first. Both pending main-thread tasks are then removed and in-flight
                        // "roll-grid" binds are cancelled, all before the cached thumbnails are
                        // evicted.
                        isRemoteRoll = true
                        lastPhotoGridKey = null
                        coverAnalyzed = false
                        mainHandler.removeCallbacks(delayedRefreshTask)
                        mainHandler.removeCallbacks(autoScrollTask)
                        PhotoImageBinder.cancelByPrefix("roll-grid")
                        val recyclerView = recyclerView
                        val context = recyclerView.context
                        val resources = recyclerView.context.resources
                        val displayMetrics = resources.displayMetrics
                        // Thumbnail width recomputes the grid cell. With widthPixels 1080 and
                        // spanCount 3, minColumnWidth is 360, columns is 3 and thumbnailSize is
                        // 360. A spanCount of 0 is treated as 1, which gives one column 1080
                        // pixels wide.
                        val minColumnWidth = displayMetrics.widthPixels / photoGridAdapter.spanCount.coerceAtLeast(1)
                        val columns =
                            (displayMetrics.widthPixels / minColumnWidth).coerceAtLeast(1)
                        val thumbnailSize = (displayMetrics.widthPixels / columns).coerceAtLeast(1)

                        val photos = photoGridAdapter.photos
                        val rollLoadSpecs = ArrayList<BindIntent>(photos.size)
                        for (activeSyncGate in photos) {
                            val str2 = activeSyncGate.id
                            val mode2 = DetailMode.GRID_THUMB
                            // The height follows the grid's default ratio, as in the cells'
                            // binds. Both sizes are capped at 720.
                            val pixelSize = thumbnailSize.coerceAtMost(720)
                            // Height is the width divided by defaultRatio, rounded. For example, a
                            // 360 width with ratio 1.5 gives 360 by 240. A 1080 width at the same
                            // ratio gives 720 by 720.
                            val pixelSize2 = (thumbnailSize / photoGridAdapter.defaultRatio).roundToInt().coerceAtLeast(1).coerceAtMost(720)
                            // The session grid URL falls back to the CacheHolder.cache entry for
                            // the same photo id when sessionUrls has no entry for it.
                            val str3 = photoGridAdapter.localOverrides[activeSyncGate.id]
                            val str4 = photoGridAdapter.remoteOverrides[activeSyncGate.id]
                            val cloudUrl = photoGridAdapter.sessionUrls[activeSyncGate.id]
                                ?: CacheHolder.cache[activeSyncGate.id] as String?
                            rollLoadSpecs.add(
                                BindIntent(
                                    photoId = str2,
                                    tier = mode2,
                                    width = pixelSize,
                                    height = pixelSize2,
                                    photo = activeSyncGate,
                                    cloudThumbUrl = str3,
                                    cloudDetailUrl = str4,
                                    sessionGridDisplayUrl = cloudUrl,
                                    isUrlFailed = PhotoIdFilter(
                                        photoGridAdapter,
                                        activeSyncGate,
                                        2.toByte()
                                    ) as (String) -> Boolean,
                                    rawData = null
                                )
                            )
                        }

                        val imageLoader = Coil.imageLoader(context)
                        val memoryCache = imageLoader.memoryCache
                        val diskCache = imageLoader.diskCache
                        val cacheKeys = ArrayList<String>()
                        for (altCount in rollLoadSpecs) {
                            // Each spec is resolved to its request plan only to read the cache
                            // key. Specs whose plan or key is null add nothing, and distinct()
                            // drops keys shared by several photos so that each key is evicted
                            // once.
                            val plan = PhotoImageBinder.resolveRequest(context, altCount).plan
                            val key = plan?.cacheKey
                            if (key != null) {
                                cacheKeys.add(key)
                            }
                        }

                        val keys = cacheKeys.distinct()
                        for (key in keys) {
                            // Either cache may be null, and then that eviction is skipped. The
                            // memory cache is addressed with MemoryCache.Key wrapping the same
                            // string that is passed to the disk cache.
                            memoryCache?.remove(MemoryCache.Key(key))
                            diskCache?.remove(key)
                        }
                        // The adapter is paused before all rows are rebound, so the rebind happens
                        // while the grid is paused; the true-to-false path unpauses it.
                        photoGridAdapter.setPaused(true)
                        photoGridAdapter.notifyItemRangeChanged(0, photoGridAdapter.itemCount)

                        // photoList is copied before the launch, so the coroutine passes the list
                        // as it stood at this moment, unaffected by later changes to photoList.
                        val photoSnapshot = photoList.toList()
                        lifecycleScope.launch {
                            photoGridAdapter.updatePhotos(photoSnapshot)
                        }
                    }
                }

                16.toByte() -> {
                    hideLoadingIndicator()
                }

                19.toByte() -> {
                    Toast.makeText(
                        this@with,
                        "需要 Selrotec PRO",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {
                    // Any mode outside 0 through 26 lands here: a batch-write confirmation. Its
                    // positive button runs RollDetailDialogAction with mode 0, and its neutral
                    // button only dismisses the dialog.
                    val nullBox =
                        SelrotecUtils4.createSelrotecAlertDialog(this@with)
                            .setTitle("确认写入")
                    nullBox.setMessage(
                        "1. 批量写入只对本地相册来源的照片生效，无法修改百度网盘、NAS和冲扫返图的源文件\n2. 但上述后三种来源的图片会在下载到本地相册时自动写入\n3. 批量写入无法撤回，务必先确保信息无误再执行")
                    nullBox.setNeutralButton("取消", null)
                    nullBox.setPositiveButton(
                        "执行",
                        RollDetailDialogAction(
                            this@with,
                            0.toByte()
                        )
                    )
                    nullBox.show()
                }
            }
        }
        return Unit
    }
}
