/*
 * Shows one development order's detail screen, built in code. onCreate lays out a top bar and a
 * scrolling column with the shared setColumnContent, copies the film models and labs from the
 * repository's current values, and draws once. It then starts collecting all film rolls and
 * OrderLoadingCoroutine. The order key, the roll ids and the lab id come lazily from
 * PendingOrderActionThunk, and renderContent rebuilds the whole column from order, paymentOrder
 * and the pendingSync and cancelling flags. Action rows and dialogs handle tracking numbers, scan
 * links, the lab's QR code, copying and cancelling; cancelling sets its flag, redraws, calls the
 * repository, then clears the flag and redraws again in finally.
 */
package com.selrotec

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import coil.load
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Lab
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.subscription.PaymentOrderDto
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import unnamed.ActivityBackCallback
import unnamed.ActivityFlowCollector
import unnamed.DeferredAction
import unnamed.DialogClickHandler2
import unnamed.EventRouter
import unnamed.FilmRollViewModel
import unnamed.FontWeight2
import unnamed.BaseNativeActivity
import unnamed.MultiCaseLambda
import unnamed.NativeTopBar
import unnamed.OrderLoadingCoroutine
import unnamed.PendingOrderActionThunk
import unnamed.PendingOrderClickListener
import unnamed.SelrotecHelpers
import unnamed.TextTypefaceHelper
import unnamed.ThemeColors
import unnamed.saveQrCodeToAlbum

/**
 * A development order's detail: its status, items and payment, the rolls in it with their
 * receipt, the service QR code, the tracking number sent in, and cancelling.
 */
class NativePendingOrderDetailActivity : BaseNativeActivity(9) {

    /**
     * Obtained with the activity-scoped viewModels() delegate, so it lives as long as this
     * activity's ViewModelStore.
     */
    val viewModel: FilmRollViewModel by viewModels()

    @Suppress("UNCHECKED_CAST")
    val fontProvider by lazy(PendingOrderActionThunk(this, 3) as () -> TextTypefaceHelper)
    /**
     * The order's lookup token, computed on first use; renderContent shows it when the loaded
     * order has no number, and cancelling sends it to the repository.
     */
    @Suppress("UNCHECKED_CAST")
    val orderNo by lazy(PendingOrderActionThunk(this, 6) as () -> String)
    /**
     * This order's roll ids, read by groupRollsByModel and by cancelling to refresh each roll's
     * status.
     */
    @Suppress("UNCHECKED_CAST")
    val filteredIds by lazy(PendingOrderActionThunk(this, 9) as () -> List<String>)
    /**
     * currentLab compares labs against this; a null id matches no lab whose id is set.
     */
    @Suppress("UNCHECKED_CAST")
    val labId by lazy(PendingOrderActionThunk(this, 10) as () -> String?)

    @JvmField var order: OrderDto? = null
    @JvmField var paymentOrder: PaymentOrderDto? = null
    var errorMessage: String? = null
    /** The order's lookup token, which the tracking number is sent with when the payment order names no development secret. */
    val searchQuery: String get() = orderNo
    /**
     * Switches the status line and the refresh row to their sync labels.
     */
    @JvmField var pendingSync: Boolean = false
    /**
     * While true, showCancelOrderDialog returns at once and the cancel row shows its in-progress
     * label.
     */
    @JvmField var cancelling: Boolean = false
    var isInitializedCollapsed: Boolean = false
    var isPendingCollapsed: Boolean = false
    /**
     * Bottom inset in pixels, applied as scroll padding by applyBottomInset.
     */
    var bottomInsetPx: Int = 0

    /**
     * Replaced by the roll collector without a redraw; groupRollsByModel reads whatever was last
     * delivered.
     */
    var rolls: List<FilmRollEntity> = emptyList()
    var items: List<FilmModel> = emptyList()
    var labs: List<Lab> = emptyList()
    /**
     * The first lab whose id equals labId; null while labs is empty or nothing matches.
     */
    val currentLab: Lab? get() = labs.firstOrNull { it.id == labId }

    var rootView: FrameLayout? = null
    lateinit var topBar: NativeTopBar
    lateinit var scrollView: ScrollView
    lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBar = NativeTopBar(this)
        scrollView = ScrollView(this)
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        scrollView.addView(content)
        rootView = NativeMyOrdersActivity.setColumnContent(this, topBar, scrollView)
        ViewCompat.setOnApplyWindowInsetsListener(rootView!!, EventRouter(this, rootView, 23))
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 14))
        // A snapshot of the current values only; later changes to these flows are not picked up.
        items = viewModel.repository.filmModels.value
        labs = viewModel.repository.labs.value
        // First draw, with order still null, so only the error or loading text appears.
        renderContent()
        // Each emitted list replaces rolls; the cast assumes the flow emits lists of
        // FilmRollEntity.
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch { ActivityFlowCollector(this@NativePendingOrderDetailActivity, viewModel.repository.getAllFilmRolls(), { value: Any? -> rolls = value as List<FilmRollEntity> }).invoke(this) }
        // Starts OrderLoadingCoroutine in the lifecycle scope, so it stops together with the
        // activity.
        lifecycleScope.launch { OrderLoadingCoroutine(this@NativePendingOrderDetailActivity, null).invoke(this) }
    }

    fun applyBottomInset() {
        // Sets only the bottom padding and resets the other sides to zero.
        scrollView.setPadding(0, 0, 0, bottomInsetPx)
    }

    /** Binds a freshly loaded order to the screen. */
    fun detailBinder(): NativePendingOrderDetailActivity = this

    fun bind(order: OrderDto?) {
        // Accepts null, which redraws the error or loading state.
        this.order = order
        renderContent()
    }

    /** The rolls of this order (from the intent's roll ids), grouped by film model. */
    fun groupRollsByModel(): List<List<FilmRollEntity>> {
        // A set gives quick membership checks. Rolls are grouped by modelId, falling back to model
        // when modelId is null, in first-seen order: rolls a, b, c with a and c on model M and b
        // on N give [[a, c], [b]].
        val ids = filteredIds.toSet()
        return rolls.filter { it.id in ids }.groupBy { it.modelId ?: it.model }.values.toList()
    }

    fun createRoundedDrawable(color: Int, radiusDp: Int): GradientDrawable =
        GradientDrawable().apply {
            setColor(color)
            // The radius is converted from dp, so 12 gives 12 dp corners at any density.
            cornerRadius = dpToPx(radiusDp).toFloat()
        }

    /** Enabled buttons are opaque and clickable; disabled ones are faded and ignore taps. */
    fun applyButtonState(button: TextView, enabled: Boolean) {
        button.isEnabled = enabled
        button.alpha = if (enabled) 1f else 0.4f
        // The background is the same light grey in both states; only alpha and clickability
        // change.
        button.background = createRoundedDrawable(Color.parseColor("#F2F2F7"), 12)
    }

    fun buildText(sizeSp: Float, color: Int, weight: FontWeight2, text: String): TextView =
        TextView(this).apply {
            // Uses the activity's shared lazy fontProvider.
            fontProvider.setStyledText(this, text, weight)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(color)
        }

    fun buildIcon(resId: Int, color: Int, sizeDp: Int): ImageView =
        ImageView(this).apply {
            // mutate keeps the tint from reaching other users of the same drawable, and a missing
            // resource leaves the image empty.
            setImageDrawable(ContextCompat.getDrawable(this@NativePendingOrderDetailActivity, resId)?.mutate()?.also { it.setTint(color) })
            layoutParams = LinearLayout.LayoutParams(dpToPx(sizeDp), dpToPx(sizeDp))
        }

    fun loadImage(view: ImageView, url: String) {
        // Coil loads the URL into the view asynchronously.
        view.load(url)
    }

    fun saveToGallery(bitmap: Bitmap) {
        val saved = SelrotecHelpers.saveBitmapToGallery(bitmap, this)
        // The toast reports success or failure from the helper's boolean result.
        Toast.makeText(this, if (saved) "已保存到相册" else "保存失败", Toast.LENGTH_SHORT).show()
    }

    /** Redraws the detail from [order] and [paymentOrder], keeping the scroll position. */
    fun renderContent() {
        val theme = ThemeColors.colors(this)
        content.removeAllViews()
        // The offset is read before removeAllViews shrinks the content, and the posted
        // DeferredAction runs after this method has added the new views.
        scrollView.post(DeferredAction(this, scrollView.scrollY, 1))
        val current = order
        content.addView(buildText(20f, theme.textPrimary, FontWeight2.Medium, "订单详情").apply {
            setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8))
        })
        // Without an order only the title and one line are drawn, and errorMessage wins over the
        // loading text.
        if (current == null) {
            content.addView(buildText(14f, theme.textSecondary, FontWeight2.Regular, errorMessage ?: "正在加载订单…").apply {
                setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
            })
            return
        }
        // Falls back to the lookup token when the order has no number.
        MultiCaseLambda(this, theme, "订单号 ${current.orderNumber ?: orderNo}", 26).invoke(content)
        content.addView(buildText(14f, theme.accent, FontWeight2.Medium, if (pendingSync) "正在同步…" else current.status).apply {
            setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(8))
        })
        MultiCaseLambda(this, theme, current.items.orEmpty(), 27).invoke(content)
        // The paid amount appears only when a payment order with an amount is present.
        paymentOrder?.amount?.let { amount ->
            content.addView(buildText(14f, theme.textPrimary, FontWeight2.Regular, "实付款 ¥$amount").apply {
                setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(8))
            })
        }
        val tracking = current.trackingNumber?.trim().orEmpty()
        // A missing or blank tracking number gives the entry row with action 1; otherwise the row
        // shows the number and uses action 2.
        content.addView(actionRow(if (tracking.isEmpty()) "填写寄出单号" else "寄出单号 $tracking", PendingOrderActionThunk(this, if (tracking.isEmpty()) 1 else 2)))
        // The return tracking row appears only when the order has a non-blank return number.
        if (!current.returnTrackingNumber.isNullOrBlank()) content.addView(actionRow("回寄单号", PendingOrderActionThunk(this, 4)))
        content.addView(actionRow(if (pendingSync) "正在刷新…" else "刷新订单状态", PendingOrderActionThunk(this, 7)))
        // actionRow gets no action here, so the click is set directly with
        // PendingOrderClickListener.
        content.addView(actionRow("冲扫单据", null).apply { setOnClickListener(PendingOrderClickListener(this@NativePendingOrderDetailActivity, 0)) })
        content.addView(actionRow("联系客服", PendingOrderActionThunk(this, 8)))
        // The status is trimmed and upper-cased, so " cancelled" also hides the cancel row, while
        // a null status keeps it.
        val raw = current.rawStatus?.trim()?.uppercase().orEmpty()
        if (raw != "CANCELLED" && raw != "RETURNED" && raw != "VOIDED") {
            content.addView(actionRow(if (cancelling) "正在取消…" else "取消订单", null).apply {
                setOnClickListener(PendingOrderClickListener(this@NativePendingOrderDetailActivity, 6))
            })
        }
    }

    /**
     * A null action leaves the row without a click listener so the caller can set its own; the 48
     * dp minimum height keeps each row a full tap target.
     */
    private fun actionRow(label: String, action: (() -> Any?)?): TextView {
        val theme = ThemeColors.colors(this)
        return buildText(15f, theme.textPrimary, FontWeight2.Regular, label).apply {
            minHeight = dpToPx(48)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8))
            if (action != null) setOnClickListener { action() }
        }
    }

    /** Asks for the tracking number; 提交 sends it through DialogClickHandler2, which keeps the dialog open until the submission ends. */
    fun showTrackingInputDialog() {
        val input = EditText(this).apply { hint = "快递单号"; isSingleLine = true }
        // getButton returns the button only after show(), so the submit listener is attached after
        // this call.
        val dialog = AlertDialog.Builder(this)
            .setTitle("填写寄出单号")
            .setView(input)
            .setPositiveButton("提交", null)
            .setNegativeButton("取消", null)
            .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(DialogClickHandler2(this, input, dialog, 3))
    }

    fun showReturnTrackingDialog() {
        // Trimmed; with no number the message shows a placeholder and the copy button copies an
        // empty string.
        val number = order?.returnTrackingNumber?.trim().orEmpty()
        AlertDialog.Builder(this)
            .setTitle("回寄单号")
            .setMessage(number.ifEmpty { "暂无回寄单号" })
            .setPositiveButton("复制") { _, _ -> copyText(number) }
            .setNegativeButton("好的", null)
            .show()
    }

    /**
     * Lets the user open the URL in another app through ACTION_VIEW or copy it.
     */
    fun showReturnLinkDialog(url: String) {
        AlertDialog.Builder(this)
            .setTitle("扫描件链接")
            .setMessage(url)
            .setPositiveButton("打开") { _, _ -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .setNeutralButton("复制") { _, _ -> copyText(url) }
            .setNegativeButton("关闭", null)
            .show()
    }

    /** Shows the lab's service QR code with a button that saves it to the album. */
    fun showServiceQrDialog() {
        val url = currentLab?.serviceQrCodeUrl
        // A null or blank URL shows a toast and no dialog.
        if (url.isNullOrBlank()) {
            Toast.makeText(this, "暂无客服二维码", Toast.LENGTH_SHORT).show()
            return
        }
        val image = ImageView(this).apply { adjustViewBounds = true; load(url) }
        val save = TextView(this).apply { text = "保存到相册"; gravity = Gravity.CENTER; minHeight = dpToPx(48) }
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(8))
            addView(image)
            addView(save)
        }
        val dialog = AlertDialog.Builder(this).setView(box).show()
        // The BooleanRef is passed to saveQrCodeToAlbum so that function can read and change the
        // in-progress flag; taps return early while it is true.
        val saving = Ref.BooleanRef()
        save.setOnClickListener {
            if (saving.element) return@setOnClickListener
            saving.element = true
            // Fades the button while the save runs.
            save.alpha = 0.5f
            lifecycleScope.launch {
                saveQrCodeToAlbum(this@NativePendingOrderDetailActivity, url, saving, save)
                // Reached only after saveQrCodeToAlbum returns normally, so the dialog stays open
                // while the save is running.
                dialog.dismiss()
            }
        }
    }

    fun showCancelOrderDialog() {
        // A second request while a cancellation is running is ignored.
        if (cancelling) return
        AlertDialog.Builder(this)
            .setTitle("取消订单")
            .setMessage("确定取消这个冲洗订单吗？")
            .setPositiveButton("取消订单") { _, _ ->
                cancelling = true
                // Redraws first so the cancel row shows its in-progress label before the
                // repository call.
                renderContent()
                lifecycleScope.launch {
                    try {
                        // The returned order replaces the current one, and then each of this
                        // order's rolls refreshes its status.
                        order = viewModel.repository.cancelOrderByToken(orderNo)
                        for (rollId in filteredIds) viewModel.refreshOrderStatus(rollId)
                    } catch (e: Exception) {
                        Toast.makeText(this@NativePendingOrderDetailActivity, "取消失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    } finally {
                        // Runs on both paths, clearing the flag and redrawing.
                        cancelling = false
                        renderContent()
                    }
                }
            }
            .setNegativeButton("再想想", null)
            .show()
    }

    private fun copyText(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is fixed, and the toast confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText("order", text))
        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmField
        val ZERO: Int = 0
    }
}
