/*
 * Routes each value emitted to this collector, by the kind byte, into an update of a
 * NativeFilmRollDetailActivity. Roll states are bound to the list or parked in the activity's
 * pendingState, several signals trigger a header refresh, a reauth request opens a themed login
 * dialog, and a triple of override maps rewrites the photo page currently shown in the swipe view.
 * The collector reads and writes activity fields such as pendingState, scrollPosted, activeDialog
 * and the swipe state, so it shares that state with the activity's own code.
 */
package unnamed

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.remote.auth.BaiduReauthRequest
import kotlin.math.roundToInt

class FilmRollDetailCollector(val activity: NativeFilmRollDetailActivity, val kind: Byte) : ValueCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind.toInt()) {
            0 -> {
                val state = value as NativeFilmRollState
                val recV = activity.recyclerView
                // Without a recycler view there is no layout to conflict with, so the state is
                // bound at once.
                if (recV == null) {
                    activity.bindRollState(state)
                } else if (activity.loadBlocked) {
                    // While loading is blocked or an animation is pending, only the newest state
                    // is kept, since each emission overwrites pendingState.
                    activity.pendingState = state
                } else if (activity.animationPending) {
                    // 暂存最新状态，之后再绑定。
                    activity.pendingState = state
                } else if (recV.isComputingLayout) {
                    // Binding is deferred while RecyclerView is computing a layout, so the bind is
                    // retried through layoutRetryTask after that pass instead of running inside
                    // it.
                    activity.pendingState = state
                    if (activity.recyclerView != null) {
                        // scrollPosted makes repeated emissions during one layout post the retry
                        // task only once.
                        if (!activity.scrollPosted) {
                            activity.scrollPosted = true
                            activity.recyclerView!!.post(activity.layoutRetryTask)
                        }
                    }
                } else {
                    activity.bindRollState(state)
                }
            }
            1 -> {
                val e = value as List<*>
                // Kinds 1 to 5 each cast the value to the expected type, then trigger the same
                // header refresh.
                activity.refreshHeader()
            }
            2 -> {
                val it = value as Unit
                activity.refreshHeader()
            }
            3 -> {
                (value as Number).toInt()
                activity.refreshHeader()
            }
            4 -> {
                (value as Number).toInt()
                activity.refreshHeader()
            }
            5 -> {
                val it = value as List<*>
                activity.refreshHeader()
            }
            6 -> {
                val req = value as BaiduReauthRequest
                // No dialog is shown on a finishing or destroyed activity, nor while one is
                // already showing, so repeated requests do not stack dialogs.
                if (!activity.isFinishing && !activity.isDestroyed && (activity.activeDialog == null || !activity.activeDialog!!.isShowing)) {
                    val palette = ThemeColors.colors(activity)
                    val dialog = AlertDialog.Builder(activity, if (ThemeUtils.isDarkTheme(activity)) android.R.style.Theme_Material_Dialog_Alert else android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle("需要登录百度网盘")
                        .setMessage("当前照片来自百度网盘，需要登录后才能继续查看或修复缓存。")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去登录", DialogClickDispatcher(activity, 2))
                        .show()
                    // Styling happens after show because an AlertDialog creates its buttons only
                    // when shown; before that getButton returns null.
                    dialog.window?.setBackgroundDrawable(ColorDrawable(palette.surface))
                    dialog.getButton(-2)?.setTextColor(palette.textSecondary)
                    dialog.getButton(-1)?.setTextColor(palette.accent)
                    // Stored so the next request sees a showing dialog and is skipped.
                    activity.activeDialog = dialog
                }
            }
            else -> {
                // The triple holds three maps keyed by photo id, with overrides for title, creator
                // and info.
                val triple = value as Triple<*, *, *>
                @Suppress("UNCHECKED_CAST")
                val titles = triple.component1() as Map<String, String?>
                @Suppress("UNCHECKED_CAST")
                val names = triple.component2() as Map<String, String?>
                @Suppress("UNCHECKED_CAST")
                val infos = triple.component3() as Map<String, String?>
                // Nothing changes unless a photo is active and the swipe view is open.
                activity.swipePhotoId?.let { activeId ->
                    val swipe = activity.activeSwipe
                    if (swipe != null) {
                        val nameOverride = titles[activeId]
                        val creatorOverride = names[activeId]
                        val infoOverride = infos[activeId]
                        val context = swipe.context
                        val page = swipe.currentPage
                        if (page != null) {
                            val imageView = page.imageView
                            // Overrides apply only if the page on screen still shows the active
                            // photo, not one swiped to since.
                            if (page.model.photo.id == activeId) {
                                val current = page.model
                                // A null or absent override keeps the current value, so only the
                                // supplied fields change.
                                val updated = PhotoPageModel(
                                    current.photo,
                                    current.anchorView,
                                    current.placeholder,
                                    current.caption,
                                    current.subtitle,
                                    nameOverride ?: current.title,
                                    current.summary,
                                    creatorOverride ?: current.creator,
                                    infoOverride ?: current.info,
                                    current.onAction,
                                    current.onOpen,
                                    current.onEdit,
                                    current.onRemove,
                                    current.onDismiss
                                )
                                // When the model compares equal, the image is not reloaded.
                                if (updated != current) {
                                    page.model = updated
                                    // 视图尚未测量时按屏幕尺寸估算
                                    val width = imageView.width
                                    // An unmeasured view reports 0; on a 1080 by 2400 screen the
                                    // fallback size is 1080 by 1488, as 2400 times 0.62 rounds to
                                    // 1488.
                                    val targetWidth = if (width > 0) width else context.resources.displayMetrics.widthPixels
                                    val height = imageView.height
                                    val targetHeight = if (height > 0) {
                                        height
                                    } else {
                                        (context.resources.displayMetrics.heightPixels * 0.62f).roundToInt()
                                    }
                                    swipe.loadImage(imageView, updated, targetWidth, targetHeight)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
