package com.selrotec

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.PaymentManager

/** J21: cloud storage plans (quota, tier prices, a paid upgrade, a booked downgrade); J39: the marketing campaign entry. */
@RunWith(SelrotecTestRunner::class)
class CloudPlanJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    private fun texts(activity: NativeCloudSyncSettingsActivity) = texts(activity.window.decorView)

    private fun click(activity: NativeCloudSyncSettingsActivity, prefix: String) {
        views(activity.window.decorView).filterIsInstance<TextView>().first { it.text.startsWith(prefix) }.performClick()
    }

    @Test
    fun quotaTierPricesPaidUpgradeAndBookedDowngrade() {
        signIn(backend)
        var activity = Robolectric.buildActivity(NativeCloudSyncSettingsActivity::class.java).setup().get()
        await("quota") { texts(activity).any { it.startsWith("已用 0 KB / 1.0 GB") } }
        await("tiers") { texts(activity).any { it.startsWith("200 GB  ¥18.00") } }
        click(activity, "200 GB")
        await("upgrade price") { texts(activity).any { it.startsWith("升级需支付 ¥18.00") } }
        // The payer pays a 200 GB order; the quota grows only then.
        val pm = graph.paymentManager.get() as PaymentManager
        val order = io { pm.createOrder("selrotec.cloud.200g", "test-device", "1.1.11") }.getOrThrow()
        await("still free") { texts(activity).any { it.startsWith("已用 0 KB / 1.0 GB") } }
        backend.markPaid(order.orderNo)
        activity = Robolectric.buildActivity(NativeCloudSyncSettingsActivity::class.java).setup().get()
        await("paid quota") { texts(activity).any { it.startsWith("已用 0 KB / 201.0 GB") } }
        click(activity, "50 GB")
        await("downgrade offered") { texts(activity).any { it == "降级将在当前档位到期后生效" } }
        views(activity.window.decorView).filterIsInstance<Button>().first { it.text == "到期后降级到此档位" }.performClick()
        await("downgrade booked") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "降级预约成功，当前档位到期后生效" }
    }

    @Test
    fun marketingCampaignWithoutAnActiveCampaignOpensThePaywall() {
        val activity = Robolectric.buildActivity(NativeMarketingCampaignActivity::class.java).setup().get()
        assertEquals(NativePaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
