/*
 * Picks a display name for a film roll's location and orders location names so that the unknown
 * sentinel sorts last.
 */
package unnamed

import com.selrotec.data.local.entity.FilmRollEntity

import java.util.Locale

val unknownLocationNames = setOf("unknown location", "unknown", "未知地点", "未选择")

fun compareLocations(first: String, second: String): Int {
  // The sentinel sorts after every real name; two sentinels, or two real names, are compared with
  // String.compareTo.
  return if (first == "__selrotec_unknown_location__" && second != "__selrotec_unknown_location__") 1
  else if (first != "__selrotec_unknown_location__" && second == "__selrotec_unknown_location__") -1
  else first.compareTo(second)
}

fun resolveLocationName(filmRoll: FilmRollEntity): String {
  val locationInfo = filmRoll.location ?: return "__selrotec_unknown_location__"
  val secondary = locationInfo.secondaryName?.trim().orEmpty()
  val primary = locationInfo.primaryName?.trim().orEmpty()
  val tertiary = locationInfo.tertiaryName?.trim().orEmpty()
  // Tries primary, then secondary, then tertiary, skipping blank or unknown names; primary
  // "Unknown" with secondary "Paris" gives "Paris".
  return if (primary.isNotEmpty() && !isUnknownLocation(primary)) primary
  else if (secondary.isNotEmpty() && !isUnknownLocation(secondary)) secondary
  else if (tertiary.isNotEmpty() && !isUnknownLocation(tertiary)) tertiary
  else "__selrotec_unknown_location__"
}

fun isUnknownLocation(name: String): Boolean {
  val trimmed = name.trim()
  // Lowercasing with Locale.US makes the match case-insensitive; the non-Latin entries have no
  // case.
  return trimmed.lowercase(Locale.US) in unknownLocationNames
}

fun unknownLocationLabel(locale: Locale): String {
  return if (locale.language.startsWith("zh")) "未知地点" else "Unknown Location"
}
