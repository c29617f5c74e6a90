package com.selrotec

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.JsonParser
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.PaymentManager

/** J35-J39 from the screens: SMS sign-in and its session, the Pro devices screen, buying Pro on the paywall, restore, the campaign. */
@RunWith(SelrotecTestRunner::class)
class AccountProJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server
    private val phone = "13812345678"

    @Before
    fun setUp() = agreeToPrivacy()

    private fun paymentManager() = graph.paymentManager.get() as PaymentManager

    private fun showsRow(settings: NativeSettingsActivity, description: Int) =
        views(settings.listContainer).any { it.contentDescription == settings.getString(description) }

    /** Taps settings' restore row and waits for the restore to end; returns its toast. */
    private fun restore(settings: NativeSettingsActivity): String? {
        tapRow(settings, R.string.pro_restore)
        awaitTicking("restore") { !settings.isProRestoreStarted }
        return toast()
    }

    /** Settings' login row opens MainActivity's "login" route. */
    private fun openLogin(settings: NativeSettingsActivity): ActivityController<MainActivity> {
        tapRow(settings, R.string.account_login_cd)
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        await("login screen") { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); "手机号登录" in texts(controller.get().window.decorView) }
        return controller
    }

    /** Types the phone, asks for a code, types the code [typed] makes of the one the SMS carried, accepts the terms and taps 登录. */
    private fun logIn(main: MainActivity, typed: (String) -> String = { it }) {
        val (phoneField, codeField) = views(main.window.decorView).filterIsInstance<EditText>()
        phoneField.setText(phone)
        click(main, "获取验证码")
        await("code sent") { backend.smsCode(phone) != null }
        codeField.setText(typed(backend.smsCode(phone)!!))
        views(main.window.decorView).filterIsInstance<CheckBox>().single().performClick() // the terms
        click(main, "登录")
    }

    /** Destroys [controller]'s MainActivity before the next one opens, so that no graph of it is left collecting route requests. */
    private fun close(controller: ActivityController<MainActivity>) {
        controller.destroy()
        ShadowLooper.idleMainLooper()
    }

    /** MainActivity's pro_devices route; nothing in the app navigates there, so it is opened by its internal-route intent. */
    private fun openProDevices(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).setAction("com.selrotec.action.OPEN_INTERNAL_ROUTE").putExtra("com.selrotec.extra.INTERNAL_ROUTE", "pro_devices")).setup()

    /**
     * J35, J38: the login from settings links this device to the account and closes back to settings, which shows the
     * account; the Pro devices screen lists this device as this one, without Pro.
     */
    @Test
    fun smsLoginFromSettingsLinksThisDeviceAndReturnsToSettings() {
        val home = launchHome()
        click(home, "设置")
        val settings = Robolectric.buildActivity(NativeSettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val login = openLogin(settings.get())
        settings.pause()
        logIn(login.get())
        await("signed in") { app.userAuthManager.isLoggedIn.value }
        assertEquals(phone, app.userAuthManager.currentUser.value!!.phone)
        await("login closed") { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); login.get().isFinishing }
        settings.resume()
        assertTrue(showsRow(settings.get(), R.string.section_account))
        assertFalse(showsRow(settings.get(), R.string.account_login_cd))
        close(login)
        openProDevices()
        await("devices") { composeTexts().any { it.endsWith("（本机）") } }
        assertTrue(composeTexts().containsAll(listOf("已占用 0 / 2", "本机未占用名额")))
    }

    /** J35: a wrong code shows the server's refusal on the form and does not sign in. */
    @Test
    fun wrongSmsCodeShowsTheErrorAndDoesNotSignIn() {
        val login = openLogin(openSettings())
        logIn(login.get()) { sent -> if (sent == "000000") "111111" else "000000" }
        await("error") { "验证码错误或已过期" in texts(login.get().window.decorView) }
        assertFalse(app.userAuthManager.isLoggedIn.value)
        click(login.get(), "返回") // back to settings, still signed out
        assertTrue(login.get().isFinishing)
    }

    /** Signs in with access tokens that have run out by the time this returns; the stand-in issues long-lived ones again. */
    private fun signInWithTokensThatRunOut() {
        backend.accessTtl = Duration.ofSeconds(2)
        signIn(backend, phone)
        backend.accessTtl = Duration.ofHours(1)
        Thread.sleep(2_100)
    }

    /** J35: a request the server refuses for the expired access token is sent again with a token renewed by the refresh token. */
    @Test
    fun expiredAccessTokenIsRenewedWhenARequestIsRefused() {
        signInWithTokensThatRunOut()
        val settings = openSettings()
        assertEquals(settings.getString(R.string.pro_restore_none_toast), restore(settings))
        assertTrue(app.userAuthManager.isLoggedIn.value)
    }

    /** The refresh token this device keeps. */
    private fun storedRefreshToken(): String = EncryptedSharedPreferences.create(
        app, "pixel_capture_user_auth",
        MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    ).getString("refresh_token", null)!!

    /** Another client sends [refreshToken] to the server's token refresh; returns the HTTP status. */
    private fun refreshElsewhere(refreshToken: String): Int = OkHttpClient().newCall(
        Request.Builder().url(backend.origin + "api/auth/token/refresh")
            .post("""{"refreshToken":"$refreshToken"}""".toRequestBody("application/json".toMediaType())).build(),
    ).execute().use { it.code }

    /** J35: once another client has used this session's refresh token, the next refused request signs this device out. */
    @Test
    fun refreshTokenUsedElsewhereSignsThisDeviceOut() {
        signInWithTokensThatRunOut()
        assertEquals(200, refreshElsewhere(storedRefreshToken()))
        val settings = openSettings()
        restore(settings)
        assertFalse(app.userAuthManager.isLoggedIn.value)
        assertTrue(showsRow(settings, R.string.account_login_cd))
    }

    /** J35, J40: settings' account row logs out after a confirmation and turns into the login row at once; the server ends the session too. */
    @Test
    fun logoutFromSettingsEndsTheSessionOnTheServerToo() {
        signIn(backend, phone)
        val refreshToken = storedRefreshToken()
        val settings = openSettings()
        tapRow(settings, R.string.section_account)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        await("logged out") { toast() == settings.getString(R.string.account_logged_out_toast) }
        assertFalse(app.userAuthManager.isLoggedIn.value)
        assertNull(app.userAuthManager.currentUser.value)
        assertTrue(showsRow(settings, R.string.account_login_cd))
        assertFalse(showsRow(settings, R.string.section_account) || showsRow(settings, R.string.delete_account))
        assertEquals(401, refreshElsewhere(refreshToken))
    }

    /** Settings' PRO row opens the paywall; its products load. */
    private fun openPaywall(settings: NativeSettingsActivity): NativePaywallActivity {
        tapRow(settings, R.string.pro_upgrade_cd)
        val paywall = next<NativePaywallActivity>(settings)
        await("products") { texts(paywall.window.decorView).any { it.startsWith("Pro 月度会员") } }
        return paywall
    }

    /** Taps 立即开通 and waits for the checkout to come back unpaid; returns the order the app keeps as pending. */
    private fun buy(paywall: NativePaywallActivity): String {
        click(paywall, "立即开通")
        awaitTicking("checkout") { !paywall.processing }
        return paymentManager().getPendingOrderNo()!!
    }

    /** J36, J37: the paywall's order stays unpaid, so restore finds nothing; once the payer pays it, restore brings Pro. */
    @Test
    fun paywallOrderGrantsProOnlyOnceRestoreFindsItPaid() {
        signIn(backend, phone)
        val settings = openSettings()
        val orderNo = buy(openPaywall(settings))
        assertFalse(app.commerceManager.isPro)
        assertEquals(settings.getString(R.string.pro_restore_none_toast), restore(settings))
        assertEquals(orderNo, paymentManager().getPendingOrderNo())

        backend.markPaid(orderNo)
        assertEquals(settings.getString(R.string.pro_restore_success_toast), restore(settings))
        assertNull(paymentManager().getPendingOrderNo())
        assertTrue(showsRow(settings, R.string.pro_active_cd))
        // The server's status grants Pro; the entitlement token fetched with it cannot be verified
        // without the entitlement key, so the local entitlement alone grants nothing.
        assertTrue(app.commerceManager.isPro)
        assertTrue(app.subscriptionManager.stateFlow.value.hasAuthoritativeStatus)
        assertFalse(app.entitlementManager.isProFlow.value)
        assertTrue(app.entitlementManager.unverifiedFlow.value)
        // J38: this device holds one of the account's Pro seats.
        openProDevices()
        await("devices") { "本机已占用一个名额" in composeTexts() }
        assertTrue("已占用 1 / 2" in composeTexts())
    }

    /** J36: with an order still unpaid, buying again offers to cancel it; a cancelled order can no longer be paid. */
    @Test
    fun buyingAgainOffersToCancelTheUnpaidOrder() {
        signIn(backend, phone)
        val paywall = openPaywall(openSettings())
        val orderNo = buy(paywall)
        click(paywall, "立即开通")
        await("pending order") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains(orderNo))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("cancelled") { toast() == "订单已取消" }
        assertNull(paymentManager().getPendingOrderNo())
        assertThrows(IllegalStateException::class.java) { backend.markPaid(orderNo) }
    }

    /**
     * J39: with a campaign running, the banner of a roll's contact sheet opens the campaign; its form keeps what the
     * user typed when screenshots are picked, and its submit grants nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun contactSheetBannerOpensTheRunningCampaignWhoseFormKeepsTheTypedText() {
        val now = Instant.now()
        backend.startCampaign(JsonParser.parseString("""{"enabled": true, "campaignId": "c1", "title": "晒图领会员", "headline": "晒索引图领 PRO",
            "slots": ["index_sheet_banner"], "startAt": "${now.minusSeconds(3600)}", "endAt": "${now.plusSeconds(3600)}"}""").asJsonObject)
        io { app.filmRepository.syncClientConfig() } // the client config, as the app's start fetches it
        val photos = localPhotos(2)
        val roll = Robolectric.buildActivity(NativeFilmRollDetailActivity::class.java, Intent(app, NativeFilmRollDetailActivity::class.java)
            .putExtra(NativeFilmRollDetailActivity.EXTRA_ROLL_ID, newRoll(photos).id)).setup()
        val screen = roll.get()
        awaitDrawing("photos") { screen.photoList.size == 2 }
        screen.pickMenu("索引图")
        awaitDrawing("banner") { composeButton("晒索引图领 PRO") != null }
        composeButton("晒索引图领 PRO")!!.config[SemanticsActions.OnClick].action!!.invoke()
        val intent = shadowOf(screen).nextStartedActivity
        roll.pause().stop() // covered by the campaign, the sheet stops drawing frames
        val campaign = next<NativeMarketingCampaignActivity>(screen, intent)
        assertTrue(texts(campaign.root).contains("晒图领会员"))

        click(campaign, "参加活动")
        val (link, note) = views(campaign.root).filterIsInstance<EditText>()
        link.setText("https://www.xiaohongshu.com/explore/abc")
        note.setText("第一卷")
        click(campaign, "选择发布截图（1–3 张）")
        val picked = photos.map { Uri.fromFile(java.io.File(it.url)) }
        shadowOf(campaign).receiveResult(shadowOf(campaign).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri(null, picked[0]).apply { addItem(ClipData.Item(picked[1])) } })
        val form = views(campaign.root).filterIsInstance<EditText>().map { it.text.toString() }
        assertEquals(listOf("https://www.xiaohongshu.com/explore/abc", "第一卷"), form)
        assertEquals(2, views(campaign.root).count { it.contentDescription == "移除截图" })

        views(campaign.root).filterIsInstance<CheckBox>().single().performClick()
        click(campaign, "提交")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(texts(campaign.root).contains("晒索引图领 PRO")) // the campaign page again
        assertFalse(app.commerceManager.isPro)
        assertFalse(app.entitlementManager.isProFlow.value)
    }
}
