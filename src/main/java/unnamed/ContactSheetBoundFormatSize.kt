package unnamed

/** The catalog frame format and size a roll's contact sheet layout was resolved for. */
data class ContactSheetBoundFormatSize(val format: String, val size: String?) {
    val label: String get() = format
    val formatName: String get() = format
    val frameSize: String? get() = size
}
