package unnamed

import com.selrotec.data.local.entity.FilmRollEntity

import java.util.Locale

/**
 * Helpers for order binding: the known order states and checks on rolls and roll ids.
 */
object BindKeyValidator {

    /** Recognized order lifecycle states. */
    @JvmField
    val ORDER_STATUSES: Set<String> = setOf(
        "PLACED", "CONFIRMED", "RECEIVED", "DEVELOPING",
        "SCANNING", "COMPLETED", "RETURNED"
    )

    /**
     * True for a roll of the `selrotec_static` lab that carries no order data: order number,
     * secret, order UUID, order status, raw status and tracking number are all blank.
     */
    @JvmStatic
    fun isEmptyStaticRoll(entity: FilmRollEntity): Boolean =
        entity.labId == "selrotec_static" &&
            entity.orderNumber.isNullOrBlank() &&
            entity.secret.isNullOrBlank() &&
            entity.orderUuid.isNullOrBlank() &&
            entity.orderStatus.isNullOrBlank() &&
            entity.rawStatus.isNullOrBlank() &&
            entity.trackingNumber.isNullOrBlank()

    /**
     * A rollId is "valid" when, trimmed, it is an 8-character case-insensitive hexadecimal
     * string that is not an `FR`-prefixed code of digits and uppercase letters.
     */
    @JvmStatic
    fun isValidRollId(rollId: String): Boolean {
        val normalized = rollId.trim()
        // Trimming comes first, so " 1a2B3c4D " passes, while an empty string or one of nine hex
        // characters fails the length check.
        if (normalized.length != 8 || !normalized.matches(Regex("^[0-9a-fA-F]{8}$"))) return false
        // Locale.ROOT keeps the uppercase mapping the same on every device locale, so a letter
        // like 'i' never becomes a locale-specific capital.
        val upper = normalized.trim().uppercase(Locale.ROOT)
        val isFrCode = upper.length == 8 && upper.startsWith("FR") &&
            upper.drop(2).all { it.isDigit() || it in 'A'..'Z' }
        return !isFrCode
    }
}
