package com.selrotec

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.amap.AMapServer
import com.selrotec.data.remote.amap.GeocodingService
import unnamed.LocationPickerView

/** J44: the location picker's place search (the overseas geocoding search; the Baidu stand-in finds nothing), reverse geocoding. */
@RunWith(SelrotecTestRunner::class)
class LocationJobTest {
    private lateinit var amap: AMapServer

    @Before
    fun setUp() {
        amap = AMapServer().start()
        pointHostsAt(AMapServer.HOSTS, amap.origin)
    }

    @After
    fun tearDown() = amap.close()

    private fun search(view: LocationPickerView, query: String): List<String?> {
        view.query = query
        view.search(0)
        await("search for $query") { !view.searching }
        return view.searchResults.map { it.name }
    }

    @Test
    fun placeSearchFindsOverseasPlacesInTheQueryLanguage() {
        val view = LocationPickerView(app)
        // Latin letters ask for English names, other text for Chinese ones.
        assertTrue(search(view, "Eiffel").contains("Eiffel Tower"))
        assertTrue(search(view, "东京塔").contains("东京塔"))
        // A blank query clears the results.
        assertEquals(emptyList<String?>(), search(view, "  "))
    }

    @Test
    fun reverseGeocodingNamesPlacesInChinaOnly() = kotlinx.coroutines.runBlocking {
        assertEquals("上海市黄浦区中山东一路", GeocodingService.reverseGeocode(31.240245, 121.490317))
        // Outside AMap's coverage the address comes back as an empty array: no address.
        assertEquals(null, GeocodingService.reverseGeocode(48.858370, 2.294481))
    }
}
