package com.selrotec

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selrotec.data.remote.ApiBackendSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import unnamed.ApplicationComponentImpl
import unnamed.PaymentManager

/** J21: cloud storage plans (quota, tier prices, a paid upgrade, a booked downgrade); J39: the marketing campaign entry. */
@RunWith(SelrotecTestRunner::class)
class CloudPlanJobsTest {
    private lateinit var backend: BackendServer
    private lateinit var app: SelrotecApp

    @Before
    fun setUp() {
        backend = BackendServer().start()
        app = RuntimeEnvironment.getApplication() as SelrotecApp
        app.getSharedPreferences(ApiBackendSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(ApiBackendSettings.KEY_API_ORIGIN, backend.origin).commit()
    }

    @After
    fun tearDown() = backend.close()

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(1000) { if (cond()) return; ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        throw AssertionError("timed out: $what")
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(activity: NativeCloudSyncSettingsActivity) =
        views(activity.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    private fun click(activity: NativeCloudSyncSettingsActivity, prefix: String) {
        views(activity.window.decorView).filterIsInstance<TextView>().first { it.text.startsWith(prefix) }.performClick()
    }

    @Test
    fun quotaTierPricesPaidUpgradeAndBookedDowngrade() {
        io { app.userAuthManager.sendSmsCode("13812345678").getOrThrow() }
        io { app.userAuthManager.loginWithSms("13812345678", backend.smsCode("13812345678")!!).getOrThrow() }
        var activity = Robolectric.buildActivity(NativeCloudSyncSettingsActivity::class.java).setup().get()
        waitFor("quota") { texts(activity).any { it.startsWith("已用 0 KB / 1.0 GB") } }
        waitFor("tiers") { texts(activity).any { it.startsWith("200 GB  ¥18.00") } }
        click(activity, "200 GB")
        waitFor("upgrade price") { texts(activity).any { it.startsWith("升级需支付 ¥18.00") } }
        // The payer pays a 200 GB order; the quota grows only then.
        val pm = (app.generatedComponent() as ApplicationComponentImpl).paymentManager.get() as PaymentManager
        val order = io { pm.createOrder("selrotec.cloud.200g", "test-device", "1.1.11") }.getOrThrow()
        waitFor("still free") { texts(activity).any { it.startsWith("已用 0 KB / 1.0 GB") } }
        backend.markPaid(order.orderNo)
        activity = Robolectric.buildActivity(NativeCloudSyncSettingsActivity::class.java).setup().get()
        waitFor("paid quota") { texts(activity).any { it.startsWith("已用 0 KB / 201.0 GB") } }
        click(activity, "50 GB")
        waitFor("downgrade offered") { texts(activity).any { it == "降级将在当前档位到期后生效" } }
        views(activity.window.decorView).filterIsInstance<Button>().first { it.text == "到期后降级到此档位" }.performClick()
        waitFor("downgrade booked") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "降级预约成功，当前档位到期后生效" }
    }

    @Test
    fun marketingCampaignWithoutAnActiveCampaignOpensThePaywall() {
        val activity = Robolectric.buildActivity(NativeMarketingCampaignActivity::class.java).setup().get()
        assertEquals(NativePaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
