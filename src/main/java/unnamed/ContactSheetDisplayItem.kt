package unnamed

/** One frame shown on the contact sheet: a photo of the roll. */
typealias ContactSheetDisplayItem = com.selrotec.data.model.Photo
