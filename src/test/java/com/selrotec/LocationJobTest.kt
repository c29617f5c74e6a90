package com.selrotec

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.ListView
import com.selrotec.data.remote.amap.GeocodingService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.amap.AMapServer
import unnamed.HomeRollListView
import unnamed.LocationInfoEmbed
import unnamed.LocationPickerView

/** J44: the new-roll form's place field takes the current place and searches places (the Baidu SDK's and the geocoding stand-ins); reverse geocoding. */
@RunWith(SelrotecTestRunner::class)
class LocationJobTest {
    @get:Rule val backend = BackendRule()
    private lateinit var amap: AMapServer

    @Before
    fun setUp() {
        agreeToPrivacy()
        amap = AMapServer().start()
        pointHostsAt(AMapServer.HOSTS, amap.origin)
    }

    @After
    fun tearDown() = amap.close()

    /** The rows the picker lists after the user typed [query] into its search field (it searches after a pause). */
    private fun search(picker: LocationPickerView, query: String, until: (List<String>) -> Boolean): List<String> {
        picker.searchInput.setText(query)
        val rows = {
            composeFrame() // Compose lays out the picker's views when it draws, which Robolectric leaves out
            texts(picker.recyclerView).drop(1) // below the current-location row
        }
        await("search for $query") { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); !picker.searching && until(rows()) }
        return rows()
    }

    @Test
    fun placesPickedInTheNewRollFormBecomeTheRollsPlaces() {
        // Locating is allowed, at the Bund. The new-roll form, from home's create button, the film sheet and the film's intro.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        atTheBund()
        val form = openNewRollForm(launchHome())
        val picker = { click(form, "地点"); views(form.window.decorView).filterIsInstance<LocationPickerView>().single() }
        // The current place is named after the place the fix is at; the places around it show while nothing is typed.
        val nearby = listOf("外滩\n中山东一路")
        picker().let { place ->
            await("current place") { composeFrame(); texts(place.recyclerView) == listOf("当前位置：外滩") + nearby }
            click(place, "当前位置：外滩")
            assertFalse(place.isAttachedToWindow)
        }
        // Latin letters ask for English names, other text for Chinese ones; a blank query shows the nearby places again.
        val place = picker()
        assertTrue(search(place, "东京塔") { it.isNotEmpty() }.any { it.startsWith("东京塔") })
        assertEquals(nearby, search(place, "  ") { it == nearby })
        click(place, search(place, "Eiffel") { it.isNotEmpty() }.first { it.startsWith("Eiffel Tower") })
        click(form, "开始拍摄")
        await("saved roll") { form.isFinishing }
        val saved = runBlocking { app.filmRepository.getAllFilmRolls().first() }.single()
        assertEquals(listOf("外滩", "Eiffel Tower"), saved.toDomain().locations!!.map { it.name })
    }

    // Asked for the place without a location permission, the user allows only the approximate location,
    // then taps 使用当前位置 again: the form locates.
    @Test
    fun approximateLocationIsEnoughForTheNewRollFormsPlace() {
        atTheBund()
        val form = openNewRollForm(launchHome())
        click(form, "地点")
        val place = views(form.window.decorView).filterIsInstance<LocationPickerView>().single()
        composeFrame()
        click(place, "使用当前位置")
        pressDialogButton("去授权")
        // The system's permission screen offers the approximate location where it is asked for, and returns the answer.
        val request = shadowOf(form).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        val coarse = Manifest.permission.ACCESS_COARSE_LOCATION
        if (coarse in names) shadowOf(app).grantPermissions(coarse)
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (names[it] == coarse) 0 else -1 }))
        composeFrame()
        click(place, "使用当前位置")
        await("current place") { composeFrame(); texts(place.recyclerView).first() == "当前位置：外滩" }
    }

    // With J4: home's 按拍摄地点 orders the rolls by their place (its name, else its city, else its province; an "unknown" name
    // does not count), the rolls without a place last, under the unknown place's label.
    @Test
    fun homeSortsRollsByPlaceWithTheUnknownPlaceLast() {
        fun place(name: String?, city: String?) = LocationInfoEmbed(null, null, null, null, "上海市", city, null, name, null)
        val rolls = listOf(place("Tokyo Tower", "Tokyo"), place(null, "Paris"), null, place("未知地点", null))
            .map { newRoll().copy(location = it).also { roll -> io { app.filmRepository.saveFilmRoll(roll) } } }
        val home = launchHome()
        click(home, "排序")
        val menu = windowViews().flatMap { views(it) }.filterIsInstance<ListView>().last()
        val item = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == "按拍摄地点" }
        menu.performItemClick(menu.adapter.getView(item, null, menu), item, menu.adapter.getItemId(item))
        val rows = { home.homeView.rollAdapter.rows }
        await("rows by place") { rows().filterIsInstance<HomeRollListView.RollItem>().map { it.roll.id } == listOf(1, 0, 3, 2).map { rolls[it].id } }
        assertEquals(listOf("Paris", "Tokyo Tower", "上海市", "Unknown Location"), rows().filterIsInstance<HomeRollListView.Section>().map { it.sectionTitle })
    }

    @Test
    fun reverseGeocodingNamesPlacesInChinaOnly() = runBlocking {
        assertEquals("上海市黄浦区中山东一路", GeocodingService.reverseGeocode(31.240245, 121.490317))
        // Outside AMap's coverage the address comes back as an empty array: no address.
        assertEquals(null, GeocodingService.reverseGeocode(48.858370, 2.294481))
    }
}
