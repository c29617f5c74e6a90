package com.selrotec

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
import org.robolectric.shadows.ShadowLooper
import stubs.amap.AMapServer
import unnamed.LocationPickerView

/** J44: the new-roll form's place field searches places (the overseas geocoding; the Baidu stand-in finds nothing); reverse geocoding. */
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
    fun placeSearchedInTheNewRollFormBecomesTheRollsPlace() {
        // The new-roll form, from home's create button, the film sheet and the film's intro.
        val form = openNewRollForm(launchHome())
        click(form, "地点")
        val picker = views(form.window.decorView).filterIsInstance<LocationPickerView>().single()
        // Latin letters ask for English names, other text for Chinese ones; a blank query clears the results.
        assertTrue(search(picker, "东京塔") { it.isNotEmpty() }.any { it.startsWith("东京塔") })
        assertEquals(emptyList<String>(), search(picker, "  ") { it.isEmpty() })
        val eiffel = search(picker, "Eiffel") { it.isNotEmpty() }.first { it.startsWith("Eiffel Tower") }
        click(picker, eiffel)
        assertFalse(picker.isAttachedToWindow)
        click(form, "开始拍摄")
        await("saved roll") { form.isFinishing }
        val saved = runBlocking { app.filmRepository.getAllFilmRolls().first() }.single()
        assertEquals("Eiffel Tower", saved.location!!.name)
    }

    @Test
    fun reverseGeocodingNamesPlacesInChinaOnly() = runBlocking {
        assertEquals("上海市黄浦区中山东一路", GeocodingService.reverseGeocode(31.240245, 121.490317))
        // Outside AMap's coverage the address comes back as an empty array: no address.
        assertEquals(null, GeocodingService.reverseGeocode(48.858370, 2.294481))
    }
}
