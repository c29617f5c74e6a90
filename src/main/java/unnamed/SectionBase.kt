package unnamed

/** One row of a sectioned list: a [Section] header or an [EmptyMessage]. */
abstract class SectionBase
