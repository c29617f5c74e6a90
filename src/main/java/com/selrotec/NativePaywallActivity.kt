/*
 * Presents the Pro paywall as a bottom sheet over a dimmed full-screen frame, built in code in
 * onCreate. Its state lives in fields (products, selectedProductId, selectedOfferCodes,
 * processing, confirmingPayment, loggedIn, hasPurchased) that the collector, resume and click
 * lambdas change. refreshUi rebuilds the product and offer rows, the status text and the buy
 * button from those fields, so it has to run after every change. An ActivityInjector is registered
 * in init as a context-available listener, so it runs before onCreate, and componentManager
 * creates the Hilt component manager only once. showPendingOrderDialog lets the user cancel an
 * unpaid order through commerceManager.
 */
package com.selrotec

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.selrotec.data.model.ProductModel
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import kotlinx.coroutines.launch
import unnamed.ActivityBackCallback
import unnamed.ClickHandler2
import unnamed.CommerceManager
import unnamed.ActivityInjector
import unnamed.ModelStateRefresher
import unnamed.PaywallClickListener
import unnamed.PaywallCollectLambda
import unnamed.PaywallResumeLambda
import unnamed.PendingSubscriptionPaymentOrder

/**
 * Pro paywall: lists the Pro products with their offers, buys the selected one through
 * [CommerceManager.purchase] (Alipay) and shows a pending order that still waits for payment.
 */
class NativePaywallActivity : ComponentActivity(), GeneratedComponentManagerHolder {
    /**
     * Not assigned anywhere in this file; reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commerceManager: CommerceManager

    @JvmField
    var injected = false
    private val componentLock = Any()
    @Volatile
    private var activityComponentManager: ActivityComponentManager? = null

    init {
        // Context-available listeners run before onCreate, so whatever ActivityInjector sets up is
        // in place by the time the UI is built.
        addOnContextAvailableListener(ActivityInjector(this, 14))
    }

    /**
     * Double-checked creation: the volatile read skips the lock once the manager exists, and the
     * second read inside the lock means racing threads create at most one manager.
     */
    override fun componentManager(): ActivityComponentManager {
        activityComponentManager?.let { return it }
        synchronized(componentLock) {
            return activityComponentManager ?: ActivityComponentManager(this).also { activityComponentManager = it }
        }
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    @JvmField
    var products: List<ProductModel> = emptyList()
    @JvmField
    var selectedProductId: String = ""
    /**
     * Maps a product id to its chosen offer code; a missing entry or a null means no offer is
     * ticked for that product.
     */
    val selectedOfferCodes: MutableMap<String, String?> = HashMap()
    @JvmField
    var processing = false
    @JvmField
    var confirmingPayment = false
    @JvmField
    var loggedIn = false
    /**
     * Checked first for the status text, so a finished purchase outranks a pending confirmation.
     */
    var hasPurchased = false

    /** Where the paywall was opened from; sent with the order as its source. */
    val textStyleLazy: Lazy<Any?> = lazy { intent.getStringExtra(EXTRA_SOURCE) ?: "paywall" }

    /** The app version sent with the order. */
    val fontLazy: Lazy<Any?> = lazy { packageManager.getPackageInfo(packageName, 0).versionName ?: "" }

    lateinit var sheetRoot: View
    lateinit var contentColumn: LinearLayout
    private lateinit var productList: LinearLayout
    private lateinit var statusText: TextView
    private lateinit var buyButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The semi-transparent black frame dims the screen behind the sheet.
        val root = FrameLayout(this).apply { setBackgroundColor(Color.parseColor("#99000000")) }
        contentColumn = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(dp(20), dp(16), dp(20), dp(16))
        }
        contentColumn.addView(TextView(this).apply {
            text = "关闭"
            setTextColor(Color.DKGRAY)
            setOnClickListener(PaywallClickListener(this@NativePaywallActivity, 0))
        })
        contentColumn.addView(TextView(this).apply {
            text = "Selrotec PRO"
            textSize = 22f
            setTextColor(Color.BLACK)
        })
        statusText = TextView(this).apply { setTextColor(Color.DKGRAY) }
        contentColumn.addView(statusText)
        productList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        contentColumn.addView(productList)
        // Its label and enabled state are set by refreshUi, and taps go to PaywallClickListener.
        buyButton = Button(this).apply { setOnClickListener(PaywallClickListener(this@NativePaywallActivity, 1)) }
        contentColumn.addView(buyButton)
        contentColumn.addView(TextView(this).apply {
            text = "会员服务协议"
            setTextColor(Color.BLUE)
            setOnClickListener(ClickHandler2(this@NativePaywallActivity, AGREEMENT_URL, 16))
        })
        val scroll = ScrollView(this).apply { addView(contentColumn) }
        sheetRoot = scroll
        // Bottom gravity with wrap-content height pins the sheet to the bottom, and it grows
        // upward with its content.
        root.addView(scroll, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setContentView(root)
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 13))
        // Runs PaywallCollectLambda in the lifecycle scope, so its work is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch { PaywallCollectLambda(this@NativePaywallActivity, 3).invoke(this) }
        // First draw, with no products yet, so the buy button starts disabled.
        refreshUi()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, for example after the login screen, so its work
        // repeats on each resume.
        lifecycleScope.launch { PaywallResumeLambda(1, this@NativePaywallActivity).invoke() }
    }

    fun refreshUi() {
        // Defaults the selection to the first product only when none is chosen; with no products
        // it stays empty. A selected id that later drops out of products is kept, and then no row
        // is highlighted.
        if (selectedProductId.isEmpty()) selectedProductId = products.firstOrNull()?.id.orEmpty()
        productList.removeAllViews()
        for (product in products) {
            val selected = product.id == selectedProductId
            productList.addView(TextView(this).apply {
                // marketingCopy takes precedence over description for the second line.
                text = "${product.name}  ${product.priceDisplay}\n${product.marketingCopy ?: product.description}"
                setPadding(dp(12), dp(12), dp(12), dp(12))
                setTextColor(if (selected) Color.WHITE else Color.BLACK)
                setBackgroundColor(if (selected) Color.parseColor("#FF8A00") else Color.parseColor("#EEEEEE"))
                setOnClickListener(ClickHandler2(this@NativePaywallActivity, product, 17))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(8) })
            for (offer in product.availableOffers) {
                // An offer row is ticked only when its code equals the stored code for its own
                // product.
                val chosen = selectedOfferCodes[product.id] == offer.code
                productList.addView(TextView(this).apply {
                    text = (if (chosen) "✓ " else "") + offer.displayName
                    setPadding(dp(24), dp(6), dp(12), dp(6))
                    setTextColor(Color.DKGRAY)
                    setOnClickListener { ModelStateRefresher(this@NativePaywallActivity, product, offer, 19).invoke() }
                })
            }
        }
        // hasPurchased wins over confirmingPayment, and neither being set leaves the status empty.
        statusText.text = when {
            hasPurchased -> "已开通 PRO"
            confirmingPayment -> "正在确认支付结果…"
            else -> ""
        }
        // Label order: processing first, then logged out, then the buy label. A logged-out user
        // still gets an enabled button, labelled for login.
        buyButton.text = when {
            processing -> "处理中…"
            !loggedIn -> "登录后购买"
            else -> "立即开通"
        }
        // Disabled while processing, while confirming payment, or with no products; loggedIn does
        // not affect it.
        buyButton.isEnabled = !processing && !confirmingPayment && products.isNotEmpty()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun openLogin() {
        // Opens MainActivity with the internal-route action and the "login" route; SINGLE_TOP and
        // REORDER_TO_FRONT bring an existing instance forward instead of stacking a new one.
        startActivity(
            Intent(this, MainActivity::class.java)
                .setAction("com.selrotec.action.OPEN_INTERNAL_ROUTE")
                .putExtra("com.selrotec.extra.INTERNAL_ROUTE", "login")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
    }

    /** An unpaid order blocks a new one: offer to pay it or to cancel it. */
    fun showPendingOrderDialog(order: PendingSubscriptionPaymentOrder) {
        AlertDialog.Builder(this)
            .setTitle("有待支付的订单")
            .setMessage("${order.productName ?: "订单"} ${order.amountYuan} 元\n订单号 ${order.orderNo}")
            .setPositiveButton("取消订单") { _, _ ->
                lifecycleScope.launch {
                    // cancelOrder returns a Result; on failure the toast shows the exception's
                    // message, which reads "null" when there is none.
                    val result = commerceManager.cancelOrder(order.orderNo)
                    showToast(if (result.isSuccess) "订单已取消" else "取消失败: ${result.exceptionOrNull()?.message}")
                    // Redraws after either outcome; the cancellation itself changes none of the
                    // fields that refreshUi reads.
                    refreshUi()
                }
            }
            .setNegativeButton("稍后", null)
            .show()
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 20 dp gives 55 px and 3 dp gives 8 px (8.25
     * rounded).
     */
    fun dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)

    companion object {
        @JvmField
        val DEFAULT_ZERO = 0
        // The intent extra that textStyleLazy reads; without it the source is "paywall".
        const val EXTRA_SOURCE = "com.selrotec.extra.PAYWALL_SOURCE"
        private const val AGREEMENT_URL = "https://app.example/terms"
    }
}
