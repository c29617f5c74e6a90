/*
 * Builds the order list screen in code. onCreate assembles a top bar, a title, a search row and a
 * scrolling column through the companion's searchRow and setColumnContent, starts two lifecycle
 * coroutines and draws once. renderList rebuilds every row from the activity's state fields
 * (orders, loading, refreshing, errorMessage, showLocalOrderHint, searchQuery), so any code that
 * changes those fields has to call render afterwards for the screen to follow. The orders are
 * filtered by the trimmed query against each order's lookup key and film names, and each card's
 * tap runs OrderActionLambda with that card's order. openOrderDetail starts the detail screen with
 * the order's lookup key, its comma-joined roll ids and its lab id.
 */
package com.selrotec

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.selrotec.data.model.MyOrderDto
import com.selrotec.data.model.OrderItemDto
import com.selrotec.data.model.isAddonServiceOrderLine
import com.selrotec.data.remote.subscription.PaymentOrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ActivityBackCallback
import unnamed.ActivityViewModelSupplier
import unnamed.BitmapSaveRoutine
import unnamed.EventRouter
import unnamed.FilmRollViewModel
import unnamed.FlowCollectionCoroutine
import unnamed.FontWeight2
import unnamed.BaseNativeActivity
import unnamed.MultiCaseLambda
import unnamed.MyOrdersDialogListener
import unnamed.NativeTopBar
import unnamed.OrderActionLambda
import unnamed.OrderClickListener
import unnamed.SearchTextWatcher
import unnamed.TextTypefaceHelper
import unnamed.ThemeColors

/**
 * My orders: the account's development orders with their payment amounts, searchable by order
 * number or film, each opening the pending order detail.
 */
class NativeMyOrdersActivity : BaseNativeActivity(8) {

    /**
     * Resolved lazily on first access from the three suppliers, which give the store, the factory
     * and the creation extras; the casts only adapt ActivityViewModelSupplier to the function
     * types that ViewModelLazy expects.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel: FilmRollViewModel by ViewModelLazy(
        FilmRollViewModel::class,
        ActivityViewModelSupplier(this, 1) as () -> ViewModelStore,
        ActivityViewModelSupplier(this, 0) as () -> ViewModelProvider.Factory,
        ActivityViewModelSupplier(this, 2) as () -> CreationExtras,
    )

    fun viewModel(): FilmRollViewModel = viewModel

    val fontProvider by lazy { TextTypefaceHelper(this) }

    /**
     * The full, unfiltered list; renderList filters a separate list by searchQuery on each call,
     * so this one stays intact while the user types.
     */
    var orders: List<MyOrderDto> = emptyList()
    val paymentOrders: MutableMap<String, PaymentOrderDto> = HashMap()
    val pendingOrderIds: MutableSet<String> = HashSet()
    /**
     * Returns the same set object as pendingOrderIds, typed read-only, not a copy.
     */
    val loadingIds: Set<String> get() = pendingOrderIds
    /**
     * Takes precedence over an error and over refreshing in the status line, and also hides the
     * empty-state text while true.
     */
    var loading: Boolean = false
    var refreshing: Boolean = false
    /**
     * Drawn only while orders is empty; once orders exist the message is kept but not shown.
     */
    var errorMessage: String? = null
    var suppressLocalOrderHint: Boolean = false
    /**
     * When true, renderList adds a hint line about local orders not bound to the account, below
     * the status message.
     */
    var showLocalOrderHint: Boolean = false
    /**
     * Kept raw; renderList trims it before matching, so "  123 " matches like "123", and a blank
     * query shows every order.
     */
    var searchQuery: String = ""
    /**
     * Makes showLoginPrompt return early so a second dialog cannot stack; it is set to true there
     * and not cleared anywhere in this file.
     */
    @JvmField var dialogVisible: Boolean = false
    /**
     * Set once the login prompt has been shown, so later false values from the login flow do not
     * show it again.
     */
    @JvmField var loginPromptShown: Boolean = false

    var composeView: FrameLayout? = null
    lateinit var topBar: NativeTopBar
    lateinit var searchInput: EditText
    lateinit var searchClearButton: View
    lateinit var listContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = ThemeColors.colors(this)
        topBar = NativeTopBar(this)
        val title = TextView(this).apply {
            fontProvider.setStyledText(this, "我的订单", FontWeight2.Medium)
            textSize = 20f
            setTextColor(theme.textPrimary)
            setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8))
        }
        // searchRow returns the row, the field and the clear button as a Triple; the clear button
        // starts hidden, and its click is routed through OrderClickListener.
        val (searchRow, input, clear) = searchRow(this, theme, "搜索订单号或胶卷", SearchTextWatcher(this, 6))
        searchInput = input
        searchClearButton = clear.apply { setOnClickListener(OrderClickListener(this@NativeMyOrdersActivity, 1)) }
        val scroll = ScrollView(this)
        listContainer = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        scroll.addView(listContainer)
        // setColumnContent also calls setContentView, so the frame is the activity's content from
        // here on, and the ScrollView takes the remaining height through its weight.
        composeView = setColumnContent(this, topBar, title, searchRow, scroll)
        ViewCompat.setOnApplyWindowInsetsListener(composeView!!, EventRouter(this, composeView, 22))

        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 12))
        // Collects the logged-in flag; only a value equal to false shows the prompt, and only if
        // it has not been shown yet, so true or null does nothing.
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(block = FlowCollectionCoroutine(this, viewModel.userAuthManager.isLoggedIn, { bound: Any? ->
            if (bound == false && !loginPromptShown) showLoginPrompt()
        }) as suspend CoroutineScope.() -> Unit)
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(block = BitmapSaveRoutine(this, null, 20) as suspend CoroutineScope.() -> Unit)
        // First draw with the initial state: loading false, no error and no orders give no status
        // line and the empty-orders text.
        render()
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons, whose
     * handling lives in MyOrdersDialogListener.
     */
    private fun showLoginPrompt() {
        if (dialogVisible) return
        dialogVisible = true
        loginPromptShown = true
        AlertDialog.Builder(this)
            .setTitle("登录后查看订单")
            .setMessage("登录账号后可同步并查看所有冲洗订单。")
            .setPositiveButton("去登录", MyOrdersDialogListener(this, 0))
            .setNegativeButton("稍后", MyOrdersDialogListener(this, 1))
            .setCancelable(false)
            .show()
    }

    fun openOrderDetail(order: MyOrderDto) {
        // The detail screen receives the lookup key, not necessarily the order number: with a
        // blank number it falls back to the secret or the uuid.
        val orderNo = orderLookupKey(order)
        // The roll ids are those that allRollsForOrder matches for this order's number and secret
        // among the current rolls, joined with commas; no match gives an empty string.
        startActivity(
            Intent(this, NativePendingOrderDetailActivity::class.java)
                .putExtra("order_no", orderNo)
                .putExtra("roll_ids_csv", viewModel.allRollsForOrder(order.orderNumber, order.secret, viewModel.currentRolls()).joinToString(",") { it.id })
                .putExtra("lab_id", order.labId)
        )
    }

    /** Redraws the whole screen state: the loading or error line and the order list. */
    fun render() {
        // Only delegates; the status line is drawn inside renderList together with the cards.
        renderList()
    }

    fun renderList() {
        val theme = ThemeColors.colors(this)
        // Every call rebuilds from scratch, so the container holds no state of its own.
        listContainer.removeAllViews()
        // Checked in order: loading, then an error only when there are no orders, then refreshing.
        // For example, loading false with an error, two orders and refreshing true shows the
        // refreshing text.
        val message = when {
            loading -> "正在加载订单…"
            errorMessage != null && orders.isEmpty() -> errorMessage
            refreshing -> "正在刷新…"
            else -> null
        }
        if (message != null) listContainer.addView(createTextView(this, message, 14f, FontWeight2.Regular, theme.secondaryText).apply {
            gravity = Gravity.CENTER
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        })
        if (showLocalOrderHint) listContainer.addView(createTextView(this, "本机还有未绑定账号的订单，可在胶卷详情中查看", 12f, FontWeight2.Regular, theme.secondaryText).apply {
            setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(8))
        })
        val query = searchQuery.trim()
        // Case-insensitive match against the lookup key, the order's development film info or any
        // item's film info; a null film info never matches. The query "tri" matches a film "Tri-X"
        // even when the order number is "A123".
        val shown = orders.filter { order ->
            query.isEmpty() || orderLookupKey(order).contains(query, true) ||
                order.developmentFilmInfo?.contains(query, true) == true ||
                order.items.orEmpty().any { it.filmInfo?.contains(query, true) == true }
        }
        // Drawn only when not loading, and it tells apart having no orders at all from having none
        // that match the query.
        if (!loading && shown.isEmpty()) {
            listContainer.addView(createTextView(this, if (orders.isEmpty()) "暂无订单" else "没有匹配的订单", 14f, FontWeight2.Regular, theme.secondaryText).apply {
                gravity = Gravity.CENTER
                setPadding(dpToPx(16), dpToPx(32), dpToPx(16), dpToPx(32))
            })
        }
        for (order in shown) {
            val card = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                background = GradientDrawable().apply { cornerRadius = dpToPx(12).toFloat(); setColor(theme.highlight) }
                setOnClickListener { OrderActionLambda(this@NativeMyOrdersActivity, order, 0).invoke() }
            }
            // The title falls back from the order's development film info to the first non-add-on
            // item's film info, then to a generic label.
            card.addView(createTextView(this, order.developmentFilmInfo ?: filterMainItems(order).firstOrNull()?.filmInfo ?: "冲洗订单", 16f, FontWeight2.Medium, theme.textPrimary).apply {
                setPadding(dpToPx(16), dpToPx(12), dpToPx(16), 0)
            })
            card.addView(createTextView(this, order.status, 12f, FontWeight2.Regular, theme.accent).apply {
                setPadding(dpToPx(16), dpToPx(4), dpToPx(16), 0)
            })
            // Further rows are appended to the card by MultiCaseLambda, first with the lookup key,
            // then with the order.
            MultiCaseLambda(this, orderLookupKey(order), theme, 25).invoke(card)
            MultiCaseLambda(this, order, theme, 24).invoke(card)
            // Cards fill the width with 16 dp side margins and 6 dp above and below, so
            // neighbouring cards sit 12 dp apart.
            listContainer.addView(card, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(dpToPx(16), dpToPx(6), dpToPx(16), dpToPx(6))
            })
        }
    }

    /**
     * Static helpers; setColumnContent is also used by the pending order detail screen.
     */
    companion object {
        @JvmField
        val classInit: Int = 0

        @JvmStatic
        fun createTextView(context: Context, text: String, sizeSp: Float, weight: FontWeight2, color: Int): TextView =
            TextView(context).apply {
                // Creates a new TextTypefaceHelper for each view instead of sharing one; the size
                // is set in sp, so it follows the user's font scale.
                TextTypefaceHelper(context).setStyledText(this, text, weight)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
                setTextColor(color)
            }

        /** Sets the order screens' frame as the content and returns it: [views] in a column on the surface colour, a ScrollView among them filling the height. */
        @JvmStatic
        fun setColumnContent(activity: Activity, vararg views: View): FrameLayout {
            val root = FrameLayout(activity)
            root.setBackgroundColor(ThemeColors.colors(activity).surface)
            val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            for (view in views) {
                // Each ScrollView gets height 0 with weight 1 and takes the space the other views
                // leave, and those views wrap their content; two ScrollViews would split that
                // space equally.
                if (view is ScrollView) column.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)) else column.addView(view)
            }
            root.addView(column)
            // Replaces the activity's content view as a side effect, and the returned frame is
            // that content.
            activity.setContentView(root)
            return root
        }

        /** A rounded search field with [hintText] and, at its end, a hidden "×" that the caller wires; returns the row, the field and the "×". */
        @JvmStatic
        fun searchRow(activity: BaseNativeActivity, theme: ThemeColors, hintText: String, watcher: TextWatcher): Triple<FrameLayout, EditText, TextView> {
            // Bound reference to the activity's dp conversion, used for the paddings below.
            val dp = activity::dp
            val row = FrameLayout(activity).apply { setPadding(dp(16), 0, dp(16), dp(8)) }
            val input = EditText(activity).apply {
                hint = hintText
                isSingleLine = true
                inputType = InputType.TYPE_CLASS_TEXT
                setTextColor(theme.textPrimary)
                background = GradientDrawable().apply { cornerRadius = activity.dpF(16f); setColor(theme.highlight) }
                // The 40 dp end padding leaves room for the clear button, which overlays the end
                // of the same FrameLayout.
                setPadding(dp(12), dp(8), dp(40), dp(8))
                addTextChangedListener(watcher)
            }
            row.addView(input)
            val clear = TextView(activity).apply {
                text = "×"
                textSize = 18f
                setTextColor(theme.textSecondary)
                setPadding(dp(12), dp(4), dp(12), dp(4))
                // Starts GONE, and nothing in this method makes it visible.
                visibility = View.GONE
            }
            row.addView(clear, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
            return Triple(row, input, clear)
        }

        /** Cents as a yuan amount, for example 1500 as "¥15.00". */
        @JvmStatic
        fun formatPrice(cents: Int): String = String.format("¥%.2f", cents / 100.0)

        /** The order's film lines, without add-on services. */
        @JvmStatic
        fun filterMainItems(order: MyOrderDto): List<OrderItemDto> =
            order.items.orEmpty().filter { !it.isAddonServiceOrderLine(order.developmentProcess) }

        /** The key the order is fetched by: its number, else its secret, else its uuid; "" with none. */
        @JvmStatic
        fun orderLookupKey(order: MyOrderDto): String =
            order.orderNumber?.trim()?.takeIf { it.isNotEmpty() }
                ?: order.secret?.trim()?.takeIf { it.isNotEmpty() }
                ?: order.orderUuid?.trim().orEmpty()
    }
}
