/*
 * ModeRunnable is one no-argument function object that carries four untyped slots plus a mode
 * byte, and each mode stands for a different UI action. Calling invoke switches on the mode, casts
 * the slots back to the types that branch expects, and then runs the action. The actions include
 * starting a drag, opening a paywall, toggling a SKU, saving a review, opening a picker,
 * submitting a campaign link, reloading a photo, running an OCR task and replacing photos. The
 * secondary constructors put their arguments into the slots in the order their branch reads them,
 * so the slot order and the casts must change together.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.work.impl.foreground.SystemForegroundService

import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeMarketingCampaignActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LabSkuInfoDto
import com.selrotec.data.model.LabStoreSpuDto
import com.selrotec.data.model.Photo

import java.net.URI
import java.util.UUID

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The primary constructor takes the slots in the order first, third, fourth, second. Every
 * secondary constructor has to follow that order, or the casts in its branch fail with
 * ClassCastException.
 */
public class ModeRunnable(val first: Any?, val third: Any?, val fourth: Any?, val second: Any?, val mode: Byte) : Function0<Any?> {

    /**
     * The arguments are reordered so that the branch finds the activity in first, the source in
     * second, the item id in third and the launched flag in fourth.
     */
    constructor(activity: Context, pendingPaywallSource: MutableState<String?>, pendingPaywallItemId: MutableState<String?>, paywallLaunched: MutableState<Boolean?>) : this(activity, pendingPaywallItemId, paywallLaunched, pendingPaywallSource, 3)

    @OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
    constructor(sheetState: SheetState, scope: CoroutineScope, animatable: Animatable<Float?, AnimationVector1D>, onDismiss: Function0<Unit?>) : this(onDismiss, sheetState, scope, animatable, 5)

    /**
     * Here iThat goes to first, drag to third, isDragging to fourth and iThis to second, which is
     * the layout branch 2 reads.
     */
    constructor(iThis: MutableState<Boolean?>, iThat: MutableFloatState, drag: MutableFloatState, isDragging: MutableState<Boolean?>) : this(iThat, drag, isDragging, iThis, 2)

    /**
     * The callback lands in first, the context in third, the scope in fourth and the bitmap state
     * in second.
     */
    constructor(onResult: Function1<Boolean?, Unit?>, scope: CoroutineScope, ocrBitmap: MutableState<Bitmap?>, context: Context) : this(onResult, context, scope, ocrBitmap, 13)

    /**
     * The view model lands in first, the error state in third, the scope in fourth and the picked
     * photos in second.
     */
    constructor(scope: CoroutineScope, viewModel: ReplaceViewModel, pickedPhotos: MutableState<*>, replaceError: MutableState<*>) : this(viewModel, replaceError, scope, pickedPhotos, 14)

    // Runs the action selected by mode with the captured values.
    override fun invoke(): Any? {
        // Every branch that does not throw returns Unit.
        when (mode) {
            0.toByte() -> throw UnsupportedOperationException("library-internal: BasicTooltipKt.a")
            1.toByte() -> throw UnsupportedOperationException("library-internal: ComposerImpl.d")
            2.toByte() -> {
                val iThis = second as MutableState<Boolean?>?
                val iThat = first as MutableFloatState?
                val drag = third as MutableFloatState?
                val isDragging = fourth as MutableState<Boolean?>?
                iThis!!.value = (false)
                // The drag offset starts from iThat's current value. For example, if iThat holds
                // 120f, drag becomes 120f before isDragging turns true.
                drag!!.floatValue = (iThat!!.floatValue)
                isDragging!!.value = (true)
                return Unit
            }
            3.toByte() -> {
                val activity = first as Context?
                val pendingPaywallSource = second as MutableState<String?>?
                val pendingPaywallItemId = third as MutableState<String?>?
                val paywallLaunched = fourth as MutableState<Boolean?>?
                val source = pendingPaywallSource!!.value ?: "unknown"
                // Both pending values are copied into locals first, because the next three lines
                // reset the shared states to false, "unknown" and null.
                val itemId = pendingPaywallItemId!!.value
                paywallLaunched!!.value = (false)
                pendingPaywallSource.value = ("unknown")
                pendingPaywallItemId.value = (null)
                // If a campaign is active for the source, launchPaywallOrCampaign handles it.
                // Otherwise NativePaywallActivity opens directly with the source and the item id.
                if (CampaignLookup.getActiveCampaign(activity!!, source) != null) {
                    launchPaywallOrCampaign(activity, source)
                } else {
                    // A null item id is sent as an empty string extra.
                    activity.startActivity(Intent(activity, NativePaywallActivity::class.java).putExtra("com.selrotec.extra.PAYWALL_SOURCE", (source)).putExtra("com.selrotec.extra.PAYWALL_ITEM_ID", (itemId ?: "")))
                }
                return Unit
            }
            4.toByte() -> throw UnsupportedOperationException("library-internal: InfiniteTransitionKt.a")
            5.toByte() -> throw UnsupportedOperationException("library-internal: ModalBottomSheetKt.b")
            6.toByte() -> {
                val onDismiss = first as Function0<Unit?>?
                val onSelect = third as Function1<String?, Unit?>?
                val current = fourth as FilmModel?
                val showAddFilterDialog = second as MutableState<Any?>?
                showAddFilterDialog!!.value = (null)
                // The dialog state is cleared and the dialog dismissed before onSelect receives
                // the chosen film's id.
                onDismiss!!.invoke()
                onSelect!!.invoke(current!!.id)
                return Unit
            }
            7.toByte() -> {
                val current = first as SkuSelection?
                val sku = third as LabSkuInfoDto?
                val spu = fourth as LabStoreSpuDto?
                val activity = second as NativeConfirmOrderActivity?
                val pendingMap = activity!!.pendingItems
                // Both maps are keyed by SPU id. The pending entry is removed only when a
                // selection is cleared.
                val selectedMap = activity.selectedItems
                // Tapping the already selected SKU of a single-choice SPU clears it.
                if (current?.skuId == sku!!.id && spu!!.allowMultiple != true) {
                    selectedMap.remove(spu.id)
                    pendingMap.remove(spu.id)
                } else {
                    // The previous quantity is kept only if it is positive. A quantity of 3 stays
                    // 3, while 0 or no prior selection becomes 1. A multi-choice SPU tapped on its
                    // selected SKU takes this path too, so its entry is rewritten instead of
                    // removed.
                    selectedMap.put(spu!!.id, SkuSelection(sku.id, current?.quantity?.takeIf { it > 0 } ?: 1))
                }
                // The sections are rebuilt after either map change, so the UI shows the new
                // selection.
                activity.refreshSections()
                return Unit
            }
            8.toByte() -> {
                val activity = first as NativeFilmRollDetailActivity?
                val roll = third as FilmRollEntity?
                val inputRef = fourth as Ref.ObjectRef<EditText?>?
                val dialogRef = second as Ref.ObjectRef<Function0<*>?>?
                val vm = activity!!.rollViewModel
                val rollId = roll!!.id
                val input = inputRef!!.element!!
                // The text is trimmed, and blank input becomes null. For example, "  " gives null
                // and " nice " gives "nice".
                val latestReviewInput = input.text?.toString()?.trim()?.takeIf { it.isNotBlank() }
                // The save runs in the view model's scope, and the dialog closes right after it
                // starts without waiting for the result.
                Launcher.launch(ViewModelScopes.scopeOf(vm), null, null, ViewModelTask(vm, latestReviewInput, rollId, null, 3), 3)
                dialogRef!!.element!!.invoke()
                return Unit
            }
            9.toByte() -> {
                val imageWidth = first as Ref.LongRef?
                val imageHeight = third as Ref.LongRef?
                val activity = fourth as NativeFilmRollDetailActivity?
                val rollId = second as Ref.ObjectRef<Any?>?
                val longValue = (imageWidth)!!.element
                val callback = SwitchLambda((imageWidth), (imageHeight), (activity), (rollId), 6)
                // The picker opens at the current imageWidth value. When a value is picked, it
                // goes to SwitchLambda mode 6, which gets all four refs.
                PickerDialogs.show(activity!!, longValue, CallbackAdapter(callback as (Long) -> Unit, 1))
                return Unit
            }
            10.toByte() -> {
                val linkInput = first as EditText?
                val activity = third as NativeMarketingCampaignActivity?
                val submitConfirmation = fourth as CheckBox?
                val detailText = second as EditText?
                val value = linkInput!!.text.toString()
                // Only http(s) links on Xiaohongshu hosts are accepted.
                val host = runCatching {
                    // Malformed input makes URI throw, and runCatching turns that into a failure
                    // that counts as false. A missing host becomes an empty string, and any scheme
                    // other than http or https also fails the check.
                    URI(value.trim()).let { uri ->
                        val host = (uri.host?.lowercase() ?: "")
                        (uri.scheme?.lowercase() in listOf("http", "https")) && (host == "xiaohongshu.com" || host.endsWith(".xiaohongshu.com") || host == "xhslink.com" || host.endsWith(".xhslink.com"))
                    }
                }
                if (!host.getOrDefault(false)) {
                    Toast.makeText((activity) as Context?, "请输入有效的小红书笔记链接", Toast.LENGTH_SHORT).show()
                    return Unit
                }
                // The screenshot count must be between 1 and 3, so 0 or 4 screenshots show a toast
                // and stop.
                if (activity!!.screenshots.size !in 1..3) {
                    Toast.makeText((activity) as Context?, "请选择 1–3 张发布截图", Toast.LENGTH_SHORT).show()
                    return Unit
                }
                if (!submitConfirmation!!.isChecked) {
                    Toast.makeText((activity) as Context?, "请先确认内容真实并同意活动规则", Toast.LENGTH_SHORT).show()
                    return Unit
                }
                // The in-progress flag is checked only after validation has passed. It is then set
                // before the overlay is added, so repeated taps during a submission do nothing.
                if (activity.isSubmitting) return Unit
                // The link, detail and consent are stored on the activity before the delayed
                // action runs.
                activity.submittedLink = (linkInput.text.toString())
                activity.submittedDetail = (detailText!!.text.toString())
                activity.submittedConsent = (submitConfirmation.isChecked())
                activity.isSubmitting = (true)
                val overlay = FrameLayout(activity).apply {
                    setBackgroundColor(Color.argb(0x91, 0, 0, 0))
                    // A clickable full-screen overlay consumes taps meant for the views underneath
                    // it.
                    isClickable = (true)
                }
                val card = LinearLayout(overlay.context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setPadding((activity).dp(28), (activity).dp(24), (activity).dp(28), (activity).dp(24))
                    background = NativeMarketingCampaignActivity.createRoundedBackground((if ((activity).isDarkMode()) Color.rgb(28, 28, 30) else Color.WHITE), (activity).dp(12))
                }
                val progressBar = ProgressBar(card.context).apply { indeterminateTintList = (ColorStateList.valueOf((activity).getPrimaryTextColor())) }
                card.addView(progressBar, LinearLayout.LayoutParams((activity).dp(32), (activity).dp(32), 0.0f))
                val text = (activity).createStyledText(15f, (activity).getPrimaryTextColor(), FontWeight2.Medium, "正在提交材料…").apply { setPadding(0, (activity).dp(14), 0, 0) }
                card.addView(text)
                // In Android layout params, -2 means WRAP_CONTENT and -1 means MATCH_PARENT. The
                // card is centred inside an overlay that fills the root.
                overlay.addView(card, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
                activity.root.addView(overlay, FrameLayout.LayoutParams(-1, -1))
                // DelayedAction runs on the root view's handler after 900 ms.
                activity.root.postDelayed(DelayedAction(0, activity), 900L)
                return Unit
            }
            11.toByte() -> {
                val event = first as PhotoViewHolder2?
                val runtime = third as Photo?
                val seed = fourth as PhotoLoader?
                val currentPhoto = second as NativePhotoDetailActivity?
                // Reload only if the holder still shows this photo.
                if (event!!.boundPhotoId == runtime!!.id) {
                    // The value 8 is View.GONE, which hides the error view before the photo is
                    // bound again.
                    event.errorView.visibility = (8)
                    event.imageView.setImageDrawable(null)
                    seed!!.bind(event, runtime)
                    event.refresh()
                    // The activity reference may be null, and then the title update is skipped.
                    currentPhoto?.updateTitleCollapse(null, runtime.id)
                }
                return Unit
            }
            12.toByte() -> throw UnsupportedOperationException("library-internal: NavigationDrawerKt.d")
            13.toByte() -> {
                val onResult = first as Function1<Boolean?, Unit?>?
                val scope = fourth as CoroutineScope?
                val ocrBitmap = second as MutableState<Bitmap?>?
                val context = third as Context?
                val bitmap = ocrBitmap!!.value
                // Without a bitmap, the callback gets false at once and no coroutine is launched.
                if (bitmap == null) {
                    onResult!!.invoke(false)
                    return Unit
                }
                // The callback is passed into BitmapTask, so on this path the result comes from
                // that task.
                Launcher.launch(scope!!, (IoDispatcher.instance), null, BitmapTask(context!!, bitmap, onResult, null), 2)
                return Unit
            }
            14.toByte() -> {
                val scope = fourth as CoroutineScope?
                val viewModel = first as ReplaceViewModel?
                val pickedPhotos = second as MutableState<MutableList<Photo?>?>?
                val replaceError = third as MutableState<String?>?
                Launcher.launch(scope!!, null, null, ReplacePhotosTask((viewModel!!), (pickedPhotos!!), (replaceError!!), null, 1), 3)
                return Unit
            }
            15.toByte() -> throw UnsupportedOperationException("library-internal: SwipeToDismissBoxKt.h")
            else -> {
                // Any mode byte without its own branch ends here.
                throw UnsupportedOperationException("library-internal: WorkForegroundUpdater.setForegroundAsync")
            }
        }
    }
}
