package unnamed

/** A row of the scanner picker before it becomes an adapter item. */
sealed class ScannerListItem

/** The search field row at the top. */
object ScannerSearchHeader : ScannerListItem()

/** The "camera copy" choice for shops that scan by photographing the film. */
object CameraFlipItem : ScannerListItem()

/** A titled break in the list, for example the scanners that cannot scan the roll's format. */
data class SectionHeader(val title: String) : ScannerListItem()
