package com.selrotec

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.PaymentManager

/** J21: cloud storage plans (quota, tier prices, the Pro gate of upgrades, an unpaid upgrade, a paid add-on, a booked downgrade, the login when signed out); J39: the marketing campaign entry. */
@RunWith(SelrotecTestRunner::class)
class CloudPlanJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    /** Opens the cloud-sync screen from the settings screen's cloud-sync row, as a user does. */
    private fun plansScreen(): NativeCloudSyncSettingsActivity {
        val settings = Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get()
        click(settings, settings.getString(R.string.settings_cloud_sync))
        return next(settings)
    }

    private fun shows(activity: NativeCloudSyncSettingsActivity, prefix: String) = texts(activity.window.decorView).any { it.startsWith(prefix) }

    @Test
    fun addOnIsPaidThroughItsPendingOrderThenALowerTierIsBookedForExpiry() {
        signIn(backend)
        var plans = plansScreen()
        await("quota and tiers") { shows(plans, "已用 0 KB / 1.0 GB") && shows(plans, "200 GB  ¥18.00") }
        click(plans, "200 GB  ¥18.00")
        await("upgrade price") { shows(plans, "升级需支付 ¥18.00") }
        // Upgrading is for Pro members: a free account is offered the paywall.
        click(plans, "升级容量")
        pressDialogButton("了解 PRO 权益")
        assertEquals(NativePaywallActivity::class.java.name, shadowOf(plans).nextStartedActivity.component!!.className)

        // The add-on order is created, but the Alipay checkout cannot pay under Robolectric: the quota stays.
        click(plans, "购买扩容包")
        await("checkout failed") { ShadowToast.getTextOfLatestToast()?.startsWith("购买失败") == true && !plans.isPurchasing }
        await("still free") { shows(plans, "已用 0 KB / 1.0 GB") }
        // Buying again offers the pending order; once its payer has paid, continuing confirms it.
        click(plans, "购买扩容包")
        await("pending order") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val orderNo = texts(ShadowDialog.getLatestDialog().window!!.decorView).firstNotNullOf { Regex("订单号 (\\S+)").find(it)?.groupValues?.get(1) }
        backend.markPaid(orderNo)
        pressDialogButton("继续支付")
        await("paid") { ShadowToast.getTextOfLatestToast() == "支付成功！档位已生效，正在同步…" }

        plans = plansScreen()
        await("paid quota") { shows(plans, "已用 0 KB / 201.0 GB") }
        // The screen opens on the first tier, 50 GB: below the paid 200 GB, it is offered as a downgrade at expiry.
        await("downgrade offered") { shows(plans, "降级将在当前档位到期后生效") }
        click(plans, "到期后降级到此档位")
        await("downgrade booked") { ShadowToast.getTextOfLatestToast() == "降级预约成功，当前档位到期后生效" }
    }

    @Test
    fun proUpgradeIsRefusedWhileItsOrderIsUnpaid() {
        signIn(backend)
        // A Pro member: a paid Pro order, and the status read that follows it.
        val order = io { (graph.paymentManager.get() as PaymentManager).createOrder("selrotec.pro.month", "test-device", "1.1.11") }.getOrThrow()
        backend.markPaid(order.orderNo)
        io { app.subscriptionManager.refreshSubscriptionStatus() }
        val plans = plansScreen()
        await("tiers") { shows(plans, "200 GB  ¥18.00") }
        click(plans, "200 GB  ¥18.00")
        await("upgrade price") { shows(plans, "升级需支付 ¥18.00") }
        click(plans, "升级容量")
        await("refused") { texts(plans.window.decorView).contains("升级失败\n订单未支付") }
        assertTrue(shows(plans, "已用 0 KB / 1.0 GB"))
    }

    @Test
    fun signedOutPlansScreenOpensTheLogin() {
        val plans = plansScreen()
        click(plans, "登录")
        val login = shadowOf(plans).nextStartedActivity
        assertEquals(MainActivity::class.java.name, login.component!!.className)
        assertEquals("login", login.getStringExtra("com.selrotec.extra.INTERNAL_ROUTE"))
    }

    @Test
    fun marketingCampaignWithoutAnActiveCampaignOpensThePaywall() {
        val activity = Robolectric.buildActivity(NativeMarketingCampaignActivity::class.java).setup().get()
        assertEquals(NativePaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
