package com.selrotec

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.Gson
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.repository.FilmRollSortOption
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowLooper
import unnamed.CameraItem
import unnamed.CameraListAdapter
import unnamed.CameraPickerView
import unnamed.CameraRowViewHolder
import unnamed.FilmPickerView
import unnamed.HomeCameraStore
import unnamed.HomeRollListView
import unnamed.ItemHolderState
import unnamed.ReorderFilmRollLambda

/** The home jobs (J2-J5): create, edit, list/sort/delete rolls, and the home cameras. */
@RunWith(SelrotecTestRunner::class)
class HomeJobsTest {
    private val repo get() = app.filmRepository
    @get:Rule val backend = BackendRule()

    @Before
    fun setUp() = agreeToPrivacy()

    private fun newRoll(created: Long, camera: String? = null, photos: List<Photo> = emptyList(), shot: Long? = null, start: Long? = null) = FilmRollEntity(
        id = UUID.randomUUID().toString(), name = "Roll", model = "Portra 400", cameraModel = camera, cameraModelId = camera,
        isCustom = false, createdAt = created, shootingDateAt = shot, location = null, photosJson = Gson().toJson(photos),
        photoCount = photos.size, coverUrl = null, modelId = "kodak-portra-400", labId = null,
    ).copy(shootingStartDateAt = start).also { runBlocking { repo.saveFilmRoll(it) } }

    private fun NativeHomeActivity.rollIds() =
        homeView.rollAdapter.rows.filterIsInstance<HomeRollListView.RollItem>().map { it.roll.id }

    /** Opens the roll's screen with a tap on its card on home. */
    private fun openRollScreen(home: NativeHomeActivity, title: String): ActivityController<NativeFilmRollDetailActivity> {
        composeFrame()
        click(home, title)
        return Robolectric.buildActivity(NativeFilmRollDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup()
    }

    /** Taps the roll's summary line and picks [item] in the sheet of the roll's details. */
    private fun NativeFilmRollDetailActivity.detailSheet(item: String) {
        await("roll shown") { metadataView.text.isNotEmpty() }
        click(this, metadataView.text.toString())
        val sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        sheet.clickOnItem(sheet.items.indexOfFirst { it == item })
        ShadowLooper.idleMainLooper()
    }

    /** Taps day [day] of the month that the open date picker shows, then its OK. */
    private fun pickDay(host: FragmentActivity, day: Int) {
        ShadowLooper.idleMainLooper()
        val picker = host.supportFragmentManager.findFragmentByTag("selrotecDatePicker") as MaterialDatePicker<*>
        val root = picker.dialog!!.window!!.decorView
        val month = views(root).filterIsInstance<GridView>().first { g -> (0 until g.adapter.count).any { g.adapter.getItem(it) == picker.selection } }
        val position = (0 until month.adapter.count).first { i ->
            (month.adapter.getItem(i) as? Long)?.let { Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = it }.get(Calendar.DAY_OF_MONTH) } == day
        }
        month.performItemClick(month.adapter.getView(position, null, month), position, month.adapter.getItemId(position))
        click(root, "OK")
    }

    /** Chooses [label] in the popup menu shown last. */
    private fun chooseInMenu(label: String) {
        fun ListView.indexOf(label: String) = (0 until adapter.count).firstOrNull { adapter.getItem(it)?.toString() == label }
        val list = windowViews().flatMap { views(it) }.filterIsInstance<ListView>().last { it.indexOf(label) != null }
        val position = list.indexOf(label)!!
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        ShadowLooper.idleMainLooper()
    }

    /** The camera chips of home's strip, beside its "+ 添加相机". */
    private fun NativeHomeActivity.cameraChips() =
        (views(window.decorView).first { (it as? TextView)?.text == "+ 添加相机" }.parent as View).let(::views).filter { it.isLongClickable }

    /** The camera picker's list (the first commit's CameraPickerView) on this screen. */
    private val Activity.cameraList get() = views(window.decorView).filterIsInstance<CameraPickerView>().single().recyclerView

    /** The names of the cameras that the picker lists, after a frame. */
    private fun Activity.listedCameras(): List<String> {
        composeFrame()
        return (cameraList.adapter as CameraListAdapter).items.mapNotNull { (it as? CameraItem)?.camera?.name }
    }

    /** The picker's row of camera [name], scrolled into view. */
    private fun Activity.cameraRow(name: String): CameraRowViewHolder {
        await("camera $name") { name in listedCameras() }
        val position = (cameraList.adapter as CameraListAdapter).items.indexOfFirst { (it as? CameraItem)?.camera?.name == name }
        cameraList.scrollToPosition(position)
        composeFrame()
        return cameraList.findViewHolderForAdapterPosition(position) as CameraRowViewHolder
    }

    /** The row's action icon shows the check: the home picker's camera on the strip, or a roll's camera. */
    private fun CameraRowViewHolder.checked() = shadowOf(actionImage.drawable).createdFromResId == com.selrotec.R.drawable.ms_check_20

    /** The texts of home's camera strip; a long press on the chip [label]. */
    private fun NativeHomeActivity.strip() = cameraChips().map { (it as TextView).text.toString() }
    private fun NativeHomeActivity.longPressChip(label: String) = cameraChips().first { (it as TextView).text == label }.performLongClick()

    /** The texts of home's chosen chips (全部 or a camera), drawn in other colours than "+ 添加相机". */
    private fun NativeHomeActivity.chosenChips(): List<String> {
        composeFrame()
        val add = views(window.decorView).first { (it as? TextView)?.text == "+ 添加相机" } as TextView
        return views(add.parent as View).filterIsInstance<TextView>().filter { it.currentTextColor != add.currentTextColor }.map { it.text.toString() }
    }

    /** Other installs' stored preferences, by file: one device plays two installs of the account. */
    private val otherInstall = HashMap<String, Map<String, *>>()

    /** Swaps this install's preferences [file] with the other install's (none at first). */
    private fun switchInstall(file: String) {
        val prefs = app.getSharedPreferences(file, Context.MODE_PRIVATE)
        val mine = prefs.all.toMap()
        prefs.edit().clear().apply { otherInstall[file].orEmpty().forEach { (k, v) -> if (v is Int) putInt(k, v) else putString(k, v as String) } }.commit()
        otherInstall[file] = mine
    }

    /** The user syncs on the cloud-sync screen (on mobile data, anyway); returns once the pull has run. */
    private fun syncFrom(home: NativeHomeActivity) {
        val last = app.syncEngine.lastSyncTime
        syncNow(openSettings(home))
        pressDialogButton("仍要同步")
        await("synced") { app.syncEngine.lastSyncTime > last }
    }

    private val syncApi get() = graph.syncApi.get() as SyncApi

    /** Swipes [row] to the left as a finger does. */
    private fun swipeLeft(row: View) {
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 250f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_UP to 20f)) {
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 20f, 0))
        }
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    // J2: home's create button -> film sheet -> the film's intro and its create button -> confirm form,
    // whose start date, frame (format, then size) and camera (in its picker) are picked -> a row in Room, which home lists.
    @Test
    fun createsRollFromHome() {
        val home = launchHome()
        val confirm = openNewRollForm(home)
        val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1 // a day other than today
        click(confirm, "开始日期")
        pickDay(confirm, day)
        click(confirm, "120")
        click(confirm, "6×7")
        click(confirm, "相机")
        next<CameraModelActivity>(confirm).cameraRow("T2").itemView.performClick()
        ShadowInstrumentation.getInstrumentation().run { callActivityOnPause(confirm); callActivityOnResume(confirm) } // the picker closed, the form is back
        click(confirm, "开始拍摄")
        await("saved roll") { confirm.isFinishing }
        val saved = runBlocking { repo.getAllFilmRolls().first() }.single()
        assertEquals("kodak-portra-400", saved.modelId)
        assertEquals("Kodak Portra 400", saved.name)
        assertEquals("120" to "6×7", saved.frameFormat to saved.frameSize)
        assertEquals("contax-t2", saved.cameraModelId)
        assertEquals(day, Calendar.getInstance().apply { timeInMillis = saved.shootingStartDateAt!! }.get(Calendar.DAY_OF_MONTH))
        composeFrame()
        assertTrue("Kodak Portra 400" in texts(home.homeView))
    }

    // J2: home's deferred start ends with the photo migration, 12 s on, on an IO thread: home's list is then redrawn on
    // the main thread only (one redrawn off it broke the list's focus state, and a later redraw ended home's collector),
    // and a roll made from home afterwards shows as its card.
    @Test
    fun homeListsANewRollOnceThePhotoMigrationHasFinished() {
        val home = launchHome()
        val redrawnOn = java.util.Collections.synchronizedSet(HashSet<Thread>())
        home.homeView.recyclerView.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redrawnOn += Thread.currentThread() }
        })
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS) // home's deferred start
        Thread.sleep(12_000) // the migration's delay runs on the wall clock
        await("migration finished") { home.isMigrating == false }
        val confirm = openNewRollForm(home)
        click(confirm, "开始拍摄")
        await("roll card") { composeFrame(); "Kodak Portra 400" in texts(home.homeView) }
        assertEquals(setOf(Looper.getMainLooper().thread), redrawnOn.toSet())
    }

    // J2: with a camera chosen on home, the film sheet's create button keeps it as home's camera, and a
    // roll made from a film's intro over home (a long press on a roll's cover) starts on it.
    @Test
    fun createsRollFromFilmIntroOnTheHomeCamera() {
        HomeCameraStore(app, Gson(), app.userAuthManager).addAndSelectCamera("nikon-fm2", "尼康 FM2", null)
        val old = newRoll(1_600_000_000_000, camera = "nikon-fm2")
        val home = launchHome()
        click(home, "尼康 FM2")
        click(home, "打开新卷")
        shadowOf(home).nextStartedActivity // the film sheet, closed again
        composeFrame()
        views(home.homeView.recyclerView).filterIsInstance<unnamed.FilmRollCardView>().single().coverContainer.performLongClick()
        tapCompose("用这款胶卷新建胶卷")
        tapCompose("仅当前胶卷")
        val confirm = next<NativeCreateFilmRollConfirmActivity>(home)
        await("film model") { confirm.filmModel != null }
        click(confirm, "开始拍摄")
        await("saved roll") { confirm.isFinishing }
        assertEquals("nikon-fm2", runBlocking { repo.getAllFilmRolls().first() }.single { it.id != old.id }.cameraModelId)
    }

    // J2: a film the catalog lacks: the sheet's "找不到？" hint opens the form for a custom film, named there.
    @Test
    fun createsCustomRollFromTheFilmSheet() {
        val sheet = openFilmSheet(launchHome())
        val search = views(sheet.window.decorView).filterIsInstance<EditText>().first()
        search.requestFocus()
        search.setText("Lucky SHD")
        composeFrame()
        assertTrue(search.hasFocus()) // the list follows the typing, and the field keeps the focus
        click(sheet, "找不到？点击添加自定义胶卷")
        val confirm = next<NativeCreateFilmRollConfirmActivity>(sheet)
        await("film model") { confirm.filmModel != null }
        views(confirm.window.decorView).filterIsInstance<EditText>().first { it.isShown && it.hint == "胶卷名称" }.setText("Lucky SHD 100")
        click(confirm, "开始拍摄")
        await("saved roll") { confirm.isFinishing }
        val saved = runBlocking { repo.getAllFilmRolls().first() }.single()
        assertTrue(saved.isCustom)
        assertEquals("Lucky SHD 100", saved.model)
        assertEquals("custom", saved.modelId)
    }

    // J3: from the roll's screen, its detail sheet edits the film, the camera and the lens, each in its picker.
    @Test
    fun editsFilmCameraAndLensFromTheRollScreen() {
        io { repo.fetchFilmModels(false) }
        val roll = newRoll(1_600_000_000_000, camera = "nikon-fm2")
        val controller = openRollScreen(launchHome(), "Kodak Portra 400")
        val detail = controller.get()

        detail.detailSheet("编辑胶卷")
        val films = next<NativeCreateFilmRollActivity>(detail)
        await("films") { composeFrame(); "Fujifilm C200" in texts(films.window.decorView) }
        click(films, "Fujifilm C200")
        await("film saved") { storedRoll(roll.id)!!.modelId == "fujifilm-c200" }
        await("film sheet closed") { films.isFinishing }

        detail.detailSheet("相机")
        val cameras = next<NativeCameraPickerActivity>(detail)
        assertTrue(cameras.cameraRow("FM2").checked()) // the roll's camera
        views(cameras.window.decorView).filterIsInstance<EditText>().single { it.hint == "搜索相机型号" }.apply {
            setText("T2")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        await("search results") { cameras.listedCameras() == listOf("T2") }
        cameras.cameraRow("T2").itemView.performClick()
        tapCompose("选择")
        await("camera saved") { storedRoll(roll.id)!!.cameraModelId == "contax-t2" }
        assertEquals("康泰时 T2", storedRoll(roll.id)!!.cameraModel)

        detail.detailSheet("镜头")
        val lenses = next<LensModelActivity>(detail)
        val lens = { texts(lenses.window.decorView).firstOrNull { it.contains("Summicron") } }
        await("lenses") { composeFrame(); lens() != null }
        click(lenses, lens()!!)
        controller.pause().resume() // the picker closed, the roll's screen is back
        await("lens saved") { storedRoll(roll.id)!!.lensModelId == "leica-summicron-50" }
        awaitTicking("header") { detail.metadataView.text.startsWith("Fujifilm C200 · 康泰时 T2") }
    }

    // J3: the detail sheet edits the shooting dates (an end picked before the start stays at the start),
    // the roll's note (back closes its sheet), and its lab opens the lab list for this roll.
    @Test
    fun editsShootingDatesNoteAndLabFromTheRollScreen() {
        val roll = com.selrotec.newRoll() // shot on 2023-11-14
        val detail = openRollScreen(launchHome(), "Portra 400").get()

        detail.detailSheet("拍摄日期")
        click(detail, "开始时间")
        pickDay(detail, 20)
        click(detail, "填写结束时间")
        click(detail, "结束时间")
        pickDay(detail, 10)
        click(detail, "保存")
        val start = Calendar.getInstance().apply { clear(); set(2023, Calendar.NOVEMBER, 20) }.timeInMillis
        await("dates saved") { storedRoll(roll.id)!!.shootingStartDateAt == start }
        storedRoll(roll.id)!!.let { assertEquals(start, it.shootingEndDateAt); assertEquals(start, it.createdAt) }

        // Back closes the open sheet, not the roll screen.
        detail.detailSheet("备注")
        detail.onBackPressedDispatcher.onBackPressed()
        assertNull(detail.window.decorView.findViewWithTag<View>("selrotec_sheet_overlay"))
        assertFalse(detail.isFinishing)
        detail.detailSheet("备注")
        views(detail.window.decorView).filterIsInstance<EditText>().last().setText(" push +1 ")
        click(detail, "保存")
        await("note saved") { storedRoll(roll.id)!!.notes == "push +1" }

        detail.detailSheet("冲扫")
        val labs = shadowOf(detail).nextStartedActivity
        assertEquals(NativeLabListActivity::class.java.name, labs.component!!.className)
        assertEquals(roll.id, labs.getStringExtra("com.selrotec.extra.LAB_LIST_ROLL_ID"))
    }

    // J4: home lists the rolls in the chosen order (the choice is kept; by shot date newest first, a roll
    // without shot dates by its creation time), and a row swiped open deletes its roll after asking.
    @Test
    fun listsSortsAndDeletesRollsOnHome() {
        val a = newRoll(1_000, start = 5_000)
        val b = newRoll(3_000)
        val c = newRoll(2_000, shot = 4_000)
        val home = launchHome()
        await("rows by creation") { home.rollIds() == listOf(b.id, c.id, a.id) }
        click(home, "排序")
        chooseInMenu("按拍摄时间")
        assertEquals(FilmRollSortOption.BY_SHOT_AT, repo.getRollSortOrder())
        await("rows by shot date") { home.rollIds() == listOf(a.id, c.id, b.id) }
        assertTrue(home.homeView.rollAdapter.rows.any { it is HomeRollListView.Section })

        composeFrame()
        val row = views(home.homeView.recyclerView).filterIsInstance<ItemHolderState>().first { it.boundRoll?.id == c.id }
        swipeLeft(row)
        assertTrue(row.selected)
        click(row, "删除")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        await("deleted") { storedRoll(c.id) == null }
        await("row gone") { home.rollIds() == listOf(a.id, b.id) }
    }

    // J4: signed in, a synced roll deleted on home while the backend is down leaves the list at once and
    // waits for its deletion to be pushed; back up, settings' 立即同步 pushes it: it is deleted in the
    // cloud, then on the device.
    @Test
    fun deletesACloudRollFromHomeThroughItsPush() {
        val roll = newRoll(1_000)
        val home = launchHome()
        signIn(backend.server)
        await("pushed") { storedRoll(roll.id)!!.syncStatus == "SYNCED" }
        await("row") { home.rollIds() == listOf(roll.id) }
        val server = backend.server.server
        val up = server.dispatcher
        val refused = AtomicInteger()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(503).also { refused.incrementAndGet() }
        }
        composeFrame()
        val row = views(home.homeView.recyclerView).filterIsInstance<ItemHolderState>().first { it.boundRoll?.id == roll.id }
        swipeLeft(row)
        click(row, "删除")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        await("row gone") { home.rollIds().isEmpty() }
        await("push refused") { refused.get() > 0 && !app.syncEngine.isBusyFlow.value }
        assertEquals("PENDING_DELETE", storedRoll(roll.id)!!.syncStatus)
        server.dispatcher = up
        syncNow(openSettings(home))
        await("pushed and deleted") { storedRoll(roll.id) == null }
        assertTrue(home.rollIds().isEmpty())
        assertNotNull(io { (graph.syncApi.get() as SyncApi).getFilmRoll(roll.id) }.body()!!.deletedAt)
    }

    // J4: a reorder (ReorderFilmRollLambda; no screen of the app calls it) puts the named photos first
    // and keeps the rest in their old order.
    @Test
    fun reorderPutsNamedPhotosFirst() {
        val photos = listOf("a", "b", "c").map { Photo(id = it, url = "/p/$it.jpg", fileName = "$it.jpg", assetIdentifier = "copy:file://$it") }
        val r = newRoll(1_000, photos = photos)
        runBlocking { ReorderFilmRollLambda(launchHome().viewModel, r.id, listOf("c", "a", "c", "missing")).reorder() }
        assertEquals(listOf("c", "a", "b"), photosOf(r.id).map { it.id })
        assertEquals(3, storedRoll(r.id)!!.photoCount)
    }

    // J5: home's "+ 添加相机" opens the camera picker in home mode; a camera starred there joins the home
    // strip, and choosing it on home shows only that camera's rolls.
    @Test
    fun picksHomeCameraAndFiltersRolls() {
        val fm2 = newRoll(1_600_000_000_000, camera = "nikon-fm2")
        val other = newRoll(1_700_000_000_000)
        val home = launchHome()
        click(home, "+ 添加相机")
        val pickerIntent = shadowOf(home).nextStartedActivity
        assertEquals("home", pickerIntent.getStringExtra("com.selrotec.extra.CAMERA_PICKER_MODE"))
        val picker = next<NativeCameraPickerActivity>(home, pickerIntent)
        picker.cameraRow("FM2").itemView.performClick()
        val store = home.viewModel.cameraModelCache
        assertEquals(listOf("nikon-fm2"), store.getVisibleCameras().map { it.id })
        picker.cameraRow("T2").coverImage.performClick() // its details, and "选择" puts it on home too
        tapCompose("选择")
        await("picker closed") { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); picker.isFinishing }
        assertEquals(setOf("nikon-fm2", "contax-t2"), store.getVisibleCameras().map { it.id }.toSet())
        composeFrame()
        assertTrue("康泰时 T2" in texts(home.window.decorView))

        await("rows") { home.rollIds().toSet() == setOf(fm2.id, other.id) }
        click(home, "尼康 FM2")
        assertEquals(0, store.getSelectedIndex())
        await("filtered") { home.rollIds() == listOf(fm2.id) }
        click(home, "全部")
        assertNull(store.getSelectedIndex())
        await("all rolls") { home.rollIds().toSet() == setOf(fm2.id, other.id) }
    }

    // J5: a camera chip's long-press menu pins the camera to the front of the strip and deletes it
    // (after asking, when rolls are bound to it), in the strip and in what HomeCameraStore keeps;
    // the rolls bound to it lose their camera. The chosen camera stays chosen when pinned; deleting
    // the chosen camera chooses 全部, which lists every roll.
    @Test
    fun pinsAndDeletesHomeCameraFromItsChip() {
        val roll = newRoll(1_600_000_000_000, camera = "nikon-fm2")
        val t2Roll = newRoll(1_700_000_000_000, camera = "contax-t2")
        val home = launchHome()
        click(home, "+ 添加相机")
        val picker = next<NativeCameraPickerActivity>(home)
        for (camera in listOf("FM2", "T2", "M6")) picker.cameraRow(camera).itemView.performClick()
        val store = home.viewModel.cameraModelCache
        await("strip") { composeFrame(); home.strip() == listOf("尼康 FM2", "康泰时 T2", "徕卡 M6") }

        click(home, "康泰时 T2")
        await("T2 chosen") { home.rollIds() == listOf(t2Roll.id) }
        home.longPressChip("康泰时 T2")
        chooseInMenu("置顶")
        assertEquals(listOf("contax-t2", "nikon-fm2", "leica-m6"), store.getDisplayOrder())
        await("pinned") { composeFrame(); home.strip() == listOf("康泰时 T2", "尼康 FM2", "徕卡 M6") }
        assertEquals(listOf("康泰时 T2"), home.chosenChips())
        assertEquals(listOf(t2Roll.id), home.rollIds())

        fun cardShowsCamera() = texts(home.homeView.recyclerView).any { "nikon-fm2" in it }
        click(home, "尼康 FM2")
        await("FM2 chosen") { composeFrame(); home.rollIds() == listOf(roll.id) && cardShowsCamera() }
        home.longPressChip("尼康 FM2")
        chooseInMenu("删除相机")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("contax-t2", "leica-m6"), store.getVisibleCameras().map { it.id })
        await("deleted") { composeFrame(); home.strip() == listOf("康泰时 T2", "徕卡 M6") }
        assertEquals(listOf("全部"), home.chosenChips())
        assertNull(store.getSelectedIndex())
        await("all rolls") { home.rollIds().toSet() == setOf(roll.id, t2Roll.id) }
        await("camera cleared") { storedRoll(roll.id)!!.cameraModelId == null }
        assertNull(storedRoll(roll.id)!!.cameraModel)
        await("card without camera") { composeFrame(); !cardShowsCamera() }
    }

    // J5: a chip's 更改显示名 shows the camera under another name of its model, and the strip keeps it.
    @Test
    fun renamesHomeCameraFromItsChip() {
        val home = launchHome()
        click(home, "+ 添加相机")
        next<NativeCameraPickerActivity>(home).cameraRow("M6").itemView.performClick()
        await("strip") { composeFrame(); home.cameraChips().any { (it as TextView).text == "徕卡 M6" } }
        home.cameraChips().single().performLongClick()
        chooseInMenu("更改显示名")
        chooseInMenu("徕卡 M6 Classic")
        assertEquals(listOf("徕卡 M6 Classic"), home.viewModel.cameraModelCache.getVisibleCameras().map { it.name })
        await("renamed") { composeFrame(); (home.cameraChips().single() as TextView).text == "徕卡 M6 Classic" }
    }

    // J5: the home picker checks the cameras already on the home strip, and a tap on a camera toggles it.
    @Test
    fun pickerChecksTheHomeStripCameras() {
        HomeCameraStore(app, Gson(), app.userAuthManager).addAndSelectCamera("nikon-fm2", "尼康 FM2", null)
        val home = launchHome()
        click(home, "+ 添加相机")
        val picker = next<NativeCameraPickerActivity>(home)
        assertTrue(picker.cameraRow("FM2").checked())
        assertFalse(picker.cameraRow("T2").checked())
        picker.cameraRow("FM2").itemView.performClick()
        await("unchecked") { !picker.cameraRow("FM2").checked() }
        assertEquals(emptyList<String>(), home.viewModel.cameraModelCache.getVisibleCameras().map { it.id })
        picker.cameraRow("FM2").itemView.performClick()
        await("checked") { picker.cameraRow("FM2").checked() }
    }

    // J5, J18: the strip follows the account. Cameras added and pinned on one install show in that order on another at its
    // sync; a camera deleted there leaves the first install's strip at its next sync, and stays gone at the one after.
    @Test
    fun homeCameraStripFollowsTheAccount() {
        // The sync engine's start sync (its initial stage, then a pull if signed in) runs 3 s after the app starts. Signed in
        // after it, the installs sync only when the test asks: a pull then, on the first install just back, took FM2 off early.
        io { suspendCoroutineUninterceptedOrReturn<Any?> { app.syncEngine.awaitInitialization(it) } }
        signIn(backend.server)
        val home = launchHome()
        click(home, "+ 添加相机")
        val picker = next<NativeCameraPickerActivity>(home)
        picker.cameraRow("FM2").itemView.performClick()
        picker.cameraRow("T2").itemView.performClick()
        await("strip") { composeFrame(); home.strip() == listOf("尼康 FM2", "康泰时 T2") }
        home.longPressChip("康泰时 T2")
        chooseInMenu("置顶")
        // Pushed, and the install has stored what it pushed (the last write of a push), before the other install takes its place.
        fun pushed(order: List<String>) = io { syncApi.getHomeCameras() }.body()?.payload?.cameraOrder == order &&
            home.viewModel.cameraModelCache.getLastPushedOrder() == order
        await("pushed") { pushed(listOf("contax-t2", "nikon-fm2")) }

        switchInstall("selrotec_home_cameras_prefs")
        val second = launchHome()
        syncFrom(second)
        await("pulled") { composeFrame(); second.strip() == listOf("康泰时 T2", "尼康 FM2") }
        second.longPressChip("尼康 FM2")
        chooseInMenu("删除相机")
        await("deletion pushed") { pushed(listOf("contax-t2")) }

        switchInstall("selrotec_home_cameras_prefs")
        val first = launchHome()
        composeFrame()
        assertEquals(listOf("康泰时 T2", "尼康 FM2"), first.strip())
        syncFrom(first)
        await("gone") { composeFrame(); first.strip() == listOf("康泰时 T2") }
        syncFrom(first)
        composeFrame()
        assertEquals(listOf("康泰时 T2"), first.strip())
    }

    // J2, J18: favourite films follow the account. A film starred from its card's menu on the film sheet of one install is
    // among another's favourites at its sync; un-starred there, it leaves the first's at its next sync and stays out after.
    @Test
    fun favouriteFilmsFollowTheAccount() {
        signIn(backend.server)
        val home = launchHome()
        fun NativeCreateFilmRollActivity.hasFavourites(): Boolean { composeFrame(); return "收藏" in texts(window.decorView) }
        fun NativeCreateFilmRollActivity.filmMenu(label: String) {
            composeFrame()
            var row = views(window.decorView).first { (it as? TextView)?.text?.toString() == "Kodak Portra 400" }
            while (row.findViewWithTag<View>(FilmPickerView.TAG_ACTION) == null) row = row.parent as View
            row.findViewWithTag<View>(FilmPickerView.TAG_ACTION).performClick()
            chooseInMenu(label)
        }
        val sheet = openFilmSheet(home)
        fun pushed(ids: List<String>) = io { syncApi.getFilmModelFavorites() }.body()!!
            .let { it.payload?.modelIds == ids && it.updatedAt == sheet.filmModelFavoritesStore.syncedUpdatedAt() }
        sheet.filmMenu("收藏")
        await("pushed") { pushed(listOf("kodak-portra-400")) }

        switchInstall("selrotec_film_model_favorites")
        val second = openFilmSheet(home)
        assertFalse(second.hasFavourites())
        syncFrom(home)
        await("pulled") { second.hasFavourites() }
        second.filmMenu("取消收藏")
        await("removal pushed") { pushed(emptyList()) }

        switchInstall("selrotec_film_model_favorites")
        val first = openFilmSheet(home)
        assertTrue(first.hasFavourites())
        syncFrom(home)
        await("gone") { !first.hasFavourites() }
        syncFrom(home)
        assertFalse(first.hasFavourites())
    }
}
