/*
 * Part of the backend stand-in (see BackendServer): the catalog of film, camera and lens models,
 * labs with their scanners and store SPUs, regions and frame formats, served as lists, pages,
 * searches and (updatedAt, id) delta pages with tombstones. The seed below is the plainest working
 * data; tests may change it through BackendServer.catalogUpsert / catalogDelete, and run a marketing
 * campaign in the client config through BackendServer.startCampaign. Frame sizes carry the roll
 * editor's names, and their grids are in the pixels of the index-sheet template that Portra 400 has
 * (a 2286x581 strip, 340x500 slots 20 apart: 36 mm along the strip is 340 px, a half frame 170 px
 * 10 apart; each cell is the slot's height), whose plain background is served at
 * api/catalog-assets/portra-400-sheet.png.
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

internal class Catalog(private val s: BackendServer) : BackendServer.Handler {
    private class Entry(val json: JsonObject, val updatedAt: Instant)

    private val seed = JsonParser.parseString(SEED).asJsonObject
    private val kinds = listOf("film-models", "camera-models", "lens-models", "labs")
    private val entries = kinds.associateWith { linkedMapOf<String, Entry>() }
    private val tombstones = kinds.associateWith { linkedMapOf<String, Instant>() }

    init {
        var t = Instant.parse("2026-01-01T00:00:00Z")
        for (kind in kinds) for (e in seed.getAsJsonArray(kind)) {
            val o = e.asJsonObject
            t = t.plusSeconds(1)
            entries.getValue(kind)[o.str("id")!!] = Entry(o, t)
        }
    }

    /** Portra 400's index-sheet background: a plain 2286x581 strip. */
    private val sheetBackground = BufferedImage(2286, 581, BufferedImage.TYPE_INT_RGB).let { strip ->
        strip.createGraphics().apply { color = Color(200, 110, 50); fillRect(0, 0, strip.width, strip.height) }
        ByteArrayOutputStream().also { ImageIO.write(strip, "png", it) }.toByteArray()
    }

    fun upsert(kind: String, item: JsonObject) {
        val id = item.str("id") ?: throw IllegalArgumentException("item without id")
        entries.getValue(kind)[id] = Entry(item, s.now())
        tombstones.getValue(kind).remove(id)
    }

    fun delete(kind: String, id: String) {
        entries.getValue(kind).remove(id) ?: throw IllegalArgumentException("no $kind $id")
        tombstones.getValue(kind)[id] = s.now()
    }

    fun startCampaign(config: JsonObject) = seed.getAsJsonObject("client-config").add("marketingCampaignConfig", config)

    fun lab(id: String): JsonObject? = entries.getValue("labs")[id]?.json

    /** The price of SKU [skuId] in one of the lab's store SPUs, or null when the lab sells no such SKU. */
    fun skuPrice(lab: JsonObject, skuId: String): Int? = lab.getAsJsonArray("spus")?.asSequence()
        ?.flatMap { it.asJsonObject.getAsJsonArray("skus") ?: JsonArray() }
        ?.map { it.asJsonObject }?.firstOrNull { it.str("id") == skuId }?.get("priceCents")?.asInt

    private fun items(kind: String) = entries.getValue(kind).values.map { it.json }

    private fun labJson(lab: JsonObject) = lab.deepCopy().apply { remove("spus") }

    override fun handle(r: BackendServer.Req): MockResponse? = with(s) {
        val kind = r.seg.firstOrNull()
        if (r.method == "GET" && kind in kinds) {
            val list = if (kind == "labs") items("labs").map { labJson(it) } else items(kind!!)
            when (r.seg.size) {
                // The same path answers a bare list, or a page when a limit or cursor is given.
                1 -> return if (r.q("limit") == null && r.q("cursor") == null) ok(JsonArray().apply { list.forEach { add(it) } })
                    else ok(page(list, r))
                2 -> when (r.seg[1]) {
                    "sync" -> return ok(delta(kind!!, r))
                    "search" -> {
                        val q = r.q("q")?.lowercase()
                        return ok(page(list.filter { o -> q == null || listOf("brand", "brandEn", "name", "displayName").any { o.str(it)?.lowercase()?.contains(q) == true } }, r))
                    }
                    else -> return list.firstOrNull { it.str("id") == r.seg[1] }?.let { ok(it) } ?: error(404, "NOT_FOUND", "条目不存在")
                }
            }
        }
        r.match("GET", "catalog-assets/portra-400-sheet.png")?.let {
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(sheetBackground))
        }
        r.match("GET", "film-models/{id}/sample-images")?.let { (id) -> return sampleImages("film-models", id) }
        r.match("GET", "camera-models/{id}/sample-images")?.let { (id) -> return sampleImages("camera-models", id) }
        r.match("GET", "labs/scanner-models/all")?.let { return ok(seed.getAsJsonArray("scanner-models")) }
        r.match("GET", "labs/scanner-models/{id}")?.let { (id) ->
            return seed.getAsJsonArray("scanner-models").map { it.asJsonObject }.firstOrNull { it.str("id") == id }?.let { ok(it) }
                ?: error(404, "NOT_FOUND", "扫描仪型号不存在")
        }
        r.match("GET", "labs/{id}/spus")?.let { (id) ->
            return lab(id)?.let { ok(it.getAsJsonArray("spus") ?: JsonArray()) } ?: error(404, "LAB_NOT_FOUND", "实验室不存在")
        }
        r.match("GET", "labs/{id}/spu-by-process")?.let { (id) -> return spuByProcess(id, r) }
        r.match("GET", "country-regions")?.let { return ok(seed.getAsJsonArray("country-regions")) }
        r.match("GET", "frame-format-options")?.let { return ok(seed.getAsJsonObject("frame-format-options")) }
        r.match("GET", "frame-format-options/for-display-format")?.let {
            val all = seed.getAsJsonObject("frame-format-options")
            val format = r.q("format")
            val row = all.getAsJsonArray("formats").map { it.asJsonObject }.firstOrNull { it.str("id") == format || it.str("name") == format }
                ?: return error(404, "FORMAT_NOT_FOUND", "没有这种画幅")
            val id = row.str("id")!!
            return ok(obj("formats" to listOf(row), "version" to all.str("version"),
                "sizes" to obj(id to all.getAsJsonObject("sizes").get(id)),
                "sizeDetails" to obj(id to all.getAsJsonObject("sizeDetails").get(id))))
        }
        r.match("GET", "client-config")?.let { return ok(seed.getAsJsonObject("client-config")) }
        r.match("GET", "pro-verification")?.let { return ok(obj("enabled" to false, "message" to "")) }
        null
    }

    private fun sampleImages(kind: String, id: String): MockResponse =
        entries.getValue(kind)[id]?.let { s.ok(it.json.getAsJsonArray("sampleImages") ?: JsonArray()) } ?: s.error(404, "NOT_FOUND", "条目不存在")

    /** A page after the item whose id is the cursor. */
    private fun page(list: List<JsonObject>, r: BackendServer.Req): JsonObject {
        val limit = r.q("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 50
        val start = r.q("cursor")?.let { c -> list.indexOfFirst { it.str("id") == c } + 1 } ?: 0
        val rows = list.drop(start).take(limit)
        val more = start + rows.size < list.size
        return s.obj("items" to JsonArray().apply { rows.forEach { add(it) } }, "hasMore" to more,
            "nextCursor" to (if (more) rows.last().str("id") else null), "sortVersion" to SORT_VERSION)
    }

    /** Upserts and deletes after the (updatedAt, id) cursor, oldest first. */
    private fun delta(kind: String, r: BackendServer.Req): JsonObject = with(s) {
        val clientVersion = r.q("clientCatalogVersion")
        val last = entries.getValue(kind).values.maxByOrNull { it.updatedAt }
        if (clientVersion != null && clientVersion != CATALOG_VERSION) {
            return obj("catalogVersion" to CATALOG_VERSION, "sortVersion" to SORT_VERSION, "fullSyncRequired" to true,
                "baselineCursor" to last?.let { obj("updatedAt" to it.updatedAt.toString(), "id" to it.json.str("id")) })
        }
        val afterAt = r.q("cursorUpdatedAt")?.let { runCatching { Instant.parse(it) }.getOrNull() }
        val afterId = r.q("cursorId").orEmpty()
        val changes = (entries.getValue(kind).map { (id, e) -> Triple(id, e.updatedAt, e.json) } +
            tombstones.getValue(kind).map { (id, at) -> Triple(id, at, null) })
            .filter { (id, at) -> afterAt == null || at.isAfter(afterAt) || (at == afterAt && id > afterId) }
            .sortedWith(compareBy<Triple<String, Instant, JsonObject?>> { it.second }.thenBy { it.first })
        val limit = r.q("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 200
        val rows = changes.take(limit)
        val end = rows.lastOrNull()
        obj("catalogVersion" to CATALOG_VERSION, "sortVersion" to SORT_VERSION, "fullSyncRequired" to false,
            "upserts" to JsonArray().apply { rows.mapNotNull { it.third }.forEach { add(if (kind == "labs") labJson(it) else it) } },
            "deletes" to rows.filter { it.third == null }.map { obj("id" to it.first) },
            "nextCursor" to (end?.let { obj("updatedAt" to it.second.toString(), "id" to it.first) }
                ?: afterAt?.let { obj("updatedAt" to r.q("cursorUpdatedAt"), "id" to afterId) }),
            "hasMore" to (changes.size > rows.size))
    }

    private fun spuByProcess(labId: String, r: BackendServer.Req): MockResponse = with(s) {
        val lab = lab(labId) ?: return error(404, "LAB_NOT_FOUND", "实验室不存在")
        val norm = { v: String? -> v?.lowercase()?.filter { it.isLetterOrDigit() } }
        val spu = lab.getAsJsonArray("spus")?.map { it.asJsonObject }?.firstOrNull { norm(it.str("process")) == norm(r.q("process")) }
            ?: return error(404, "SPU_NOT_FOUND", "该实验室没有这种工艺")
        val wanted = listOfNotNull(r.q("frameFormat"), r.q("frameSize"))
        val skus = (spu.getAsJsonArray("skus") ?: JsonArray()).map { it.asJsonObject }.filter { sku ->
            val values = sku.getAsJsonObject("specValues")?.entrySet()?.map { it.value.asString } ?: emptyList()
            wanted.all { it in values }
        }
        if (skus.isEmpty()) return error(404, "SKU_NOT_FOUND", "没有符合画幅的规格")
        val byScanner = skus.groupBy { it.getAsJsonObject("specValues")?.str(SCANNER_SPEC) ?: "" }
        return ok(obj("spu" to obj("id" to spu.str("id"), "name" to spu.str("name"), "process" to spu.str("process")),
            "specParamOrder" to spu.get("specParamOrder"), "specOptionOrder" to spu.get("specOptionOrder"),
            "skusByScanner" to byScanner.map { (scanner, list) -> obj("scannerModel" to scanner, "skus" to list) }))
    }

    companion object {
        const val CATALOG_VERSION = "2026.1"
        const val SORT_VERSION = "1"
        const val SCANNER_SPEC = "扫描仪型号"

        private const val SEED = """
{
  "film-models": [
    {"id": "kodak-portra-400", "name": "Portra 400", "brand": "柯达", "brandEn": "Kodak", "count": 36, "iso": 400,
     "process": "C-41", "filmType": "COLOR_NEGATIVE", "inProduction": true, "keywords": ["portra", "人像"],
     "frameFormats": [{"format": "135", "sizes": ["35mm", "半格"]}, {"format": "120", "sizes": ["6×4.5", "6×6", "6×7"]}],
     "indexSheetBackgroundUrl": "api/catalog-assets/portra-400-sheet.png",
     "indexSheetLayout": {"firstSlotX": 60, "firstSlotY": 40, "slotWidth": 340, "slotHeight": 500, "slotsPerRow": 6, "columnGap": 20},
     "sectionKey": "K", "catalogSortKey": "kodak portra 400", "sampleImages": []},
    {"id": "fujifilm-c200", "name": "C200", "brand": "富士", "brandEn": "Fujifilm", "count": 36, "iso": 200,
     "process": "C-41", "filmType": "COLOR_NEGATIVE", "inProduction": false, "keywords": ["fuji"],
     "frameFormats": [{"format": "135", "sizes": ["35mm", "半格"]}], "sectionKey": "F", "catalogSortKey": "fujifilm c200"},
    {"id": "ilford-hp5-plus", "name": "HP5 Plus", "brand": "依尔福", "brandEn": "Ilford", "count": 36, "iso": 400,
     "process": "BW", "filmType": "BW_NEGATIVE", "inProduction": true, "keywords": ["黑白"],
     "frameFormats": [{"format": "135", "sizes": ["35mm"]}, {"format": "120", "sizes": ["6×6"]}], "sectionKey": "I",
     "catalogSortKey": "ilford hp5 plus"},
    {"id": "fujifilm-velvia-50", "name": "Velvia 50", "brand": "富士", "brandEn": "Fujifilm", "count": 36, "iso": 50,
     "process": "E-6", "filmType": "COLOR_POSITIVE", "inProduction": true, "keywords": ["反转"],
     "frameFormats": [{"format": "135", "sizes": ["35mm"]}], "sectionKey": "F", "catalogSortKey": "fujifilm velvia 50"}
  ],
  "camera-models": [
    {"id": "leica-m6", "brand": "徕卡", "brandEn": "Leica", "name": "M6", "cameraType": "旁轴", "year": "1984",
     "isFixedLens": false, "mountType": "Leica M", "sectionKey": "L", "catalogSortKey": "leica m6",
     "names": [{"value": "M6 Classic", "isPrimary": false}]},
    {"id": "nikon-fm2", "brand": "尼康", "brandEn": "Nikon", "name": "FM2", "cameraType": "单反", "year": "1982",
     "isFixedLens": false, "mountType": "Nikon F", "sectionKey": "N", "catalogSortKey": "nikon fm2"},
    {"id": "contax-t2", "brand": "康泰时", "brandEn": "Contax", "name": "T2", "cameraType": "便携", "year": "1990",
     "isFixedLens": true, "focalLength": "38mm", "lensStructure": "Sonnar 38mm f/2.8", "sectionKey": "C",
     "catalogSortKey": "contax t2"}
  ],
  "lens-models": [
    {"id": "leica-summicron-50", "brand": "徕卡", "brandEn": "Leica", "name": "Summicron-M 50mm f/2", "year": "1979",
     "mountTypes": ["Leica M"], "aperture": "f/2", "focalLength": "50mm"},
    {"id": "nikon-nikkor-50-14", "brand": "尼康", "brandEn": "Nikon", "name": "Nikkor 50mm f/1.4 AI-S", "year": "1981",
     "mountTypes": ["Nikon F"], "aperture": "f/1.4", "focalLength": "50mm"}
  ],
  "labs": [
    {"id": "selrotec_static", "name": "Selrotec 冲扫", "city": "上海", "country": "CN", "tagline": "C-41 / 黑白 冲洗扫描",
     "acceptsBackendOrders": true, "everAcceptedBackendOrders": true,
     "scannerModels": [{"id": "noritsu-hs1800", "name": "Noritsu HS-1800", "brand": "Noritsu", "modelName": "HS-1800", "supportedFormats": ["135", "120"]},
                       {"id": "fujifilm-sp3000", "name": "Fujifilm SP-3000", "brand": "Fujifilm", "modelName": "SP-3000", "supportedFormats": ["135", "120"]}],
     "spus": [
       {"id": "spu-c41", "name": "C-41 冲扫", "productType": "DEVELOP_SCAN", "process": "C-41", "minPriceCents": 2500,
        "specParamOrder": ["扫描仪型号", "扫描尺寸"], "specOptionOrder": {"扫描尺寸": ["标准", "高清"]},
        "skus": [{"id": "sku-c41-noritsu-std", "specValues": {"扫描仪型号": "Noritsu HS-1800", "扫描尺寸": "标准", "画幅": "135"}, "priceCents": 2500, "proMemberPriceMultiplier": 0.9},
                 {"id": "sku-c41-noritsu-hd", "specValues": {"扫描仪型号": "Noritsu HS-1800", "扫描尺寸": "高清", "画幅": "135"}, "priceCents": 3500, "proMemberPriceMultiplier": 0.9},
                 {"id": "sku-c41-sp3000-std", "specValues": {"扫描仪型号": "Fujifilm SP-3000", "扫描尺寸": "标准", "画幅": "120"}, "priceCents": 2800}]},
       {"id": "spu-bw", "name": "黑白冲扫", "productType": "DEVELOP_SCAN", "process": "BW", "minPriceCents": 3000,
        "specParamOrder": ["扫描仪型号"], "skus": [{"id": "sku-bw-noritsu", "specValues": {"扫描仪型号": "Noritsu HS-1800", "画幅": "135"}, "priceCents": 3000}]},
       {"id": "spu-return", "name": "底片回寄", "productType": "ADDON_SERVICE", "returnBasis": true, "minPriceCents": 1000,
        "skuId": "sku-return", "priceCents": 1000,
        "skus": [{"id": "sku-return", "specValues": {}, "priceCents": 1000}]}
     ]},
    {"id": "lab-north", "name": "北方暗房", "city": "北京", "country": "CN", "tagline": "只收门店自送", "acceptsBackendOrders": false,
     "scannerModels": [{"id": "fujifilm-sp3000", "name": "Fujifilm SP-3000", "brand": "Fujifilm", "modelName": "SP-3000", "supportedFormats": ["135"]}],
     "spus": []}
  ],
  "scanner-models": [
    {"id": "noritsu-hs1800", "name": "Noritsu HS-1800", "brand": "Noritsu", "modelName": "HS-1800", "supportedFormats": ["135", "120"]},
    {"id": "fujifilm-sp3000", "name": "Fujifilm SP-3000", "brand": "Fujifilm", "modelName": "SP-3000", "supportedFormats": ["135", "120"]}
  ],
  "country-regions": [
    {"code": "CN", "name": "中国大陆", "sortOrder": 1}, {"code": "HK", "name": "中国香港", "sortOrder": 2},
    {"code": "JP", "name": "日本", "sortOrder": 3}
  ],
  "frame-format-options": {
    "version": "1",
    "formats": [{"id": "135", "name": "135", "sortOrder": 1, "sizeMasterCategory": "135"},
                {"id": "120", "name": "120", "sortOrder": 2, "sizeMasterCategory": "120"},
                {"id": "大画幅", "name": "大画幅", "sortOrder": 3, "sizeMasterCategory": "大画幅"}],
    "sizes": {"135": ["35mm", "半格", "宽幅"], "120": ["6×4.5", "6×6", "6×7", "6×9"], "大画幅": ["4×5"]},
    "sizeDetails": {
      "135": [{"id": "135-full", "name": "35mm", "gridWidth": 340, "gridHeight": 500, "slotsPerRow": 6, "columnGap": 20, "sortOrder": 1},
              {"id": "135-half", "name": "半格", "gridWidth": 170, "gridHeight": 500, "slotsPerRow": 12, "columnGap": 10, "sortOrder": 2},
              {"id": "135-pano", "name": "宽幅", "gridWidth": 614, "gridHeight": 500, "slotsPerRow": 3, "columnGap": 20, "sortOrder": 3}],
      "120": [{"id": "120-645", "name": "6×4.5", "gridWidth": 392, "gridHeight": 500, "slotsPerRow": 4, "columnGap": 20, "sortOrder": 1},
              {"id": "120-66", "name": "6×6", "gridWidth": 529, "gridHeight": 500, "slotsPerRow": 3, "columnGap": 20, "sortOrder": 2},
              {"id": "120-67", "name": "6×7", "gridWidth": 661, "gridHeight": 500, "slotsPerRow": 3, "columnGap": 20, "sortOrder": 3},
              {"id": "120-69", "name": "6×9", "gridWidth": 793, "gridHeight": 500, "slotsPerRow": 2, "columnGap": 20, "sortOrder": 4}],
      "大画幅": [{"id": "lf-45", "name": "4×5", "gridWidth": 963, "gridHeight": 500, "slotsPerRow": 2, "columnGap": 20, "sortOrder": 1}]
    }
  },
  "client-config": {"baiduNewApiEnabled": true, "contactSheetFreeEnabled": false, "smsBypassLoginEnabled": false,
                    "marketingCampaignConfig": {"enabled": false}}
}
"""
    }
}
