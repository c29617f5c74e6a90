package unnamed

/** A brand header of the lens picker. */
internal data class BrandHeaderItem(val title: String, val brandLogoUrl: String?) : PageState()
