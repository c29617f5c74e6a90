package com.selrotec

import android.content.DialogInterface
import android.content.Intent
import com.google.gson.Gson
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.repository.FilmRollSortOption
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.FilmRollSortLambda
import unnamed.HomeRollListView
import unnamed.ReorderFilmRollLambda
import unnamed.UpdateFilmRollDates

/** The home jobs (J2-J5): create, edit, list/sort/delete/reorder rolls, and the home cameras. */
@RunWith(SelrotecTestRunner::class)
class HomeJobsTest {
    private val repo get() = app.filmRepository
    @get:Rule val backend = BackendRule()

    @Before
    fun setUp() = agreeToPrivacy()

    private fun newRoll(created: Long, camera: String? = null, photos: List<Photo> = emptyList()) = FilmRollEntity(
        id = UUID.randomUUID().toString(), name = "Roll", model = "Portra 400", cameraModel = camera, cameraModelId = camera,
        isCustom = false, createdAt = created, shootingDateAt = null, location = null, photosJson = Gson().toJson(photos),
        photoCount = photos.size, coverUrl = null, modelId = "kodak-portra-400", labId = null,
    ).also { runBlocking { repo.saveFilmRoll(it) } }

    private fun home() = Robolectric.buildActivity(NativeHomeActivity::class.java).setup().get()

    private fun NativeHomeActivity.rollIds() =
        homeView.rollAdapter.rows.filterIsInstance<HomeRollListView.RollItem>().map { it.roll.id }

    // J2: home's create button -> film sheet -> picked film -> confirm form -> a row in Room.
    @Test
    fun createsRollFromHome() {
        val home = home()
        click(home, "打开新卷")
        val sheetIntent = shadowOf(home).nextStartedActivity
        assertEquals(NativeCreateFilmRollActivity::class.java.name, sheetIntent.component!!.className)
        val sheet = Robolectric.buildActivity(NativeCreateFilmRollActivity::class.java, sheetIntent).setup().get()
        runBlocking { repo.fetchFilmModels(false) }
        val film = repo.filmModels.value.first { it.id == "kodak-portra-400" }
        NativeCreateFilmRollActivity.startConfirmActivity(sheet, film)
        val confirmIntent = shadowOf(sheet).nextStartedActivity
        val confirm = Robolectric.buildActivity(NativeCreateFilmRollConfirmActivity::class.java, confirmIntent).setup().get()
        await("film model") { confirm.filmModel != null }
        confirm.confirmView.onConfirm()
        await("saved roll") { confirm.isFinishing }
        val saved = runBlocking { repo.getAllFilmRolls().first() }.single()
        assertEquals("kodak-portra-400", saved.modelId)
        assertEquals(film.displayName, saved.name)
        assertEquals("135", saved.frameFormat)
    }

    // J3: the roll's shooting dates are edited and stored; an end before the start is clamped to the start.
    @Test
    fun editsRollShootingDates() {
        val r = newRoll(1_600_000_000_000)
        val vm = home().viewModel
        await("rolls in memory") { vm.currentRolls().any { it.id == r.id } }
        val start = 1_700_000_000_000
        runBlocking { UpdateFilmRollDates(vm, start + 86_400_000, start, r.id).invoke(null) }
        storedRoll(r.id)!!.let {
            assertEquals(start, it.shootingStartDateAt); assertEquals(start + 86_400_000, it.shootingEndDateAt); assertEquals(start, it.createdAt)
        }
        runBlocking { UpdateFilmRollDates(vm, start - 5, start, r.id).invoke(null) }
        assertEquals(start, storedRoll(r.id)!!.shootingEndDateAt)
    }

    // J4: home lists the rolls, the sort choice is kept, delete asks first and then removes the roll.
    @Test
    fun listsSortsAndDeletesRollsOnHome() {
        val old = newRoll(1_600_000_000_000)
        val young = newRoll(1_700_000_000_000)
        val home = home()
        await("rows") { home.rollIds().toSet() == setOf(old.id, young.id) }
        home.homeView.onSortSelected(FilmRollSortOption.BY_FILM_TYPE)
        assertEquals(FilmRollSortOption.BY_FILM_TYPE, repo.getRollSortOrder())
        await("film-type sections") { home.homeView.rollAdapter.rows.any { it is HomeRollListView.Section } }
        home.homeView.onDeleteRollClick(old)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("deleted") { storedRoll(old.id) == null }
        await("row gone") { home.rollIds() == listOf(young.id) }
    }

    // J4 rules: sort by shot date is newest first and falls back to the creation time; a reorder
    // puts the named photos first and keeps the rest in their old order.
    @Test
    fun sortAndReorderRules() {
        val vm = home().viewModel
        val a = newRoll(1_000).copy(shootingStartDateAt = 5_000)
        val b = newRoll(3_000)
        val c = newRoll(2_000).copy(shootingDateAt = 4_000)
        val sorted = runBlocking { FilmRollSortLambda(vm, null).invoke(Pair(listOf(a, b, c), FilmRollSortOption.BY_SHOT_AT), emptyList<Any>()) }
        assertEquals(listOf(a.id, c.id, b.id), (sorted as List<*>).map { (it as FilmRollEntity).id })

        val photos = listOf("a", "b", "c").map { Photo(id = it, url = "/p/$it.jpg", fileName = "$it.jpg", assetIdentifier = "copy:file://$it") }
        val r = newRoll(1_000, photos = photos)
        runBlocking { ReorderFilmRollLambda(vm, r.id, listOf("c", "a", "c", "missing")).reorder() }
        assertEquals(listOf("c", "a", "b"), photosOf(r.id).map { it.id })
        assertEquals(3, storedRoll(r.id)!!.photoCount)
    }

    // J5: home's "+" opens the camera picker in home mode; a camera picked there joins the home strip,
    // and choosing it on home shows only that camera's rolls.
    @Test
    fun picksHomeCameraAndFiltersRolls() {
        val fm2 = newRoll(1_600_000_000_000, camera = "nikon-fm2")
        val other = newRoll(1_700_000_000_000)
        val home = home()
        home.homeView.onOpenHomeCameraPicker()
        val pickerIntent: Intent = shadowOf(home).nextStartedActivity
        assertEquals(NativeCameraPickerActivity::class.java.name, pickerIntent.component!!.className)
        assertEquals("home", pickerIntent.getStringExtra("com.selrotec.extra.CAMERA_PICKER_MODE"))
        val picker = Robolectric.buildActivity(NativeCameraPickerActivity::class.java, pickerIntent).setup().get()
        picker.homeViewModel.value.toggleFavorite("nikon-fm2")
        val store = home.viewModel.cameraModelCache
        assertEquals(listOf("nikon-fm2"), store.getVisibleCameras().map { it.id })
        await("rows") { home.rollIds().toSet() == setOf(fm2.id, other.id) }
        home.homeView.onSelectHomeCameraIndex(0)
        assertEquals(0, store.getSelectedIndex())
        await("filtered") { home.rollIds() == listOf(fm2.id) }
        home.homeView.onSelectHomeCameraIndex(null)
        assertNull(store.getSelectedIndex())
        assertTrue(home.rollIds().containsAll(listOf(fm2.id, other.id)))
    }
}
