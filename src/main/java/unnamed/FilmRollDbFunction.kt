package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import com.selrotec.data.local.entity.FilmRollEntity
import unnamed.AppUtils.getColumnIndexOrThrow

/**
 * Single-argument function whose [kind] selects what it does:
 * - 8, 9, 10, 11: film_rolls reads for FilmRollDaoImpl; the argument is the [DatabaseConnection]
 *   and the result the matching rolls, in the order SQLite returns them (8: all rolls for the
 *   observed flow, 9: rolls waiting for login migration, 10: cloud-sync-enabled rolls, 11: all
 *   rolls once).
 * - 21: shortens an id to its first 8 characters for log lines.
 * - 28: slide offset of a full-height vertical slide; the argument is the height in px.
 * - 29: pop-enter transition of the login route; with animations on ([FlagPair.relative]) it
 *   slides in from below over 350 ms, otherwise there is none.
 *
 * The type parameters only serve the Kotlin call sites (a joinToString transform, a slide offset);
 * each kind expects the argument type given above and throws ClassCastException on another.
 */
class FilmRollDbFunction<in P, out R> @JvmOverloads constructor(
    private val kind: Byte,
    private val flags: FlagPair? = null,
) : (P) -> R {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: P): R = when (kind.toInt()) {
        8, 11 -> queryRolls(p1 as DatabaseConnection, "SELECT * FROM film_rolls")
        9 -> queryRolls(p1 as DatabaseConnection, "SELECT * FROM film_rolls WHERE pendingLoginMigration = 1")
        10 -> queryRolls(p1 as DatabaseConnection, "SELECT * FROM film_rolls WHERE cloudSyncEnabled = 1")
        21 -> (p1 as String).take(8)
        28 -> p1 as Int
        29 -> {
            p1 as AnimatedContentTransitionScope<*>
            if (flags?.relative == true) slideInVertically(tween(350), FilmRollDbFunction<Int, Int>(28)) else EnterTransition.None
        }
        else -> throw IllegalArgumentException("FilmRollDbFunction kind $kind")
    } as R

    /**
     * Reads every row of [sql] into entities. Columns are looked up by name once, so the column
     * order of the table does not matter. The statement is closed whether the read finishes or
     * throws.
     */
    private fun queryRolls(connection: DatabaseConnection, sql: String): List<FilmRollEntity> {
        val stmt = connection.prepare(sql)
        try {
            val col = HashMap<String, Int>()
            fun idx(name: String): Int = col.getOrPut(name) { getColumnIndexOrThrow(stmt, name) }
            fun text(name: String): String? = idx(name).let { if (stmt.isNull(it)) null else stmt.getText(it) }
            fun long(name: String): Long? = idx(name).let { if (stmt.isNull(it)) null else stmt.getLong(it) }
            fun flag(name: String): Boolean = stmt.getLong(idx(name)).toInt() != 0
            val result = mutableListOf<FilmRollEntity>()
            while (stmt.step()) {
                val locationColumns = listOf("loc_latitude", "loc_longitude", "loc_address", "loc_country", "loc_province", "loc_city", "loc_district", "loc_name", "loc_isWgs84")
                // The embedded location is null only when every one of its columns is NULL.
                val location = if (locationColumns.all { stmt.isNull(idx(it)) }) null else LocationInfoEmbed(
                    latitude = idx("loc_latitude").let { if (stmt.isNull(it)) null else stmt.getDouble(it) },
                    longitude = idx("loc_longitude").let { if (stmt.isNull(it)) null else stmt.getDouble(it) },
                    address = text("loc_address"),
                    country = text("loc_country"),
                    province = text("loc_province"),
                    city = text("loc_city"),
                    district = text("loc_district"),
                    name = text("loc_name"),
                    isWgs84 = long("loc_isWgs84")?.let { it.toInt() != 0 },
                )
                result.add(
                    FilmRollEntity(
                        id = stmt.getText(idx("id")),
                        name = stmt.getText(idx("name")),
                        model = stmt.getText(idx("model")),
                        cameraModel = text("cameraModel"),
                        cameraModelId = text("cameraModelId"),
                        lensModel = text("lensModel"),
                        lensModelId = text("lensModelId"),
                        lensModelsJson = text("lensModelsJson"),
                        isCustom = flag("isCustom"),
                        createdAt = stmt.getLong(idx("createdAt")),
                        shootingDateAt = long("shootingDateAt"),
                        shootingStartDateAt = long("shootingStartDateAt"),
                        shootingEndDateAt = long("shootingEndDateAt"),
                        location = location,
                        locationsJson = text("locationsJson"),
                        photosJson = stmt.getText(idx("photosJson")),
                        photoCount = stmt.getLong(idx("photoCount")).toInt(),
                        coverUrl = text("coverUrl"),
                        modelId = text("modelId"),
                        labId = text("labId"),
                        labName = text("labName"),
                        frameFormat = text("frameFormat"),
                        frameSize = text("frameSize"),
                        frameSizeId = text("frameSizeId"),
                        secret = text("secret"),
                        orderStatus = text("orderStatus"),
                        rawStatus = text("rawStatus"),
                        photoEvidenceJson = text("photoEvidenceJson"),
                        returnPhotosUrl = text("returnPhotosUrl"),
                        trackingNumber = text("trackingNumber"),
                        returnPhotosJson = text("returnPhotosJson"),
                        orderNumber = text("orderNumber"),
                        orderUuid = text("orderUuid"),
                        orderItemId = text("orderItemId"),
                        rollUuid = text("rollUuid"),
                        orderRollIndex = long("orderRollIndex")?.toInt(),
                        hiddenReturnPhotoIdsJson = text("hiddenReturnPhotoIdsJson"),
                        returnTombstonesJson = text("returnTombstonesJson"),
                        returnPhotoOverridesJson = text("returnPhotoOverridesJson"),
                        photoRotationOverridesJson = text("photoRotationOverridesJson"),
                        isPushProcess = flag("isPushProcess"),
                        isExpired = flag("isExpired"),
                        developmentFilmInfo = text("developmentFilmInfo"),
                        developmentProcess = text("developmentProcess"),
                        developmentReturnFilm = flag("developmentReturnFilm"),
                        developmentReturnCanister = flag("developmentReturnCanister"),
                        developmentNotes = text("developmentNotes"),
                        developmentScheduledDateAt = long("developmentScheduledDateAt"),
                        developmentScannerModel = text("developmentScannerModel"),
                        developmentScannerModelId = text("developmentScannerModelId"),
                        photoSortOrder = text("photoSortOrder"),
                        detailPhotoOrderJson = text("detailPhotoOrderJson"),
                        notes = text("notes"),
                        halfFrameSplitStateJson = text("halfFrameSplitStateJson"),
                        cloudSyncEnabled = flag("cloudSyncEnabled"),
                        syncStatus = stmt.getText(idx("syncStatus")),
                        serverVersion = stmt.getLong(idx("serverVersion")).toInt(),
                        lastSyncedAt = long("lastSyncedAt"),
                        ownerScope = stmt.getText(idx("ownerScope")),
                        ownerUserId = text("ownerUserId"),
                        pendingLoginMigration = flag("pendingLoginMigration"),
                    )
                )
            }
            return result
        } finally {
            stmt.close()
        }
    }
}
