/*
 * Reads a film roll's lens and location lists from its JSON columns and falls back to the single
 * legacy fields when the JSON is absent, unparsable or empty. Parse errors are caught with
 * runCatching and treated like missing JSON. repairEntity runs the other way: it rewrites the
 * legacy single fields from the first usable JSON entry. One shared Gson instance serves all the
 * parsing.
 */
package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.LensRef
import com.selrotec.data.model.LocationInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object FilmRollNormalizer {
    private val gson = Gson()

    fun parseLensRefs(entity: FilmRollEntity): List<LensRef> {
        val fromJson = entity.lensModelsJson?.let { json ->
            runCatching {
                gson.fromJson<List<LensRef>?>(json, object : TypeToken<List<LensRef>>() {}.type)
            }.getOrNull()
        }

        val lenses = fromJson
            .orEmpty()
            .mapNotNull { ref ->
                val id = ref.id.trim()
                val name = ref.name.trim()
                // Trimming is only for the blank test; kept refs keep their original whitespace.
                if (id.isBlank() && name.isBlank()) null else ref
            }

        // A non-empty JSON list wins even when filtering leaves nothing; only null or empty JSON
        // reaches the legacy fields.
        if (!fromJson.isNullOrEmpty()) return lenses

        val legacyId = entity.lensModelId?.trim().orEmpty()
        val legacyName = entity.lensModel?.trim().orEmpty()
        if (legacyId.isBlank() && legacyName.isBlank()) return emptyList()
        // A blank legacy name falls back to the id, e.g. id "L1" with name "" gives LensRef("L1",
        // "L1").
        return listOf(LensRef(id = legacyId, name = legacyName.ifBlank { legacyId }))
    }

    fun parseLocations(entity: FilmRollEntity): List<LocationInfoEmbed> {
        val fromJson = entity.locationsJson?.let { json ->
            runCatching {
                gson.fromJson<List<LocationInfoEmbed>?>(json, LocationInfoEmbedListTypeToken().type)
            }.getOrNull()
        }

        val locations = fromJson
            .orEmpty()
            .filter { !it.name.isNullOrBlank() }

        if (!fromJson.isNullOrEmpty()) return locations

        // The legacy location is used only when it has a non-blank name.
        return listOfNotNull(entity.location?.takeIf { !it.name.isNullOrBlank() })
    }

    fun repairEntity(entity: FilmRollEntity): FilmRollEntity {
        var repaired = entity
        val lenses = entity.lensModelsJson?.let { json ->
            runCatching {
                gson.fromJson<List<LensRef>?>(json, object : TypeToken<List<LensRef>>() {}.type)
            }.getOrNull()
        }
        // The legacy fields are overwritten whenever the JSON parses, so "[]" sets both lensModel
        // and lensModelId to null.
        if (lenses != null) {
            val firstLens = lenses.firstOrNull { ref ->
                ref.id.isNotBlank() || ref.name.isNotBlank()
            }
            // The name falls back to the trimmed id, and a blank result becomes null.
            val repairedLensName = firstLens?.name?.trim()?.ifBlank { firstLens.id.trim() }?.takeIf { it.isNotBlank() }
            val repairedLensId = firstLens?.id?.trim()?.takeIf { it.isNotBlank() }
            repaired = repaired.copy(
                lensModel = repairedLensName,
                lensModelId = repairedLensId
            )
        }

        val locations = entity.locationsJson?.let { json ->
            runCatching {
                gson.fromJson<List<LocationInfoEmbed>?>(json, LocationInfoEmbedListTypeToken().type)
            }.getOrNull()
        }
        if (locations != null) {
            val firstLocation = locations.firstOrNull { !it.name.isNullOrBlank() }
            // Sets null when no parsed location has a name.
            repaired = repaired.copy(location = firstLocation)
        }

        return repaired
    }

    fun LocationInfo.toEmbed(): LocationInfoEmbed = LocationInfoEmbed(
        latitude = latitude,
        longitude = longitude,
        address = address,
        country = country,
        province = province,
        city = city,
        district = district,
        name = name,
        isWgs84 = isWgs84,
    )
}
