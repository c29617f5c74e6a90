package unnamed

/** A remote source chosen for a bind, where it came from, and whether it serves the grid. */
data class ResolvedSource(val url: String, val kind: SourceKind, val forGrid: Boolean)
