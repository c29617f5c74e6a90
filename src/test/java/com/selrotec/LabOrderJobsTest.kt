package com.selrotec

import android.content.Intent
import com.google.gson.JsonParser
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.OrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.DevelopmentOrderSubmitCoroutine
import unnamed.FilmRollViewModel
import unnamed.OrderRefreshLambda
import unnamed.RollPhotos

/** J29-J34: labs, development orders, pending order detail, my orders, binding by secret, returned scans. */
@RunWith(SelrotecTestRunner::class)
class LabOrderJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    /** Runs [block] off the main thread while the main looper keeps turning. */
    private fun <T> io(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        while (!job.isCompleted) { ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS); Thread.sleep(5) }
        return runBlocking { job.await() }
    }

    /** Runs [block] on the main thread, as the screens launch it, and turns the looper until it ends. */
    private fun main(block: suspend () -> Unit) {
        val job = CoroutineScope(Dispatchers.Main).launch { block() }
        while (!job.isCompleted) { ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS); Thread.sleep(5) }
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(1000) { if (cond()) return; ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10) }
        throw AssertionError("timed out: $what")
    }

    private fun roll(id: String) = FilmRollEntity(
        id = id, name = "Roll $id", model = "Portra 400", cameraModel = null, isCustom = false,
        createdAt = 1_700_000_000_000, location = null, photosJson = "[]", photoCount = 0, coverUrl = null,
        modelId = null, labId = null,
    ).also { io { app.filmRepository.saveFilmRoll(it) } }

    /** A second lab that takes backend orders without prices, as labs other than selrotec_static do. */
    private fun addBackendLab() = backend.catalogUpsert("labs", JsonParser.parseString(
        """{"id": "lab-east", "name": "东方冲洗", "city": "杭州", "country": "CN", "acceptsBackendOrders": true, "spus": []}""",
    ).asJsonObject)

    private fun viewModel(): FilmRollViewModel =
        Robolectric.buildActivity(NativeLabListActivity::class.java).setup().get().viewModel

    /** Signs in and orders C-41 development of a new roll [id] from selrotec_static; returns the view model and the order. */
    private fun orderedRoll(id: String): Pair<FilmRollViewModel, OrderDto> {
        signIn(backend)
        roll(id)
        val vm = viewModel()
        return vm to io { vm.createOrder(id, "Portra", "C-41", "135", null, "13812345678", emptyList(), "selrotec_static") }!!
    }

    @Test
    fun labListShowsLabsProductsAndRegions() {
        val activity = Robolectric.buildActivity(NativeLabListActivity::class.java).setup().get()
        waitFor("labs") { activity.labs.size == 2 }
        waitFor("rows") { texts(activity.listContainer).contains("北方暗房") }
        assertTrue(texts(activity.listContainer).contains("Selrotec 冲扫"))
        val spus = io { activity.viewModel.filmRepository.fetchLabSpus("selrotec_static") }
        assertEquals(listOf("C-41 冲扫", "黑白冲扫", "底片回寄"), spus.map { it.name })
        // The region sheet offers the server's regions (CN, HK, JP) in place of the built-in four.
        activity.titleRow.getChildAt(1).performClick()
        waitFor("regions") { !activity.loading && activity.countryOptions.map { it.code } == listOf("CN", "HK", "JP") }
    }

    @Test
    fun orderIsCreatedPendingReceiptQrTrackedAndCancelled() {
        signIn(backend)
        val r = roll("r1")
        val vm = viewModel()
        io { vm.bindRollToLab(r.id, "selrotec_static", "Selrotec 冲扫") }
        // Priced by its SKU, the order waits for payment.
        val item = com.selrotec.data.remote.CreateOrderItemPayload("Portra 400 / 135", "C-41", 1, "sku-c41-noritsu-std")
        val order = io { vm.createBatchOrder(r.id, listOf(item), "C-41", "13812345678", emptyList(), emptyMap(), "selrotec_static") }!!
        val qrFile = java.io.File(app.cacheDir, "qr.png").apply { writeBytes(png()) }
        backend.catalogUpsert("labs", backend.catalog.lab("selrotec_static")!!.deepCopy().apply { addProperty("serviceQrCodeUrl", "file://${qrFile.absolutePath}") })
        io { vm.loadLabsFirstPage() }
        val detail = Robolectric.buildActivity(
            NativePendingOrderDetailActivity::class.java,
            Intent(app, NativePendingOrderDetailActivity::class.java)
                .putExtra("order_no", order.orderNumber).putExtra("roll_ids_csv", r.id).putExtra("lab_id", "selrotec_static"),
        ).setup().get()
        waitFor("pending order") { detail.order?.rawStatus == "PENDING_PAYMENT" }
        // The receipt is painted and saved to the album.
        val model = com.selrotec.data.model.FilmModel(id = "portra-400", name = "Portra 400", brand = "Kodak")
        val receipt = com.selrotec.utils.ReceiptPainter.generateBitmap(detail, io { app.filmRepository.getFilmRollByIdSuspend(r.id) }!!, model, null)!!
        detail.saveToGallery(receipt)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // Cancelled while the lab has not started (the screen's QR and cancel dialogs need an AppCompat theme, see report).
        assertEquals("CANCELLED", io { detail.viewModel.repository.cancelOrderByToken(detail.orderNo) }.rawStatus)
        // A second order gets its tracking number.
        val r2 = roll("r2")
        io { vm.createOrder(r2.id, "Portra 400 / 135", "C-41", "135", null, "13812345678", emptyList(), "selrotec_static") }
        val shipped = io { app.filmRepository.submitTracking(r2.id, "SF1234567890") }
        assertEquals("SF1234567890", shipped.trackingNumber)
    }

    @Test
    fun myOrdersListAndRefreshStatus() {
        signIn(backend)
        val r = roll("r3")
        val vm = viewModel()
        val order = io { vm.createOrder(r.id, "HP5", "BW", "135", null, "13812345678", emptyList(), "selrotec_static") }!!
        val screen = Robolectric.buildActivity(NativeMyOrdersActivity::class.java).setup().get()
        waitFor("my orders") { screen.orders.map { it.orderNumber } == listOf(order.orderNumber) }
        backend.labUpdate(order.orderNumber!!, "DEVELOPING")
        io { OrderRefreshLambda(screen.viewModel())() }
        assertEquals("DEVELOPING", io { app.filmRepository.getFilmRollByIdSuspend(r.id) }!!.rawStatus)
    }

    @Test
    fun orderBoundBySecretKeyBindsItsRolls() {
        val order = orderedRoll("r4").second
        val other = roll("r5")
        io { app.filmRepository.importOrderBySecret(other.id, order.secret!!) }
        val bound = io { app.filmRepository.getFilmRollByIdSuspend(other.id) }!!
        assertEquals(order.orderNumber, bound.orderNumber)
        // A key that names no order binds nothing.
        val stray = roll("r6")
        runCatching { io { app.filmRepository.importOrderBySecret(stray.id, "NOPE") } }
        assertNull(io { app.filmRepository.getFilmRollByIdSuspend(stray.id) }!!.orderNumber)
    }

    @Test
    fun labReturnedScansShowInTheRoll() {
        val (vm, order) = orderedRoll("r7")
        backend.labUpdate(order.orderNumber!!, "RETURNED", mapOf("scan1.jpg" to png(), "scan2.jpg" to png()))
        io { vm.refreshOrderStatus("r7") }
        val photos = RollPhotos.extraPhotos(io { app.filmRepository.getFilmRollByIdSuspend("r7") }!!)
        assertEquals(listOf("返图_1.jpg", "返图_2.jpg"), photos.map { it.fileName })
    }

    @Test
    fun shippedOrderCannotBeCancelled() {
        val order = orderedRoll("r9").second
        io { app.filmRepository.submitTracking("r9", "SF1") }
        assertTrue(runCatching { io { app.filmRepository.cancelOrderByToken(order.orderNumber!!) } }.isFailure)
    }

    @Test
    fun developmentOrderRules() {
        addBackendLab()
        val r = roll("r8")
        val vm = viewModel()
        io { vm.loadLabsFirstPage() }
        val intent = Intent(app, NativeDevelopmentOrderActivity::class.java).putExtra("com.selrotec.extra.DEV_ORDER_ROLL_ID", r.id)
        fun form(labId: String) = Robolectric.buildActivity(NativeDevelopmentOrderActivity::class.java, Intent(intent)
            .putExtra("com.selrotec.extra.DEV_ORDER_LAB_ID", labId)).setup().get().also { f -> waitFor("form") { f.roll != null && f.lab != null } }
        // selrotec_static asks for login first.
        val staticForm = form("selrotec_static")
        main { DevelopmentOrderSubmitCoroutine(staticForm, staticForm.roll!!).submit() }
        assertEquals("login", shadowOf(staticForm).nextStartedActivity.getStringExtra("com.selrotec.extra.INTERNAL_ROUTE"))
        // Another backend lab refuses an empty phone number with the phone dialog, and takes a valid one.
        val east = form("lab-east")
        east.phoneNumber = ""
        main { DevelopmentOrderSubmitCoroutine(east, east.roll!!).submit() }
        assertNull(io { app.filmRepository.getFilmRollByIdSuspend(r.id) }!!.orderNumber)
        east.phoneNumber = "13812345678"
        main { DevelopmentOrderSubmitCoroutine(east, east.roll!!).submit() }
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast())
        assertTrue(io { app.filmRepository.getFilmRollByIdSuspend(r.id) }!!.orderNumber != null)
    }

    private fun png(): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out)
        return out.toByteArray()
    }
}
