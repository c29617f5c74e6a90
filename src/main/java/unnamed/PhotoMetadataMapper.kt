/*
 * Converts photo records between cloud and local forms: shooting and EXIF info are packed into a
 * string-keyed map and read back, and a CloudPhotoDto becomes either a storage map or a local
 * Photo. buildMetadataMap and parseMetadata share keys and the UTC millisecond format, so a map
 * written by one reads back through the other, with parseLocation handling both location entries.
 * toPhoto sends dto.metadata through parseMetadata and parses timestamps with the two formatters,
 * falling back rather than failing on bad text. The object keeps no state.
 */
package unnamed

import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.CloudPhotoDto
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * 拍摄信息元数据映射器
 *
 * 拍摄信息与 EXIF 信息打包为 Map，以及反向解析。
 */
object PhotoMetadataMapper {

    /**
     * Millisecond UTC timestamps. The zone is fixed to UTC so the literal Z suffix is accurate,
     * and Locale.US keeps the digits ASCII whatever the device locale. Each read gives a new
     * formatter, as SimpleDateFormat is not thread-safe and sync workers map photos at once.
     */
    val utcMillisFormat: SimpleDateFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Same UTC, Locale.US and fresh-instance rules as utcMillisFormat, but without milliseconds or
     * a Z suffix; toPhoto uses it for addedAt and as the fallback for deletedAt.
     */
    val utcSecondsFormat: SimpleDateFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * 将拍摄信息字段打包为 Map；全部为空时返回 null。
     */
    fun buildMetadataMap(
        shootingDate: java.util.Date?,
        shootingLocation: LocationInfo?,
        shootingNotes: String?,
        exifDate: java.util.Date?,
        exifLocation: LocationInfo?,
    ): Map<String, Any?>? {
        // Only when all five inputs are null is the result null; any single non-null field, even
        // an empty notes string, yields a map with that key.
        if (shootingDate == null && shootingLocation == null && shootingNotes == null &&
            exifDate == null && exifLocation == null
        ) return null
        // Top-level keys are omitted for null fields, while inside a location map null coordinates
        // and names are stored as explicit nulls; parseLocation treats absent and null alike.
        val map = buildMap<String, Any?> {
            shootingDate?.let { put("shootingDate", utcMillisFormat.format(it)) }
            shootingLocation?.let { loc ->
                put("shootingLocation", buildMap<String, Any?> {
                    put("latitude", loc.latitude)
                    put("longitude", loc.longitude)
                    put("address", loc.address)
                    put("country", loc.country)
                    put("province", loc.province)
                    put("city", loc.city)
                    put("district", loc.district)
                    put("name", loc.name)
                    loc.isWgs84?.let { put("isWgs84", it) }
                })
            }
            shootingNotes?.let { put("shootingNotes", it) }
            exifDate?.let { put("exifDate", utcMillisFormat.format(it)) }
            exifLocation?.let { loc ->
                put("exifLocation", buildMap<String, Any?> {
                    put("latitude", loc.latitude)
                    put("longitude", loc.longitude)
                    put("address", loc.address)
                    put("country", loc.country)
                    put("province", loc.province)
                    put("city", loc.city)
                    put("district", loc.district)
                    put("name", loc.name)
                    loc.isWgs84?.let { put("isWgs84", it) }
                })
            }
        }
        return map.takeIf { it.isNotEmpty() }
    }

    /**
     * 从云端读取的 metadata Map 还原拍摄信息字段。
     */
    fun parseMetadata(map: Map<String, Any?>?): ShootingMetadata {
        // A null map gives a ShootingMetadata with every field null, so toPhoto needs no null
        // check on the result.
        if (map == null) return ShootingMetadata(null, null, null, null, null)
        // A non-String value becomes null through as?, and a String that does not fit the
        // millisecond pattern throws inside parse and is caught here, so one bad date leaves the
        // other fields intact.
        val shootingDate = try {
            val str = map["shootingDate"] as? String
            str?.let { utcMillisFormat.parse(it) }
        } catch (e: Exception) { null }
        val shootingLocation = parseLocation("shootingLocation", map)
        val shootingNotes = map["shootingNotes"] as? String
        val exifDate = try {
            val str = map["exifDate"] as? String
            str?.let { utcMillisFormat.parse(it) }
        } catch (e: Exception) { null }
        val exifLocation = parseLocation("exifLocation", map)
        return ShootingMetadata(
            shootingDate = shootingDate,
            shootingLocation = shootingLocation,
            shootingNotes = shootingNotes,
            exifDate = exifDate,
            exifLocation = exifLocation,
        )
    }

    /**
     * Returns null when the key is missing or its value is not a map. For a numeric isWgs84, toInt
     * truncates first, so 1 gives true while 0 and 0.5 both give false; any other type gives null.
     */
    fun parseLocation(key: String, map: Map<String, Any?>): LocationInfo? {
        @Suppress("UNCHECKED_CAST")
        val m = map[key] as? Map<String, Any?> ?: return null
        // isWgs84 可能以布尔或数字形式存储
        val isWgs84 = when (val raw = m["isWgs84"]) {
            is Boolean -> raw
            is Number -> raw.toInt() != 0
            else -> null
        }
        // Each field uses a safe cast, so a wrong type becomes null instead of throwing;
        // coordinates accept any Number, e.g. a Long 30 becomes 30.0.
        return LocationInfo(
            latitude = (m["latitude"] as? Number)?.toDouble(),
            longitude = (m["longitude"] as? Number)?.toDouble(),
            address = m["address"] as? String,
            country = m["country"] as? String,
            province = m["province"] as? String,
            city = m["city"] as? String,
            district = m["district"] as? String,
            name = m["name"] as? String,
            isWgs84 = isWgs84,
        )
    }

    /**
     * CloudPhotoDto → 云端存储用的 Map。
     */
    fun toFirestoreMap(dto: CloudPhotoDto): Map<String, Any?> {
        // 旋转角归一化到 0..359 后取整到最近的 90 度
        val normalizedRotation = ((dto.rotation % 360) + 360) % 360
        // Rotation rounds half up to a multiple of 90: -30 normalizes to 330, (330 + 45) / 90 = 4,
        // 4 * 90 = 360, and % 360 gives 0; 45 gives 90 and 134 gives 90. sourceFileSize of zero or
        // less is stored as null, while fileSize passes through as is.
        return mapOf(
            "id" to dto.id,
            "fileName" to dto.fileName,
            "addedAt" to dto.addedAt,
            "rotation" to (((normalizedRotation + 45) / 90) * 90 % 360),
            "cloudKey" to dto.cloudKey,
            "thumbCloudKey" to dto.thumbCloudKey,
            "fileSize" to dto.fileSize,
            "sourcePhotoId" to dto.sourcePhotoId,
            "sourceFileSize" to dto.sourceFileSize?.takeIf { it > 0L },
            "assetIdentifier" to dto.assetIdentifier,
            "importSource" to dto.importSource,
            "deletedAt" to dto.deletedAt,
            "metadata" to dto.metadata,
            "fingerprint" to dto.fingerprint?.let { f ->
                mapOf(
                    "displayName" to f.displayName,
                    "size" to f.size,
                    "dateTaken" to f.dateTaken,
                    "width" to f.width,
                    "height" to f.height,
                    "mimeType" to f.mimeType,
                    "sha1" to f.sha1,
                )
            },
        )
    }

    /**
     * CloudPhotoDto → Photo（本地实体）。
     */
    fun toPhoto(dto: CloudPhotoDto): Photo {
        // addedAt is read with the seconds pattern; a missing or unparseable value becomes the
        // current time, so mapping the same bad record twice gives different times.
        val addedAt = try {
            dto.addedAt?.let { utcSecondsFormat.parse(it) } ?: java.util.Date()
        } catch (e: Exception) {
            java.util.Date()
        }
        val metadata = parseMetadata(dto.metadata)
        val importSource = dto.importSource
        // 仅本地导入、没有云端原图的 content:// 资源才作为文件路径保留
        val assetIdentifier = dto.assetIdentifier?.trim()?.takeUnless {
            !dto.cloudKey.isNullOrBlank() || importSource != "local" || !it.startsWith("content://")
        }
        // With no nested fingerprint every fingerprint field is null except the MIME type, which
        // falls back to dto.fingerprintMimeType, as it also does when only the nested MIME type is
        // null.
        val firestoreFp = dto.fingerprint
        // url is empty unless the asset identifier passed the check above. The
        // assetIdentifier field keeps the raw, untrimmed value either way. Sizes of zero or less
        // become null.
        return Photo(
            id = dto.id,
            url = assetIdentifier.orEmpty(),
            fileName = dto.fileName,
            addedAt = addedAt,
            assetIdentifier = dto.assetIdentifier,
            importSource = importSource,
            rotation = dto.rotation,
            fingerprintDisplayName = firestoreFp?.displayName,
            fingerprintSize = firestoreFp?.size,
            fingerprintDateTaken = firestoreFp?.dateTaken,
            fingerprintWidth = firestoreFp?.width,
            fingerprintHeight = firestoreFp?.height,
            fingerprintMimeType = firestoreFp?.mimeType ?: dto.fingerprintMimeType,
            fingerprintSha1 = firestoreFp?.sha1,
            cloudStatus = if (dto.cloudKey != null) "cloud_only" else "none",
            thumbCloudKey = dto.thumbCloudKey,
            cloudKey = dto.cloudKey,
            fileSize = dto.fileSize.takeIf { it > 0L },
            sourcePhotoId = dto.sourcePhotoId,
            sourceFileSize = dto.sourceFileSize?.takeIf { it > 0L },
            shootingDate = metadata.shootingDate,
            shootingLocation = metadata.shootingLocation,
            shootingNotes = metadata.shootingNotes,
            exifDate = metadata.exifDate,
            exifLocation = metadata.exifLocation,
            deletedAt = dto.deletedAt?.trim()?.takeIf { it.isNotEmpty() }?.let { raw ->
                try {
                    // The millisecond form is tried first, then the seconds form. A blank or
                    // unparseable deletedAt leaves it null.
                    utcMillisFormat.parse(raw)
                } catch (e: Exception) {
                    // A seconds-form string has no fraction and fails the millisecond pattern, so
                    // it is parsed here instead.
                    try {
                        utcSecondsFormat.parse(raw)
                    } catch (e2: Exception) {
                        null
                    }
                }
            },
        )
    }
}
