/*
 * Handles several unrelated two-argument callbacks from a film roll detail screen, with the branch
 * fixed per instance by a byte index. Index 1 opens an action popup for a photo. It records state
 * on the activity, builds an overlay with a copied preview image and a four-row menu, attaches it
 * to the activity root and registers it as the active swipe. Index 0 shows a toast for a save
 * result, and index 2 forwards a photo update to the view model. Any other index caches a
 * per-photo text and then refreshes the list or the view model.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.R
import com.selrotec.data.model.Photo
import kotlin.math.roundToInt

/**
 * Each instance always runs the same branch, chosen by callbackIndex. The parameters are untyped,
 * so a caller must pass the types that branch casts to, or a ClassCastException is thrown.
 */
class FilmRollActionCallback(private val actionOwner: NativeFilmRollDetailActivity, private val callbackIndex: Byte) : Function2<Any?, Any?, Unit> {
    override fun invoke(param1: Any?, param2: Any?) {
        val kind = callbackIndex
        val activity = actionOwner
        when (kind.toInt()) {
            1 -> {
                val photo = param1 as Photo
                val holder = param2 as PhotoViewHolder3

                // Leaves every activity field untouched when selection mode is on or there is no
                // root container to attach the overlay to.
                if (activity.selectionMode || activity.root == null) {
                    return
                }

                activity.rollViewModel.recordPhotoOpen(photo)
                FilmRollViewModel.queueDetailPreview(activity.rollViewModel, activity.rollId, photo);

                // A null identifier becomes empty, so both prefix checks fail and no remote load
                // starts; an identifier starting with "webdav:" starts a cache task instead of the
                // Baidu load.
                val identifier = photo.assetIdentifier ?: ""
                if (identifier.startsWith("baidu:")) {
                    activity.rollViewModel.loadBaiduPhoto(activity, activity.rollId, photo, false)
                } else if (identifier.startsWith("webdav:")) {
                    activity.rollViewModel.launchCacheTask(activity, activity.rollId, photo);
                }

                // The holder's own title wins; only when it is null is a source resolved from the
                // current title and caption maps in grid mode.
                val previewTitle = holder.title ?: run {
                    val titles = activity.rollViewModel.titles.flow.value
                    val captions = activity.rollViewModel.captions.flow.value
                    PhotoUtils.resolveImageSource(
                        photo,
                        DisplayMode.GRID,
                        titles[photo.id],
                        null,
                        captions[photo.id]
                    )
                }

                // Stores which photo and holder the gesture belongs to and copies the last touch
                // point as the start point, then enables the back callback while the popup exists.
                activity.swipePhotoId = photo.id
                activity.swipeHolder = holder
                activity.swipeActive = true
                activity.touchStartX = activity.lastTouchX
                activity.touchStartY = activity.lastTouchY
                activity.normalBackCallback.isEnabled = true

                // Non-null here because of the early return at the top of this branch.
                val parent = activity.root!!
                val actionPopup = ActionPopup(activity, parent)
                val image = holder.image
                val drawable = image.drawable
                // Each map is read once and indexed by photo id now, so the holder carries the
                // values as of opening the popup.
                val titles = activity.rollViewModel.titles.flow.value
                val dates = activity.rollViewModel.dates.flow.value
                val captions = activity.rollViewModel.captions.flow.value
                val locations = activity.rollViewModel.locations.flow.value
                val states = activity.rollViewModel.photoStates.flow.value
                // Gathers the photo, its grid image and drawable, the looked-up values and one
                // small callback object per edit action, each told apart by its index.
                val photoViewHolder = PhotoViewHolder(
                    photo = photo,
                    image = image,
                    drawable = drawable,
                    savedTitle = previewTitle,
                    dbTitle = titles[photo.id],
                    dbDate = dates[photo.id],
                    dbCaption = captions[photo.id],
                    dbLocation = locations[photo.id],
                    dbState = states[photo.id],
                    onTitleResolved = SwitchLambda(activity, photo, previewTitle, holder, 9),
                    updateTitle = PhotoActionCallback(activity, photo, previewTitle, 0),
                    updateLocation = PhotoActionCallback(activity, photo, previewTitle, 1),
                    onUpdateCaption = PhotoActionListener(activity, photo, 0),
                    updateDate = PhotoActionListener(activity, photo, 1)
                )

                // The dismissing flag is cleared after prepare, so the new popup starts out not
                // dismissing.
                actionPopup.prepare()
                actionPopup.isDismissing = false

                // Row, menu and divider colors follow the dark theme check; the delete row always
                // uses the red value.
                val isDark = SelrotecUtils3.isDarkTheme(activity)
                val rowColor = if (isDark) -1 else Color.rgb(28, 28, 30)
                val menuBg = if (isDark) Color.rgb(36, 36, 38) else Color.WHITE
                val dividerColor = if (isDark) Color.rgb(62, 62, 65) else Color.rgb(226, 226, 230)
                val red = Color.rgb(255, 59, 48)
                // Width is screen width minus dp(40), and height is capped at 62% of screen
                // height; on a 1080 by 2400 screen where dp(40) gives 110, that is 970 wide and at
                // most 1488 tall.
                val previewWidth = activity.resources.displayMetrics.widthPixels - actionPopup.dp(40)
                val previewHeight =
                    (activity.resources.displayMetrics.heightPixels * 0.62f).roundToInt()

                val imageView = ImageView(activity)
                imageView.adjustViewBounds = true
                imageView.maxHeight = previewHeight
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setBackgroundColor(Color.BLACK)
                imageView.clipToOutline = true
                imageView.outlineProvider = RoundedOutlineProvider2.INSTANCE
                // The preview gets a mutated copy built from the drawable's constant state, so
                // changing it does not change the grid image. Without a constant state the preview
                // stays empty on its black background.
                if (drawable != null) {
                    val state = drawable.constantState
                    val clone = state?.newDrawable()?.mutate()
                    if (clone != null) {
                        imageView.setImageDrawable(clone)
                    }
                }
                imageView.layoutParams =
                    FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                val previewContainer = FrameLayout(activity)
                // Starts fully transparent with its pivot at the top-left corner; the click goes
                // to ClickDispatcher with index 0, while the overlay uses index 1.
                previewContainer.alpha = 0f
                previewContainer.pivotX = 0f
                previewContainer.pivotY = 0f
                previewContainer.addView(imageView)
                previewContainer.setOnClickListener(ClickDispatcher(actionPopup, 0))
                previewContainer.layoutParams = LinearLayout.LayoutParams(previewWidth, LinearLayout.LayoutParams.WRAP_CONTENT)

                val menu = LinearLayout(activity)
                menu.alpha = 0f
                // The menu also starts transparent and shifted down by dp(16) below its resting
                // place.
                menu.translationY = actionPopup.dp(16).toFloat()
                menu.orientation = LinearLayout.VERTICAL
                val menuShape = GradientDrawable()
                menuShape.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                menuShape.cornerRadius = actionPopup.dp(18).toFloat()
                menuShape.setColor(menuBg)
                menu.background = menuShape
                menu.clipToOutline = true
                menu.outlineProvider = RoundedOutlineProvider2.INSTANCE
                // Giving the menu its own click listener makes it consume taps between rows, so
                // they do not reach the overlay's listener.
                menu.setOnClickListener(NativeLabClickListener(1))

                // The four rows are added in order; the last one, delete, gets no divider color.
                actionPopup.addRow(menu, "打开详情", R.drawable.visibility_20px, rowColor, dividerColor, PopupRowClickListener(1, actionPopup))
                actionPopup.addRow(menu, "保存到相册", R.drawable.download_20px, rowColor, dividerColor, PopupActionListener(actionPopup, photoViewHolder, 0))
                actionPopup.addRow(menu, "分享", R.drawable.share_20px, rowColor, dividerColor, PopupActionListener(actionPopup, photoViewHolder, 1))
                actionPopup.addRow(menu, "删除照片", R.drawable.delete_20px, red, null, PopupActionListener(actionPopup, photoViewHolder, 2))

                val menuParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                menuParams.topMargin = actionPopup.dp(12)
                menu.layoutParams = menuParams

                val menuContainer = LinearLayout(activity)
                menuContainer.orientation = LinearLayout.VERTICAL
                // The menu is pushed dp(12) below the preview, and both are stacked in a column
                // that is centered in the overlay.
                menuContainer.gravity = 8388611
                menuContainer.addView(previewContainer)
                menuContainer.addView(menu)
                menuContainer.layoutParams = FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )

                // A dimmed, elevated overlay that is focusable and clickable, so taps outside the
                // menu are handled by it rather than by the views underneath.
                val overlay = FrameLayout(activity)
                overlay.alpha = 0f
                overlay.elevation = actionPopup.dp(8).toFloat()
                overlay.setBackgroundColor(Color.argb(150, 0, 0, 0))
                overlay.isFocusable = true
                overlay.isClickable = true
                overlay.setOnClickListener(ClickDispatcher(actionPopup,1))
                overlay.addView(menuContainer)

                // Added last to the root at full size, so it draws over the existing content.
                parent.addView(
                    overlay,
                    FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )

                // The presentation is stored on the popup before the animations start, so later
                // handlers can reach the overlay, preview, image and menu through it.
                actionPopup.presentation = Presentation(photoViewHolder, overlay, previewContainer, imageView, menu)
                overlay.animate()
                    .alpha(1f)
                    .setDuration(180L)
                    .setInterpolator(DecelerateInterpolator())
                    .start()

                // Deferred with post so that it runs after the views just added have had a chance
                // to be laid out.
                previewContainer.post(
                    DispatchRunnable4(
                        actionPopup,
                        overlay,
                        previewContainer,
                        image,
                        menu,
                        2
                    )
                )

                actionPopup.positionPopup(imageView, photoViewHolder, previewWidth, previewHeight)
                // Recorded as the active swipe only after positioning is done.
                activity.activeSwipe = actionPopup
            }
            0 -> {
                // The boolean is the success flag. On failure a null reason falls back to a
                // default text. On success the marker "PREVIEW_SAVED" selects the message about
                // preview quality.
                val msg = param1 as Boolean
                val failReason = param2 as String?

                val msgText: String = when (msg) {
                    false -> failReason ?: "保存失败"
                    true -> {
                        if (failReason == "PREVIEW_SAVED") {
                            "已保存预览画质（如需原图请先点查看原图）"
                        } else {
                            "已保存到相册"
                        }
                    }
                }

                Toast.makeText(activity, msgText, Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val photo = param1 as Photo
                // The integer is passed through unchanged to the view model together with the roll
                // id.
                val typeGroup = param2 as Int

                activity.rollViewModel.applyPhotoUpdate(
                    activity.rollId,
                    photo,
                    typeGroup
                )
            }
            else -> {
                // Every index other than 0, 1 and 2 ends up here.
                val photoId = param1 as String
                val text = param2 as String

                val cache = activity.menuActions
                // 空白文本视为无值
                val value = if (!text.isBlank()) text else null
                // Blank text changes nothing: neither cache is written and no refresh happens.
                if (value != null) {
                    // The shared store is written only for a non-blank photo id, while the
                    // activity cache below accepts any id.
                    if (!photoId.isBlank() && !value.isBlank()) {
                        EmojiLocalStore.memoryCache[photoId] = value
                    }

                    // 更新内存缓存
                    if (cache[photoId] != value) {
                        // Only a changed value triggers a refresh; sending the same text twice for
                        // an id posts the update once.
                        cache[photoId] = value

                        val view = activity.recyclerView
                        if (view != null) {
                            // view 存在 -> 延迟发到 UI 线程更新
                            view.post(
                                EmojiLoadTask(
                                    activity,
                                    photoId,
                                    value,
                                    6
                                )
                            )
                        } else {
                            // view 不存在 -> 直接更新 ViewModel
                            activity.rollViewModel.updateTitle(photoId, value)
                        }
                    }
                }
            }
        }
    }
}
