package unnamed

/** Picks a roll's edge print style by its film brand and name. */
object IndexStyle {
    fun resolve(brand: String, name: String, frameFormat: String?): ContactSheetIndexStyle {
        val text = "$brand $name".lowercase()
        return if (text.contains("fuji")) ContactSheetIndexStyle.FUJIFILM else ContactSheetIndexStyle.KODAK
    }
}
