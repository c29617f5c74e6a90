package com.selrotec

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.sync.PushChange
import com.selrotec.data.remote.sync.PushRequest
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.remote.subscription.CreatePaymentOrderRequest
import com.selrotec.data.remote.subscription.PaymentCreateOrderItemPayload
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import unnamed.OrderResponse
import unnamed.PaymentManager

/** J29-J34: labs, development orders, pending order detail, my orders, binding by secret, returned scans. */
@RunWith(SelrotecTestRunner::class)
class LabOrderJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    @Before
    fun setUp() = agreeToPrivacy()

    /** A roll of Portra 400 (or [modelId]), 135 (or [frameFormat]), bound to [labId] when given. */
    private fun roll(labId: String? = null, modelId: String = "kodak-portra-400", createdAt: Long = 1_700_000_000_000, frameFormat: String = "135") = FilmRollEntity(
        id = UUID.randomUUID().toString(), name = "Roll", model = "Portra 400", cameraModel = null, isCustom = false,
        createdAt = createdAt, location = null, photosJson = "[]", photoCount = 0, coverUrl = null,
        modelId = modelId, labId = labId, frameFormat = frameFormat,
    ).also { io { app.filmRepository.saveFilmRoll(it) } }

    /** A signed-in user's roll with an order at the official lab that needs no payment (PLACED). */
    private fun orderedRoll(): Pair<FilmRollEntity, OrderDto> {
        signIn(backend)
        val r = roll()
        val order = io { app.filmRepository.createOrder(r.id, "Portra 400 / 135", "C-41", "135", null, "13812345678", emptyList(), "selrotec_static", null) }!!
        return storedRoll(r.id)!! to order
    }

    /** A signed-in user's roll holding an official-lab order that waits for its payment, as the confirm screen leaves it. */
    private fun pendingRoll(): Pair<FilmRollEntity, OrderResponse> {
        signIn(backend)
        val payment = io {
            (graph.paymentManager.get() as PaymentManager).submitOrder(CreatePaymentOrderRequest(productId = "sku-c41-noritsu-std",
                source = "development_order", labId = "selrotec_static", phoneNumber = "13812345678", developmentFilmInfo = "Portra 400 / 135",
                items = listOf(PaymentCreateOrderItemPayload(filmInfo = "Portra 400 / 135", process = "C-41", rollCount = 1, skuId = "sku-c41-noritsu-std"))))
        }.getOrThrow()
        val r = roll("selrotec_static").copy(orderNumber = payment.developmentOrderNumber, rawStatus = "PENDING_PAYMENT")
        io { app.filmRepository.updateFilmRoll(r) }
        return r to payment
    }

    /** Runs the main looper, its frames included, until [done] holds. */
    private fun until(what: String, done: () -> Boolean) =
        await(what) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); done() }

    /** The home with its roll cards shown, [labels] among them (the home list sits in Compose, which lays it out). */
    private fun home(vararg labels: String) =
        launchHome().also { h -> until("cards ${labels.toList()}") { composeFrame(); texts(h.window.decorView).containsAll(labels.toList()) } }

    /** Taps [lab] in the lab list; returns the order form that it opens for a result, and the request. */
    private fun pickLab(labs: NativeLabListActivity, lab: String): Pair<NativeDevelopmentOrderActivity, Intent> {
        click(labs, lab)
        until("lab picked") { shadowOf(labs).peekNextStartedActivity() != null }
        val request = shadowOf(labs).nextStartedActivity
        return next<NativeDevelopmentOrderActivity>(labs, request) to request
    }

    /** The lab list that "去冲扫" on a roll's card on home opens, once it shows [lab]. */
    private fun labList(lab: String): NativeLabListActivity {
        val h = home("去冲扫")
        click(h, "去冲扫")
        return next<NativeLabListActivity>(h).also { labs -> until("labs") { texts(labs.listContainer).contains(lab) } }
    }

    /** From the roll's card on home through the lab list to the order form of the official lab. */
    private fun officialOrderForm(): NativeDevelopmentOrderActivity = pickLab(labList("Selrotec 冲扫"), "Selrotec 冲扫").first

    /** The detail of the order on the roll's card on home, as the card's status button [button] opens it. */
    private fun orderDetailFromHome(button: String = "待确认，去联系客服"): NativePendingOrderDetailActivity {
        val h = home(button)
        click(h, button)
        return next<NativePendingOrderDetailActivity>(h)
    }

    private fun dialog() = ShadowDialog.getLatestDialog()

    /** Types [text] into the latest dialog's text field. */
    private fun typeInDialog(text: String) = views(dialog().window!!.decorView).filterIsInstance<EditText>().single().setText(text)

    /** The form's text field with the hint [hint], typed into as a user does: focused first, then the text. */
    private fun type(activity: Activity, hint: String, text: String) =
        views(activity.window.decorView).filterIsInstance<EditText>().first { it.hint == hint }.apply {
            requestFocus()
            shadowOf(activity).setCurrentFocus(this) // what a device reports; Robolectric's activity knows no focus unless told
            setText(text)
        }

    /** The text field under the label [label]. */
    private fun field(activity: Activity, label: String): EditText = views(activity.window.decorView).let { all ->
        all.drop(all.indexOfFirst { it is TextView && it !is EditText && it.text.toString() == label }).filterIsInstance<EditText>().first()
    }

    private fun png(): ByteArray = java.io.ByteArrayOutputStream().also {
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    // J29: "去冲扫" on a roll's card (the second, HP5) opens the lab list for that roll: its labs, a
    // search, the server's regions, which show only their labs; a lab tapped binds the roll and opens
    // the order form, which offers the lab's products for the film's process (HP5: black and white).
    @Test
    fun labListFromHomeShowsLabsRegionsAndProducts() {
        roll()
        val r = roll(modelId = "ilford-hp5-plus", createdAt = 1_600_000_000_000)
        val h = home("Ilford HP5 Plus")
        assertEquals(r.id, h.homeView.rolls!![1].id)
        val card = generateSequence(views(h.window.decorView).first { (it as? TextView)?.text?.toString() == "Ilford HP5 Plus" }) { it.parent as? View }
            .first { it is unnamed.FilmRollCardView }
        click(card, "去冲扫")
        val labs = next<NativeLabListActivity>(h)
        until("labs") { texts(labs.listContainer).containsAll(listOf("Selrotec 冲扫", "北方暗房")) }
        views(labs.window.decorView).filterIsInstance<EditText>().single().setText("北方")
        assertFalse(texts(labs.listContainer).contains("Selrotec 冲扫"))
        labs.searchClearButton.performClick()
        click(labs, "地区")
        until("regions") { !labs.loading }
        assertTrue(texts(labs.window.decorView).containsAll(listOf("中国大陆", "中国香港", "日本")))
        assertFalse(texts(labs.window.decorView).contains("中国台湾"))
        click(labs, "日本")
        assertEquals("JP", labs.getPrefs().getString("lab_list_shop_region_code", null))
        assertEquals(listOf("没有匹配的冲洗店"), texts(labs.listContainer))
        click(labs, "地区")
        until("regions again") { !labs.loading }
        // A tap beside the sheet closes it; the sheet's own title takes taps without closing it.
        val sheetTitle = views(labs.window.decorView).first { (it as? TextView)?.text?.toString() == "选择地区" }
        click(labs, "选择地区")
        assertTrue(sheetTitle.isShown)
        (sheetTitle.parent.parent as View).performClick()
        assertFalse(texts(labs.window.decorView).contains("选择地区"))
        click(labs, "地区")
        click(labs, "中国大陆")
        until("labs of the region") { texts(labs.listContainer).containsAll(listOf("Selrotec 冲扫", "北方暗房")) }
        val form = pickLab(labs, "Selrotec 冲扫").first
        assertEquals("Selrotec 冲扫", storedRoll(r.id)!!.labName)
        assertFalse(labs.isFinishing)
        until("products") { texts(form.form).contains("Noritsu HS-1800 · 画幅：135") }
        assertEquals(r.id, form.roll!!.id)
        assertTrue(texts(form.form).zipWithNext().contains("冲洗工艺" to "BW"))
    }

    // J30: the official lab: a signed-in user picks a product (a 120 roll: the lab scans it on its
    // second scanner), confirms with the return shipping that the lab asks for, and pays; the order
    // waits for payment at the backend, held by the roll, and names the product's scanner.
    @Test
    fun officialLabOrderIsConfirmedAndAwaitsPayment() {
        signIn(backend)
        val r = roll(frameFormat = "120")
        val form = officialOrderForm()
        until("products") { texts(form.form).contains("Fujifilm SP-3000 · 扫描尺寸：标准 · 画幅：120") }
        click(form, "Fujifilm SP-3000 · 扫描尺寸：标准 · 画幅：120")
        click(form, "提交订单")
        until("confirm") { shadowOf(form).peekNextStartedActivity() != null }
        val confirm = next<NativeConfirmOrderActivity>(form)
        until("add-ons") { texts(confirm.window.decorView).contains("底片回寄") }
        field(confirm, "收货地址").setText("上海市徐汇区 1 号")
        field(confirm, "姓名").setText("王小明")
        field(confirm, "电话").setText("13812345678")
        click(confirm, "支付 ¥28.00")
        assertEquals("请选择底片回寄，以便我们更妥善地处理您的订单", ShadowToast.getTextOfLatestToast())
        click(confirm, "—")
        click(confirm, "支付 ¥38.00")
        until("payment") { ShadowToast.getTextOfLatestToast() == "支付未完成，可在我的订单中继续支付" }
        val paymentNo = (graph.paymentManager.get() as PaymentManager).getPendingOrderNo()!!
        val held = storedRoll(r.id)!!
        assertEquals("PENDING_PAYMENT", held.rawStatus)
        val order = io { app.filmRepository.fetchOrderByToken(held.orderNumber!!) }
        assertEquals("PENDING_PAYMENT", order.rawStatus)
        assertEquals(listOf("sku-c41-sp3000-std", "sku-return"), order.items!!.map { it.skuId })
        assertEquals("C-41 · Fujifilm SP-3000", order.items!![0].process)
        backend.markPaid(paymentNo)
        assertEquals("PLACED", io { app.filmRepository.fetchOrderByToken(held.orderNumber!!) }.rawStatus)
    }

    // J30: a roll bound to a lab that takes backend orders: "查看冲扫" on its card opens the order
    // form; the number typed in its phone field right before "提交订单" is taken, and a wrong one brings
    // up the phone dialog with it; the order goes with the number mended there.
    @Test
    fun backendLabOrderIsPlacedFromTheRollCard() {
        backend.catalogUpsert("labs", JsonParser.parseString(
            """{"id": "lab-east", "name": "东方冲洗", "city": "杭州", "country": "CN", "acceptsBackendOrders": true, "spus": []}""",
        ).asJsonObject)
        io { app.filmRepository.loadLabsFirstPage() }
        val r = roll("lab-east")
        val h = home("查看冲扫")
        click(h, "查看冲扫")
        val form = next<NativeDevelopmentOrderActivity>(h)
        until("form") { texts(form.form).contains("东方冲洗 ›") }
        type(form, "收件手机号", "12812345678")
        click(form, "提交订单")
        until("phone dialog") { dialog().isShowing }
        assertEquals("12812345678", views(dialog().window!!.decorView).filterIsInstance<EditText>().single().text.toString())
        typeInDialog("13812345678")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertNull(storedRoll(r.id)!!.orderNumber)
        click(form, "提交订单")
        until("ordered") { form.isFinishing }
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast())
        val ordered = storedRoll(r.id)!!
        assertEquals("东方冲洗", ordered.labName)
        assertEquals("PLACED", io { app.filmRepository.fetchOrderByToken(ordered.orderNumber!!) }.rawStatus)
    }

    // J29 rule: the lab list stays under the order form it opened, and closes once the order is
    // placed there (the form returns RESULT_OK).
    @Test
    fun labListClosesOnceItsOrderIsPlaced() {
        backend.catalogUpsert("labs", JsonParser.parseString(
            """{"id": "lab-east", "name": "东方冲洗", "city": "杭州", "country": "CN", "acceptsBackendOrders": true, "spus": []}""",
        ).asJsonObject)
        io { app.filmRepository.loadLabsFirstPage() }
        val r = roll()
        val labs = labList("东方冲洗")
        val (form, request) = pickLab(labs, "东方冲洗")
        until("form") { texts(form.form).contains("东方冲洗 ›") }
        type(form, "收件手机号", "13812345678")
        click(form, "提交订单")
        until("ordered") { form.isFinishing }
        assertFalse(labs.isFinishing)
        shadowOf(labs).receiveResult(request, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        assertTrue(labs.isFinishing)
        val ordered = storedRoll(r.id)!!
        assertEquals("PLACED", io { app.filmRepository.fetchOrderByToken(ordered.orderNumber!!) }.rawStatus)
    }

    // J30 rule: the official lab asks a signed-out user to log in before ordering.
    @Test
    fun officialLabOrderAsksToLogInFirst() {
        val r = roll()
        val form = officialOrderForm()
        until("form") { form.roll != null && form.lab != null }
        click(form, "提交订单")
        until("login") { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals("login", shadowOf(form).nextStartedActivity.getStringExtra("com.selrotec.extra.INTERNAL_ROUTE"))
        assertNull(storedRoll(r.id)!!.orderNumber)
    }

    // J31: the card of a roll whose order waits for payment opens the order's detail: the receipt and
    // the lab's service QR code are saved to the album, and the order is cancelled, at the backend and
    // on the roll.
    @Test
    fun pendingOrderDetailSavesReceiptAndQrAndCancels() {
        val (r, payment) = pendingRoll()
        val orderNumber = payment.developmentOrderNumber!!
        val qr = File(app.cacheDir, "qr.png").apply { writeBytes(png()) }
        backend.catalogUpsert("labs", backend.catalog.lab("selrotec_static")!!.deepCopy().apply { addProperty("serviceQrCodeUrl", "file://${qr.absolutePath}") })
        io { app.filmRepository.loadLabsFirstPage() }
        io { app.filmRepository.fetchFilmModels(false) }
        val detail = orderDetailFromHome("待支付，立即支付")
        until("detail") { texts(detail.content).contains("订单号 $orderNumber") }
        click(detail, "冲扫单据")
        until("receipt") { texts(dialog().window!!.decorView).contains("保存到相册") }
        click(dialog().window!!.decorView, "保存到相册")
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        click(detail, "联系客服")
        click(dialog().window!!.decorView, "保存到相册")
        until("qr saved") { ShadowToast.getTextOfLatestToast() == "二维码已保存到相册" }
        click(detail, "取消订单")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        until("cancelled") { !texts(detail.content).contains("正在取消…") }
        assertEquals("CANCELLED", detail.order!!.rawStatus)
        assertFalse(texts(detail.content).contains("取消订单"))
        assertEquals("CANCELLED", io { app.filmRepository.fetchOrderByToken(orderNumber) }.rawStatus)
        assertEquals("CANCELLED", storedRoll(r.id)!!.rawStatus)
    }

    // J31 rule: once the tracking number is in, the lab has the film and the order can't be cancelled.
    @Test
    fun trackedOrderCannotBeCancelled() {
        val order = orderedRoll().second
        val detail = orderDetailFromHome()
        until("detail") { texts(detail.content).contains("填写寄出单号") }
        click(detail, "填写寄出单号")
        typeInDialog("SF1234567890")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        until("tracked") { texts(detail.content).contains("寄出单号 SF1234567890") }
        click(detail, "取消订单")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        until("refused") { ShadowToast.getTextOfLatestToast()?.startsWith("取消失败") == true }
        assertEquals("SHIPPED", io { app.filmRepository.fetchOrderByToken(order.secret!!) }.rawStatus)
    }

    // J32: My Orders from settings lists the account's orders; opening it refreshes the rolls'
    // orders: a roll waiting for payment is bound to its order once paid, and later statuses follow.
    @Test
    fun myOrdersListsOrdersAndBindsPaidRolls() {
        val (r, payment) = pendingRoll()
        backend.markPaid(payment.orderNo)
        val settings = openSettings()
        click(settings, app.getString(R.string.orders_my_orders))
        val orders = next<NativeMyOrdersActivity>(settings)
        until("orders") { texts(orders.listContainer).contains("Portra 400 / 135") }
        until("bound") { storedRoll(r.id)!!.secret != null }
        assertEquals("PLACED", storedRoll(r.id)!!.rawStatus)
        backend.labUpdate(payment.developmentOrderNumber!!, "DEVELOPING")
        click(settings, app.getString(R.string.orders_my_orders))
        val again = next<NativeMyOrdersActivity>(settings)
        until("status") { storedRoll(r.id)!!.rawStatus == "DEVELOPING" }
        click(again.listContainer, "Portra 400 / 135")
        val detail = next<NativePendingOrderDetailActivity>(again)
        until("detail") { texts(detail.content).contains("订单号 ${payment.developmentOrderNumber}") }
        backend.labUpdate(payment.developmentOrderNumber!!, "SCANNING")
        click(detail, "刷新订单状态")
        until("refreshed") { storedRoll(r.id)!!.rawStatus == "SCANNING" }
    }

    // J33: the card's long-press menu binds the roll to an order by the key the lab gave; a key that
    // names no order binds nothing and keeps the dialog open.
    @Test
    fun orderBoundBySecretKeyFromHome() {
        val (_, order) = orderedRoll()
        val other = roll("selrotec_static")
        val h = home("去冲扫")
        val button = views(h.window.decorView).first { it.isShown && (it as? TextView)?.text?.toString() == "去冲扫" }
        button.performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2))
        typeInDialog("0000AAAA")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        until("refused") { ShadowToast.getTextOfLatestToast()?.startsWith("绑定失败") == true }
        assertTrue(dialog().isShowing)
        assertNull(storedRoll(other.id)!!.orderNumber)
        typeInDialog(order.secret!!)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        until("bound") { ShadowToast.getTextOfLatestToast() == "绑定成功" }
        assertEquals(order.orderNumber, storedRoll(other.id)!!.orderNumber)
    }

    // J34: a roll pulled on a new install carries its order's status label but no raw status; its card's
    // button follows the label (冲洗中; 已作废 is cancelled).
    @Test
    fun pulledRollsButtonFollowsItsOrderStatusLabel() {
        signIn(backend)
        // Another install of the account pushed the rolls.
        val rolls = listOf("冲洗中", "已作废").mapIndexed { i, status ->
            PushChange("roll-$i", 0, mapOf("id" to "roll-$i", "name" to "Roll", "labId" to "selrotec_static", "orderNumber" to "SR-$i", "orderStatus" to status))
        }
        io { (graph.syncApi.get() as SyncApi).pushFilmRolls(PushRequest(rolls)) }
        syncNow(openSettings())
        until("pulled") { storedRoll("roll-1") != null }
        home("冲洗中，查看订单", "已取消，查看订单")
    }

    // J34: the lab returns its scans; opening the roll from home refreshes its order and shows them.
    @Test
    fun labReturnedScansShowInTheRoll() {
        val (r, order) = orderedRoll()
        backend.labUpdate(order.orderNumber!!, "RETURNED", mapOf("scan1.jpg" to png(), "scan2.jpg" to png()))
        // The card's title names the film once the catalog, which the home loads, is in.
        val h = home("待确认，去联系客服", "Kodak Portra 400")
        click(h, "Kodak Portra 400")
        val screen = next<NativeFilmRollDetailActivity>(h)
        until("scans") { screen.photoList.map { it.fileName } == listOf("返图_1.jpg", "返图_2.jpg") }
        assertEquals("RETURNED", storedRoll(r.id)!!.rawStatus)
        assertTrue(screen.metadataView.text.endsWith("2 张"))
        screen.photoList.forEach { screen.cell(it.id) }
    }
}
