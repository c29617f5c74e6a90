package unnamed

/** A gradient that varies an effect's strength across an area. */
interface GradientSpec
