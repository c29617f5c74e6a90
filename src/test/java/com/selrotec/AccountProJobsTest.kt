package com.selrotec

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.security.crypto.EncryptedSharedPreferences
import com.google.gson.JsonParser
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.PaymentManager
import unnamed.RollDetailAction
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit

/** J35-J39: SMS sign-in and its session, buying Pro through a paid order, entitlement refresh, Pro devices, the campaign. */
@RunWith(SelrotecTestRunner::class)
class AccountProJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server
    private val phone = "13812345678"

    /** Access tokens issued from now on live under the app's 30 s margin, so each counts as expired. */
    private fun shortLivedTokens() {
        backend.accessTtl = Duration.ofSeconds(10)
    }

    private fun paymentManager() = graph.paymentManager.get() as PaymentManager

    /** Creates a Pro order as the paywall does and keeps it as the pending one. */
    private fun pendingProOrder(): String {
        val pm = paymentManager()
        val order = io { pm.createOrder("selrotec.pro.month", "test-device", "1.1.11") }.getOrThrow()
        pm.savePendingOrder(order.orderNo)
        return order.orderNo
    }

    @Test
    fun smsLoginLinksDeviceRefreshesTokenAndLogsOut() {
        val auth = app.userAuthManager
        signIn(backend, phone)
        assertTrue(auth.isLoggedIn.value)
        assertEquals(phone, auth.currentUser.value!!.phone)
        // The device was registered to the account (J38 lists it; no Pro before paying).
        val devices = io { app.commerceManager.fetchProDevices() }!!
        assertEquals(1, devices.devices.size)
        assertFalse(devices.devices[0].proAllowed)
        // Within its lifetime the access token is kept as it is.
        val first = io { auth.refreshToken() }
        assertEquals(first, io { auth.refreshToken() })
        io { auth.logout() }
        assertFalse(auth.isLoggedIn.value)
        assertNull(auth.currentUser.value)
        assertNull(io { app.commerceManager.fetchProDevices() })
        assertNull(io { auth.refreshToken() })
    }

    /** Settings' login row opens MainActivity's "login" route; its SMS form signs in with the code the stand-in sent. */
    @Test
    fun settingsLoginRowOpensTheSmsLoginScreenThatSignsIn() {
        agreeToPrivacy()
        val settings = Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get()
        views(settings.listContainer).first { it.contentDescription == settings.getString(R.string.account_login_cd) }.performClick()
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        val main = controller.get()
        val form = { views(main.window.decorView) }
        await("login screen") { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); "手机号登录" in texts(main.window.decorView) }
        val (phoneField, codeField) = form().filterIsInstance<EditText>()
        phoneField.setText(phone)
        form().first { (it as? TextView)?.text == "获取验证码" }.performClick()
        await("code sent") { backend.smsCode(phone) != null }
        codeField.setText(backend.smsCode(phone))
        form().filterIsInstance<CheckBox>().single().isChecked = true
        form().first { (it as? TextView)?.text == "登录" }.performClick()
        await("signed in") { app.userAuthManager.isLoggedIn.value }
        controller.destroy() // as in StartJobTest: no graph of this test is left collecting route requests
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun expiredAccessTokenIsRenewedWithTheRefreshToken() {
        shortLivedTokens()
        signIn(backend, phone)
        val first = io { app.userAuthManager.refreshToken() }
        val second = io { app.userAuthManager.refreshToken() }
        assertNotNull(second)
        assertNotEquals(first, second)
        assertTrue(app.userAuthManager.isLoggedIn.value)
    }

    @Test
    fun wrongSmsCodeDoesNotSignIn() {
        io { app.userAuthManager.sendSmsCode(phone).getOrThrow() }
        val result = io { app.userAuthManager.loginWithSms(phone, "000000".takeIf { it != backend.smsCode(phone) } ?: "111111") }
        assertEquals("验证码错误或已过期", result.exceptionOrNull()?.message)
        assertFalse(app.userAuthManager.isLoggedIn.value)
    }

    @Test
    fun revokedRefreshTokenKicksTheDevice() {
        shortLivedTokens()
        signIn(backend, phone)
        // Another client used this session's refresh token (a second device taking the account).
        val prefs = EncryptedSharedPreferences.create(
            app, "pixel_capture_user_auth",
            MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
        val rt = prefs.getString("refresh_token", null)!!
        OkHttpClient().newCall(
            Request.Builder().url(backend.origin + "api/auth/token/refresh")
                .post("""{"refreshToken":"$rt"}""".toRequestBody("application/json".toMediaType())).build(),
        ).execute().use { assertTrue(it.isSuccessful) }
        assertNull(io { app.userAuthManager.refreshToken() })
        assertFalse(app.userAuthManager.isLoggedIn.value)
        assertEquals("账号已在其他设备登录或已退出", io { app.userAuthManager.sessionEvents.first() })
    }

    @Test
    fun proIsGrantedOnlyOnceTheRecoveredOrderIsPaid() = runTest {
        signIn(backend, phone)
        val commerce = app.commerceManager
        val orderNo = pendingProOrder()
        // Unpaid: the pending order is checked (with its retries) and stays pending; no Pro.
        assertFalse(commerce.recoverPendingOrder())
        assertFalse(commerce.isPro)
        assertEquals(orderNo, paymentManager().getPendingOrderNo())
        backend.markPaid(orderNo)
        assertTrue(commerce.recoverPendingOrder())
        assertTrue(commerce.isPro)
        assertNull(paymentManager().getPendingOrderNo())
        // Restore on a fresh status read reports the same.
        assertTrue(commerce.restorePurchase().isPro)
        assertTrue(commerce.fetchProDevices()!!.devices.single().proAllowed)
    }

    @Test
    fun restoreWithoutPaymentStaysFreeAndSecondOrderIsRefused() = runTest {
        signIn(backend, phone)
        pendingProOrder()
        val again = paymentManager().createOrder("selrotec.pro.month", "test-device", "1.1.11")
        assertTrue(again.isFailure)
        // The pending order is synced with its retries (virtual time here) and stays unpaid.
        val restored = app.commerceManager.restorePurchase()
        assertFalse(restored.isPro)
        assertFalse(app.entitlementManager.isProFlow.value)
    }

    @Test
    fun entitlementRefreshFollowsTheAccountAndUnverifiedTokensGrantNothing() {
        signIn(backend, phone)
        val subs = app.subscriptionManager
        // No subscription: the server's NO_ACTIVE_SUBSCRIPTION is a definite answer, not an error.
        assertTrue(io { subs.refreshEntitlementToken() }.isSuccess)
        assertEquals(false, io { subs.refreshSubscriptionStatus() }.getOrNull())
        val orderNo = pendingProOrder()
        backend.markPaid(orderNo)
        assertEquals(true, io { subs.refreshSubscriptionStatus() }.getOrNull())
        assertTrue(subs.stateFlow.value.hasAuthoritativeStatus)
        assertTrue(io { subs.refreshEntitlementToken() }.isSuccess)
        // The stored token cannot be verified without the entitlement public key, so the local
        // entitlement alone never grants Pro.
        assertFalse(app.entitlementManager.isProFlow.value)
        assertTrue(app.entitlementManager.unverifiedFlow.value)
    }

    @Test
    fun activeCampaignOpensFromTheContactSheetBannerAndGrantsNoPro() {
        val now = Instant.now()
        backend.startCampaign(JsonParser.parseString("""{"enabled": true, "campaignId": "c1", "title": "晒图领会员",
            "slots": ["index_sheet_banner"], "startAt": "${now.minusSeconds(3600)}", "endAt": "${now.plusSeconds(3600)}"}""").asJsonObject)
        io { app.filmRepository.syncClientConfig() }
        // The contact sheet's banner action on a roll's screen opens the campaign, not the paywall.
        val roll = openRoll("r1")
        RollDetailAction(roll, 11).invoke()
        val intent = shadowOf(roll).nextStartedActivity
        assertEquals(NativeMarketingCampaignActivity::class.java.name, intent.component!!.className)
        val campaign = Robolectric.buildActivity(NativeMarketingCampaignActivity::class.java, intent).setup().get()
        assertFalse(campaign.isFinishing)
        assertTrue(texts(campaign.root).contains("晒图领会员"))
        assertFalse(app.commerceManager.isPro)
        assertFalse(app.entitlementManager.isProFlow.value)
    }
}
