package unnamed

/** The shooting details kept in a photo's cloud metadata. */
typealias ShootingMetadata = ParsedMetadata
