package com.selrotec

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.JsonParser
import com.selrotec.data.model.Photo
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import unnamed.PaymentManager

/** J35-J39 from the screens: SMS sign-in and its session, the Pro devices screen, buying Pro on the paywall, restore, the campaign. */
@RunWith(SelrotecTestRunner::class)
class AccountProJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server
    private val phone = "13812345678"

    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() = agreeToPrivacy()

    /** Screens collect app-wide flows while they live (and the contact sheet keeps drawing): none of this test is left. */
    @After
    fun tearDown() {
        screens.forEach { it.destroy() }
        ShadowLooper.idleMainLooper()
    }

    /** Runs the main looper with its clock moving until [done] holds: the screens' retries and debounces wait on that clock. */
    private fun awaitTicking(what: String, done: () -> Boolean) = await(what) { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); done() }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun paymentManager() = graph.paymentManager.get() as PaymentManager

    /** The user taps home's 设置. */
    private fun openSettings(): NativeSettingsActivity {
        val home = Robolectric.buildActivity(NativeHomeActivity::class.java).setup().also { screens += it }.get()
        click(home, "设置")
        return Robolectric.buildActivity(NativeSettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun tapRow(settings: NativeSettingsActivity, description: Int) = click(settings, settings.getString(description))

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

    /** Destroys [controller]'s MainActivity, so no graph of this test is left collecting route requests. */
    private fun close(controller: ActivityController<MainActivity>) {
        controller.destroy()
        ShadowLooper.idleMainLooper()
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /** The Compose roots of every window shown (popups and dialogs have their own). */
    private fun composeRoots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val windows = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        return windows.flatMap { views(it) }.filterIsInstance<ViewRootForTest>()
    }

    /** The texts Compose shows in [activity]'s window, laid out as a drawn frame would (Robolectric draws none). */
    private fun composeTexts(activity: Activity): List<String> {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        val root = views(activity.window.decorView).filterIsInstance<ViewRootForTest>().first().apply { measureAndLayoutForTest() }
        return nodes(root.semanticsOwner.unmergedRootSemanticsNode).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
    }

    /** MainActivity's pro_devices route; nothing in the app navigates there, so it is opened by its internal-route intent. */
    private fun openProDevices(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).setAction("com.selrotec.action.OPEN_INTERNAL_ROUTE").putExtra("com.selrotec.extra.INTERNAL_ROUTE", "pro_devices")).setup()

    /** J35, J38: the login from settings links this device to the account; the Pro devices screen lists it as this one, without Pro. */
    @Test
    fun smsLoginFromSettingsLinksThisDevice() {
        val login = openLogin(openSettings())
        logIn(login.get())
        await("signed in") { app.userAuthManager.isLoggedIn.value }
        assertEquals(phone, app.userAuthManager.currentUser.value!!.phone)
        close(login)
        val devices = openProDevices()
        await("devices") { composeTexts(devices.get()).any { it.endsWith("（本机）") } }
        assertTrue(composeTexts(devices.get()).containsAll(listOf("已占用 0 / 2", "本机未占用名额")))
        close(devices)
    }

    /** J35: a wrong code shows the server's refusal on the form and does not sign in. */
    @Test
    fun wrongSmsCodeShowsTheErrorAndDoesNotSignIn() {
        val login = openLogin(openSettings())
        logIn(login.get()) { sent -> if (sent == "000000") "111111" else "000000" }
        await("error") { "验证码错误或已过期" in texts(login.get().window.decorView) }
        assertFalse(app.userAuthManager.isLoggedIn.value)
        close(login)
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

    /** J35, J40: settings' account row logs out after a confirmation; the server ends the session too. */
    @Test
    fun logoutFromSettingsEndsTheSessionOnTheServerToo() {
        signIn(backend, phone)
        val refreshToken = storedRefreshToken()
        val settings = openSettings()
        tapRow(settings, R.string.section_account)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("logged out") { toast() == settings.getString(R.string.account_logged_out_toast) }
        assertFalse(app.userAuthManager.isLoggedIn.value)
        assertNull(app.userAuthManager.currentUser.value)
        assertEquals(401, refreshElsewhere(refreshToken))
    }

    /** Settings' PRO row opens the paywall; its products load. */
    private fun openPaywall(settings: NativeSettingsActivity): NativePaywallActivity {
        tapRow(settings, R.string.pro_upgrade_cd)
        val paywall = Robolectric.buildActivity(NativePaywallActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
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
        val devices = openProDevices()
        await("devices") { "本机已占用一个名额" in composeTexts(devices.get()) }
        assertTrue("已占用 1 / 2" in composeTexts(devices.get()))
        close(devices)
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

    /** J39: with a campaign running, the banner of a roll's contact sheet opens the campaign, which grants nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun contactSheetBannerOpensTheRunningCampaign() {
        val now = Instant.now()
        backend.startCampaign(JsonParser.parseString("""{"enabled": true, "campaignId": "c1", "title": "晒图领会员", "headline": "晒索引图领 PRO",
            "slots": ["index_sheet_banner"], "startAt": "${now.minusSeconds(3600)}", "endAt": "${now.plusSeconds(3600)}"}""").asJsonObject)
        io { app.filmRepository.syncClientConfig() } // the client config, as the app's start fetches it
        val dir = File(app.filesDir, "ImportedPhotos").apply { mkdirs() }
        val photos = (1..2).map { i ->
            val f = File(dir, "p$i.jpg").also { ImageIO.write(BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", it) }
            Photo(id = UUID.randomUUID().toString(), url = f.absolutePath, fileName = f.name, assetIdentifier = "copy:p$i", importSource = "local")
        }
        val screen = Robolectric.buildActivity(NativeFilmRollDetailActivity::class.java, Intent(app, NativeFilmRollDetailActivity::class.java)
            .putExtra(NativeFilmRollDetailActivity.EXTRA_ROLL_ID, newRoll(photos).id)).setup().also { screens += it }.get()
        val turn = { repeat(50) { shadowOf(Looper.getMainLooper()).runOneTask() } }
        await("photos") { turn(); screen.photoList.size == 2 }
        // The roll's menu (the last button of its title row) and its 索引图 item.
        screen.titleRow.getChildAt(screen.titleRow.childCount - 1).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == "索引图" }
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item)
        val banner = {
            turn()
            composeRoots().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
                .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "晒索引图领 PRO" } && SemanticsActions.OnClick in n.config }
        }
        await("banner") { banner() != null }
        banner()!!.config[SemanticsActions.OnClick].action!!.invoke()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(NativeMarketingCampaignActivity::class.java.name, intent.component!!.className)
        // Built without waiting for the main looper to idle: the sheet behind keeps drawing frames.
        val campaign = Robolectric.buildActivity(NativeMarketingCampaignActivity::class.java, intent).create().start().resume().get()
        assertFalse(campaign.isFinishing)
        assertTrue(texts(campaign.root).contains("晒图领会员"))
        assertFalse(app.commerceManager.isPro)
        assertFalse(app.entitlementManager.isProFlow.value)
    }
}
