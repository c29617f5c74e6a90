package unnamed

/** A photo source ready to share, as a readable content Uri. */
typealias ShareSourceReady = ImageSourceResult
